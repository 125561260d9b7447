/*
 * Holds three security flags as bits of the int field inherited from BitArray: secure sockets at
 * bit 0, mutual authentication at bit 1, and requiring a valid peer at bit 2. Each flag has a
 * setter and two equivalent readers.
 */
package com.elnoto.libraries.security;

import com.elnoto.libraries.types.BitArray;

public class SecurityMode extends BitArray {

    // 0: enable secure sockets
    private static final int SECURE_SOCKETS = 0;

    // 1: enable mutual authentication
    private static final int MUTUAL_AUTH = 1;

    // 2: require a valid peer
    private static final int REQUIRE_VALID = 2;


    public SecurityMode() {
        super();
        // empty by default
    }

    public SecurityMode(int mode) {
        super();
        // The int is taken as the whole bit field; for example 5 (binary 101) turns on secure
        // sockets and require-valid, leaving mutual authentication off.
        array = mode;
    }

    public void setSecureSockets(boolean value) {
        setBit(SECURE_SOCKETS, value);
    }

    public boolean getSecureSockets() {
        return getBit(SECURE_SOCKETS);
    }

    public boolean isSecureSockets() {
        return getSecureSockets();
    }

    public void setMutualAuth(boolean value) {
        setBit(MUTUAL_AUTH, value);
    }

    public boolean getMutualAuth() {
        return getBit(MUTUAL_AUTH);
    }

    public boolean isMutualAuth() {
        return getMutualAuth();
    }


    public void setRequireValid(Boolean requireValid) {
        setBit(REQUIRE_VALID, requireValid);
    }

    public boolean getRequireValid() {
        return getBit(REQUIRE_VALID);
    }

    public boolean isRequireValid() {
        return getRequireValid();
    }

    public static SecurityMode getUnsecured() {
        // Mode 0 clears all three flags.
        return new SecurityMode(0);
    }
}

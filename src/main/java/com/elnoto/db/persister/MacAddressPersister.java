/*
 * Stores MacAddress fields as the string from getMacAddr and rebuilds a MacAddress from that
 * string on read.
 */
package com.elnoto.db.persister;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;
import com.elnoto.libraries.types.MacAddress;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import org.apache.log4j.Logger;

public class MacAddressPersister extends StringType {
    private Logger log = CustomLoggerAwareLogger.getLogger(MacAddressPersister.class);

    private static final StringType INSTANCE = new MacAddressPersister();

    public static StringType getSingleton() {
        return INSTANCE;
    }

    private MacAddressPersister() {
        super(SqlType.STRING, new Class[]{MacAddress.class});
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        final MacAddress address = (MacAddress) javaObject;
        // A null address writes a NULL column.
        return address == null ? null : address.getMacAddr();
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        // Both NULL and an empty string read as null, so neither reaches the MacAddress
        // constructor.
        if (sqlArg == null || ((String) sqlArg).isEmpty())
            return null;
        try {
            // A string the constructor rejects as badly formatted is logged and read as null.
            return new MacAddress((String) sqlArg);
        } catch (MacAddress.InvalidMacAddressFormat e) {
            log.error("Could not get MacAddress", e);
            return null;
        }
    }
}

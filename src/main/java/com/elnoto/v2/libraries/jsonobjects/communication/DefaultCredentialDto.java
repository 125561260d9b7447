/*
 * A credential marking the default for a device class, identified by that class's simple name.
 */
package com.elnoto.v2.libraries.jsonobjects.communication;

import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDevice;

public class DefaultCredentialDto extends CredentialDto {
    public DefaultCredentialDto(Class<? extends IPDevice> deviceClass) {
        setPrefix(CredentialPrefix.DEFAULT);
		setIdentifier(deviceClass.getSimpleName());
    }
}

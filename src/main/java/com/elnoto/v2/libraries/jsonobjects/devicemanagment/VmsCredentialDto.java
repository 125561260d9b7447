/*
 * A CredentialDto that sets its prefix to CredentialPrefix.VMS on construction; setSerialNumber
 * stores the serial number as the inherited identifier, and no separate serial field exists.
 */
package com.elnoto.v2.libraries.jsonobjects.devicemanagment;

import com.elnoto.v2.libraries.jsonobjects.communication.CredentialDto;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialPrefix;

/**
 * The credential of the VMS login, kept under the host's serial number.
 */
public class VmsCredentialDto extends CredentialDto {

	public VmsCredentialDto() {
		setPrefix(CredentialPrefix.VMS);
	}

	/**
	 * The host serial number is the identifier.
	 */
	public void setSerialNumber(String serialNumber) {
		setIdentifier(serialNumber);
	}

}

/*
 * A CredentialDto whose constructor sets the CredentialPrefix.VMS_DB prefix; setSerialNumber
 * writes the serial number into the inherited identifier, so the two are one value.
 */
package com.elnoto.v2.libraries.jsonobjects.devicemanagment;

import com.elnoto.v2.libraries.jsonobjects.communication.CredentialDto;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialPrefix;

/**
 * The credential of the VMS database login, kept under the host's serial number.
 */
public class VmsDbCredentialDto extends CredentialDto {

	public VmsDbCredentialDto() {
		setPrefix(CredentialPrefix.VMS_DB);
	}

	/**
	 * The host serial number is the identifier.
	 */
	public void setSerialNumber(String serialNumber) {
		setIdentifier(serialNumber);
	}

}

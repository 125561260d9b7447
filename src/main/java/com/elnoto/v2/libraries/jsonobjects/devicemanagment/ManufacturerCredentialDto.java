/*
 * Credential lookup data keyed by manufacturer. The prefix is fixed to the manufacturer prefix,
 * and the name is stored as the identifier that getManufacturer returns.
 */
package com.elnoto.v2.libraries.jsonobjects.devicemanagment;

import com.elnoto.v2.libraries.jsonobjects.communication.CredentialDto;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialPrefix;

public class ManufacturerCredentialDto extends CredentialDto {

	public ManufacturerCredentialDto(String manufacturer) {
		setPrefix(CredentialPrefix.MANUFACTURER);
		setIdentifier(manufacturer);
	}

	public String getManufacturer() {
		return getIdentifier();
	}

}

/*
 * Extends the device response with a credential object, stored as a JSON string inside one
 * property rather than as a nested object, so it is encoded twice on the wire.
 */
package com.elnoto.api.json;

import com.elnoto.v2.libraries.jsonobjects.devicemanagment.DeviceCredentialDto;
import com.elnoto.v2.libraries.utils.GsonUtils;

public class CredentialedDeviceJson extends DeviceJson {

	private static final String CRED_FIELD = "CRED_DTO";

	public void addCredential(DeviceCredentialDto dto) {
		addProperty(CRED_FIELD, GsonUtils.getBasicGson().toJson(dto));
	}

	public DeviceCredentialDto getCredentials() {
		return GsonUtils.getBasicGson().fromJson(get(CRED_FIELD).getAsString(), DeviceCredentialDto.class);
	}

	public boolean hasCredentials() {
		return has(CRED_FIELD);
	}


	
}

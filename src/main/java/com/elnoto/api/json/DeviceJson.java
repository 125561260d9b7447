/*
 * Response that carries one device configuration as a string property encoded with the basic Gson;
 * getDeviceDto parses it back, and hasDevice tests for the key first.
 */
package com.elnoto.api.json;

import com.elnoto.db.deviceconfig.DeviceConfigDto;
import com.elnoto.v2.libraries.utils.GsonUtils;

public class DeviceJson extends JsonResponse {
	
	private static final String DTO_FIELD = "DEVICE_DTO";
	
	public void addDeviceDto(DeviceConfigDto dto) {
		addProperty(DTO_FIELD, GsonUtils.getBasicGson().toJson(dto));
	}


	
	public DeviceConfigDto getDeviceDto() {
		return GsonUtils.getBasicGson().fromJson(get(DTO_FIELD).getAsString(), DeviceConfigDto.class);
	}

	public boolean hasDevice() {
		return has(DTO_FIELD);
	}


	
}

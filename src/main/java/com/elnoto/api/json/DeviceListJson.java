/*
 * Adds a device list to the device response, holding either IPDevice objects or configuration DTOs
 * under one key, and reuses the inherited single-device slot to record a device class.
 */
package com.elnoto.api.json;

import com.google.gson.reflect.TypeToken;
import com.elnoto.db.deviceconfig.DeviceConfigDto;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDevice;
import com.elnoto.v2.libraries.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class DeviceListJson extends DeviceJson {
	
	private static final String DEVICE_LIST = "DEVICE_LIST";
	private static final Type DEVICE_GSON_TYPE = new TypeToken<List<IPDevice>>(){}.getType();
	private static final Type DTO_GSON_TYPE = new TypeToken<List<DeviceConfigDto>>(){}.getType();
	
	public <T extends IPDevice> void setDevices(List<T> devices) {
		// Both list setters write the same key, so the last call wins and the list must be read
		// back with the getter for the matching element type.
		addProperty(DEVICE_LIST, GsonUtils.getBasicGson().toJson(devices, DEVICE_GSON_TYPE));
	}

	public List<IPDevice> listDevices() {
		return GsonUtils.getBasicGson().fromJson(get(DEVICE_LIST).getAsString(), DEVICE_GSON_TYPE);
	}

	public void setDeviceDtos(List<DeviceConfigDto> devices) {
		addProperty(DEVICE_LIST, GsonUtils.getBasicGson().toJson(devices, DTO_GSON_TYPE));
	}

	public List<DeviceConfigDto> listDeviceDtos() {
		return GsonUtils.getBasicGson().fromJson(get(DEVICE_LIST).getAsString(), DTO_GSON_TYPE);
	}

	public boolean hasDeviceList() {
		return has(DEVICE_LIST);
	}
	
	public void setType(Class<? extends IPDevice> type) {
		// The class travels inside a DeviceConfigDto in the inherited slot, so setType and
		// addDeviceDto overwrite each other and hasType is the same test as hasDevice.
		addDeviceDto(new DeviceConfigDto(type));
	}

	public Class<? extends IPDevice> getType() {
		return getDeviceDto().getType();
	}

	public boolean hasType() {
		return hasDevice();
	}

	
}

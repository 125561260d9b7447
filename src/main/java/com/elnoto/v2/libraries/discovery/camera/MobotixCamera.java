/*
 * Builds a Camera from a DeviceConfigDto: the stored IP and port go to the Camera constructor, the
 * device name becomes its name, and the manufacturer is always "Mobotix".
 */
package com.elnoto.v2.libraries.discovery.camera;

import com.elnoto.db.deviceconfig.DeviceConfigDto;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.Camera;

/**
 * A Mobotix camera added by hand (MultiAddController.MobotixCommand), built from its stored
 * device config.
 */
public class MobotixCamera extends Camera {

	public MobotixCamera(DeviceConfigDto dto) {
		super(dto.getIp(), dto.getPort());
		setName(dto.getDeviceName());
		setManufacturer("Mobotix");
	}
}

/*
 * Lists the credential categories, each tied either to a device class or to a fixed text, and Gson
 * writes each as one character. toString yields the class's simple name or the text. The two kinds
 * of get lookup map a name or a device class back to a constant, falling back to NONE.
 */
package com.elnoto.v2.libraries.jsonobjects.communication;

import com.google.gson.annotations.SerializedName;
import com.elnoto.v2.libraries.discovery.camera.MobotixCamera;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDevice;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.accesscontrol.AccessControlDevice;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.Camera;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.iot.IoTDevice;

public enum CredentialPrefix {
	@SerializedName("1") CAMERA(Camera.class),
	@SerializedName("2") IOT(IoTDevice.class),
	@SerializedName("3") ACCESS_CONTROL(AccessControlDevice.class),
	@SerializedName("4") MOBOTIX(MobotixCamera.class),
	@SerializedName("5") VMS("VMS"),
	@SerializedName("6") VMS_DB("VMSDB"),
	@SerializedName("7") SNMP_PRIVACY("SNMPPRIVACY"),
	@SerializedName("8") SNMP_AUTH("SNMPAUTH"),
	@SerializedName("9") MANUFACTURER("Manufacturer"),
	@SerializedName("0") DEFAULT("Default"),
	@SerializedName("_") NONE("");

	private final String prefix;
	/**
	 * Each constant sets exactly one of prefix and deviceClass, depending on which constructor
	 * built it.
	 */
	private final Class<? extends IPDevice> deviceClass;

	private CredentialPrefix(String prefix) {
		this.prefix = prefix;
		this.deviceClass = null;
	}

	private CredentialPrefix(Class<? extends IPDevice> deviceClass) {
		this.prefix = null;
		this.deviceClass = deviceClass;
	}

	@Override
	public String toString() {
		String res = "";
		if (prefix != null) {
			res += prefix;
		}
		if (deviceClass != null) {
			res += deviceClass.getSimpleName();
		}
		return res;
	}

	/**
	 * Walks the constants in declaration order and accepts a match on either the device class's
	 * simple name or the text. For example, "Camera" returns CAMERA and "VMSDB" returns VMS_DB;
	 * null or empty input returns NONE.
	 */
	public static CredentialPrefix get(String prefix) {
		if ((prefix != null) && (prefix.length() > 0)) {
			for (CredentialPrefix cred: CredentialPrefix.values()) {
				if (((cred.deviceClass != null) && prefix.equals(cred.deviceClass.getSimpleName())) ||
					prefix.equals(cred.prefix)) {
					return cred;
				}
			}
		}
		return NONE;
	}

	public static CredentialPrefix get(IPDevice device) {
		return get(device.getClass());
	}

	/**
	 * Needs exact class equality, so a subclass of Camera yields NONE, while MobotixCamera yields
	 * MOBOTIX.
	 */
	public static CredentialPrefix get(Class<? extends IPDevice> deviceClass) {
		for (CredentialPrefix cred: CredentialPrefix.values()) {
			if ((cred.deviceClass != null) && cred.deviceClass.equals(deviceClass)) {
				return cred;
			}
		}
		return NONE;
	}
}

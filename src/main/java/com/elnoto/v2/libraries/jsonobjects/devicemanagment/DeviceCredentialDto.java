/*
 * Credential lookup data tied to one IP device, which supplies the prefix, identifier and address.
 * sortedKeys extends the parent's keys with address, manufacturer and device-class keys, in that
 * order.
 */
package com.elnoto.v2.libraries.jsonobjects.devicemanagment;

import com.elnoto.v2.libraries.jsonobjects.communication.CredentialDto;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialPrefix;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDevice;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.Camera;

import java.net.InetAddress;
import java.util.List;

public class DeviceCredentialDto extends CredentialDto {
	
	private IPDevice device;
		
	public DeviceCredentialDto(IPDevice device) {
		this.device = device;
		// The prefix is computed once here from the device passed in.
		setPrefix(CredentialPrefix.get(device));
	}

	public static DeviceCredentialDto forCamera(InetAddress ipAddress) {
		return new DeviceCredentialDto(new Camera(ipAddress));
	}

	public InetAddress getIpAddress() {
		return device.getIpAddr();
	}
	public IPDevice getDevice() {
		return device;
	}
	@Override
	public String getIdentifier() {
		return device.getIdentifier();
	}
	
	@Override
	public List<Key> sortedKeys() {
		// The parent's list is appended to, so it must be modifiable. The device must have an
		// address, or getHostAddress is called on null.
		List<Key> results = super.sortedKeys();
		results.add(new Key(getPrefix(), device.getIpAddr().getHostAddress()));
		results.add(new Key(CredentialPrefix.MANUFACTURER, device.getManufacturer()));
		results.add(Key.Default(device.getClass()));
		return results;
	}

}

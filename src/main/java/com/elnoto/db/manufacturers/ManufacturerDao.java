/*
 * Declares an ORMLite DAO over Manufacturer rows keyed by String. It adds lookups that classify a
 * MacAddress as a camera, switch or access-control device, each with an overload that takes a
 * new-device flag.
 */
package com.elnoto.db.manufacturers;

import com.j256.ormlite.dao.Dao;
import com.elnoto.libraries.types.MacAddress;

public interface ManufacturerDao extends Dao<Manufacturer, String> {
	public boolean isCamera(MacAddress macAddress);
	public boolean isCamera(MacAddress macAddress, boolean isNewDevice);
	
	public boolean isSwitch(MacAddress macAddress);
	public boolean isSwitch(MacAddress macAddress, boolean isNewDevice);
	
	public boolean isAccessControlDevice(MacAddress macAddress);
	public boolean isAccessControlDevice(MacAddress macAddress, boolean isNewDevice);
	
	public Manufacturer getManufacturer(MacAddress macAddress);
}

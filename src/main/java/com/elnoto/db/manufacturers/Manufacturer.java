/*
 * Maps a row of the manufacturers table, linking an OUI to a vendor name and a DeviceType. It also
 * supplies three shared placeholder instances whose isUnknown returns true, so callers can tell
 * them apart from real rows.
 */
package com.elnoto.db.manufacturers;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="manufacturers")
public class Manufacturer {
	public static Manufacturer UNKNOWN = new UnknownManufacturer("n-a");
	public static Manufacturer LOCAL = new UnknownManufacturer("n-a (Local)");
	public static Manufacturer MULTICAST = new UnknownManufacturer("n-a (Multicast)");
	
	public enum DeviceType {SWITCH, CAMERA, ACCESS, UNKNOWN}
	
	@DatabaseField
	public String oui;
	
	@DatabaseField
	public String name;
	
	@DatabaseField
	public DeviceType type;

	public Manufacturer() {
		// required for ORM
	}
	
	public Manufacturer(String oui, String name, DeviceType type) {
		this.oui = oui;
		this.name = name;
		this.type = type;
	}
	
	/**
	 * DeviceType.valueOf needs an exact enum name such as "CAMERA"; any other string throws
	 * IllegalArgumentException.
	 */
	public Manufacturer(String oui, String name, String deviceType) {
		this(oui, name, DeviceType.valueOf(deviceType));
	}
	
	public boolean isUnknown() {
		return false;
	}
	
	public static class UnknownManufacturer extends Manufacturer {
		public UnknownManufacturer(String name) {
			super("FFFFFF", name, DeviceType.UNKNOWN);
		}
		
		@Override
		public boolean isUnknown() {
			return true;
		}	
	}
}

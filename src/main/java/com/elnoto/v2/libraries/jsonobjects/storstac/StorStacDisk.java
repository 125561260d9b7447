/*
 * Holds one disk record in public fields with no methods. The long, int and float fields read 0
 * when never populated, while String fields stay null.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

public class StorStacDisk {
	public String ID;
	public String Name;
	public String Oper;
	public String Admin;
	public String State;
	public String Alerts;
	public String Blink;
	public long Capacity;
	public long UsableCapacity;
	public String DeviceName;
	public long DeviceID;
	public String Enclosure;
	public String PoolName;
	public int DiskLocation;
	public String Vendor;
	public String Model;
	public String FirmwareVersion;
	public String DiskName;
	public String AssignedController;
	public String Spinning;
	public String MgmtVolume;
	public String DiskErasing;
	public long LastErasedByte;
	public float ErasingPercentage;
}

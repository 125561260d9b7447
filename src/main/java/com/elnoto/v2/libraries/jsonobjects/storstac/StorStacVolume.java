/*
 * Holds one volume record with two nested lists: diskgroups of StorStacVolumeDiskGroup and
 * initiators of StorStacVolumeInitiator. Fields are public and there are no methods. TotalSize is
 * a String here, unlike the Double of the same name in StorStacDiskGroup, so it carries whatever
 * text was stored.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

import java.util.List;

import org.apache.log4j.Logger;

public class StorStacVolume {
	private static Logger log = Logger.getLogger(StorStacVolume.class.getName());
	public List<StorStacVolumeDiskGroup> diskgroups;
	public List<StorStacVolumeInitiator> initiators;
	public String volumeID;
	public String Name;
	public String Type;
	public String TotalSize;
	public long BlockSize;
	public String DataState;
	public String Policy;
	public String AssignedController;
	public String AlertState;
	public long Alerts;
	public long NumSnapshots;
	public long NumClones;
	public String permission;
	public String ReplicaType;
	public String ScsiDeviceIdentifier;
	public String anySessionOpen;
	public String state;
	public String Placement;
	public String DiskGroupRedundant;
	public String OverProvisionPercentage;
	public long Load;
	public String AutoAssign;
	public String Partition;
	public String TwoDiskFaultTolerant;
	public String guiData;
	public String fsType;
}

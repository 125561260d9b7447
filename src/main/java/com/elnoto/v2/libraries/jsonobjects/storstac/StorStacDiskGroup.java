/*
 * Holds one disk group record, with its member disks in DiskGroupDisks; fields are public and
 * there are no methods, so callers read them directly. TotalSize and UsableSize are boxed Doubles
 * and stay null when absent. Sizes such as DgPhysicalSize and size are primitive longs and read 0
 * instead.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

import java.util.List;

import org.apache.log4j.Logger;

public class StorStacDiskGroup {
	private static Logger log = Logger.getLogger(StorStacDiskGroup.class.getName());
	/**
	 * Null unless populated; nothing here creates an empty list.
	 */
	public List<StorStacDiskGroupDisk> DiskGroupDisks;
	public long DiskGroupID;
	public String Name;
	public String Type;
	public Double TotalSize;
	public long BlockSize;
	public String Policy;
	public String AssignedController;
	public String AlertState;
	public long Alerts;
	public String StripeSize;
	public long NumDisks;
	public String NumberOfRaid0Elements;
	public long DgPhysicalSize;
	public long DgUsableSize;
	public String Attaching;
	public String SwitchingMode;
	public String state;
	public String Status;
	public String operationalState;
	public String autoCreated;
	public long size;
	public long NumberOfRaid6Elements;
	public long Raid6ElementSize;
	public String UseLog;
	public String WritePolicy;
	public String RebuildPriority;
	public float RebuildPercentage;
	public String Initialization;
	public float InitializationPercentage;
	public String ParityScan;
	public float ParityScanPercentage;
	public String FixParity;
	public long GenerationNumber;
	public String failedCondition;
	public long timestampFailed;
	public long CacheSize;
	public Double UsableSize;
}

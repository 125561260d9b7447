/*
 * Holds one member-disk record of a disk group, with its block bounds, block size and state in
 * public fields and no behaviour. Numeric fields that are never set read 0.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

public class StorStacDiskGroupDisk {
	public String Extent;
	public long lowBlock;
	public long highBlock;
	public long blockSize;
	public String state;
	public long adminOffline;
	public long ColumnNumber;
	public long size;
	public String DiskInfoID;
	public long raid6Position;
	public String lastFailedDisk;
	public long diskInfoPhysicalSize;
}

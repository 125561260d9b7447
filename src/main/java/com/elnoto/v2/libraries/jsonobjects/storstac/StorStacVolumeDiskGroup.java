/*
 * One disk group entry of a volume, with its block range, block size and the disks it spans in
 * disks; longs that are never set read 0.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

import java.util.List;

import org.apache.log4j.Logger;

public class StorStacVolumeDiskGroup {
	private static Logger log = Logger.getLogger(StorStacVolumeDiskGroup.class.getName());
	public List<StorStacVolumeDiskGroupDisk> disks;
	public String Extent;
	public long lowBlock;
	public long highBlock;
	public long blockSize;
	public String state;
	public long adminOffline;
	public long ColumnNumber;
	public long size;
}

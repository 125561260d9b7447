/*
 * One disk entry inside a volume disk group, with its extent, block bounds and state.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

public class StorStacVolumeDiskGroupDisk {
	public String DiskExtent;
	public long lowBlock;
	public long highBlock;
	public long blockSize;
	public long size;
	public String ID;
	public String State;
}

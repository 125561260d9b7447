/*
 * Top-level holder pairing AvailableSpace with the list of StorStacDiskGroup entries; the list
 * stays null if never populated.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

import java.util.List;

import org.apache.log4j.Logger;

public class StorStacDiskGroupList {
	private static Logger log = Logger.getLogger(StorStacDiskGroupList.class.getName());
	public long AvailableSpace;
	public List<StorStacDiskGroup> DiskGroups;
}

/*
 * One target entry of a volume, listing the initiators attached to it in Initiators.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

import java.util.List;

import org.apache.log4j.Logger;

public class StorStacVolumeInitiator {
	private static Logger log = Logger.getLogger(StorStacVolumeInitiator.class.getName());
	public String TargetName;
	public String state;
	public List<StorStacVolumeInitiatorInitiator> Initiators;
}

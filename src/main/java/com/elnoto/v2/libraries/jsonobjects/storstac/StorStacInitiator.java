/*
 * Holds one initiator record and its per-volume entries in volumes, as public fields with no
 * behaviour.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

import java.util.List;

import org.apache.log4j.Logger;

public class StorStacInitiator {
	private static Logger log = Logger.getLogger(StorStacInitiator.class.getName());
	public List<StorStacInitiatorVolume> volumes;
	public String Name;
	public String Alias;
	public String Authentication;
	public String CreationType;
	public String PauseBehavior;
}

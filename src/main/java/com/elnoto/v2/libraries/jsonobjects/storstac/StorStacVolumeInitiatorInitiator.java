/*
 * One initiator attached to a volume target, with access rights, lun and session data; lun and
 * SessionCounter read 0 when unset.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

public class StorStacVolumeInitiatorInitiator {
	public String InitiatorName;
	public String AliasName;
	public String AccessRights;
	public String Authentication;
	public int lun;
	public String state;
	public int SessionCounter;
	public String Mode;
}

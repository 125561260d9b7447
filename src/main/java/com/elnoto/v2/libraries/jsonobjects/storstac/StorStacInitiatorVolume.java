/*
 * One volume entry of an initiator; SessionCounter is an int and reads 0 when unset.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

public class StorStacInitiatorVolume {
	public String Volume;
	public String Access;
	public String SessionState;
	public int SessionCounter;
}

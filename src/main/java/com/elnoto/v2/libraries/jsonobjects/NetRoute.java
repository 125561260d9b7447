/*
 * Holds one routing-table entry as public fields with no accessors or validation.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class NetRoute {
	public String Destination;
	public Long Flags;
	public String Gateway;
	public String IfName;
	public Long Irtt;
	public String Mask;
	public Long Metric;
	public Long MTU;
	public Long RefCount;
	public Long Use;
	public Long Window;
}

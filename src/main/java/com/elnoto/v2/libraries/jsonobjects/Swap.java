/*
 * Holds swap free, used and total amounts and paging counts as nullable longs.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class Swap {
	public Long Free;
	public Long PageIn;
	public Long PageOut;
	public Long Total;
	public Long Used;
}

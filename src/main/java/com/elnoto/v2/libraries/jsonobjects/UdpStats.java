/*
 * Holds the InDiagrams and OutDiagrams UDP counters as nullable longs.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class UdpStats {
	public Long InDiagrams;
	public Long OutDiagrams;
}

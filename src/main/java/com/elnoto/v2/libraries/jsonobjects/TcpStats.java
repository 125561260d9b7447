/*
 * Holds TCP connection and segment counters, including opens, failures, resets, errors and
 * retransmissions, as nullable public longs.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class TcpStats {
	public Long ActiveOpens;
	public Long AttemptFails;
	public Long CurrentEstablished;
	public Long EstablishedResets;
	public Long InErrors;
	public Long InSegments;
	public Long OutResets;
	public Long OutSegments;
	public Long PassiveOpens;
	public Long RetransmittedSegments;
}

package com.elnoto.v2.discovery.snmp;

/**
 * Builds the request to send to this device with the given community string.
 */
public interface SnmpDevice {
	public SnmpRequest getSnmpRequest(String community);
}

package com.elnoto.v2.discovery.snmp;

/**
 * Builds the request to send to this device for the given OID.
 */
public interface SnmpDevice {
	public SnmpRequest getSnmpRequest(String oid);
}

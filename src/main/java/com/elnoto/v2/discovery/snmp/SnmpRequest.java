/*
 * Keeps the address, port and OID of one request in package-visible fields that public setters
 * fill and same-package code reads; subclasses supply getVersion.
 */
package com.elnoto.v2.discovery.snmp;

import java.net.InetAddress;

/**
 * One SNMP get: the target address and port and the OID to read. Subclasses carry the
 * version-specific settings and give the SNMP message version number.
 */
public abstract class SnmpRequest {
	InetAddress ipAddress;
	String oid;
	Integer port;

	abstract int getVersion();

	public void setIpAddress(InetAddress ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setOID(String oid) {
		this.oid = oid;
	}

	public void setPort(Integer port) {
		this.port = port;
	}
}

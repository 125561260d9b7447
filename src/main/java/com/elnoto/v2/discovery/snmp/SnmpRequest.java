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

	public InetAddress getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(InetAddress ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getOID() {
		return oid;
	}

	public void setOID(String oid) {
		this.oid = oid;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}
}

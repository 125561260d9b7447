/*
 * Request variant that adds a community string and reports version 1.
 */
package com.elnoto.v2.discovery.snmp;

public class Snmpv2Request extends SnmpRequest {
	String community;
	
	@Override
	int getVersion() {
		// SNMP's message version field encodes v2c as 1.
		return 1;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}
}

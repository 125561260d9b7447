/*
 * Request variant that reports version 3 and holds the authentication and privacy protocol choices
 * as plain settable fields, null until set.
 */
package com.elnoto.v2.discovery.snmp;

public class Snmpv3Request extends SnmpRequest {
	SnmpDefinitions.AuthProtocol authProtocol;
	SnmpDefinitions.PrivacyProtocol privacyProtocol;
	
	public SnmpDefinitions.PrivacyProtocol getPrivacyProtocol() {
		return privacyProtocol;
	}
	public void setPrivacyProtocol(SnmpDefinitions.PrivacyProtocol privacyProtocol) {
		this.privacyProtocol = privacyProtocol;
	}
	
	@Override
	int getVersion() {
		// Matches SNMP's message version value for v3.
		return 3;
	}
	public SnmpDefinitions.AuthProtocol getAuthProtocol() {
		return authProtocol;
	}
	public void setAuthProtocol(SnmpDefinitions.AuthProtocol authProtocol) {
		this.authProtocol = authProtocol;
	}
}

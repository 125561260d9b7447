/*
 * Enum constants naming SNMP probe kinds and v3 security protocol choices.
 */
package com.elnoto.v2.discovery.snmp;

public class SnmpDefinitions {
	public enum ProbeType {
		PING, SNMPv1, SNMPv2, SNMPv3
	}
	public enum AuthProtocol {
		MD5, SHA1
	}
	public enum PrivacyProtocol {
		DES, AES
	}
}

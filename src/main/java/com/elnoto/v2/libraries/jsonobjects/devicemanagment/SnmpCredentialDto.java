/*
 * Builds SNMP credential lookup data for one address in two forms, authentication and privacy,
 * which differ only by prefix. Both store the address text as the identifier and need a non-null
 * address.
 */
package com.elnoto.v2.libraries.jsonobjects.devicemanagment;

import com.elnoto.v2.libraries.jsonobjects.communication.CredentialDto;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialPrefix;

import java.net.InetAddress;

public class SnmpCredentialDto extends CredentialDto {

	public static SnmpCredentialDto asAuth(InetAddress ipAddress) {
		SnmpCredentialDto dto = new SnmpCredentialDto();
		dto.setPrefix(CredentialPrefix.SNMP_AUTH);
		dto.setIdentifier(ipAddress.getHostAddress());
		return dto;
	}
	public static SnmpCredentialDto asPrivacy(InetAddress ipAddress) {
		SnmpCredentialDto dto = new SnmpCredentialDto();
		dto.setPrefix(CredentialPrefix.SNMP_PRIVACY);
		dto.setIdentifier(ipAddress.getHostAddress());
		return dto;
	}

}

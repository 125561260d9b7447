/*
 * Holds one switch's SNMP polling settings and supplies the ORMLite mapping that stores them in
 * the switches table, keyed by the ip column. Every constructor passes its arguments through the
 * setters, so the same filters apply however an instance is built. Null ports and MAC addresses
 * are ignored, and community strings outside the length limit are dropped, so the field defaults
 * stay in place. Most fields carry Gson's @Expose; the community string is marked @Exclude
 * instead.
 */
package com.elnoto.db.switchconfig;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.elnoto.annotation.gson.Exclude;
import com.elnoto.db.persister.InetAddressPersister;
import com.elnoto.db.persister.MacAddressPersister;
import com.elnoto.libraries.types.MacAddress;
import com.elnoto.v2.discovery.snmp.SnmpDefinitions.AuthProtocol;
import com.elnoto.v2.discovery.snmp.SnmpDefinitions.PrivacyProtocol;
import com.elnoto.v2.discovery.snmp.SnmpDefinitions.ProbeType;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class SwitchConfigDto {
	@Expose private InetAddress ip;
	@Expose private MacAddress macAddr;
	@Expose private String oidGroup;
	/**
	 * Defaults to 161; setPort ignores null, so a constructor given a null port keeps this value.
	 */
	@Expose private Integer port=161;
	/**
	 * Starts as "public" and is replaced by setCommString only when the new value passes its
	 * emptiness and length test.
	 */
	@Exclude private String commString="public";
	@Expose private String serialNum;
	@Expose private AuthProtocol authProtocol;
	@Expose private PrivacyProtocol privacyProtocol;
	@Expose private ProbeType probeType = ProbeType.SNMPv2;
	/**
	 * Compares the raw field, so a null probeType yields false here even though getProbeType
	 * reports SNMPv2 for the same state.
	 */
	boolean isSnmpv3() {
		if (probeType == ProbeType.SNMPv3) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * An instance field, not static; setCommString needs the length strictly below it, so accepted
	 * strings have 1 to 31 characters.
	 */
	private final int MAX_COMM_STR_LEN = 32;
	
	public SwitchConfigDto() {}
	public SwitchConfigDto(InetAddress ip) {
		setIp(ip);
	}
	public SwitchConfigDto(InetAddress ip, Integer port) {
		setIp(ip);
		setPort(port);
	}
	public SwitchConfigDto(InetAddress ip, Integer port, String commString) {
		setIp(ip);
		setPort(port);
		setCommString(commString);
	}
	public SwitchConfigDto(InetAddress ip, Integer port, String commString, MacAddress macAddr) {
		setIp(ip);
		setPort(port);
		setMacAddr(macAddr);
		setCommString(commString);
	}
	
	/**
	 * Unlike port, MAC and community string, the oidGroup, probeType and protocol setters store
	 * null as given. Passing a null probeType here therefore replaces the SNMPv2 default with
	 * null, and only getProbeType hides that.
	 */
	public SwitchConfigDto(InetAddress ip, Integer port, String commString, MacAddress macAddr, String oidGroup,
			ProbeType probeType, AuthProtocol authProtocol, PrivacyProtocol privacyProtocol) {
		setIp(ip);
		setPort(port);
		setMacAddr(macAddr);
		setCommString(commString);
		setOidGroup(oidGroup);
		setPrivacyProtocol(privacyProtocol);
		setProbeType(probeType);
		setAuthProtocol(authProtocol);
	}
		

	/**
	 * Describes the table mapping in code instead of with annotations. Each DatabaseFieldConfig
	 * names a Java field: ip is the primary key stored through InetAddressPersister, macAddr goes
	 * to column mac through MacAddressPersister, commString goes to comm_string, and the rest keep
	 * their default column names.
	 */
	static DatabaseTableConfig<SwitchConfigDto> getDatabaseTableConfig() {
		List<DatabaseFieldConfig> fieldConfigs = new ArrayList<>();
		DatabaseFieldConfig ipField = new DatabaseFieldConfig("ip");
		ipField.setId(true);
		ipField.setDataPersister(InetAddressPersister.getSingleton());
		fieldConfigs.add(ipField);

		DatabaseFieldConfig macField = new DatabaseFieldConfig("macAddr");
		macField.setDataPersister(MacAddressPersister.getSingleton());
		macField.setColumnName("mac");
		fieldConfigs.add(macField);

		DatabaseFieldConfig commStringField = new DatabaseFieldConfig("commString");
		commStringField.setColumnName("comm_string");
		fieldConfigs.add(commStringField);

		DatabaseFieldConfig oidGroupField = new DatabaseFieldConfig("oidGroup");
		fieldConfigs.add(oidGroupField);

		DatabaseFieldConfig portField = new DatabaseFieldConfig("port");
		fieldConfigs.add(portField);
		
		DatabaseFieldConfig serialNumField = new DatabaseFieldConfig("serialNum");
		fieldConfigs.add(serialNumField);

		DatabaseFieldConfig probeTypeField = new DatabaseFieldConfig("probeType");
		// The column default is the enum constant's name, matching the field initializer, so
		// stored rows and new objects start from the same probe type.
		probeTypeField.setDefaultValue(ProbeType.SNMPv2.name());
		fieldConfigs.add(probeTypeField);
		
		DatabaseFieldConfig authProtocolField = new DatabaseFieldConfig("authProtocol");
		fieldConfigs.add(authProtocolField);

		DatabaseFieldConfig privacyProtocolField = new DatabaseFieldConfig("privacyProtocol");
		fieldConfigs.add(privacyProtocolField);

		return new DatabaseTableConfig<SwitchConfigDto>(SwitchConfigDto.class, "switches", fieldConfigs);
	}
	
	
	/**
	 * Text form of the MAC constructor; setMacAddr(String) builds a MacAddress from the text, and
	 * a null string leaves the field unset.
	 */
	public SwitchConfigDto(InetAddress ip, Integer port, String commString, String macAddr) {
		setIp(ip);
		setPort(port);
		setMacAddr(macAddr);
		setCommString(commString);
	}

	public final InetAddress getIp() {
		return ip;
	}
	public final void setIp(InetAddress ip) {
		this.ip = ip;		
	}
	public final Integer getPort() {
		return port;
	}
	public final void setPort(Integer port) {
		if (port != null) {
			this.port = port;
		}
	}
	/**
	 * Parses with Integer.parseInt, so "8161" gives 8161, while "abc" or " 161" throws
	 * NumberFormatException and leaves the port unchanged; null is ignored.
	 */
	public final void setPort(String port) throws NumberFormatException {
		if (port != null) {
			this.port = Integer.parseInt(port);
		}
	}
	public final MacAddress getMacAddr() {
		return macAddr;
	}
	public final void setMacAddr(MacAddress macAddr) {
		if (macAddr != null) {
			this.macAddr = macAddr;
		}
	}
	public void setMacAddr(String macAddr) {
		if (macAddr != null) {
			this.macAddr = new MacAddress(macAddr);
		}
	}
	public final String getCommString() {
		return commString;
	}
	public final void setCommString(String commString) {
		// Rejected values are dropped without error. "private" is stored, but null, "" or a
		// 32-character string fails the test and the previous value, by default "public", stays.
		if (commString != null && !commString.isEmpty() && commString.length() < MAX_COMM_STR_LEN) {
			this.commString = commString;
		}
	}

	public String getOidGroup() {
		return oidGroup;
	}
	public void setOidGroup(String oidGroup) {
		this.oidGroup = oidGroup;
	} 

	public String getSerialNum() {
		return serialNum;
	}
	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}
	
	public AuthProtocol getAuthProtocol() {
		return authProtocol;
	}
	public void setAuthProtocol(AuthProtocol authProtocol) {
		this.authProtocol = authProtocol;
	}
	public PrivacyProtocol getPrivacyProtocol() {
		return privacyProtocol;
	}
	public void setPrivacyProtocol(PrivacyProtocol privacyProtocol) {
		this.privacyProtocol = privacyProtocol;
	}
	public ProbeType getProbeType() {
		// Falls back to SNMPv2 when the field holds null, for example after setProbeType(null).
		if (probeType == null) {
			return ProbeType.SNMPv2;
		}
		return probeType;
	}
	public void setProbeType(ProbeType probeType) {
		this.probeType = probeType;
	}	
}

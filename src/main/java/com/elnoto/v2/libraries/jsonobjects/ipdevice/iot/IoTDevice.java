/*
 * Represents a network device whose data is gathered over SNMP, extending IPDevice with probe
 * settings and a reachability flag kept in its stats object. It is built either from a bare
 * address, which leaves online null, or from a DeviceConfigDto whose values are copied in through
 * the setters. getSnmpRequest turns the stored probe type, protocols, community, address and port
 * into a version-specific request for one OID. Gson writes and reads the fields marked @Expose
 * when it is built with excludeFieldsWithoutExposeAnnotation. Properties without a field go into a
 * side map through propertyMissing.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice.iot;

import com.google.gson.annotations.Expose;
import com.elnoto.db.deviceconfig.DeviceConfigDto;
import com.elnoto.v2.discovery.snmp.SnmpDefinitions;
import com.elnoto.v2.discovery.snmp.SnmpDevice;
import com.elnoto.v2.discovery.snmp.SnmpRequest;
import com.elnoto.v2.discovery.snmp.Snmpv2Request;
import com.elnoto.v2.discovery.snmp.Snmpv3Request;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDevice;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDeviceStats;

import java.net.InetAddress;
import java.util.HashMap;

/***
 * IoTDevice is a specialized IPDevice that is queried via SNMP.
 *
 */
public class IoTDevice extends IPDevice implements SnmpDevice {
	/**
	 * Shared null default that the constructor assigns to online, so a new device reports neither
	 * online nor offline until something sets it.
	 */
	private static Boolean DEFAULT_IOT_DEV_ONLINE = null;

	/**
	 * Holds values for property names that have no field; both propertyMissing methods use it, and
	 * a name never stored reads back as null.
	 */
	@Expose
	private HashMap<String, Object> additionalProperties = new HashMap<String, Object>();
	
	@Expose
	private SnmpDefinitions.ProbeType probeType;
	
	@Expose
	private String iotDescription;

	@Expose
	private String deviceType;

	@Expose
	private String oidGroups;
	
	/*** SNMPv3 specific settings ***/
	@Expose
	private SnmpDefinitions.AuthProtocol authProtocol;
	
	@Expose
	private SnmpDefinitions.PrivacyProtocol privacyProtocol;
	
	@Override
	protected IPDeviceStats createStatsObj() { 
		IPDeviceStats stats = null;
		// A stats object of type IoTDeviceStats returned by getComponentSubtype is reused; a fresh
		// one is created only when that call returns null.
		if ((stats = getComponentSubtype(IoTDeviceStats.class)) == null) {
			stats = new IoTDeviceStats();
		}
		return stats;
	}
	
	@Override
	protected String getHostStateTypeString() { return "DEVICE"; }

	public IoTDevice(InetAddress ip) {
		super(ip);
		this.online = DEFAULT_IOT_DEV_ONLINE;
	}
	
	public IoTDevice(DeviceConfigDto dto) {
		// Delegates to the address constructor first, as Java requires, so online is set to the
		// null default before the configured values are applied.
		this(dto.getIp());
		this.setName(dto.getDeviceName());
		this.setOidGroups(dto.getOidGroup());
		this.setSnmpPort(dto.getSnmpPort());
		this.setSnmpReadCommunity(dto.getCommString());
		this.setDeviceType(dto.getDeviceType());
		this.setIotDescription(dto.getDescription());
		this.setProbeType(dto.getProbeType());
		this.setOverSSL(dto.isOverSSL());
		this.setAuthProtocol(dto.getAuthProtocol());
		this.setPrivacyProtocol(dto.getPrivacyProtocol());
	}
	
	public Object propertyMissing(String prop) { return additionalProperties.get(prop); }

	public void propertyMissing(String prop, Object value) { additionalProperties.put(prop, value); }

	// ============================================================
	//         		IoTDevice - module-specific getters/setters
	// ============================================================
 	
	public SnmpDefinitions.ProbeType getProbeType() {
		return this.probeType;
	}

	public void setProbeType(SnmpDefinitions.ProbeType probeType) {
		this.probeType = probeType;
	}

	public String getIotDescription() {
		return this.iotDescription;
	}

	public void setIotDescription(String description) {
		this.iotDescription = description;

	}
	
	public String getDeviceType() {
		return this.deviceType;
	}

	public void setDeviceType(String type) {
		this.deviceType = type;
	}
	
	
	//========== IoT Device Stats Getters/Setters ========//
	public Boolean isIsReachable() {
		// Both reachability accessors cast ipDeviceStats, so they throw ClassCastException if it
		// holds a different IPDeviceStats subtype.
		return ((IoTDeviceStats) ipDeviceStats).isIsReachable();
	}

	public void setIsReachable(Boolean isReachable) {
		((IoTDeviceStats) ipDeviceStats).setIsReachable(isReachable);
	}
	
	public String getOidGroups() {
		return this.oidGroups;
	}
	
	public void setOidGroups(String oidGroups) {
		this.oidGroups = oidGroups;
	}
	
	public SnmpDefinitions.AuthProtocol getAuthProtocol() {
		return this.authProtocol;
	}
	
	public void setAuthProtocol(SnmpDefinitions.AuthProtocol authProtocol) {
		this.authProtocol = authProtocol;
	}
	
	public SnmpDefinitions.PrivacyProtocol getPrivacyProtocol() {
		return this.privacyProtocol;
	}
	
	public void setPrivacyProtocol(SnmpDefinitions.PrivacyProtocol privacyProtocol) {
		this.privacyProtocol = privacyProtocol;
	}
	
	/**
	 * Method: getSnmpRequest
	 * 
	 * Purpose: Returns correct type of SnmpRequest object based off of is SNMPv2 or SNMPv3 based
	 * 
	 * @return SnmpRequest
	 */
	@Override
	public SnmpRequest getSnmpRequest(String oid) {
		SnmpRequest snmpRequest = null;
		
		// A null probeType throws NullPointerException here. SNMPv3 builds a request carrying the
		// auth and privacy protocols, and SNMPv2 builds one carrying the read community. Any other
		// value leaves snmpRequest null, and the setIpAddress call below then throws
		// NullPointerException.
		if (probeType.equals(SnmpDefinitions.ProbeType.SNMPv3)) {
			Snmpv3Request snmpv3Request = new Snmpv3Request();
			snmpv3Request.setAuthProtocol(authProtocol);
			snmpv3Request.setPrivacyProtocol(privacyProtocol);
			snmpRequest = snmpv3Request;
		}
		
		if (probeType.equals(SnmpDefinitions.ProbeType.SNMPv2)) {
			Snmpv2Request snmpv2Request = new Snmpv2Request();
			snmpv2Request.setCommunity(getSnmpReadCommunity());
			snmpRequest = snmpv2Request;
		}

		// Address, OID and port are set on whichever request was built. For example, an SNMPv2
		// probe ends up with the device address, the given oid, the device's SNMP port and its
		// read community.
		snmpRequest.setIpAddress(getIpAddr());
		snmpRequest.setOID(oid);
		snmpRequest.setPort(getSnmpPort());
		
		return snmpRequest;
	}
	
}

/*
 * Models a network switch reached over SNMP, collecting measured values and building the SNMP
 * requests used to query it. Setters for traffic, uptime, power and latency store the value and
 * also append a ValueDescState to the inherited state collections, and a power load percentage is
 * derived once both power figures exist. Setting the IP address, a MAC address or a non-empty
 * serial number registers that value as an identification with its own version number.
 * getSnmpRequest combines the probe type, credentials, address and port held here into a
 * version-specific request for one OID. New instances start offline until setIsReachable changes
 * that.
 */
package com.elnoto.v2.libraries.jsonobjects;

import com.google.gson.annotations.Expose;
import com.elnoto.annotation.gson.Exclude;
import com.elnoto.libraries.types.MacAddress;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.v2.discovery.snmp.SnmpDefinitions;
import com.elnoto.v2.discovery.snmp.SnmpDevice;
import com.elnoto.v2.discovery.snmp.SnmpRequest;
import com.elnoto.v2.discovery.snmp.Snmpv2Request;
import com.elnoto.v2.discovery.snmp.Snmpv3Request;
import com.elnoto.v2.libraries.ValueDescState;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class SwitchSNMPItem extends Component implements SnmpDevice {
    private static Logger log = Logger.getLogger(SwitchSNMPItem.class.getName());

    /**
     * Version numbers passed to setIdentification with each kind of identifier: MAC 0, serial 1,
     * IP address 2.
     */
    private static final int MAC_IDENTIFIER_VERSION = 0;
    private static final int IPADDRESS_IDENTIFIER_VERSION = 2;
    private static final int SERIAL_IDENTIFIER_VERSION = 1;

    /**
     * Free-form properties read and written through the two propertyMissing methods; a key never
     * stored reads back as null.
     */
    @Expose private HashMap<String, Object> additionalProperties = new HashMap<String, Object>();

    @Expose private InetAddress ipAddress;
    @Expose private MacAddress macAddress;

    protected Double trafficUp;
    protected Double trafficDown;
    protected Long uptime;
    protected Double latency;
    protected Long powerConsumption;
    /**
     * Set once the power load state has been added, so addPowerLoadState adds it at most one time
     * per instance.
     */
    protected boolean addedPowerLoad = false;

    @Expose protected Long maxAvailablePower;
    @Expose private Boolean isReachable;
    @Expose private String poeMainOperationStatus;

    /**
     * Stays null until setLatency or setIsPingable runs, so "not measured" can be told apart from
     * false.
     */
    @Expose private Boolean isPingable = null;

    @Expose private Integer snmpPort;
    @Expose private SnmpDefinitions.ProbeType probeType;
    @Expose private SnmpDefinitions.AuthProtocol authProtocol;
    @Expose private SnmpDefinitions.PrivacyProtocol privacyProtocol;
    
    @Exclude
    private String snmpReadCommunity;  // protect from exposure
    
    @Expose private List<String> switchDebug;
    
    private static final boolean DEFAULT_ONLINE = false;

    /**
     * A bare instance has no IP address or identification yet and starts offline.
     */
    public SwitchSNMPItem () {
       setOnline(DEFAULT_ONLINE);
    }

    public Object propertyMissing(String prop) {
        return additionalProperties.get(prop);
    }

    public void propertyMissing(String prop, Object value) {
        additionalProperties.put(prop, value);
    }

    /**
     * Registers the IP address as an identification before marking the switch offline; the address
     * must be non-null because setIpAddress reads its host address.
     */
    public SwitchSNMPItem (InetAddress ipAddress) {
       setIpAddress(ipAddress);
                
       setOnline(DEFAULT_ONLINE);
    }
    
    public InetAddress getIpAddress() {
		return ipAddress;
	}

	/**
	 * Replaces the stored address and registers its textual host address as the identification
	 * with version 2.
	 */
	public void setIpAddress(InetAddress ipAddress) {
		this.ipAddress = ipAddress;
        setIdentification(ipAddress.getHostAddress(), IPADDRESS_IDENTIFIER_VERSION);
	}

	public MacAddress getMacAddress() {
		return macAddress;
	}

	/**
	 * A null argument is ignored and leaves the current MAC address and identification untouched.
	 */
	public void setMacAddress(MacAddress macAddress) {
		if (macAddress == null)
			return;

		this.macAddress = macAddress;
        setIdentification(this.macAddress.toString(), MAC_IDENTIFIER_VERSION);
    }

	/**
	 * Null or empty text is ignored; otherwise the text is parsed by the MacAddress constructor
	 * and handed to the overload above.
	 */
	public void setMacAddress(String macAddress) {
        if (macAddress == null || macAddress.isEmpty())
            return;

        setMacAddress(new MacAddress(macAddress));
    }

    public Double getTrafficUp() { return trafficUp; }
    /**
     * Each call stores the rate and appends another Traffic Up state to infoStates after
     * GeneralUtils.initSet; a null rate is recorded as the text null.
     */
    public void setTrafficUp(Double trafficUp) {
        this.trafficUp = trafficUp;
        infoStates = GeneralUtils.initSet(infoStates);
        infoStates.add(new ValueDescState(null, "Traffic Up", "SWITCH", trafficUp + "", "Bytes per Second", null));
    }

    public Double getTrafficDown() { return trafficDown; }
    public void setTrafficDown(Double trafficDown) {
        this.trafficDown = trafficDown;
        infoStates = GeneralUtils.initSet(infoStates);
        infoStates.add(new ValueDescState(null, "Traffic Down", "SWITCH", trafficDown + "", "Bytes per Second", null));
    }

    public Long getUptime() { return uptime; }
    /**
     * Takes a primitive long, so the stored uptime is non-null after this call; the value is
     * recorded as a state labelled in seconds.
     */
    public void setUptime(long uptime) throws Exception {
        this.uptime = uptime;
        super.addState(new ValueDescState("Uptime", "SWITCH", uptime + "", "Seconds"));
    }

    public Long getPowerConsumption() { return powerConsumption; }
    /**
     * Records usage in watts as a state, then tries the power load calculation, which only
     * succeeds if the maximum is already known.
     */
    public void setPowerConsumption(long powerConsumptionWatts) throws Exception {
        this.powerConsumption = powerConsumptionWatts;

        super.addState(new ValueDescState("Power Usage", "SWITCH", powerConsumptionWatts + "", "Watts"));
        addPowerLoadState();
    }

    public Long getMaxAvailablePower() { return maxAvailablePower; }
    /**
     * Stores the maximum and tries the power load calculation, so whichever of this and
     * setPowerConsumption runs second produces the load state.
     */
    public void setMaxAvailablePower(long maxAvailablePowerWatts) {
        this.maxAvailablePower = maxAvailablePowerWatts;
        addPowerLoadState();
    }

    /**
     * Computes consumption as a percentage of the maximum, for example 30 W of 120 W gives 30 *
     * 1.0 / 120 * 100 = 25.0. Multiplying by 1.0 first makes the division floating point, since
     * Long division of 30 by 120 would give 0. Because of the addedPowerLoad flag, later changes
     * to either figure add no new load state.
     */
    public void addPowerLoadState() {
        if (maxAvailablePower != null && powerConsumption != null && ! addedPowerLoad) {
            Double powerLoad = powerConsumption * 1.0 / maxAvailablePower * 100;
            super.addState(new ValueDescState("Power Load", "SWITCH", powerLoad + "", "Percent"));
            addedPowerLoad = true;
        }
    }

    /**
     * Records the latency state, then sets isPingable: 0.0 or any positive value marks the switch
     * pingable, while a negative value such as -1.0, or null, marks it not pingable.
     */
    public void setLatency(Double latency) {
        this.latency = latency;
        super.addState(new ValueDescState("Latency", "SWITCH", latency + "", "Seconds"));
        if (latency != null && latency >= 0.0)
            setIsPingable(true);
        else
            setIsPingable(false);
    }

    public Boolean isIsReachable() {
        return isReachable;
    }

    /**
     * Keeps the inherited online flag in step with reachability by passing the same value to
     * setOnline before storing it.
     */
    public void setIsReachable(Boolean isReachable) {
        super.setOnline(isReachable);
        this.isReachable = isReachable;
    }

    public Boolean getIsPingable() {
        return isPingable;
    }

    public void setIsPingable(Boolean isPingable) {
        this.isPingable = isPingable;
    }

    public String getPoeMainOperationStatus() {
        return poeMainOperationStatus;
    }

    public void setPoeMainOperationStatus(String poeMainOperationStatus) {
        this.poeMainOperationStatus = poeMainOperationStatus;
    }

    @Override
    public void setSerialNumber(String serialNum) {
        super.setSerialNumber(serialNum);
        if (serialNum == null || serialNum.isEmpty())
            return;

        setIdentification(serialNum, SERIAL_IDENTIFIER_VERSION);
    }
    
    @Override
	public void addDebugString(String debug) {
		// Null strings are ignored; the debug list is prepared through GeneralUtils.initList
		// before each add.
		if (debug == null)
			return;
		
		switchDebug = GeneralUtils.initList(switchDebug);
		switchDebug.add(debug);
	}
    //--------------------------------------------------------------------
    // SnmpDevice:
    public SnmpDefinitions.ProbeType getProbeType() {
        // An unset probe type falls back to SNMPv2, so getSnmpRequest treats a fresh instance as a
        // version 2 device.
        return probeType == null ? SnmpDefinitions.ProbeType.SNMPv2 : probeType;
    }

    public void setProbeType(SnmpDefinitions.ProbeType probeType) {
        this.probeType = probeType;
    }
    
    public SnmpDefinitions.AuthProtocol getAuthProtocol() {
		return authProtocol;
	}

	public void setAuthProtocol(SnmpDefinitions.AuthProtocol authProtocol) {
		this.authProtocol = authProtocol;
	}

	public SnmpDefinitions.PrivacyProtocol getPrivacyProtocol() {
		return privacyProtocol;
	}

	public void setPrivacyProtocol(SnmpDefinitions.PrivacyProtocol privacyProtocol) {
		this.privacyProtocol = privacyProtocol;
	}
	
	public String getSnmpReadCommunity() {
	   return snmpReadCommunity;
	}

	public void setSnmpReadCommunity(String snmpReadCommunity) {
	   this.snmpReadCommunity = snmpReadCommunity;
	}
	
    public Integer getSnmpPort() {
        return snmpPort;
    }

    public void setSnmpPort(Integer snmpPort) {
        this.snmpPort = snmpPort;
    }

    /**
     * Builds a request for one OID from the effective probe type: SNMPv3 requests get the auth and
     * privacy protocols, SNMPv2 requests get the read community. The address, OID and port are
     * then set on whichever request was built.
     */
    @Override
    public SnmpRequest getSnmpRequest(String oid) {
        SnmpRequest snmpRequest = null;
        if (getProbeType().equals(SnmpDefinitions.ProbeType.SNMPv3)) {
            Snmpv3Request snmpv3Request = new Snmpv3Request();
            snmpv3Request.setAuthProtocol(authProtocol);
            snmpv3Request.setPrivacyProtocol(privacyProtocol);
            snmpRequest = snmpv3Request;
        }

        if (getProbeType().equals(SnmpDefinitions.ProbeType.SNMPv2)) {
            Snmpv2Request snmpv2Request = new Snmpv2Request();
            snmpv2Request.setCommunity(getSnmpReadCommunity());
            snmpRequest = snmpv2Request;
        }

        snmpRequest.setIpAddress(ipAddress);
        snmpRequest.setOID(oid);
        snmpRequest.setPort(getSnmpPort());

        return snmpRequest;
    }
}

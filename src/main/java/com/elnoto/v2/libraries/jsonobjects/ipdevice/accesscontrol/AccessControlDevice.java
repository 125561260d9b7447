/*
 * Represents an access-control IP device whose sensors, number, firmware and enabled flag live in
 * an AccessControlDeviceStats object, not on the device itself. createStatsObj supplies that stats
 * type, which lets getStatsObj downcast what the parent holds. The remaining accessors delegate to
 * it.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice.accesscontrol;

import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDevice;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDeviceStats;

import java.net.InetAddress;
import java.util.Collection;

import org.apache.log4j.Logger;

public class AccessControlDevice extends IPDevice {
	private static Logger log = Logger.getLogger(AccessControlDevice.class.getName()); 

	public AccessControlDevice(InetAddress ip) {
		super(ip);
	}
	
	@Override
	protected IPDeviceStats createStatsObj() {return new AccessControlDeviceStats();}
	@Override
	public AccessControlDeviceStats getStatsObj() {return (AccessControlDeviceStats)super.getStatsObj();}

	/**
	 * Passes the stats object's current sensor collection to addComponents. That collection is
	 * null until a sensor has been added through getOrAddACSensor.
	 */
	public void addACSensorsAsComponents() {
		getStatsObj().addComponents(getACSensors());
	}
	public Collection<ACSensor> getACSensors() {
		return getStatsObj().getACSensors();
	}
	public ACSensor getOrAddACSensor(ACSensor acSensor) {
		return getStatsObj().getOrAddACSensor(acSensor);
	}
	
	public void setNumber(Integer num){getStatsObj().setNumber(num);}
	public Integer getNumber(){return getStatsObj().getNumber();}
	
	@Override public void setFirmwareVersion(String firmwareVersion) {getStatsObj().setFirmwareVersion(firmwareVersion);}
	@Override public String getFirmwareVersion() {return getStatsObj().getFirmwareVersion();}
	
	@Override 
	protected String getHostStateTypeString() {return "ACCESS_CONTROL";}

	public void setEnabled(Boolean enabled) {getStatsObj().setEnabled(enabled);}
	public Boolean getEnabled() {return getStatsObj().getEnabled();}
}

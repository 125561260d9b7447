/*
 * Stats for SNMP-probed devices. The online accessors are overridden so that setOnline does
 * nothing and getOnline always returns null, which leaves isReachable as the state flag. New
 * instances start as not pingable.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice.iot;

import com.google.gson.annotations.Expose;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDeviceStats;

public class IoTDeviceStats extends IPDeviceStats {
	private static Boolean DEFAULT_IOT_DEV_STATS_ONLINE = null;

	/**
	 * Null until set, meaning reachability has not been determined yet.
	 */
	@Expose
	private Boolean isReachable = null;

	// must override top-level
	@Override
	public void setOnline(Boolean isOnline) { }
	
	// must override top-level
	@Override
	public Boolean getOnline() { return null; }

	public IoTDeviceStats() {
		// Assigns the null default directly, bypassing the no-op setOnline.
		this.online = DEFAULT_IOT_DEV_STATS_ONLINE;
		this.setIsPingable(false); // you are only reachable - this relates to pingable
	}

	@Override
	protected String getHostStateTypeString() { return "DEVICE"; }

	// ============================================================
	//         		IoTDeviceStats - getters/setters
	// ============================================================

	public Boolean isIsReachable() {
		return isReachable;
	}

	public void setIsReachable(Boolean isReachable) {
		this.isReachable = isReachable;
	}

}

/*
 * Holds the per-device state of an access-control device: a map of sensors keyed by identifier and
 * an exposed enabled flag. The sensor map carries no @Expose, and each ping result is also copied
 * into the online state.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice.accesscontrol;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDeviceStats;

import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

public class AccessControlDeviceStats extends IPDeviceStats {
	private static Logger log = Logger.getLogger(AccessControlDeviceStats.class.getName()); 

	private Map<String, ACSensor> readerMap;
	@Expose private Boolean enabled;
	
	@Override protected String getHostStateTypeString() {return "ACCESS_CONTROL";}

	public Collection<ACSensor> getACSensors() {
		if (readerMap == null) return null;
		return readerMap.values();
	}

	public ACSensor getOrAddACSensor(ACSensor acSensor) {
		if (acSensor == null) return null;
		readerMap  = GeneralUtils.initMap(readerMap);
		// The first sensor stored under an identifier is kept. A later object with the same
		// identifier is discarded and the stored one is returned, so callers should work with the
		// returned instance.
		if (!readerMap.containsKey(acSensor.getIdentifier())) {
			readerMap.put(acSensor.getIdentifier(), acSensor);
			return acSensor;
		} else {
			return readerMap.get(acSensor.getIdentifier());
		}
	}

	void setEnabled(Boolean enabled){this.enabled = enabled;}
	Boolean getEnabled(){return enabled;}

	@Override
	public void setIsPingable(Boolean isPingable) {
		setOnline(isPingable);
		super.setIsPingable(isPingable);
	}
}

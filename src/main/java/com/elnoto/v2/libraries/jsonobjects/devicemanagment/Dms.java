/*
 * A management component holding names reported by the DMS and by the agent, a version string, and
 * Windows service items. The agent-reported name also becomes the inherited identifier. Service
 * items accumulate through the two add methods, which skip null. The items lack @Expose, unlike
 * the names and version.
 */
package com.elnoto.v2.libraries.jsonobjects.devicemanagment;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.v2.libraries.jsonobjects.Component;
import com.elnoto.v2.libraries.jsonobjects.windows.WindowsServiceItem;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Dms represents management for multiple devices.
 */
public class Dms extends Component {
	private static Logger log = Logger.getLogger(Dms.class.getName());

	@Expose
	private String dmsNameFromDms;
	@Expose
	private String dmsNameFromAgent;
	@Expose
	private String versionString;
	
	protected Collection<WindowsServiceItem> dmsServices;
	
	public String getDmsNameFromDms() {
		return dmsNameFromDms;
	}
	public void setDmsNameFromDms(String dmsNameFromDms) {
		this.dmsNameFromDms = dmsNameFromDms;
	}

	public String getVersionString() {
		return versionString;
	}
	public void setVersionString(String versionString) {
		this.versionString = versionString;
	}
			
	public void setDmsNameFromAgent(String dmsNameFromAgent) {
		// Only the agent-reported name doubles as the identifier; the DMS-reported name does not.
		identifier = dmsNameFromAgent;
		this.dmsNameFromAgent = dmsNameFromAgent;
	}
	public String getDmsNameFromAgent() {
		return dmsNameFromAgent;
	}

	public void addDmsServices(Collection<WindowsServiceItem> services) {
		if (services == null) return;
		// The field starts unset, so it passes through initCollection before the first add.
		// Earlier items are kept.
		dmsServices = GeneralUtils.initCollection(dmsServices);
		dmsServices.addAll(services);
	}
	public void addDmsServices(WindowsServiceItem dmsService) {
		if (dmsService == null) return;
		dmsServices = GeneralUtils.initCollection(dmsServices);
		dmsServices.add(dmsService);
	}
	/**
	 * Within this class the field is set only by the add methods, so this can return null.
	 */
	public Collection<WindowsServiceItem> getDmsServices() {
		return dmsServices;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Each comparison is logged at debug level, and the result is the parent's.
		log.debug("DMS EQUALS?");
		return super.equals(obj);
	}

}

/*
 * A video management component whose setter keeps the deprecated exposed name in step with the
 * inherited DMS-reported name, so both fields hold the same value.
 */
package com.elnoto.v2.libraries.jsonobjects.devicemanagment;

import com.google.gson.annotations.Expose;

import org.apache.log4j.Logger;

/**
 * Vms is a Video Management class.
 */
public class Vms extends Dms {
	private static Logger log = Logger.getLogger(Vms.class.getName());

	public static final String VMS_SERVICE_ITEM_CLASSNAME = "VmsServiceItem";
	
	@Deprecated
	@Expose
	private String vmsNameFromVms;

	@Override
	public void setDmsNameFromDms(String dmsNameFromDms) {
		super.setDmsNameFromDms(dmsNameFromDms);
		vmsNameFromVms = dmsNameFromDms;
	}

}

/*
 * A management subtype that adds a deprecated exposed name. That name is copied on request from
 * the inherited DMS-reported name, and each equality check is logged before deferring to the
 * parent.
 */
package com.elnoto.v2.libraries.jsonobjects.devicemanagment;

import com.google.gson.annotations.Expose;

import org.apache.log4j.Logger;

public class Acms extends Dms {
	private static Logger log = Logger.getLogger(Acms.class.getName());

	public static final String ACMS_SERVICE_ITEM_CLASSNAME = "AcmsServiceItem";

	@Deprecated
	@Expose
	private String vmsNameFromVms;
	
	@Deprecated
	public void convertFromAcmsToVms() {
		// This is a snapshot taken at call time, so later changes to the inherited name do not
		// follow.
		vmsNameFromVms = getDmsNameFromDms();
	}
	
	@Override
	public boolean equals(Object obj) {
		log.debug("ACMS EQUALS?");
		return super.equals(obj);
	}
	
}

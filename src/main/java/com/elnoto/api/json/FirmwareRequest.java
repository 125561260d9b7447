/*
 * Multipart request for a firmware upgrade, carrying job details and a target device as JSON
 * strings encoded with the basic Gson, and saving uploaded files under the configured work
 * directory instead of the default location.
 */
package com.elnoto.api.json;

import com.google.gson.Gson;
import com.elnoto.db.firmware.FirmwareUpgradeDto;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.v2.libraries.utils.GsonUtils;

import javax.inject.Inject;

import org.apache.log4j.Logger;

public class FirmwareRequest extends MultiPartJson {

	@Inject private Logger log;
	
	private static final String JOB_KEY = "jobDetails";
	private static final String TARGET_KEY = "targetDeviceDetails";

	Gson gson = GsonUtils.getBasicGson();
	
	@Override
	protected String getLocation() {
        // addFile joins the file name directly onto this string with no separator added.
        return BasicConfig.getWorkDir();
	}
	
	public void addJobDetails(FirmwareUpgradeDto value) {
		addProperty(JOB_KEY, gson.toJson(value));
	}

	public FirmwareUpgradeDto getJobDetails() {
		return gson.fromJson(get(JOB_KEY).getAsString(), FirmwareUpgradeDto.class);
	}

	public boolean hasJobDetails() {
		return has(JOB_KEY);
	}

	public void addTargetDetails(FirmwareUpgradeDto.RATarget value) {
		addProperty(TARGET_KEY, gson.toJson(value));
	}

	public FirmwareUpgradeDto.RATarget getTargetDetails() {
		return gson.fromJson(get(TARGET_KEY).getAsString(), FirmwareUpgradeDto.RATarget.class);
	}

	public boolean hasTargetDetails() {
		return has(TARGET_KEY);
	}
}

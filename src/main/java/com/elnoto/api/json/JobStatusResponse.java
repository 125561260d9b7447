/*
 * Response carrying a firmware job status as text.
 */
package com.elnoto.api.json;

import com.elnoto.db.firmware.FirmwareUpgradeDto;

public class JobStatusResponse extends JsonResponse {
	
	private static final String CURRENT_STATUS = "currentJobStatus";
	
	public void addJobStatus(FirmwareUpgradeDto.JobStatus value) {
		// Stored with toString and read with valueOf, so the round trip holds only while toString
		// returns the constant's name.
		addProperty(CURRENT_STATUS, value.toString());
	}

	public FirmwareUpgradeDto.JobStatus getJobStatus() {
		return FirmwareUpgradeDto.JobStatus.valueOf(get(CURRENT_STATUS).getAsString());
	}

	public boolean hasJobStatus() {
		return has(CURRENT_STATUS);
	}
}

/*
 * Request holding one job identifier as a numeric property, read back as a Long.
 */
package com.elnoto.api.json;

public class JobStatusRequest extends ElnotoJson {

	private static final String JOB_KEY = "jobId";

	public void setJobId(Long jobId) {
		addProperty(JOB_KEY, jobId);
	}
	
	public Long getJobId() {
		return get(JOB_KEY).getAsLong();
	}
}

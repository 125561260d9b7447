/*
 * Carries three optional site settings, each null until set: a camera fast-poll interval in
 * seconds held as a boxed Long, and two free-form strings.
 */
package com.elnoto.libraries.communicaton;

public class SiteConfigOptions {
	/**
	 * This field name starts with a capital letter, unlike the other two, and its accessors use
	 * the same spelling after get and set.
	 */
	private Long CameraFastPollSecondsInterval;
	private String customAgentParams;
	private String triggeredEvents;

	public Long getCameraFastPollSecondsInterval() {
		return CameraFastPollSecondsInterval;
	}

	public void setCameraFastPollSecondsInterval(Long CameraFastPollSecondsInterval) {
		this.CameraFastPollSecondsInterval = CameraFastPollSecondsInterval;
	}

	public String getCustomAgentParams() {
		return customAgentParams;
	}

	public void setCustomAgentParams(String customAgentParams) {
		this.customAgentParams = customAgentParams;
	}
	public String getTriggeredEvents() {
		return triggeredEvents;
	}

	public void setTriggeredEvents(String triggeredEvents) {
		this.triggeredEvents = triggeredEvents;
	}
}

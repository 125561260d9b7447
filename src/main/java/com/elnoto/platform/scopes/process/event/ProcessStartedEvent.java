/*
 * Carries a bean; ProcessScopedContext observes this event but does nothing with it.
 */
package com.elnoto.platform.scopes.process.event;

import javax.enterprise.inject.spi.Bean;

public class ProcessStartedEvent {

	private Bean bean;

	public ProcessStartedEvent(Bean bean) {
		this.bean = bean;
	}

	public Bean getBean() {
		return this.bean;
	}

}

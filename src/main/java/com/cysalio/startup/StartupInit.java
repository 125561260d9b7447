/*
 * Contract for classes that run a step during application initialization.
 */
package com.cysalio.startup;

/**
 * Implemented by classes that take part in the application's initialization.
 */
public interface StartupInit {
	public abstract void initialize();
}

/*
 * Groups five CDI qualifiers as nested annotations, each kept at runtime and allowed on types,
 * fields, methods and parameters, so an injection point can ask for the bean bound to one kind of
 * peer. The outer class holds no state; only its nested annotations are used.
 */
package com.elnoto.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * CDI qualifiers naming the party a WebUtils bean talks to, and so the trust it uses.
 */
public final class SecureContext {

	/**
	 * Private so the holder class is never instantiated.
	 */
	private SecureContext() {
	}

	/** Another agent. */
	@Qualifier
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
	public @interface Agent {
	}

	/** The cloud service. */
	@Qualifier
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
	public @interface Cloud {
	}

	/** A monitored device. */
	@Qualifier
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
	public @interface Device {
	}

	/** This agent's own Tomcat. */
	@Qualifier
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
	public @interface Local {
	}

	/** Any public host. */
	@Qualifier
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
	public @interface Public {
	}
}

/*
 * Abstract base whose subclasses each return the host-state type name that their values are
 * reported under.
 */
package com.elnoto.v2.libraries.jsonobjects;

/**
 * Base of the host information records; each names the host-state type its values are reported
 * under.
 */
public abstract class InfoObject {

	public abstract String getHostStateType();
}

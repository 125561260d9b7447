/*
 * Holds a user entry: user name, device, host and a numeric time value.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class User {
	public String Device;
	public String Host;
	public Long time;
	public String User;
}

/*
 * Holds host load averages, uptime and fully qualified domain name.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class SystemData {
	public Double[] LoadAverage;
	public Double Uptime;
	public String FullyQualifiedDomainName;
}

/*
 * Carries a server name, product name, product version and log text as a plain bean whose setters
 * store values unchanged, null included.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class DmsConfigItem {
	private String ServerName;
	private String ProductName;
	private String ProductVersion;
	private String Logs;
	public String getServerName() {
		return ServerName;
	}

	public void setServerName(String ServerName) {
		this.ServerName = ServerName;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String ProductName) {
		this.ProductName = ProductName;
	}

	public String getProductVersion() {
		return ProductVersion;
	}

	public void setProductVersion(String ProductVersion) {
		this.ProductVersion = ProductVersion;
	}

	public String getLogs() { return Logs; }

	public void setLogs(String logs) { this.Logs = logs; }
}

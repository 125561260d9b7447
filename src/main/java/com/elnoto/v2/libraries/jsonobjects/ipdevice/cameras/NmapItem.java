/*
 * Holds one nmap-derived record: IP address, MAC address, remote system name and description, all
 * exposed for JSON. The address setters skip null values and the description setter skips null or
 * empty ones, so an earlier value survives a later blank one.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.types.MacAddress;

import java.net.InetAddress;

public final class NmapItem {
	@Expose private MacAddress macAddress;
	@Expose private InetAddress ipAddress;
	@Expose private String raSystemName; // from nmap remote address system name
	@Expose private String raDescription; // from nmap remote address description

	public NmapItem(InetAddress ipAddress, MacAddress macAddress) throws NmapItemFormatException {
		setIpAddress(ipAddress);
		setMacAddress(macAddress);
	}

	public NmapItem(){}

	public MacAddress getMacAddress() {return macAddress;}

	public void setMacAddress(MacAddress macAddress) throws NmapItemFormatException {
		if (macAddress == null) return;
		this.macAddress = macAddress;
	}

	public InetAddress getIpAddress() {return ipAddress;}

	public void setIpAddress(InetAddress ipAddress) {
		if (ipAddress == null) return;
		this.ipAddress = ipAddress;
	}

	public String getSystemName() {return raSystemName;}
	/**
	 * Unlike the other setters, this one accepts null and overwrites the stored name.
	 */
	public void setSystemName(String systemName) {this.raSystemName = systemName;}

	public String getDescription() {return raDescription;}
	public void setDescription(String description) {
		if (description == null || description.isEmpty()) return; 
		this.raDescription = description;
	}

	/**
	 * This is an inner non-static class, so creating an instance needs an enclosing NmapItem.
	 */
	public class NmapItemFormatException extends RuntimeException {
		public NmapItemFormatException() {super();}
		public NmapItemFormatException(String message) {super(message);}
	}
}

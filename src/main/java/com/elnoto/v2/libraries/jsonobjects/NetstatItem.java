/*
 * Represents one socket row, turning "address:port" text into an InetAddress and a numeric port
 * for the local (host) and foreign (netDev) ends. The two address setters share
 * parseAddressAndPort and differ only in which fields they fill. Parsing is lenient: text without
 * a usable colon changes nothing, an address InetAddressUtils rejects is logged and skipped, and a
 * non-numeric port is ignored.
 */
package com.elnoto.v2.libraries.jsonobjects;

import com.google.gson.annotations.Expose;
import com.elnoto.utils.InetAddressUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;

public class NetstatItem {
	private static Logger log = Logger.getLogger(NetstatItem.class.getName());

	@Expose				private String protocol;
	@Expose				private InetAddress hostIp;
	@Expose				private Long hostPort;
	@Expose				private InetAddress netDevIp;
	@Expose				private Long netDevPort;
	@Expose				private String state;
	@Expose				private Long pid;
	@Expose				private String processName;

	/**
	 * Matched case-sensitively, so "established" does not count as established.
	 */
	private static final String ESTABLISHED = "ESTABLISHED";

	public String getProtocol() {
		return this.protocol;
	}
	public void setProtocol(String Protocol) {
		this.protocol = Protocol;
	}
	public InetAddress getHostIp() {
		return this.hostIp;
	}
	public void setHostIp(InetAddress hostIp) {
		this.hostIp = hostIp;
	}
	public Long getHostPort() {
		return this.hostPort;
	}
	public void setHostPort(Long hostPort) {
		this.hostPort = hostPort;
	}
	public InetAddress getNetDevIp() {
		return this.netDevIp;
	}
	public void setNetDevIp(InetAddress netDevIp) {
		this.netDevIp = netDevIp;
	}
	public Long getNetDevPort() {
		return this.netDevPort;
	}
	public void setNetDevPort(Long netDevPort) {
		this.netDevPort = netDevPort;
	}
	public String getState() {
		return this.state;
	}
	public void setState(String State) {
		this.state = State;
	}
	public Long getPID() {
		return this.pid;
	}
	public void setPID(Long PID) {
		this.pid = PID;
	}
	public String getProcessName() {
		return this.processName;
	}
	public void setProcessName(String ProcessName) {
		this.processName = ProcessName;
	}

	public Boolean isEstablished() { // null while the state isn't set yet
		if (this.getState() == null)
			return null;
		return (this.getState().equals(ESTABLISHED));
	}

	public void setLocalAddressAndPort(String addrPort) {
		String[] parsedAddrPort = parseAddressAndPort(addrPort);
		if (parsedAddrPort == null)
			return;
		try {
			this.setHostIp(InetAddressUtils.forString(parsedAddrPort[0]));
		}
		catch (UnknownHostException e) {
			log.error("Could not get InetAddress for " + parsedAddrPort[0], e);
		}
		if (NumberUtils.isDigits(parsedAddrPort[1])) // a wildcard port such as "*" stays unset
			this.setHostPort(Long.parseLong(parsedAddrPort[1]));
	}

	/**
	 * Same steps as the local variant but fills netDevIp and netDevPort; a rejected address is
	 * logged and leaves netDevIp as it was.
	 */
	public void setForeignAddressAndPort(String addrPort) {
		String[] parsedAddrPort = parseAddressAndPort(addrPort);
		if (parsedAddrPort == null)
			return;
		try {
			this.setNetDevIp(InetAddressUtils.forString(parsedAddrPort[0]));
		}
		catch (UnknownHostException e) {
			log.error("Could not get InetAddress for " + parsedAddrPort[0], e);
		}
		if (NumberUtils.isDigits(parsedAddrPort[1])) // a wildcard port such as "*" stays unset
			this.setNetDevPort(Long.parseLong(parsedAddrPort[1]));
	}

	private String[] parseAddressAndPort(String addrPort) {
		String addr = null;
		String port = null;

		int lastIndexOfColon = addrPort.lastIndexOf(":"); // for IPv6 addresses, the last colon separates the port
		// Requires a colon that is neither first nor last, so ":80", "host:" and "host" all give
		// null and neither part can be empty.
		if ((lastIndexOfColon > 0) && (lastIndexOfColon < addrPort.length() - 1)) {
			addr = addrPort.substring(0, lastIndexOfColon);
			port = addrPort.substring(lastIndexOfColon + 1);
		}

		if ((addr == null) || (port == null))
			return null;

		return new String[] {addr, port};
	}

	/**
	 * A missing port counts as 0: local 443 with no foreign port gives 443, and both unset give 0.
	 */
	public long getPortNumberSum() {
		long port1 = (hostPort == null) ? 0 : hostPort;
		long port2 = (netDevPort == null) ? 0 : netDevPort;
		return port1 + port2;
	}
}

/*
 * Describes one network connection's endpoints, queue sizes, state and type, and reports the fixed
 * host state type "NIC" to the InfoObject base. Addresses are held as InetAddress; the String
 * setters convert through InetAddressUtils.forString, and the *Str getters convert back with
 * getHostAddress, returning null when unset. A String that cannot be converted clears the address
 * instead of throwing, so afterwards a bad value looks the same as an explicit null.
 */
package com.elnoto.v2.libraries.jsonobjects;

import com.google.gson.annotations.Expose;
import com.elnoto.utils.InetAddressUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class NetworkConnection extends InfoObject {
	private static Logger log = Logger.getLogger(NetworkConnection.class.getName());

	@Expose private InetAddress localAddress;
	@Expose private Long localPort;
	@Expose private Long receiveQueue;
	@Expose private InetAddress remoteAddress;
	@Expose private Long remotePort;
	@Expose private Long sendQueue;
	@Expose private Integer state;
	@Expose private String stateString;
	@Expose private Integer typeInt;
	@Expose private String typeString;

	public InetAddress getLocalAddress() {
		return this.localAddress;
	}
	public String getLocalAddressStr() {
		if (this.localAddress != null)
			return this.localAddress.getHostAddress();
		return null;
	}
	/**
	 * With both String and InetAddress overloads, a bare null argument is ambiguous to the
	 * compiler and needs a cast to pick one.
	 */
	@Deprecated
	public void setLocalAddress(String localAddress) {
		if (localAddress == null)
			this.localAddress = null;
		else {
			try {
				this.localAddress = InetAddressUtils.forString(localAddress);
			} catch (UnknownHostException e) {
				this.localAddress = null;
			}
		}
	}
	public void setLocalAddress(InetAddress localAddress) {
		this.localAddress = localAddress;
	}
	public Long getLocalPort() {
		return this.localPort;
	}
	public void setLocalPort(Long LocalPort) {
		this.localPort = LocalPort;
	}
	public Long getReceiveQueue() {
		return this.receiveQueue;
	}
	public void setReceiveQueue(Long ReceiveQueue) {
		this.receiveQueue = ReceiveQueue;
	}
	public InetAddress getRemoteAddress() {
		return this.remoteAddress;
	}
	public String getRemoteAddressStr() {
		if (this.remoteAddress != null)
			return this.remoteAddress.getHostAddress();
		return null;
	}
	/**
	 * Behaves like the String local-address setter: null or unconvertible text leaves
	 * remoteAddress null.
	 */
	public void setRemoteAddress(String remoteAddress) {
		if (remoteAddress == null)
			this.remoteAddress = null;
		else {
			try {
				this.remoteAddress = InetAddressUtils.forString(remoteAddress);
			} catch (UnknownHostException e) {
				this.remoteAddress = null;
			}
		}
	}
	public void setRemoteAddress(InetAddress remoteAddress) {
		this.remoteAddress = remoteAddress;
	}
	public Long getRemotePort() {
		return this.remotePort;
	}
	public void setRemotePort(Long RemotePort) {
		this.remotePort = RemotePort;
	}
	public Long getSendQueue() {
		return this.sendQueue;
	}
	public void setSendQueue(Long SendQueue) {
		this.sendQueue = SendQueue;
	}
	public Integer getState() {
		return this.state;
	}
	public void setState(Integer State) {
		this.state = State;
	}
	public String getStateString() {
		return this.stateString;
	}
	public void setStateString(String StateString) {
		this.stateString = StateString;
	}
	/**
	 * The accessors are named type but the field is typeInt, so field-based serialization such as
	 * Gson's writes "typeInt".
	 */
	public Integer getType() {
		return this.typeInt;
	}
	public void setType(Integer Type) {
		this.typeInt = Type;
	}
	public String getTypeString() {
		return this.typeString;
	}
	public void setTypeString(String TypeString) {
		this.typeString = TypeString;
	}
	/**
	 * A constant, so every NetworkConnection reports "NIC" whatever its fields hold.
	 */
	@Override
	public String getHostStateType() { return "NIC"; }
}

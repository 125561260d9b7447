/*
 * Holds TCP connection-state counts and inbound/outbound totals as public boxed fields, so unset
 * counts stay null; nothing here fixes the length or order of TcpStates.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class NetworkStats {
	public Integer AllInboundTotal;
	public Integer AllOutboundTotal;
	public Integer TcpBound;
	public Integer TcpClose;
	public Integer TcpCloseWait;
	public Integer TcpClosing;
	public Integer TcpEstablished;
	public Integer TcpFinWait1;
	public Integer TcpFinWait2;
	public Integer TcpIdle;
	public Integer TcpInboundTotal;
	public Integer TcpLastAck;
	public Integer TcpListen;
	public Integer TcpOutboundTotal;
	
	public Integer[] TcpStates;
	public Integer TcpSynReceive;
	public Integer TcpSynSent;
	public Integer TcpTimeWait;
}

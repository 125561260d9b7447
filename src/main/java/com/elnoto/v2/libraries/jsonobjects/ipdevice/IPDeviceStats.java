/*
 * Gathers per-device measurements, such as netstat items, TCP/UDP stream data, configured ports,
 * detection methods and pingability, and turns them into ValueDescState entries through addState.
 * The bitrate, latency and port-sum methods build a state name from the hostname and the first 12
 * characters of the serial number. Each collection field starts null and is filled only by its add
 * method, so each getter can return null before the first add. A new instance is identified by the
 * host serial number and starts offline.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.libraries.jsonobjects.TcpAndUdpStreamData;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.v2.libraries.ValueDescState;
import com.elnoto.v2.libraries.jsonobjects.Component;
import com.elnoto.v2.libraries.jsonobjects.NetstatItem;

import java.util.Collection;
import java.util.Set;

public abstract class IPDeviceStats extends Component {
	/**
	 * The divisor used for the average bitrate is 20.
	 */
	public static final int SECONDS_FOR_10_SEC_AVG_BITRATE = 10*2;
	@Expose private Collection<NetstatItem> netstatItems;
	private Collection<TcpAndUdpStreamData> tcpUdpStreamData;
	@Expose private Boolean isPingable = null;
	@Expose private Set<Integer> configuredPorts;
	
	@Expose private String firmwareVersion;
	@Expose private Integer number;

	@Expose private Collection<String> detectMethods;
	
	private static final Boolean DEFAULT_IP_DEV_STATS_ONLINE = false;

	/**
	 * The online value false set here is replaced by null when an IPDevice constructor adds this
	 * object.
	 */
	public IPDeviceStats() {
		setIdentifier(BasicConfig.getHostV2SerialNumber());		
		setOnline(DEFAULT_IP_DEV_STATS_ONLINE);
	}
	
	protected abstract String getHostStateTypeString();

	public Collection<NetstatItem> getNetstatItems() {
		return netstatItems;
	}
	/**
	 * Null items are ignored.
	 */
	public void addNetstatItem(NetstatItem nsItem) {
		if (nsItem == null) {
			return;
		}
		netstatItems = GeneralUtils.initCollection(netstatItems);
		netstatItems.add(nsItem);
	}
	public Collection<TcpAndUdpStreamData> getTcpUdpStreamData() {
		return tcpUdpStreamData;
	}
	public void addTcpUdpStreamData(TcpAndUdpStreamData streamData) {
		if (streamData == null) {
			return;
		}
		tcpUdpStreamData = GeneralUtils.initCollection(tcpUdpStreamData);
		tcpUdpStreamData.add(streamData);
	}
	/**
	 * With hostname "nvr1" and serial "ABCDEFGHIJKLMNOP", the state name is "nvr1 - ABCDEFGHIJKL";
	 * if either argument is null, the name stays null.
	 */
	public void calculateTcpUdpStats(String hostname, String serialNumber) {
		String stateName = null;
		if (hostname != null && serialNumber != null) {
			if (serialNumber.length()>12) {
				serialNumber = serialNumber.substring(0, 12);
			}
			stateName = hostname + " - " + serialNumber;
		}
		// Bytes in both directions are summed across all streams, for example 3000 received plus
		// 1000 sent gives 4000 / 20 = 200.0. With no stream data, "0" is recorded instead.
		if (tcpUdpStreamData != null) {
			long dataFromCamera = 0;
			long dataToCamera = 0;
			for (TcpAndUdpStreamData stream : tcpUdpStreamData) {
				dataFromCamera += stream.getDataRecievedbyHost();
				dataToCamera += stream.getDataSentByHost();
			}
			addState(new ValueDescState(null, "10 Second Avg Bitrate", 
					getHostStateTypeString(), 
					(((double)(dataFromCamera + dataToCamera)) / SECONDS_FOR_10_SEC_AVG_BITRATE) + "", 
					"Bytes per Second",
					stateName));
		}
		else {
			addState(new ValueDescState(null, "10 Second Avg Bitrate", 
					getHostStateTypeString(), "0", 
					"Bytes per Second",
					stateName));
		}
	}
	public Boolean isPingable() {
		return isPingable;
	}
	public void setIsPingable(Boolean isPingable) {
		this.isPingable = isPingable;
	}
	public Set<Integer> getConfiguredPorts() {
		return configuredPorts;
	}
	/**
	 * Null and negative ports are ignored, and the set keeps each port once.
	 */
	public void addConfiguredPort(Integer port) {
		if (port == null || port < 0) {
			return;
		}
		configuredPorts = GeneralUtils.initSet(configuredPorts);
		configuredPorts.add(port);
	}

	/**
	 * @param latency in seconds
	 */
	public void setLatency(Double latency, String hostname, String serialNumber) {
		String stateName = null;
		if (hostname != null && serialNumber != null) {
			if (serialNumber.length()>12) {
				serialNumber = serialNumber.substring(0, 12);
			}
			stateName = hostname + " - " + serialNumber;
		}
		// A null latency is recorded as the text "null", because it is built by string
		// concatenation.
		addState(new ValueDescState(null, "Latency", getHostStateTypeString(), latency+"", "Seconds", stateName));
	}

	/**
	 * Records the sum of the TCP port numbers from the netstat items and the sum of the
	 * local UDP ports from the stream data.
	 * @param hostname 
	 * @param serialNumber
	 */
	void generatePortSum(String hostname, String serialNumber) {
		// UDP sums only the local port of streams whose protocol is "UDP"; other protocols are
		// skipped. TCP sums each netstat item's own port-number sum.
		Long tcpPortSum = 0L;
		Long udpPortSum = 0L;
		if (tcpUdpStreamData != null) {
			for (TcpAndUdpStreamData data : tcpUdpStreamData) {
				switch(data.getProtocol()) {
				case "UDP":
					udpPortSum += data.getLocalHostPort();
					break;
				}
			}
		}
		if (netstatItems != null) {
			for (NetstatItem nsItem : netstatItems) {
				tcpPortSum += nsItem.getPortNumberSum();
			}
		}
		String stateName = null;
		if (hostname != null && serialNumber != null) {
			if (serialNumber.length()>12) {
				serialNumber = serialNumber.substring(0, 12);
			}
			stateName = hostname + " - " + serialNumber;
		}
		// Both states use the fixed type "CAMERA" instead of getHostStateTypeString.
		addState(new ValueDescState(null, "TCP Port Sum", "CAMERA", tcpPortSum+"", "Count", stateName));
		addState(new ValueDescState(null, "UDP Port Sum", "CAMERA", udpPortSum+"", "Count", stateName));
	}
	public String getFirmwareVersion() {
		return this.firmwareVersion;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	public Integer getNumber() {
		return this.number;
	}
	public void setNumber(Integer number) {
		this.number = number;
	}
	public Collection<String> getDetectMethods() {
		return detectMethods;
	}
	/**
	 * Null is ignored, and a method already in the collection is not added again.
	 */
	public void addDetectMethods(String detectMethod) {
		if (detectMethod == null) {
			return;
		}
		this.detectMethods = GeneralUtils.initCollection(detectMethods);
		if (!this.detectMethods.contains(detectMethod)) {
			this.detectMethods.add(detectMethod);
		}
	}
}

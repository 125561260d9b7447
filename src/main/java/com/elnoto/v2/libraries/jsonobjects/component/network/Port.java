/*
 * Holds the description of one network interface as a Component: addresses, MAC identity, link
 * settings, and traffic, PoE and packet counters. Most counter setters both store the value and
 * pass a labeled ValueDescState to the inherited addState, so each reading is also recorded as a
 * state entry beside the plain field. The MAC address and the inherited pnpDeviceId together
 * derive the component identifier. setMacAddr and setPnpDeviceId each rebuild it, so it reflects
 * both values whichever is called last. Setting a non-null ipAddr also adds it to the ipAddresses
 * set.
 */
package com.elnoto.v2.libraries.jsonobjects.component.network;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.types.MacAddress;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.utils.InetAddressUtils;
import com.elnoto.v2.libraries.ValueDescState;
import com.elnoto.v2.libraries.jsonobjects.Component;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Set;

import org.apache.log4j.Logger;

public class Port extends Component {

	private static Logger log = Logger.getLogger(Port.class.getName());

	/**
	 * Gson includes the fields marked with Expose when it is built to exclude unannotated fields.
	 * The traffic, PoE and packet counters, broadcastAddr and macList carry no such mark.
	 */
	@Expose
	protected InetAddress ipAddr;
	@Expose
	protected MacAddress macAddr;

	@Expose
	protected Integer number;
	@Expose
	protected String subnetMask;
	protected String broadcastAddr;
	@Expose
	protected String deviceType;
	@Expose
	protected String groupName;
	/**
	 * Starts as an empty string, so getDefaultGateway returns "" rather than null until a value is
	 * set; the setter still accepts null.
	 */
	@Expose
	protected String defaultGateway = "";
	@Expose
	protected Long mtu;
	@Expose
	protected Long linkSpeed;
	@Expose
	protected Integer ifType;
	protected Double trafficUp;
	protected Double trafficDown;
	protected Long trafficTotalUp;
	protected Long trafficTotalDown;
	protected Long trafficDroppedUp;
	protected Long trafficDroppedDown;

	/**
	 * Is null until setIpAddresses or addIpAddress assigns it; setIpAddr feeds it through
	 * addIpAddress.
	 */
	@Expose
	protected Set<InetAddress> ipAddresses;
	protected Set<MacAddress> macList;

	@Expose
	protected String poePortStatus;

	protected Long poeAbsentCount;
	protected Long poeInvalidCount;		
	protected Long poeDenyCount;
	protected Long poeOverloadCount;
	protected Long poeShortCount;

	protected Long sublayerPromotedUnaddressedCount;
	protected Long sublayerPromotedAddressedCount;
	protected Long inboundErrorFreeDroppedCount;
	protected Long inboundErroredDroppedCount;
	protected Long upperlayerPromotedUnaddressedCount;
	protected Long upperlayerPromotedAddressedCount;
	protected Long outboundErrorFreeDroppedCount;
	protected Long outboundErroredDroppedCount;

	public Double getTrafficUp() {
		return this.trafficUp;
	}

	/**
	 * Null or negative values are ignored, leaving the previous value and recording no state. For
	 * example, 1500.0 is stored and reported as "1500.0" with the unit Bytes per Second, while
	 * -1.0 changes nothing.
	 */
	public void setTrafficUp(Double trafficUp) {
		if (trafficUp == null) {
			return;
		}

		if (trafficUp >= 0) {
			this.trafficUp = trafficUp;
			addState(new ValueDescState("Upload", "NIC", trafficUp + "", "Bytes per Second"));
		}
	}

	public Double getTrafficDown() {
		return trafficDown;
	}

	/**
	 * Uses the same filter as setTrafficUp: null and negative readings are dropped before anything
	 * is stored or recorded.
	 */
	public void setTrafficDown(Double trafficDown) {
		if (trafficDown == null) {
			return;
		}

		if (trafficDown >= 0) {
			this.trafficDown = trafficDown;
			addState(new ValueDescState("Download", "NIC", trafficDown + "", "Bytes per Second"));
		}
	}

	public Long getTrafficTotalUp() {
		return trafficTotalUp;
	}

	/**
	 * Unlike the rate setters, the total, dropped, PoE and packet count setters do no checks. A
	 * null is stored and, through string concatenation, recorded as the text "null".
	 */
	public void setTrafficTotalUp(Long trafficTotalUp) {
		this.trafficTotalUp = trafficTotalUp;
		addState(new ValueDescState("Total Upload", "NIC", trafficTotalUp + "", "Bytes"));
	}

	public Long getTrafficTotalDown() {
		return trafficTotalDown;
	}

	public void setTrafficTotalDown(Long trafficTotalDown) {
		this.trafficTotalDown = trafficTotalDown;
		addState(new ValueDescState("Total Download", "NIC", trafficTotalDown + "", "Bytes"));
	}

	public Long getTrafficDroppedUp() {
		return trafficDroppedUp;
	}

	public void setTrafficDroppedUp(Long trafficDroppedUp) {
		this.trafficDroppedUp = trafficDroppedUp;
		addState(new ValueDescState("Dropped Uploads", "NIC", trafficDroppedUp + "", "Packets"));
	}

	public Long getTrafficDroppedDown() {
		return trafficDroppedDown;
	}

	public void setTrafficDroppedDown(Long trafficDroppedDown) {
		this.trafficDroppedDown = trafficDroppedDown;
		addState(new ValueDescState("Dropped Downloads", "NIC", trafficDroppedDown + "", "Packets"));
	}

	public Long getPoeAbsentCount() {
		return this.poeAbsentCount;
	}

	/**
	 * Uses the six-argument ValueDescState form with a null first argument and the group "POE".
	 * The five PoE setters differ only in their label and last argument.
	 */
	public void setPoeAbsentCount(Long poeAbsentCount) {
		this.poeAbsentCount = poeAbsentCount;
		addState(new ValueDescState(null, "Absent Count", "POE", poeAbsentCount + "", "Count", "Absent"));
	}

	public Long getPoeInvalidCount() {
		return this.poeInvalidCount;
	}

	public void setPoeInvalidCount(Long poeInvalidCount) {
		this.poeInvalidCount = poeInvalidCount;
		addState(new ValueDescState(null, "Invalid Count", "POE", poeInvalidCount + "", "Count", "Invalid"));
	}

	public Long getPoeDenyCount() {
		return this.poeDenyCount;
	}

	public void setPoeDenyCount(Long poeDenyCount) {
		this.poeDenyCount = poeDenyCount;
		addState(new ValueDescState(null, "Deny Count", "POE", poeDenyCount + "", "Count", "Deny"));
	}

	public Long getPoeOverloadCount() {
		return this.poeOverloadCount;
	}

	public void setPoeOverloadCount(Long poeOverloadCount) {
		this.poeOverloadCount = poeOverloadCount;
		addState(new ValueDescState(null, "Overload Count", "POE", poeOverloadCount + "", "Count", "Overload"));
	}

	public Long getPoeShortCount() {
		return this.poeShortCount;
	}

	public void setPoeShortCount(Long poeShortCount) {
		this.poeShortCount = poeShortCount;
		addState(new ValueDescState(null, "Short Count", "POE", poeShortCount + "", "Count", "Short"));
	}

	public InetAddress getIpAddr() {
		return ipAddr;
	}

	/**
	 * Returns the textual form of the address without any name lookup, or null when no address is
	 * set.
	 */
	public String getIpAddrStr() {
		if (ipAddr != null) {
			return ipAddr.getHostAddress();
		}
		return null;
	}

	public void setIpAddr(InetAddress ipAddr) {
		// A non-null address is also added to ipAddresses. Replacing it does not remove the old
		// one, so the set keeps every address assigned this way.
		this.ipAddr = ipAddr;
		if (ipAddr != null)
			addIpAddress(ipAddr);
	}

	/**
	 * A null string, or one that InetAddressUtils.forString rejects with UnknownHostException,
	 * ends in setIpAddr(null), which clears ipAddr while addresses already in ipAddresses stay.
	 * The failure is only logged at info level, so callers cannot tell a bad string from null.
	 */
	public void setIpAddr(String ipAddr) {
		if (ipAddr != null) {
			try {
				setIpAddr(InetAddressUtils.forString(ipAddr));
				// Returning here keeps a successful parse from falling through to the clearing
				// call below.
				return;
			} catch (UnknownHostException e) {
				log.info("Could not get InetAddress instance for " + ipAddr);
			}
		}
		setIpAddr((InetAddress) null);
	}

	/**
	 * The set is passed through GeneralUtils.initSet and reassigned before the add. Unlike
	 * setIpAddr, this method does not filter out a null argument.
	 */
	public void addIpAddress(InetAddress inetAddress) {
		ipAddresses = GeneralUtils.initSet(ipAddresses);
		ipAddresses.add(inetAddress);
	}

	/**
	 * Replaces the whole set, including any addresses added through setIpAddr, and leaves ipAddr
	 * unchanged.
	 */
	public void setIpAddresses(Set<InetAddress> ipAddresses) {
		this.ipAddresses = ipAddresses;
	}

	public Set<InetAddress> getIpAddresses() {
		return ipAddresses;
	}

	public MacAddress getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		setMacAddr(new MacAddress(macAddr));
	}

	/**
	 * The field must be assigned before generateIdentifierVer0 runs, because that method reads
	 * macAddr. The identifier is rebuilt even for a null MAC, which passes null to setIdentifier.
	 * Identification is set only for a non-null MAC, using the MAC text and the value 1.
	 */
	public void setMacAddr(MacAddress macAddr) {
		this.macAddr = macAddr;
		setIdentifier(generateIdentifierVer0());
		if (macAddr != null) {
			setIdentification(macAddr.getMacAddr(), 1);
		}
	}

	/**
	 * Joins the MAC text and pnpDeviceId with an underscore when both are present. For MAC text
	 * "00-11" and pnpDeviceId "PCI1" the result is "00-11_PCI1"; a missing pnpDeviceId gives just
	 * "00-11", and a missing MAC gives null.
	 */
	private String generateIdentifierVer0() {
		String ident = null;
		if (macAddr != null) {
			ident = macAddr.getMacAddr();
			if ((ident != null) && (pnpDeviceId != null)) {
				ident = ident + "_" + pnpDeviceId;
			}
		}
		return ident;
	}

	@Override
	public void setPnpDeviceId(String pnp) {
		// The parent must store the new id first, because generateIdentifierVer0 reads pnpDeviceId
		// when rebuilding the identifier.
		super.setPnpDeviceId(pnp);
		setIdentifier(generateIdentifierVer0());
	}


	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public Long getLinkSpeed() {
		return linkSpeed;
	}

	public void setLinkSpeed(Long linkSpeed) {
		this.linkSpeed = linkSpeed;
	}

	public String getSubnetMask() {
		return subnetMask;
	}

	public void setSubnetMask(String subnetMask) {
		this.subnetMask = subnetMask;
	}

	public String getBroadcastAddr() {
		return broadcastAddr;
	}

	public void setBroadcastAddr(String broadcastAddr) {
		this.broadcastAddr = broadcastAddr;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDefaultGateway() {
		return defaultGateway;
	}

	public void setDefaultGateway(String defaultGateway) {
		this.defaultGateway = defaultGateway;
	}

	public Long getMtu() {
		return mtu;
	}

	public void setMtu(Long mtu) {
		this.mtu = mtu;
	}

	public Integer getIfType() {
		return ifType;
	}

	public void setIfType(Integer ifType) {
		this.ifType = ifType;
	}

	public Set<MacAddress> getMacList() {
		return macList;
	}

	public void setMacList(Set<MacAddress> macList) {
		this.macList = macList;
	}

	/**
	 * Null strings are skipped. Other strings are wrapped in a new MacAddress and added after the
	 * set is passed through GeneralUtils.initSet and reassigned.
	 */
	public void addToMacList(String macAddr) {
		if (macAddr == null) {
			return;
		}
		macList = GeneralUtils.initSet(macList);
		macList.add(new MacAddress(macAddr));
	}

	public String getPoePortStatus() {
		return poePortStatus;
	}

	public void setPoePortStatus(String poePortStatus) {
		this.poePortStatus = poePortStatus;
	}

	public Long getSublayerPromotedUnaddressedCount() {
		return this.sublayerPromotedUnaddressedCount;
	}

	/**
	 * The PACKET setters map these counters to labeled states: the sublayer and inbound fields are
	 * reported as Download counts, and the upperlayer and outbound fields as Upload counts.
	 */
	public void setSublayerPromotedUnaddressedCount(Long sublayerPromotedUnaddressedCount) {
		this.sublayerPromotedUnaddressedCount = sublayerPromotedUnaddressedCount;
		addState(new ValueDescState(null, "Download Unicast Count", "PACKET", sublayerPromotedUnaddressedCount + "", "Count", "Unicast"));
	}

	public Long getSublayerPromotedAddressedCount() {
		return this.sublayerPromotedAddressedCount;
	}

	public void setSublayerPromotedAddressedCount(Long sublayerPromotedAddressedCount) {
		this.sublayerPromotedAddressedCount = sublayerPromotedAddressedCount;
		addState(new ValueDescState(null, "Download Non-Unicast Count", "PACKET", sublayerPromotedAddressedCount + "", "Count", "Non-Unicast"));
	}

	public Long getInboundErrorFreeDroppedCount() {
		return this.inboundErrorFreeDroppedCount;
	}

	public void setInboundErrorFreeDroppedCount(Long inboundErrorFreeDroppedCount) {
		this.inboundErrorFreeDroppedCount = inboundErrorFreeDroppedCount;
		addState(new ValueDescState(null, "Download Discard Count", "PACKET", inboundErrorFreeDroppedCount + "", "Count", "Discards"));
	}

	public Long getInboundErroredDroppedCount() {
		return this.inboundErroredDroppedCount;
	}

	public void setInboundErroredDroppedCount(Long inboundErroredDroppedCount) {
		this.inboundErroredDroppedCount = inboundErroredDroppedCount;
		addState(new ValueDescState(null, "Download Error Count", "PACKET", inboundErroredDroppedCount + "", "Count", "Errors"));
	}

	public Long getUpperlayerPromotedUnaddressedCount() {
		return this.upperlayerPromotedUnaddressedCount;
	}

	public void setUpperlayerPromotedUnaddressedCount(Long upperlayerPromotedUnaddressedCount) {
		this.upperlayerPromotedUnaddressedCount = upperlayerPromotedUnaddressedCount;
		addState(new ValueDescState(null, "Upload Unicast Count", "PACKET", upperlayerPromotedUnaddressedCount + "", "Count", "Unicast"));
	}

	public Long getUpperlayerPromotedAddressedCount() {
		return this.upperlayerPromotedAddressedCount;
	}

	public void setUpperlayerPromotedAddressedCount(Long upperlayerPromotedAddressedCount) {
		this.upperlayerPromotedAddressedCount = upperlayerPromotedAddressedCount;
		addState(new ValueDescState(null, "Upload Non-Unicast Count", "PACKET", upperlayerPromotedAddressedCount + "", "Count", "Non-Unicast"));
	}

	public Long getOutboundErrorFreeDroppedCount() {
		return this.outboundErrorFreeDroppedCount;
	}

	public void setOutboundErrorFreeDroppedCount(Long outboundErrorFreeDroppedCount) {
		this.outboundErrorFreeDroppedCount = outboundErrorFreeDroppedCount;
		addState(new ValueDescState(null, "Upload Discard Count", "PACKET", outboundErrorFreeDroppedCount + "", "Count", "Discards"));
	}

	public Long getOutboundErroredDroppedCount() {
		return this.outboundErroredDroppedCount;
	}

	public void setOutboundErroredDroppedCount(Long outboundErroredDroppedCount) {
		this.outboundErroredDroppedCount = outboundErroredDroppedCount;
		addState(new ValueDescState(null, "Upload Error Count", "PACKET", outboundErroredDroppedCount + "", "Count", "Errors"));
	}

}

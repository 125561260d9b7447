/*
 * Carries one network interface's identity, addressing and traffic counters as plain fields: names
 * and type, IP, MAC, mask, broadcast and gateway text, per-second and cumulative byte figures,
 * dropped packet counts, MTU, speed and a numeric state. Most setters are synchronized on the
 * instance, while the getters and setGroupName, setDriverVersion and setState are not, so only the
 * synchronized writes exclude one another. As an InfoObject it reports its device type as its host
 * state type.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class StorStacNic extends InfoObject {
	private String fullDeviceName;
	private String device;
	private String ipAddr;
	private String macAddr;
	private String subnetMask;
	private String broadcastAddr;
	private String deviceType;
	private String groupName;
	private String defaultGateway;
	private String driverVersion;
	/**
	 * Throughput rates are held as doubles, kept apart from the running byte totals and dropped
	 * packet counts, which are longs.
	 */
	private Double rxBytesPerSecond;
	private Double txBytesPerSecond;
	private Long rxBytesTotal;
	private Long txBytesTotal;
	private Long rxDroppedPackets;
	private Long txDroppedPackets;
	private Long mtu;
	private Long speed;
	private Integer state;
	
	public String getFullDeviceName() {
		return fullDeviceName;
	}
	/**
	 * Parameter names in these setters start with a capital letter; each synchronized setter
	 * assigns its field while holding this object's monitor.
	 */
	public synchronized void setFullDeviceName(String FullDeviceName) {
		fullDeviceName = FullDeviceName;
	}
	public String getDevice() {
		return device;
	}
	public synchronized void setDevice(String Device) {
		device = Device;
	}
	public String getIPAddr() {
		return ipAddr;
	}
	public synchronized void setIPAddr(String IPAddr) {
		this.ipAddr = IPAddr;
	}
	public String getMACAddr() {
		return macAddr;
	}
	public synchronized void setMACAddr(String MACAddr) {
		this.macAddr = MACAddr;
	}
	public String getSubnetMask() {
		return subnetMask;
	}
	public synchronized void setSubnetMask(String SubnetMask) {
		this.subnetMask = SubnetMask;
	}
	public String getBroadcastAddr() {
		return broadcastAddr;
	}
	public synchronized void setBroadcastAddr(String BroadcastAddr) {
		this.broadcastAddr = BroadcastAddr;
	}
	
	public String getDeviceType() {
		return deviceType;
	}
	public synchronized void setDeviceType(String DeviceType) {
		this.deviceType = DeviceType;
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
	public synchronized void setDefaultGateway(String DefaultGateway) {
		this.defaultGateway = DefaultGateway;
	}
	public String getDriverVersion() {
		return driverVersion;
	}
	public void setDriverVersion(String driverVersion) {
		this.driverVersion = driverVersion;
	}
	public Double getRxBytesPerSecond() {
		return rxBytesPerSecond;
	}
	public synchronized void setRxBytesPerSecond(Double rxBytesPerSecond) {
		this.rxBytesPerSecond = rxBytesPerSecond;
	}
	public Double getTxBytesPerSecond() {
		return txBytesPerSecond;
	}
	public synchronized void setTxBytesPerSecond(Double txBytesPerSecond) {
		this.txBytesPerSecond = txBytesPerSecond;
	}
	public Long getRxBytesTotal() {
		return rxBytesTotal;
	}
	public synchronized void setRxBytesTotal(Long rxBytesTotal) {
		this.rxBytesTotal = rxBytesTotal;
	}
	public Long getTxBytesTotal() {
		return txBytesTotal;
	}
	public synchronized void setTxBytesTotal(Long txBytesTotal) {
		this.txBytesTotal = txBytesTotal;
	}
	public Long getRxDroppedPackets() {
		return rxDroppedPackets;
	}
	public synchronized void setRxDroppedPackets(Long rxDroppedPackets) {
		this.rxDroppedPackets = rxDroppedPackets;
	}
	public Long getTxDroppedPackets() {
		return txDroppedPackets;
	}
	public synchronized void setTxDroppedPackets(Long txDroppedPackets) {
		this.txDroppedPackets = txDroppedPackets;
	}
	public Long getMtu() {
		return mtu;
	}
	public synchronized void setMtu(Long Mtu) {
		this.mtu = Mtu;
	}
	public Long getSpeed() {
		return speed;
	}
	public synchronized void setSpeed(Long Speed) {
		this.speed = Speed;
	}

	/**
	 * Reuses the device type string as the host state type, so it is null until setDeviceType is
	 * called and follows every later change to the device type.
	 */
	@Override
	public String getHostStateType() {
		return deviceType;
	}

	/**
	 * The state is an integer code whose setter, unlike most setters here, takes no lock.
	 */
	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

}

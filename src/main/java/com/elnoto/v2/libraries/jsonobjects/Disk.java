/*
 * Holds one volume's identity, capacity counters and I/O performance figures as a plain bean, and
 * reports the fixed host state type "VOLUME" to the InfoObject base. No setter validates or
 * converts its argument, so any value, null included, is stored as given and returned unchanged.
 * Sizes and byte counters are boxed Long values, while every I/O performance figure is kept as a
 * String, so callers must parse those before doing arithmetic and must handle null themselves.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class Disk extends InfoObject {

	/**
	 * Identification and mount details; flags and type are numbers stored beside the text fields
	 * typeName and sysTypeName, and nothing in this class keeps the numeric and text forms in
	 * step.
	 */
	private String deviceName;
	private String directoryName;
	private Long flags;
	private String options;
	private String sysTypeName;
	private Integer type;
	private String typeName;
	
	/**
	 * Capacity and cumulative byte counts are boxed so an unset value reads as null rather than
	 * zero, and no check keeps freeBytes at or below totalBytes.
	 */
	private Long freeBytes;
	private Long totalBytes;
	private Long totalBytesWritten;
	private Long totalBytesRead;
	
	/**
	 * These are text values, not booleans, so callers compare strings rather than test a flag.
	 */
	private String dirtyBit;
	private String eightDot3;
	private String humanName;
	
	/**
	 * Performance figures are kept exactly as supplied; any unit or number format comes from
	 * whoever sets them, and a caller wanting numbers must parse them and cope with null or
	 * non-numeric text.
	 */
	private String iops;
	private String iopsRead;
	private String iopsWrite;
	private String requestSizeRead;
	private String requestSizeWrite;
	private String queueDepthRead;
	private String queueDepthWrite;
	private String latencyRead;
	private String latencyWrite;
	private String throughputRead;
	private String throughputWrite;
	private String diskTime;

	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String DeviceName) {
		this.deviceName = DeviceName;
	}
	public String getDirectoryName() {
		return directoryName;
	}
	public void setDirectoryName(String DirectoryName) {
		this.directoryName = DirectoryName;
	}
	public Long getFlags() {
		return flags;
	}
	public void setFlags(Long Flags) {
		this.flags = Flags;
	}
	public String getOptions() {
		return options;
	}
	public void setOptions(String Options) {
		this.options = Options;
	}
	public String getSysTypeName() {
		return sysTypeName;
	}
	public void setSysTypeName(String SysTypeName) {
		this.sysTypeName = SysTypeName;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer Type) {
		this.type = Type;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String TypeName) {
		this.typeName = TypeName;
	}
	public Long getFreeBytes() {
		return freeBytes;
	}
	public void setFreeBytes(Long FreeBytes) {
		this.freeBytes = FreeBytes;
	}
	public Long getTotalBytes() {
		return totalBytes;
	}
	public void setTotalBytes(Long TotalBytes) {
		this.totalBytes = TotalBytes;
	}
	public Long getTotalBytesWritten() {
		return totalBytesWritten;
	}
	public void setTotalBytesWritten(Long TotalBytesWritten) {
		this.totalBytesWritten = TotalBytesWritten;
	}
	public Long getTotalBytesRead() {
		return totalBytesRead;
	}
	public void setTotalBytesRead(Long TotalBytesRead) {
		this.totalBytesRead = TotalBytesRead;
	}
	/**
	 * Returns the stored String as set, so an unset bit is null, not "false".
	 */
	public String getDirtyBit() {
		return dirtyBit;
	}

	public void setDirtyBit(String DirtyBit) {
		this.dirtyBit = DirtyBit;
	}

	public String getEightDot3() {
		return eightDot3;
	}

	public void setEightDot3(String eightDot3) {
		this.eightDot3 = eightDot3;
	}

	public String getHumanName() {
		return humanName;
	}
	public void setHumanName(String HumanName) {
		this.humanName = HumanName;
	}
	public String getIops() {
		return iops;
	}
	public void setIops(String iops) {
		this.iops = iops;
	}
	public String getIopsRead() {
		return iopsRead;
	}
	public void setIopsRead(String iopsRead) {
		this.iopsRead = iopsRead;
	}
	public String getIopsWrite() {
		return iopsWrite;
	}
	public void setIopsWrite(String iopsWrite) {
		this.iopsWrite = iopsWrite;
	}
	public String getRequestSizeRead() {
		return requestSizeRead;
	}
	public void setRequestSizeRead(String requestSizeRead) {
		this.requestSizeRead = requestSizeRead;
	}
	public String getRequestSizeWrite() {
		return requestSizeWrite;
	}
	public void setRequestSizeWrite(String requestSizeWrite) {
		this.requestSizeWrite = requestSizeWrite;
	}
	public String getQueueDepthRead() {
		return queueDepthRead;
	}
	public void setQueueDepthRead(String queueDepthRead) {
		this.queueDepthRead = queueDepthRead;
	}
	public String getQueueDepthWrite() {
		return queueDepthWrite;
	}
	public void setQueueDepthWrite(String queueDepthWrite) {
		this.queueDepthWrite = queueDepthWrite;
	}
	public String getLatencyRead() {
		return latencyRead;
	}
	public void setLatencyRead(String latencyRead) {
		this.latencyRead = latencyRead;
	}
	public String getLatencyWrite() {
		return latencyWrite;
	}
	public void setLatencyWrite(String latencyWrite) {
		this.latencyWrite = latencyWrite;
	}
	public String getThroughputRead() {
		return throughputRead;
	}
	public void setThroughputRead(String throughputRead) {
		this.throughputRead = throughputRead;
	}
	public String getThroughputWrite() {
		return throughputWrite;
	}
	public void setThroughputWrite(String throughputWrite) {
		this.throughputWrite = throughputWrite;
	}
	public String getDiskTime() {
		return diskTime;
	}
	public void setDiskTime(String diskTime) {
		this.diskTime = diskTime;
	}
	/**
	 * A constant, so every Disk reports "VOLUME" whatever its fields hold; changing the string
	 * changes what all instances report through InfoObject.
	 */
	@Override
	public String getHostStateType() { return "VOLUME"; }
}

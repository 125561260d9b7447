/*
 * Describes an operating system, covering architecture, byte order, data model, description,
 * machine, name, patch level, vendor details and version, as text fields, each with a one-line
 * getter and setter. Nothing is derived or validated: setters store what they are given, null
 * included, and getters return it unchanged. Vendor information is spread over vendor, vendorName,
 * vendorCodeName and vendorVersion, and version is separate from vendorVersion, so callers must
 * pick the field they mean, because no accessor combines them or falls back from one to another.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class OperatingSystemObj {
	private String architecture;
	/**
	 * cpuEndian and dataModel are free text, not enums, so any spelling the producer sends is kept
	 * and callers must compare strings.
	 */
	private String cpuEndian;
	private String dataModel;
	private String description;
	private String machine;
	private String name;
	private String patchLevel;
	private String vendor;
	private String vendorCodeName;
	private String vendorName;
	private String vendorVersion;
	private String version;

	public String getArchitecture() { return architecture; }
	public void setArchitecture(String architecture) { this.architecture = architecture; }
	public String getCpuEndian() { return cpuEndian; }
	public void setCpuEndian(String cpuEndian) { this.cpuEndian = cpuEndian; }
	public String getDataModel() { return dataModel; }
	public void setDataModel(String dataModel) { this.dataModel = dataModel; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getMachine() { return machine; }
	public void setMachine(String machine) { this.machine = machine; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPatchLevel() { return patchLevel; }
	public void setPatchLevel(String patchLevel) { this.patchLevel = patchLevel; }
	public String getVendor() { return vendor; }
	public void setVendor(String vendor) { this.vendor = vendor; }
	public String getVendorCodeName() { return vendorCodeName; }
	public void setVendorCodeName(String vendorCodeName) { this.vendorCodeName = vendorCodeName; }
	public String getVendorName() { return vendorName; }
	public void setVendorName(String vendorName) { this.vendorName = vendorName; }
	public String getVendorVersion() { return vendorVersion; }
	public void setVendorVersion(String vendorVersion) { this.vendorVersion = vendorVersion; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
}

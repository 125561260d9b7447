/*
 * Represents a camera IP device, splitting its data between fields on the device and a CameraStats
 * object created by createStatsObj. Streams, ports, histograms, retention match fields, the
 * vulnerability-check result and the number are delegated to the stats object. The raw
 * manufacturer and model name fields stay on the device. Firmware version and model exist twice:
 * the overridden accessors use the stats copy, while the Camera-prefixed ones use the parent's
 * copy. The manufacturer derived from the MAC address is looked up through ManufacturerDao when
 * the MAC is set, or lazily on first read.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras;

import com.google.gson.annotations.Expose;
import com.elnoto.db.manufacturers.Manufacturer;
import com.elnoto.db.manufacturers.ManufacturerDao;
import com.elnoto.libraries.types.MacAddress;
import com.elnoto.libraries.vnnjsonobjects.Histogram;
import com.elnoto.libraries.vnnjsonobjects.HttpVulnCheckResult;
import com.elnoto.platform.BeanHolder;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDevice;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDeviceStats;
import com.elnoto.v2.libraries.utils.ManufacturerUtils;

import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Camera extends IPDevice implements HasHistogram {	

	@Expose private String manufacturerRaw;
	@Expose private String oeManufacturer;
	@Expose private String cameraModel;
	@Expose private String modelFullNameRaw;
	@Expose private String modelShortNameRaw;

	@Override
	public void setMacAddr(String macAddr) {
		super.setMacAddr(macAddr);
		// Runs after the parent setter has stored the address. It looks up the manufacturer for
		// the new MAC on every call, replacing any earlier cached value.
		oeManufacturer = BeanHolder.getBean(ManufacturerDao.class)
        		.getManufacturer(new MacAddress(macAddr)).name;
	}

	@Override protected IPDeviceStats createStatsObj() {return new CameraStats();}
	@Override public CameraStats getStatsObj() {return (CameraStats)super.getStatsObj();}
	
	@Override public final String getName() {return name;}
	/**
	 * Keeps the device's name field and the stats object's name in step. Both methods are final,
	 * so subclasses cannot split the two.
	 */
	@Override public final void setName(String name) {this.name = name; getStatsObj().setName(name);}
	
	public HttpVulnCheckResult getHttpVulnCheckResult() {return getStatsObj().getHttpVulnCheckResult();}
	public void setHttpVulnCheckResult(HttpVulnCheckResult	httpVulnCheckResult) {getStatsObj().setHttpVulnCheckResult(httpVulnCheckResult);}

	//Constructors
	public Camera(InetAddress ip) {super(ip);}
	public Camera(InetAddress ip, Integer port) {super(ip, port);}
	
	//Streams
	public void addStreamsAsComponents() {getStatsObj().addComponents(getStreams());}
	/**
	 * Returns null until getOrAddStream has stored a stream.
	 */
	public Collection<Stream> getStreams() {return getStatsObj().getStreams();}
	public Stream getOrAddStream(Stream stream) {return getStatsObj().getOrAddStream(stream);}
	
	public Set<Integer> getConfiguredPorts() {return getStatsObj().getConfiguredPorts();}
	public void addConfiguredPort(Integer port) {getStatsObj().addConfiguredPort(port);}

	/**
	 * These overrides read and write the stats copy of the firmware version.
	 * setCameraFirmwareVersion and getCameraFirmwareVersion reach the parent's own implementation
	 * instead, so the two values can differ.
	 */
	@Override public String getFirmwareVersion() {return getStatsObj().getFirmwareVersion();}
	@Override public void setFirmwareVersion(String firmwareVersion) {getStatsObj().setFirmwareVersion(firmwareVersion);}

	public void setCameraFirmwareVersion(String firmwareVersion) {super.setFirmwareVersion(firmwareVersion);}
	public String getCameraFirmwareVersion() {return super.getFirmwareVersion();}

	@Override public void setModel(String model) {getStatsObj().setModel(model);}
	@Override public String getModel() {return getStatsObj().getModel();}

	/**
	 * Writes the inherited model field directly. That field is separate from the stats model
	 * returned by getModel.
	 */
	public void setCameraModel(String model) {this.model = model;}
	public String getCameraModel() {return this.model;}

	/**
	 * Build time is held only on the device, not in the stats object.
	 */
	String buildTime;
	public String getBuildTime() {return buildTime;}
	public void setBuildTime(String buildTime) {this.buildTime = buildTime;}

	public Integer getNumber(){return getStatsObj().getNumber();}
	public void setNumber(Integer number){getStatsObj().setNumber(number);}

    public Map<String, RetentionHistogram> getVmsToRetentionHistogram() {return getStatsObj().getVmsToRetentionHistogram();}
	public void setVmsToHistogram(HashMap<String, RetentionHistogram> vmsToHistogram) {getStatsObj().setVmsToHistogram(vmsToHistogram);}

	@Override public Collection<Histogram> getAllHistograms() {return getStatsObj().getAllHistograms();}
	@Override public Collection<Histogram> getHistograms(String vmsName) {return getStatsObj().getHistograms(vmsName);}
	@Override public Histogram getHistogramByDriveLetter(String vmsName, String driveLetter) {return getStatsObj().getHistogramByDriveLetter(vmsName, driveLetter);}
	@Override public void addHistogram(String vmsName, Histogram hist, String driveLetter) {getStatsObj().addHistogram(vmsName, hist, driveLetter);}
	@Override public void setCamHists(String vmsName, Collection<Histogram> streamHists) {getStatsObj().setCamHists(vmsName, streamHists);}
	@Override public Set<String> getRetentionMatchFields(String vmsName) {return getStatsObj().getRetentionMatchFields(vmsName);}
	@Override public void setRetentionMatchFields(String vmsName, Set<String> retentionMatchFields) {getStatsObj().setRetentionMatchFields(vmsName, retentionMatchFields);}
	@Override public void addRetentionMatchFields(String vmsName, Set<String> retentionMatchFields) {getStatsObj().addRetentionMatchFields(vmsName, retentionMatchFields);}
	@Override public void addRetentionMatchField(String vmsName, String retMatchField) {getStatsObj().addRetentionMatchField(vmsName, retMatchField);}

	@Override protected String getHostStateTypeString() {return "CAMERA";}

	@Override public String getManufacturer() {return manufacturer;}
	@Override public void setManufacturer(String manufacturer) {
		// The value cleaned by ManufacturerUtils becomes the manufacturer, and the argument as
		// given is kept as the raw value.
		this.manufacturer = ManufacturerUtils.clean(manufacturer);
		setManufacturerRaw(manufacturer);
	}
	public String getManufacturerRaw() {return manufacturerRaw;}
	public void setManufacturerRaw(String manufacturerRaw) {this.manufacturerRaw = manufacturerRaw;}
	
	public String getModelFullNameRaw() {return modelFullNameRaw;}
	public void setModelFullNameRaw(String modelFullNameRaw) {this.modelFullNameRaw = modelFullNameRaw;}
	
	public String getModelShortNameRaw() { return modelShortNameRaw;}
	public void setModelShortNameRaw(String modelShortNameRaw) {this.modelShortNameRaw = modelShortNameRaw;}
	
	public String getOeManufacturer() {
		// With no stored value and no MAC address, this returns the unknown manufacturer name
		// without caching it, so a MAC set later still gets looked up. Otherwise the DAO result is
		// stored and reused on later calls.
		if (oeManufacturer == null) {
			if(getMacAddr() == null) {
				return Manufacturer.UNKNOWN.name;
			}
			oeManufacturer = BeanHolder.getBean(ManufacturerDao.class)
									.getManufacturer(new MacAddress(getMacAddr())).name;
		}
		return oeManufacturer;
	}
}

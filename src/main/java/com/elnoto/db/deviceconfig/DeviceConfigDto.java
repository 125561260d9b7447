/*
 * Holds the settings for one network device: address, ports, SNMP community and protocols, and
 * device class. It serves both as a Gson-exposed value and as an ORMLite row of the devices table,
 * whose column mapping getDatabaseTableConfig builds in code. The setters skip null or rejected
 * input, so field defaults survive. getAsDevice turns the settings into an IPDevice by
 * reflectively calling the device class's constructor that takes this object.
 */
package com.elnoto.db.deviceconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.elnoto.db.persister.ClassPersister;
import com.elnoto.db.persister.InetAddressPersister;
import com.elnoto.utils.InetAddressUtils;
import com.elnoto.v2.discovery.snmp.SnmpDefinitions;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDevice;
import com.elnoto.v2.libraries.utils.GsonUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DeviceConfigDto {

	private static Logger log = Logger.getLogger(DeviceConfigDto.class);
	private Long id = null;

	@Expose
	private InetAddress ip;
	@Expose
	private String deviceName;
	@Expose
	private String oidGroup;

	@Expose
	private Integer port = -1;

	@Expose
	private boolean overSSL = false;

	/**
	 * These are the standard SNMP port and community, kept whenever the setters reject their
	 * input.
	 */
	@Expose
	private Integer snmpPort = 161;

	@Expose
	private String commString = "public";

	@Expose
	private String deviceType;

	@Expose
	private String description;

	@Expose
	private SnmpDefinitions.AuthProtocol authProtocol;
	@Expose
	private SnmpDefinitions.PrivacyProtocol privacyProtocol;

	@Expose
	private SnmpDefinitions.ProbeType probeType;

	/**
	 * Gson serializes this through GsonUtils.ClassAdapter, and the database stores it through
	 * ClassPersister in the class column.
	 */
	@Expose
	@JsonAdapter(GsonUtils.ClassAdapter.class)
	private Class<? extends IPDevice> classType;
	
	/**
	 * Community strings must be shorter than this, so at most 31 characters are accepted.
	 */
	private final int MAX_COMM_STR_LEN = 32;

	public DeviceConfigDto() {}

	public DeviceConfigDto(Long id) {
		this.id = id;
	}

	public DeviceConfigDto(Class<? extends IPDevice> clazz) {
		setType(clazz);
	}

	public DeviceConfigDto(InetAddress ip) {
		setIp(ip);
	}

	public DeviceConfigDto(InetAddress ip, Integer port) {
		setIp(ip);
		setPort(port);
	}

	public DeviceConfigDto(InetAddress ip, Integer snmpPort, String commString) {
		setIp(ip);
		setSnmpPort(snmpPort);
		setCommString(commString);
	}

	/**
	 * A null port, or a null, empty or too-long community string, leaves the default in place
	 * because each setter ignores it.
	 */
	public DeviceConfigDto(
			InetAddress ip, 
			String deviceName, 
			String commString,
			Integer port,
			Integer snmpPort,
			String deviceType, 
			String oidGroup,
			SnmpDefinitions.ProbeType probeType, 
			String description,
			SnmpDefinitions.AuthProtocol authProtocol, 
			SnmpDefinitions.PrivacyProtocol privacyProtocol) {
		
		setIp(ip);
		setDeviceName(deviceName);
		setPort(port);
		setSnmpPort(snmpPort);
		setCommString(commString);
		setDeviceType(deviceType);
		setOidGroup(oidGroup);
		setProbeType(probeType);
		setDescription(description);
		setAuthProtocol(authProtocol);
		setPrivacyProtocol(privacyProtocol);
	}
	
	public DeviceConfigDto(String complexAddress) throws UnknownHostException, URISyntaxException {
		URI uri = new URI(complexAddress);
		log.debug("Creating Device Dto from uri="+uri);
		
		this.overSSL = "https".equals(uri.getScheme());
		this.port = uri.getPort();
		String address = uri.getHost();
		if (address == null)
			address = uri.getPath();	// getPath is needed for hosts with no scheme
		this.ip = InetAddressUtils.getByName(address);
	}

	/**
	 * Builds the ORMLite mapping by hand: each entry names a Java field and may rename its column
	 * to snake_case, and the ip and classType fields use custom persisters. Fields that are not
	 * listed, such as the logger and the length limit, are not stored.
	 */
	static DatabaseTableConfig<DeviceConfigDto> getDatabaseTableConfig() {

		List<DatabaseFieldConfig> fieldConfigs = new ArrayList<DatabaseFieldConfig>();

		DatabaseFieldConfig idField = new DatabaseFieldConfig("id");
		// The database generates the id, and ORMLite writes it back to the object after insert.
		idField.setGeneratedId(true);
		fieldConfigs.add(idField);

		DatabaseFieldConfig ipField = new DatabaseFieldConfig("ip");
		ipField.setDataPersister(InetAddressPersister.getSingleton());
		fieldConfigs.add(ipField);

		DatabaseFieldConfig deviceNameField = new DatabaseFieldConfig("deviceName");
		deviceNameField.setColumnName("device_name");
		fieldConfigs.add(deviceNameField);

		DatabaseFieldConfig deviceTypeField = new DatabaseFieldConfig("deviceType");
		deviceTypeField.setColumnName("device_type");
		fieldConfigs.add(deviceTypeField);

		DatabaseFieldConfig commStringField = new DatabaseFieldConfig("commString");
		commStringField.setColumnName("comm_string");
		fieldConfigs.add(commStringField);

		DatabaseFieldConfig portField = new DatabaseFieldConfig("port");
		fieldConfigs.add(portField);
		
		DatabaseFieldConfig sslField = new DatabaseFieldConfig("overSSL");
		sslField.setColumnName("over_ssl");
		fieldConfigs.add(sslField);

		DatabaseFieldConfig snmpPortField = new DatabaseFieldConfig("snmpPort");
		snmpPortField.setColumnName("snmp_port");
		fieldConfigs.add(snmpPortField);

		DatabaseFieldConfig probeTypeField = new DatabaseFieldConfig("probeType");
		fieldConfigs.add(probeTypeField);

		DatabaseFieldConfig descriptionField = new DatabaseFieldConfig("description");
		fieldConfigs.add(descriptionField);
		
		DatabaseFieldConfig oidGroupField = new DatabaseFieldConfig("oidGroup");
		fieldConfigs.add(oidGroupField);
		
		DatabaseFieldConfig typeField = new DatabaseFieldConfig("classType");
		typeField.setColumnName("class");
		typeField.setDataPersister(ClassPersister.getSingleton());
		fieldConfigs.add(typeField);
		
		DatabaseFieldConfig authProtocolField = new DatabaseFieldConfig("authProtocol");
		fieldConfigs.add(authProtocolField);
		
		DatabaseFieldConfig privacyProtocolField = new DatabaseFieldConfig("privacyProtocol");
		fieldConfigs.add(privacyProtocolField);
		
		return new DatabaseTableConfig<DeviceConfigDto>(DeviceConfigDto.class, "devices", fieldConfigs);
	}

	public Long getId() {
		return id;
	}

	public SnmpDefinitions.AuthProtocol getAuthProtocol() {
		return authProtocol;
	}

	public void setAuthProtocol(SnmpDefinitions.AuthProtocol authProtocol) {
		this.authProtocol = authProtocol;
	}

	public SnmpDefinitions.PrivacyProtocol getPrivacyProtocol() {
		return privacyProtocol;
	}

	public void setPrivacyProtocol(SnmpDefinitions.PrivacyProtocol privacyProtocol) {
		this.privacyProtocol = privacyProtocol;
	}

	public final InetAddress getIp() {
		return ip;
	}

	public final void setIp(InetAddress ip) {
		this.ip = ip;
	}

	public final Integer getPort() {
		return port;
	}

	public final void setPort(Integer port) {
		if (port != null)
			this.port = port;
	}
	
	public final void setPort(String port) throws NumberFormatException {
		try {
			// A null or empty string leaves the port unchanged; text that does not parse ends in a
			// NumberFormatException for the caller.
			if (port != null && port.length() > 0)
				this.port = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			this.port = Integer.parseInt(port);
		}
	}
	
	public boolean isOverSSL() {
		return overSSL;
	}
	
	public void setOverSSL(boolean overSSL) {
		this.overSSL = overSSL;
	}

	public final Integer getSnmpPort() {
		return snmpPort;
	}

	public final void setSnmpPort(Integer snmpPort) {
		if (snmpPort != null)
			this.snmpPort = snmpPort;
	}
	
	public final void setSnmpPort(String snmpPort) throws NumberFormatException {
		// A null or empty string is ignored; anything else must parse as an int, or
		// NumberFormatException propagates.
		if (snmpPort != null && snmpPort.length() > 0)
			this.snmpPort = Integer.parseInt(snmpPort);
	}

	public final String getCommString() {
		return commString;
	}

	public final void setCommString(String commString) {
		// A 32-character string, for example, is ignored, and the previous value (public by
		// default) is kept.
		if (commString != null && !commString.isEmpty() && commString.length() < MAX_COMM_STR_LEN)
			this.commString = commString;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public SnmpDefinitions.ProbeType getProbeType() {
		return probeType;
	}

	public void setProbeType(SnmpDefinitions.ProbeType probeType) {
		this.probeType = probeType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getOidGroup() {
		return oidGroup;
	}
	
	public void setOidGroup(String oidGroup) {
		this.oidGroup = oidGroup;
	}
	
	public Class<? extends IPDevice> getType() {
		return classType;
	}

	public void setType(Class<? extends IPDevice> classType) {
		this.classType = classType;
	}

	
	/**
	 * Uses the stored class type, so setType must have been called or the class loaded from the
	 * row.
	 */
	public IPDevice getAsDevice() throws IllegalStateException {
		return getAsDevice(this.classType);
	}
	
	/**
	 * Requires a public constructor of clazz that takes a DeviceConfigDto. Any reflective failure,
	 * including an exception thrown inside that constructor, is logged and rethrown as
	 * IllegalStateException.
	 */
	public <T extends IPDevice> T getAsDevice(Class<T> clazz) throws IllegalStateException {
		
		try {
			Constructor<T> c = clazz.getConstructor(DeviceConfigDto.class);
			return c.newInstance(this);
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
			log.error("Exception creating IPDevice from DeviceConfigDto", e);
			throw new IllegalStateException("Error DeviceConfigDto#getAsDevice must be able to generate IPDeice from any DeviceConfigDto", e);
		}	
	}
	
	@Override
	public String toString() {
		// A null class or address prints as null, as in DeviceConfigDto#null: 10.0.0.5.
		return this.getClass().getSimpleName()+"#"+(classType == null ? null : classType.getSimpleName())+": "+(ip == null ? null : ip.getHostAddress());
	}
}

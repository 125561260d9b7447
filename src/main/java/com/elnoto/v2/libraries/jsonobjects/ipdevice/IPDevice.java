/*
 * Models a network device as a Component that holds its address, port, MAC, model and SNMP
 * details. Online state, latency, pingability, netstat and stream data, and detection methods are
 * delegated to a stats child component that the subclass supplies through createStatsObj. The
 * constructors register that stats object as a child. getStatsObj falls back to looking it up
 * among the children once the field is null, as after wipeStats or deserialization. The nested
 * Deserializer chooses the concrete subclass from the stats class name found in the JSON text.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.elnoto.config.ConfigService;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.libraries.jsonobjects.TcpAndUdpStreamData;
import com.elnoto.libraries.types.MacAddress;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.platform.BeanHolder;
import com.elnoto.v2.libraries.ValueDescState;
import com.elnoto.v2.libraries.jsonobjects.Component;
import com.elnoto.v2.libraries.jsonobjects.NetstatItem;
import com.elnoto.v2.libraries.jsonobjects.component.network.Port;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.accesscontrol.AccessControlDevice;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.accesscontrol.AccessControlDeviceStats;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.Camera;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.CameraStats;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collection;

import org.apache.http.client.utils.URIBuilder;

public abstract class IPDevice extends Component {

	/**
	 * Runs during this class's field initialization, before any subclass constructor body, so a
	 * createStatsObj override cannot rely on subclass fields being set yet.
	 */
	protected IPDeviceStats ipDeviceStats = createStatsObj();

	@Expose private InetAddress ipAddr;
	@Expose private Integer port;
	@Expose private MacAddress macAddr;
	@Expose protected String model;
	@Expose private Long ifSpeed;

	@Expose private String firmwareVersion;

	@Expose private boolean overSSL = false;

	@Expose private String snmpDescription;
	@Expose private Integer snmpPort;
	private String snmpReadCommunity;
	/**
	 * Null means the online state is unknown until a check sets it.
	 */
	private static final Boolean DEFAULT_CAM_ONLINE = null;

	/**
	 * setOnline writes to the stats object, so the false that the IPDeviceStats constructor sets
	 * is replaced by null here.
	 */
	public IPDevice(InetAddress ip) {
		setIpAddr(ip);
		setIdentifier(ip.getHostAddress());

		addComponent(ipDeviceStats);
		setOnline(DEFAULT_CAM_ONLINE);
	}
	/**
	 * The identifier combines address and port through setIdentifier(InetAddress, Integer) rather
	 * than using the host address alone.
	 */
	public IPDevice(InetAddress ip, Integer port) {
		setIpAddr(ip);
		setPort(port);

		setIdentifier(ip, port);
		
		addComponent(ipDeviceStats);
		
		setOnline(DEFAULT_CAM_ONLINE);
	}

	public void setIdentifier(InetAddress inetAddress, Integer port) {
		String identifier = inetAddress.getHostAddress();
		if (port!= null && port != -1) {
			identifier += port;
		}
		
		setIdentifier(identifier);
	}
	/**
	 * A port of 0 is left off the legacy form in the same way. Both calls go through the
	 * overriding setIdentification, so each may also store a serial-suffixed variant.
	 */
	public void setIdentifier(InetSocketAddress socketAddress) {
		String oldIdentifier = socketAddress.getAddress().getHostAddress();
		if (socketAddress.getPort()!= 0) {
			oldIdentifier += socketAddress.getPort();
		}
		
		//the legacy identifier goes in at version 0, the socket address at the following version
		setIdentification(oldIdentifier, 0);
		setIdentification(socketAddress.toString(), identifierVersion+1);
	}
	@Override
	public void setIdentification(String identification, int version) {
		super.setIdentification(identification, version);
		
		ConfigService configService = BeanHolder.getBean(ConfigService.class);
		if (configService != null && GeneralUtils.nullSafeEquals(
				configService.getCustomAgentParamsAsMap().get("turnOffHASupport"),
				"true")) {
			super.setIdentification(identification + BasicConfig.getHostV2SerialNumber(), version+1);
		}
	}
	protected abstract IPDeviceStats createStatsObj();
	public InetAddress getIpAddr() {
		return ipAddr;
	}
	public void setIpAddr(InetAddress ipAddress) {
		this.ipAddr = ipAddress;
	}
	public void setPort(Integer port) {
		this.port = port;
	}
	public Integer getPort() {
		return port;
	}
	public boolean getOverSSL() {
		return overSSL;
	}
	public void setOverSSL(boolean newVal) {
		overSSL = newVal;
	}
	
	/**
	 * A null port becomes -1, which leaves the port out of the built URI. ipAddr must be set
	 * before this is called, because its host address is read.
	 */
	public URIBuilder startURIBuilder() {
		return new URIBuilder().setScheme((overSSL ? "https" : "http"))
				.setHost(ipAddr.getHostAddress())
				.setPort((port == null ? -1 : port));
	}
	public String getMacAddr() {
		if (macAddr == null) {
			return null;
		}
		return macAddr.getMacAddr();
	}
	/**
	 * A null MAC is ignored and the previous one kept. Otherwise every existing Port child is
	 * removed before a single Port carrying the new MAC is added, so repeated calls never
	 * accumulate ports.
	 */
	public void setMacAddr(String macAddr) {
		if (macAddr == null) {
			return;
		}

		this.macAddr = new MacAddress(macAddr);

		removeComponentsbySubtype(Port.class);
		Port cameraMacPort = new Port();
		cameraMacPort.setMacAddr(this.macAddr);
		addComponent(cameraMacPort);
	}

	/**
	 * @return the model
	 */
	public String getModel() {
		return model;
	}
	/**
	 * @param model the model to set
	 */
	public void setModel(String model) {
		// An empty model string is stored as null, so callers see one "unknown" value.
		if (model!= null && model.isEmpty()) {
			model = null;
		}
		this.model = model;
	}

	/**
	 * @return the ifSpeed
	 */
	public Long getIfSpeed() {
		return ifSpeed;
	}
	/**
	 * @param ifSpeed the ifSpeed to set
	 */
	public void setIfSpeed(Long ifSpeed) {
		this.ifSpeed = ifSpeed;
	}

	/**
	 * Reads the inherited online field directly, which is separate from getOnline; getOnline reads
	 * the stats object.
	 */
	public Boolean getDeviceOnline() {
		return this.online;
	}
	public final void setDeviceOnline(Boolean online) {
		this.online = online;
	}
	/**
	 * Final, so subclasses cannot redirect online state away from the stats object.
	 */
	@Override
	public final Boolean getOnline() {
		return this.getStatsObj().getOnline();
	}
	@Override
	public final void setOnline(Boolean online) {
		this.getStatsObj().setOnline(online);
	}
	/**
	 * Pingability follows the latency, for example -1.0 or null gives false, while 0.0 gives true.
	 */
	public void setLatency(Double latency, String hostname, String serialNumber) {
		this.getStatsObj().setLatency(latency, hostname, serialNumber);

		//a missing or negative latency means the device did not answer
		setIsPingable(latency != null && latency>=0.0);
	}
	public void generatePortSum(String hostname, String serialNumber) {
		this.getStatsObj().generatePortSum(hostname, serialNumber);
	}
	public Boolean isPingable() {
		return this.getStatsObj().isPingable();
	}
	public void setIsPingable(Boolean isPingable) {
		this.getStatsObj().setIsPingable(isPingable);
	}
	public Collection<NetstatItem> getNetstatItems() {
		return this.getStatsObj().getNetstatItems();
	}
	public void addNetstatItem(NetstatItem nsItem) {
		this.getStatsObj().addNetstatItem(nsItem);
	}
	public Collection<TcpAndUdpStreamData> getTcpUdpStreamData() {
		return this.getStatsObj().getTcpUdpStreamData();
	}
	public void addTcpUdpStreamData(TcpAndUdpStreamData streamData) {
		this.getStatsObj().addTcpUdpStreamData(streamData);
	}
	public void calculateTcpUdpStats(String hostname, String serialNumber) {
		this.getStatsObj().calculateTcpUdpStats(hostname, serialNumber);
	}
	
	protected abstract String getHostStateTypeString();

	
	/**
	 * Recorded as a state under the subclass's host state type, with the day count as a decimal
	 * string.
	 */
	public void setDeviceUptime(long uptime) {
		super.addState(new ValueDescState("Uptime", 
				getHostStateTypeString(), uptime+"", "DAYS"));
	}
	/**
	 * NaN is skipped so no state holding the text "NaN" is added.
	 */
	public void setDeviceBitrate(double bitrate) {
		if (!Double.isNaN(bitrate)) {
			addState(new ValueDescState(null, "Sampled Bitrate", 
					getHostStateTypeString(), bitrate+"", "Bytes per Second", "Sampled Bitrate"));
		}
	}
	/**
	 * The field is preferred. Once it has been cleared, the stats are searched for among the child
	 * components.
	 */
	protected IPDeviceStats getStatsObj() {
		if (ipDeviceStats != null) {
			return ipDeviceStats;
		}

		return getComponentSubtype(IPDeviceStats.class, true);
	}
	public void addDetectMethods(String detectMethod) {
		this.getStatsObj().addDetectMethods(detectMethod);
	}
	public Collection<String> getDetectMethods() {
		return this.getStatsObj().getDetectMethods();
	}
	public String getSnmpDescription() {
		return snmpDescription;
	}
	public void setSnmpDescription(String snmpDescription) {
		this.snmpDescription = snmpDescription;
	}
	public Integer getSnmpPort() {
		return snmpPort;
	}
	public void setSnmpPort(Integer snmpPort) {
		this.snmpPort = snmpPort;
	}
	public String getSnmpReadCommunity() {
		return snmpReadCommunity;
	}
	public void setSnmpReadCommunity(String snmpReadCommunity) {
		this.snmpReadCommunity = snmpReadCommunity;
	}
	public String getFirmwareVersion() {
		return this.firmwareVersion;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	/**
	 * Drops the stats object; getStatsObj then falls back to the stats component.
	 */
	public final void wipeStats() {
		this.ipDeviceStats = null;
	}
	/**
	 * @return A string for the object.
	 */
	@Override
	public String toString() {
		String response = "";
		if (this.getName() != null) {
			response += this.getName() + " - ";
		}
		else if (ipDeviceStats != null && ipDeviceStats.getName() != null){
			response += ipDeviceStats.getName() + " - ";
		}
		
		if (this.getIpAddr() != null) {
			response += this.getIpAddr().toString();
			if(this.getPort() != null) {
				response += ":" + this.getPort();
			}
		}
		return response;
	}

	public static class Deserializer implements JsonDeserializer<IPDevice> {
		@Override public IPDevice deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {
			// The text is captured before the stats field is removed, so a stats class name that
			// appears only inside that field still selects the subclass.
			String jsonStr = json.toString();
			// The stats field has the abstract type IPDeviceStats, which Gson cannot build; the stats
			// are read as the labelled child component, which getStatsObj falls back to.
			json = json.getAsJsonObject().deepCopy();
			json.getAsJsonObject().remove("ipDeviceStats");
			// The check is a plain substring search of the whole JSON text. Camera is tested
			// first, and JSON that matches neither name yields null.
			if (jsonStr.contains(CameraStats.class.getSimpleName())) {
    			return ctx.deserialize(json, Camera.class);
    		}
			else if (jsonStr.contains(AccessControlDeviceStats.class.getSimpleName())) {
    			return ctx.deserialize(json, AccessControlDevice.class);
    		}
			else {
				return null;
			}
		}
	}
}

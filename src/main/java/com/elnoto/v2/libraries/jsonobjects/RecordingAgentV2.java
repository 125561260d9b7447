package com.elnoto.v2.libraries.jsonobjects;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.DateUtils;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.libraries.vnnjsonobjects.Histogram;
import com.elnoto.libraries.vnnjsonobjects.IHasDebug;
import com.elnoto.v2.libraries.HostState;
import com.elnoto.v2.libraries.jsonobjects.component.network.Connections;
import com.elnoto.v2.libraries.jsonobjects.component.network.NIC;
import com.elnoto.v2.libraries.jsonobjects.component.network.Port;
import com.elnoto.v2.libraries.jsonobjects.component.storage.DirectoryShare;
import com.elnoto.v2.libraries.jsonobjects.component.storage.DiskGroup;
import com.elnoto.v2.libraries.jsonobjects.component.storage.Initiator;
import com.elnoto.v2.libraries.jsonobjects.component.storage.Partition;
import com.elnoto.v2.libraries.jsonobjects.component.storage.Target;
import com.elnoto.v2.libraries.jsonobjects.component.storage.Volume;
import com.elnoto.v2.libraries.jsonobjects.component.system.BIOS;
import com.elnoto.v2.libraries.jsonobjects.component.system.Board;
import com.elnoto.v2.libraries.jsonobjects.component.system.CPU;
import com.elnoto.v2.libraries.jsonobjects.component.system.memory.Memory;
import com.elnoto.v2.libraries.jsonobjects.devicemanagment.Dms;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.accesscontrol.AccessControlDevice;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.Camera;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.iot.IoTDevice;
import com.elnoto.v2.libraries.jsonobjects.snmp.SnmpTrap;

import java.net.InetAddress;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * This class contains RecordingAgent Information.
 */
public class RecordingAgentV2 extends ParentComponent implements IHasDebug
    {
    /**
     * Unique identifier for the STORSTAC Operating system type
     */
    public static final String STORSTAC				= "STORSTAC";
    /**
     * Unique identifier for a Storstac host
     */
    public static final String STORSTAC_HOST_TYPE	= "storageServer";

    /**
     * Unique identifier for a Windows operating system type
     */
    public static final String WINDOWS				= "WINDOWS";
    /**
     * Unique identifier for a Windows host
     */
    public static final String WINDOWS_HOST_TYPE    = "applicationServer";
   
    /**
     * Unique identifier for the Linux operating system
     */
    public static final String LINUX				= "LINUX";

    /**
     * The time when the current collectInfo cycle was started
     */
    private long collectionStartTime;

    /**
     * @return the collectionStartTime
     */
    public long getCollectionStartTime()
        {
        // Plain long with no @Expose, so it is 0 until set and is not among the exposed JSON
        // fields.
        return collectionStartTime;
        }

    /**
     * @param collectionStartTime the collectionStartTime to set
     */
    public void setCollectionStartTime(long collectionStartTime)
        {
        this.collectionStartTime = collectionStartTime;
        }
    
    /**
     * The RecordingAgent JSON version.
     */
    @Expose
    private String jsonVersion = "2.1";

    /**
     * @return the jsonVersion
     */
    public String getJsonVersion()
        {
        return jsonVersion;
        }

    /**
     * @param jsonVersion the jsonVersion to set
     */
    public void setJsonVersion(String jsonVersion)
        {
        this.jsonVersion = jsonVersion;
        }

    /**
     * the time stamp
     */
    @Expose
    private String timeStamp;
    
    /**
     * The time stamp in epoch milliseconds, parsed from timeStamp
     */
    @Expose
    private Long epoch;
    
    /**
     * The class we want RecordingAgent.java to be deserialized into
     */
    @Expose
    private final String classType = "Host";
    
    /**
     * Instead of keeping an enum of Reboot Indicators
     * We will keep a boolean where:
     * 		True = RecordingAgent should reboot system
     *		False = RecordingAgent should not reboot system
     */
    @SuppressWarnings("unused")
    @Expose
    private Boolean pendingReboot;
    
    /**
     * if a system is pingable, this is true.
     */
    @Expose
    private Boolean pingable;
    
    /**
     * if a system was accessible, this is true, so even if a system times out while collecting data,
     * the system was still reachable and thus still online.
     */
    @Expose
    private Boolean reachable;
    
    /**
     * if the system responded and provided data, this is true (regardless of how much data was collected). otherwise, no data was collected.
     */
    @Expose
    private Boolean dataCollected;

    /**
     * If this returns true, the system is considered online, and the recording agent is expected to be running.
     * Otherwise, it is offline, and recording agent is not running.
     */
    @Expose
    private Boolean online;
    
    /**
     * The RecordingAgent Description
     */
    @Expose
    private String raDescription;
    
    
    /**
     * The RecordingAgent system Name
     */
    @Expose
    private String raSystemName;
    
    
    /**
     * The unique identifier of the system being scanned
     */
    @Expose
    private String identifier;
    
    /**
     * A reference to the version for the unique identifier
     */
    @Expose
    private Integer identifierVersion = 0;

    /** 
     * The unique Serial Number for the system hosting the RecordingAgent 
     */
    @Expose
    private String serialNumber; 
    
    /**
     * The IP address associated with the Hostname
     */
    @Expose
    private InetAddress ipAddr;
    
    /**
     * Operating system name
     */
    @Expose
    private String osName;
    
    /**
     * The OS Architecture
     */
    @Expose
    private String osArchitecture;

    /**
     * Whatever string the user entered as a contact or owner of the agent/system
     */
    @Expose
    public String owner;
    
    /**
     * The human readable name of the recording agent
     */
    @Expose
    private String name;
    
    /**
     * Type of Server that we interrogated
     * Can be STORSTAC or WINDOWS
     */
    @Expose  // setServerType also sets the hostType
    private String serverType;
    
    /**
     * Type of Host that we interrogated
     * Can be STORSTAC_HOST_TYPE or WINDOWS_HOST_TYPE
     * This will be set based on the serverType we are doing.
     */
    @Expose
    private String hostType;
    
    /** 
     * The recording agent version we're using.
     */
    @Expose
    private String raVersion;
    
    /**
     * The CA version.
     */
    @Expose
    private String caVersion;
    
    
    /**
     * CA would be true
     */
    @Expose
    private Boolean isCA;

    /**
     * Our computer's serial number
     */
    @Expose
    private String winSerialNum;
    
    /**
     * Our computer's mainboard model number
     */
    @Expose
    private String winModelNum;

    /**
     *  Our Tomcat Server Version
     */
    @Expose
    private String tomcatVersion;
    
    /**
     *  Our Time Zone Offset.
     */
    @Expose
    private Long timeZoneOffset;

    /**
     *  Our Time Zone String Identifier. (ie: CST, EST, EDT, etc.)
     */
    @Expose
    private String timeZoneID;

    /**
     * If != null, this is how fast to poll ping and cameras on this host.
     */
    @Expose
    private Long fastPollCameraSeconds;

    /**
     * Infostates
     */
    @Expose
    protected Set<HostState> infoStates;
    
    /**
     * Our cpu information
     */
    private Collection<CPU> cpus;
    
    private CpuState cpuStateInfo;
    
    /**
     * Our iscsi information
     */
    private Collection<Iscsi> iscsiInfo;

    /**
     * Connections - listening ports
     */
    @Expose
    private Connections connections;
    
    /**
     * Network devices - ethernet ports, or switch port statistics
     */
    private Collection<Port> networkUtilizationDevices;
    
    private OperatingSystemObj operatingSystemInfo;

    private Collection<ProcessItem> processInfo;
    private ProcessStats processStatsInfo;
    private ResourceLimits resourceLimitInfo;
    private Swap swapInfo;
    private SystemData systemInfo;
    private TcpStats tcpStatsInfo;
    private ThreadCpuStats threadCpuInfo;
    private Collection<User> userInfo;
    
    /*
     * Lists of VMS/ACMS info
     */
    private Collection<Dms> vmsList;
    private Collection<Dms> acmsList;
    
    /**
     * VMS/ACMS login credentials
     */
    @Expose
    private String vmsLogin;
    @Expose
    private String vmsPass;
    
    /**
     * List of errors
     */
    @Expose
    private Collection<String> errorList;
    
    /**
     * List of histograms that we find our stats (example: DISKIO and other)
     * */
    @Expose
    private Collection<Histogram> histograms;

    private Collection<Measurement> wmiHardwareMonitor;
    private BIOS bios;
    private Collection<Partition> partitionIops;

	@Expose
	private Boolean openHardwareMonitorRunning;

	@Expose private String windowsTaskSchedulerStatus;

	@Expose
	private String snmpTrapPort;
	
	/** Debug information returned from other InfoAgents (e.g. linux, snmp, windows)  */
	private List<String> remoteInfoDebug;

	/** Secret debug information, one map per added entry */
	@Expose
	private List<HashMap<String, Object>> jasonSecretDebug;

	/** Debug information about triggered events */
	@Expose
	private Map<String, String> debugTriggeredEvents;

	/**
	 * Not exposed and has no getter. setCustomAgentParams stores the caller's map itself.
	 */
	private Map<String, String> debugCustomAgentParams;
    
	/**
     * Collection of Recording Agents from identical win/stac servers.
     */
    @Expose
    Collection<RecordingAgentV2> recordingAgents;
    
    /**
     * Stores a list of snmp traps that have been stored on the host system
     */
    @Expose
    private List<SnmpTrap> snmpTraps;
    
    /**
     * Contains the route table found on the system
     */
    @Expose
    private String[] routingTable;
    
    /**
     * Collection fields start null, and getters return them as stored, so they can return null
     * until something is added or set.
     */
    public RecordingAgentV2()
	    {
    	super();
	    }
    
    /**
     * @return the pendingReboot
     */
    
    public Boolean isPendingReboot()
        {
        return pendingReboot;
        }

    /**
     * @param pendingReboot the pendingReboot to set
     */
    public void setPendingReboot(Boolean pendingReboot)
        {
        this.pendingReboot = pendingReboot;
        }

    /**
     * @return the pingable
     */
    public Boolean getPingable()
        {
        return pingable;
        }

    /**
     * @param pingable the pingable to set
     */
    public void setPingable(Boolean pingable)
        {
        this.pingable = pingable;
        }

    /**
     * @return the reachable
     */
    public Boolean getReachable()
        {
        return reachable;
        }

    /**
     * @param reachable the reachable to set
     */
    public void setReachable(Boolean reachable)
        {
        this.reachable = reachable;
        }

    /**
     * @return the dataCollected
     */
    public Boolean getDataCollected()
        {
        return dataCollected;
        }

    /**
     * @param dataCollected the dataCollected to set
     */
    public void setDataCollected(Boolean dataCollected)
        {
        this.dataCollected = dataCollected;
        }

    /**
     * @return the online
     */
    public Boolean isOnline()
	    {
	    return online;
	    }

	/**
	 * @param online the online to set
	 */
	public void setOnline(Boolean online)
	    {
	    this.online = online;
	    }

    /**
     * @return the RecordingAgent Description
     */
    public String getRaDescription()
        {
        return raDescription;
        }

    /**
     * @param raDescription the raDescription to set
     */
    public void setRaDescription(String raDescription)
        {
        this.raDescription = raDescription;
        }

    /**
     * @return the OS name
     */
    public String getOsName()
        {
        return osName;
        }

    /**
     * @param osName the osName to set
     */
    public void setOsName(String osName)
        {
        this.osName = osName;
        }
    
    /**
     * @return the osArchitecture
     */
    public String getOsArchitecture()
        {
        return osArchitecture;
        }

    /**
     * @param osArchitecture the osArchitecture to set
     */
    public void setOsArchitecture(String osArchitecture)
        {
        this.osArchitecture = osArchitecture;
        }

    /**
     * @param serialNumber the serialNumber to set
     */
    public void setSerialNumber(String serialNumber)
	    {
	    this.serialNumber = serialNumber;
	    }

    /**
     * @return the serialNumber
     */
    public String getSerialNumber()
	    {
	    return this.serialNumber;
	    }
    
    /**
     * @return the ipAddr
     */
    public InetAddress getIpAddr()
        {
        return ipAddr;
        }

    /**
     * @param ipAddr the ipAddr to set
     */
    public void setIpAddr(InetAddress ipAddr)
        {
        this.ipAddr = ipAddr;
        }
    
    /**
     * @return the identifier
     */
    public String getIdentifier()
	    {
	    return identifier;
	    }

    /**
     * @param identifier the identifier to set
     */
    public void setIdentifier(String identifier)
        {
        this.identifier = identifier;
        }

	/**
     * @return the serverType
     */
    public String getServerType()
        {
        return serverType;
        }

    /**
     * @param serverType the serverType to set
     */
    public void setServerType(String serverType)
        {
        if (serverType == null)
            return;
        // Only STORSTAC and WINDOWS are accepted. LINUX, any other value and null leave both
        // serverType and hostType as they were.
        if ((!serverType.equals(STORSTAC)) && (!serverType.equals(WINDOWS)))
            return;
        this.serverType = serverType;
        
        // hostType always follows an accepted serverType: STORSTAC gives storageServer and WINDOWS
        // gives applicationServer.
        if (serverType.equals(STORSTAC))
            this.hostType = STORSTAC_HOST_TYPE;
        if (serverType.equals(WINDOWS))
            this.hostType = WINDOWS_HOST_TYPE;
        }

    /**
     * @return the name
     */
    public String getName()
        {
        return name;
        }

    /**
     * @param name the name to set
     */
    public void setName(String name)
        {
        this.name = name;
        }

    /**
     * @return the raVersion
     */
    public String getRaVersion()
        {
        return raVersion;
        }

    /**
     * @param raVersion the raVersion to set
     */
    public void setRaVersion(String raVersion)
        {
        this.raVersion = raVersion;
        }

    /**
     * @return the caVersion
     */
    public String getCaVersion()
        {
        return caVersion;
        }

    /**
     * @param caVersion the caVersion to set
     */
    public void setCaVersion(String caVersion)
        {
        this.caVersion = caVersion;
        }

    /**
     * This determines if the RecordingAgent is running the CA.
     * @return true if running the CA, false if unset or not
     */
    public boolean isCA()
        {
        // A flag that was never set reads as false instead of failing on unboxing.
        if (isCA == null)
        	return false;
        return isCA;
        }

    /**
     * @param isCA true if the RecordingAgent is running the CA
     */
    public void setIsCA(boolean isCA)
        {
        this.isCA = isCA;
        }

    /**
     * @return the winSerialNum
     */
    public String getWinSerialNum()
        {
        return winSerialNum;
        }

    /**
     * @param winSerialNum the winSerialNum to set
     */
    public void setWinSerialNum(String winSerialNum)
        {
        this.winSerialNum = winSerialNum;
        }

    /**
     * @return the winModelNum
     */
    public String getWinModelNum()
        {
        return winModelNum;
        }

    /**
     * @param winModelNum the winModelNum to set
     */
    public void setWinModelNum(String winModelNum)
        {
        this.winModelNum = winModelNum;
        }

    /**
     * @return the timeStamp
     */
    public String getTimeStamp()
        {
        return timeStamp;
        }

    /**
     * @param timeStamp the timeStamp to set; also sets the epoch when it can be parsed
     */
    public void setTimeStamp(String timeStamp)
        {
        this.timeStamp = timeStamp;
        
        // A null or unparseable timeStamp is still stored, but epoch keeps its previous value, so
        // after such a call the two fields can disagree.
        try
            {
            this.epoch = DateUtils.toDate(timeStamp).getTime();
            }
        catch (ParseException | NullPointerException e)
            {
            }
        }

    /**
     * @return the tomcatVersion
     */
    public String getTomcatVersion()
        {
        return tomcatVersion;
        }

    /**
     * @param TomcatVersion the tomcatVersion to set
     */
    public void setTomcatVersion(String TomcatVersion)
        {
        this.tomcatVersion = TomcatVersion;
        }
    
    public long getTimeZoneOffset()
        {
        // Unboxes the stored Long, so calling this before setTimeZoneOffset throws
        // NullPointerException.
        return timeZoneOffset;
        }

    public void setTimeZoneOffset(long timeZoneOffset)
        {
        // Autoboxes into the Long field, so the getter stops failing after any call to this.
        this.timeZoneOffset = timeZoneOffset;
        }

    public String getTimeZoneID()
        {
        return timeZoneID;
        }

    public void setTimeZoneID(String timeZoneID)
        {
        this.timeZoneID = timeZoneID;
        }

    /**
     * If != null, this is used by agents to determine how to fast poll components
     */
    public Long getFastPollCameraSeconds()
        {
        return fastPollCameraSeconds;
        }
    
    /**
     * If set, then we should use this rate to poll the system for cameras and ping.
     * @param secondsNew
     */
    public void setFastPollCameraSeconds(Long secondsNew)
        {
        // Null means no fast poll rate is set for this host.
        this.fastPollCameraSeconds = secondsNew;
        }

    /**
     * @return the infoStates
     */
    public Set<HostState> getStates()
        {
        return infoStates;
        }

    public void addState(HostState state)
        {
        // Skips null states and states whose value is null or the literal text "null", so such
        // entries never reach infoStates.
        if ( (state == null) || (state.value == null) || (state.value.equals("null")))
            return;
        this.infoStates = GeneralUtils.initSet(this.infoStates);
        this.infoStates.add(state);
        }

    public void addStates(Set<HostState> stateList)
        {
        if (stateList == null)
            return;
        Iterator<HostState> it = stateList.iterator();
        // Each element goes through addState, so invalid states are dropped one by one instead of
        // rejecting the whole set.
        while (it.hasNext())
            addState(it.next());
        }
    
    public Board getBoard()
        {
        return getComponentSubtype(Board.class);
        }

    public void setBoard(Board board)
        {
        // Builds a set holding just this board for the Board subtype. HashSet accepts null, so a
        // null board is passed on as a one-element set.
        Set<Board> toSet = new HashSet<>();
        toSet.add(board);
        setComponentsSubtype(toSet, Board.class);
        }

    /**
     * @return the cpus
     */
    public Collection<CPU> getCpuInfo()
        {
        return cpus;
        }

    /**
     * @param cpuInfo the cpus to add
     */
    public void addCpuInfo(Collection<CPU> cpuInfo)
        {
        // cpus is built with initSynchronizedCollection, unlike the other collections here. The
        // input has no null check of its own and goes through initCollection before addAll.
        cpus = GeneralUtils.initSynchronizedCollection(cpus);
        cpus.addAll(GeneralUtils.initCollection(cpuInfo));
        }

    public CpuState getCpuStateInfo()
        {
        return cpuStateInfo;
        }

    public void setCpuStateInfo(CpuState cpuStateInfo)
        {
        this.cpuStateInfo = cpuStateInfo;
        }

    public Collection<Memory> getMemories()
        {
        return getComponentsSubtype(Memory.class);
        }

    /**
     * Method to add the memory components
     *
     */
    public void addMemories(Collection<Memory> memories)
        {
        addComponents(memories);
        }

    public Collection<Camera> getCameras()
        {
        return getComponentsSubtype(Camera.class);
        }

    /**
     * Method to set the connected camera info
     *
     * @param cameras the cams to set
     */
    public void addCameras(Collection<Camera> cameras)
        {
        addComponents(cameras);
        }
    
    public Collection<AccessControlDevice> getAccessControlDevices()
        {
        return getComponentsSubtype(AccessControlDevice.class);
        }

    public void addAccessControlDevices(Collection<AccessControlDevice> accessControlDevices)
        {
        addComponents(accessControlDevices);
        }
   
    public Collection<Port> getNetworkUtilizationDevices()
    	{
    	return this.networkUtilizationDevices;
    	}
    	
    public void addNetworkUtilizationDevices(Collection<Port> networkUtilizationDevices)
    	{
    	// Null input is ignored. Otherwise entries are appended and never replace what earlier
    	// calls added; the other list add methods below follow the same pattern.
    	if (networkUtilizationDevices == null)
    		return;
    	
    	this.networkUtilizationDevices = GeneralUtils.initCollection(this.networkUtilizationDevices);
    	this.networkUtilizationDevices.addAll(networkUtilizationDevices);
    	}

    public OperatingSystemObj getOperatingSystemInfo()
        {
        return operatingSystemInfo;
        }

    public void setOperatingSystemInfo(OperatingSystemObj operatingSystemInfo)
        {
        this.operatingSystemInfo = operatingSystemInfo;
        }

    public Collection<ProcessItem> getProcessInfo()
        {
        return processInfo;
        }

    public void addProcessInfo(Collection<ProcessItem> processInfo)
    	{
    	if (processInfo == null)
    		return;
    	
    	this.processInfo = GeneralUtils.initCollection(this.processInfo);
    	this.processInfo.addAll(processInfo);
    	}

    public ProcessStats getProcessStatsInfo()
        {
        return processStatsInfo;
        }

    public void setProcessStatsInfo(ProcessStats processStatsInfo)
        {
        this.processStatsInfo = processStatsInfo;
        }

    public ResourceLimits getResourceLimitInfo()
        {
        return resourceLimitInfo;
        }

    public void setResourceLimitInfo(ResourceLimits resourceLimitInfo)
        {
        this.resourceLimitInfo = resourceLimitInfo;
        }

    public Swap getSwapInfo()
        {
        return swapInfo;
        }

    public void setSwapInfo(Swap swapInfo)
        {
        this.swapInfo = swapInfo;
        }

    public SystemData getSystemInfo()
        {
        return systemInfo;
        }

    public void setSystemInfo(SystemData systemInfo)
        {
        this.systemInfo = systemInfo;
        }

    public TcpStats getTcpStatsInfo()
        {
        return tcpStatsInfo;
        }

    public void setTcpStatsInfo(TcpStats tcpStatsInfo)
        {
        this.tcpStatsInfo = tcpStatsInfo;
        }

    public ThreadCpuStats getThreadCpuInfo()
        {
        return threadCpuInfo;
        }

    public void setThreadCpuInfo(ThreadCpuStats threadCpuInfo)
        {
        this.threadCpuInfo =threadCpuInfo;
        }

    public Collection<User> getUserInfo()
        {
        return userInfo;
        }

    public void addUserInfo(Collection<User> userInfo)
    	{
    	if (userInfo == null)
    		return;
    	
    	this.userInfo = GeneralUtils.initCollection(this.userInfo);
    	this.userInfo.addAll(userInfo);
    	}

    /**
     * @return the iscsiInfo
     */
    public Collection<Iscsi> getIscsiInfo()
        {
        return iscsiInfo;
        }

    /**
     * @param iscsiInfo the iscsiInfo to add
     */
    public void addIscsiInfo(Collection<Iscsi> iscsiInfo)
        {
        if (iscsiInfo == null)
        {
            return;
        }
        this.iscsiInfo = GeneralUtils.initCollection(this.iscsiInfo);
        this.iscsiInfo.addAll(iscsiInfo);
        }
    
    /**
     * @return the connections -- listening ports
     */
    public Connections getConnections()
        {
        return connections;
        }

    /**
     * @param connections - the listening ports to set
     */
    public void setConnections(Connections connections)
        {
        this.connections = connections;
        }

	public Collection<SwitchSNMPItem> getSwitches()
		{
		return getComponentsSubtype(SwitchSNMPItem.class);
		}

	public void addSwitches(Collection<SwitchSNMPItem> switches) 
		{
		addComponents(switches);
		}
    
    public Collection<IoTDevice> getIoTDevices()
    	{
	    return getComponentsSubtype(IoTDevice.class);
    	}
    
    public void addIoTDevices(Collection<IoTDevice> devices) 
	    {
	    addComponents(devices);
	    }

	/**
     * @return the vms
     */
    public Collection<Dms> getVmsList()
        {
        return vmsList;
        }

    /**
     * @param vms the vms to set, ignored if null or empty
     */
    public void setVmsList(Collection<Dms> vms)
        {
        // Null or empty input keeps the current list, so this cannot clear it. A non-empty
        // collection is stored itself, not copied.
        if (vms == null || vms.isEmpty())
            return;
        this.vmsList = vms;
        }

    /**
     * @return the acms
     */
    public Collection<Dms> getAcmsList()
        {
        return acmsList;
        }

    /**
     * @param acms the acms to set, ignored if null or empty
     */
    public void setAcmsList(Collection<Dms> acms)
        {
        // Same rule as setVmsList: null or empty input is ignored, and the collection is kept by
        // reference.
        if (acms == null || acms.isEmpty())
            return;
        this.acmsList = acms;
        }

    /**
	 * @param vmsLogin the vmsLogin to set
	 */
	public void setVmsLogin(String vmsLogin)
    {
	    this.vmsLogin = vmsLogin;
    }

	/**
	 * @param vmsPass the vmsPass to set
	 */
	public void setVmsPass(String vmsPass)
    {
	    this.vmsPass = vmsPass;
    }

	public Collection<Histogram> getHistograms()
        {
        return histograms;
        }

    public void addHistograms(Collection<Histogram> histograms)
    	{
    	if (histograms == null)
    		return;
    	
    	this.histograms = GeneralUtils.initCollection(this.histograms);
    	this.histograms.addAll(histograms);
    	}

	/**
     * @return the wmiHwMonitor
     */
    public Collection<Measurement> getWmiHwMonitor()
        {
        return wmiHardwareMonitor;
        }

    /**
     * This will add a collection of HWMonitor data
     * @param wmiHwMonitor
     */
    public void addWmiHwMonitor(Collection<Measurement> wmiHwMonitor)
        {
        if (wmiHwMonitor == null)
            return;
        wmiHardwareMonitor = GeneralUtils.initCollection(wmiHardwareMonitor);
        wmiHardwareMonitor.addAll(wmiHwMonitor);
        }

	public Collection<ScsiManager> getScsiControllers()
		{
		return getComponentsSubtype(ScsiManager.class);
		}

	public void addScsiControllers(Collection<ScsiManager> wmiScsiControllers)
		{
		addComponents(wmiScsiControllers);
		}

	public Collection<ProcessItem> getProcesses()
		{
		return getComponentsSubtype(ProcessItem.class);
		}

	public void setProcesses(Collection<ProcessItem> processes)
    	{
    	// Adds to the ProcessItem components instead of replacing them. It is separate from the
    	// processInfo list filled by addProcessInfo.
    	addComponents(processes);
    	}

	/**
	 * @return the bios
	 */
	public BIOS getBios()
    {
	    return bios;
    }

	/**
	 * @param bios the bios to set
	 */
	public void setBios(BIOS bios)
    {
	    this.bios = bios;
    }


	/**
     * This will get a list of our partitions iops Collection of data
     */
    public Collection<Partition> getPartitionIOPS()
        {
        return partitionIops;
        }

    /**
     * This will add a collection of PartitionIOPS data
     */
    public void addPartitionIOPS(Collection<Partition> wmiDisks)
        {
        if (wmiDisks == null)
            return;
    	this.partitionIops = GeneralUtils.initCollection(partitionIops);
    	partitionIops.addAll(wmiDisks);
    	}

	/**
	 * @return the openHardwareMonitorRunning
	 */
	public Boolean getOpenHardwareMonitorRunning() {
		return openHardwareMonitorRunning;
	}

	/**
	 * @param openHardwareMonitorRunning the openHardwareMonitorRunning to set
	 */
	public void setOpenHardwareMonitorRunning(Boolean openHardwareMonitorRunning) {
		this.openHardwareMonitorRunning = openHardwareMonitorRunning;
	}

    public String getWindowsTaskSchedulerStatus()
        {
        return windowsTaskSchedulerStatus;
        }

    public void setWindowsTaskSchedulerStatus(String windowsTaskSchedulerStatus)
        {
        this.windowsTaskSchedulerStatus = windowsTaskSchedulerStatus;
        }

	public String getSnmpTrapPort()
		{
		return snmpTrapPort;
		}

	public void setSnmpTrapPort(String snmpTrapPort)
		{
		this.snmpTrapPort = snmpTrapPort;
		}

	public Collection<DirectoryShare> getDirectoryShares()
		{
		return getComponentsSubtype(DirectoryShare.class);
		}

	/**
	 * Holds this object's lock while adding. Only the other synchronized adders, addVolumes and
	 * addPartitions, wait on it; the remaining add methods do not.
	 */
	public synchronized void addDirectoryShares(Collection<DirectoryShare> shares)
		{
		addComponents(shares);
		}

	public Collection<Volume> getVolumes()
		{
		return getComponentsSubtype(Volume.class);
		}


	/**
     * This will add a collection of Volume data
     */
	public synchronized void addVolumes(Collection<Volume> volumes)
		{
		addComponents(volumes);
		}

	public Collection<Partition> getPartitions()
		{
		// Partitions are kept among the components. The partitionIops collection filled by
		// addPartitionIOPS is a separate list.
		return getComponentsSubtype(Partition.class, true);
		}

	/**
	 * This will add a collection of Partition data
	 */
    public synchronized void addPartitions(Collection<Partition> partitions)
        {
        addComponents(partitions);
        }
    
	public Collection<DiskGroup> getDiskGroups()
		{
		return getComponentsSubtype(DiskGroup.class);
		}

	public void setDiskGroups(Collection<DiskGroup> diskGroups)
		{
		setComponentsSubtype(diskGroups, DiskGroup.class);
		}

	public Collection<Initiator> getInitiators()
		{
		return getComponentsSubtype(Initiator.class);
		}

	public void setInitiators(Collection<Initiator> initiators)
		{
		setComponentsSubtype(initiators, Initiator.class);
		}

    public void addInitiator(Initiator init)
    	{
    	addComponent(init);
    	}

	public Collection<Target> getTargets()
		{
		return getComponentsSubtype(Target.class);
		}

	public void setTargets(Collection<Target> targets)
		{
		setComponentsSubtype(targets, Target.class);
		}

    public void addTarget(Target target)
   		{
   		addComponent(target);
   		}

    public Collection<NIC> getNetworkCards()
    	{
    	return getComponentsSubtype(NIC.class);
    	}

    public void addNetworkCards(Collection<NIC> networkCards)
    	{
    	addComponents(networkCards);
    	}
    
    public List<String> getRemoteInfoDebug()
    	{
    	return this.remoteInfoDebug;
    	}
    
    public void addRemoteInfoDebug(List<String> remoteInfoDebug)
    	{
    	if (remoteInfoDebug == null)
    		return;
    	
    	this.remoteInfoDebug = GeneralUtils.initList(this.remoteInfoDebug);
    	this.remoteInfoDebug.addAll(remoteInfoDebug);
    	}

    
	/**
	 * Check for null, and initialize jason map, and add a new entry to the map.
	 *
	 * @param mapLoc
	 * @param obj
	 */
	@Override
	public void addObjectToDebug(String mapLoc, Object obj)
		{
		if ((mapLoc == null) || (obj == null))
			return;
		
		this.jasonSecretDebug = GeneralUtils.initList(this.jasonSecretDebug);
		
		HashMap<String, Object> newMap = new HashMap<>();
		// Each call adds its own one-entry map. Adding the same mapLoc twice therefore keeps both
		// values in call order instead of overwriting the first.
		newMap.put(mapLoc, obj);
		this.jasonSecretDebug.add(newMap);
		}
	
	/**
	 * Check for null, and add the map
	 * 
	 * @param mapToAdd
	 */
	@Override
	public void addMapToDebug(HashMap<String,Object> mapToAdd)
		{
		if ((mapToAdd == null) || (mapToAdd.isEmpty()))
			return;
		
		this.jasonSecretDebug = GeneralUtils.initList(this.jasonSecretDebug);
		// The caller's map is added as is, not copied, so later changes to it show in the debug
		// list. Null or empty maps are dropped.
		this.jasonSecretDebug.add(mapToAdd);
		}

	public void setCustomAgentParams(Map<String,String> customAgentParams)
		{
		this.debugCustomAgentParams = customAgentParams;
		}

	public void setTriggeredEvents(Map<String,String> triggeredEvents)
		{
		this.debugTriggeredEvents = triggeredEvents;
		}
	
	/** @return the secret debug information */
	public List<HashMap<String, Object>> getJasonSecretDebug()
		{
		return this.jasonSecretDebug;
		}
	
    /**
     * @return the recordingAgents
     */
    public Collection<RecordingAgentV2> getRecordingAgents()
        {
        return recordingAgents;
        }

    /**
     * Add a single recording agent.
     * @param recordingAgent
     */
    public void addRecordingAgent(RecordingAgentV2 recordingAgent)
        {
        // Null is ignored. Non-null agents are appended to any agents already present, including
        // those from setRecordingAgents.
        if (recordingAgent == null)
            return;
        recordingAgents = GeneralUtils.initCollection(recordingAgents);
        recordingAgents.add(recordingAgent);
        }

    public void setRecordingAgents(List<RecordingAgentV2> recordingAgents)
		{
    	// Stores the caller's list directly. Null clears it, and later addRecordingAgent calls add
    	// into that same list.
    	this.recordingAgents = recordingAgents;
		}

	public String getRaSystemName()
	    {
	    return raSystemName;
	    }

	public void setRaSystemName(String RASystemName)
	    {
	    this.raSystemName = RASystemName;
	    }

	public void addSnmpTrap(SnmpTrap trap)
	    {
	    // Null traps are skipped, and traps accumulate across calls in the order they are added.
	    if (trap == null)
	    	return;
	    
	    this.snmpTraps = GeneralUtils.initList(this.snmpTraps);
	    this.snmpTraps.add(trap);
	    }

	/**
	 * Sets the identifier to the sha256 hex hash of the serial number.
	 */
	public void generateStorstacIdentifier()
		{
		// The hash depends only on the serial number, so set that first. The same serial always
		// yields the same 64-character hex identifier. identifierVersion is not changed.
		this.setIdentifier(DigestUtils.sha256Hex(this.getSerialNumber()));
		}

	public void setRoutingTable(String[] table)
	    {
	    // Keeps the caller's array itself, so later changes to that array show here.
	    this.routingTable = table;
	    }
	}

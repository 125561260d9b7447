package com.elnoto.v2.libraries.jsonobjects.windows;

import com.google.gson.annotations.Expose;
import com.elnoto.v2.libraries.jsonobjects.Component;

import org.apache.log4j.Logger;

/**
 * A Component subtype under com.elnoto.v2.libraries, so GsonUtils registers it with the
 * "classType" runtime adapter at class load.
 */
public class WindowsServiceItem extends Component { 
   
	private static Logger log = Logger.getLogger(WindowsServiceItem.class.getName());

	@Expose	private String serviceName;
	@Expose private String displayName;
	@Expose private String serviceState;
	@Expose private String pid;
	@Expose private Boolean isCritical;

	/**
	 * serviceState is a plain String, so nothing limits it to these values.
	 */
	public static final String RUNNING = "RUNNING";
	public static final String STOPPED = "STOPPED";
	public static final String UNKNOWN = "UNKNOWN";
    public static final String NOT_INSTALLED = "NOT INSTALLED";
    
	
    
	//=================================================================================================================
    // PUBLIC METHODS
	//=================================================================================================================
		
	/**
	 * The name used by the windows system to identify the service
	 * Example: vmms
	 */
	public String getServiceName() { return serviceName; }
	public void setServiceName(String serviceName) { 
		// The service name doubles as the inherited identifier; assigning the field directly would
		// leave identifier out of step.
		this.identifier = serviceName;
		this.serviceName = serviceName; 
	}
	
	/**
	 * The friendly name used to summarize the service in the windowsservices console.
	 * Example: Hyper-V Virtual Management Service
	 */
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }

	/**
	 * The current state of the service
	 * Example: Running
	 */
	public String getServiceState() { return serviceState; }
	public void setServiceState(String serviceState) { this.serviceState = serviceState; }
	
	/**
	 * PID of the running service
	 */
	public String getPid() { return pid; }
	public void setPid(String pid) { this.pid = pid; }
	
	/**
	 * Boxed Boolean, so this returns null when never set and unboxing it into a boolean throws.
	 */
	public Boolean isCritical() { return isCritical; }
	public void setIsCritical(Boolean isCritical) { this.isCritical = isCritical; }
}

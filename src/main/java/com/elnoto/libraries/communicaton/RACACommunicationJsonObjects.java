/*
 * Bundles one message's command text with whichever payload that command needs. The payload can be
 * switch, device or OID lists, a firmware upgrade, credentials, config items keyed by string, a
 * queue entry to delete, site options or firmware job status. All fields start null, and the
 * accessors store and return the given references as they are, so a caller who changes a returned
 * list changes this object. Only getCurrentFwJobAndStatus substitutes a value for null.
 */
package com.elnoto.libraries.communicaton;

import com.elnoto.db.deviceconfig.DeviceConfigDto;
import com.elnoto.db.firmware.FirmwareUpgradeDto;
import com.elnoto.db.oid.OidDto;
import com.elnoto.db.queue.QueueDto;
import com.elnoto.db.switchconfig.SwitchConfigDto;
import com.elnoto.libraries.config.raconfigitems.RAConfigItem;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RACACommunicationJsonObjects {

	private List<SwitchConfigDto> switchCommObjects;
	private List<DeviceConfigDto> deviceCommObjects;
	private List<OidDto> oidCommObjects;
	private FirmwareUpgradeDto firmwareUpgradeDto;
	private List<CredentialDto> credentialObjects;
	private Map<String, List<RAConfigItem>> raConfigItems;
	private QueueDto queueDtoToDelete;
	private String commandString;
	private String errorMessage;
	/**
	 * A two-level string map, read through a getter that never returns null.
	 */
	private Map<String, Map<String, String>> currentFwJobAndStatus;
	private SiteConfigOptions siteConfigOptions;
	
	public List<SwitchConfigDto> getSwitchCommObjects() {
		return switchCommObjects;
	}
	
	public void setSwitchCommObjects(List<SwitchConfigDto> switchCommObjects) {
		this.switchCommObjects = switchCommObjects;
	}
	
	/**
	 * The camera accessors read and write the firmwareUpgradeDto field; no field is named after
	 * cameras.
	 */
	public void setCameraObjects(FirmwareUpgradeDto firmwareUpgradeDto) {
		this.firmwareUpgradeDto = firmwareUpgradeDto;
	}
    
    public List<CredentialDto> getCredentials(){
    	return this.credentialObjects;
    }
    
    /**
     * getCredentials and setCredentials are the accessors for the credentialObjects field.
     */
    public void setCredentials( List< CredentialDto > credentialObjects ){
    	this.credentialObjects = credentialObjects;
    }
	public FirmwareUpgradeDto getCameraObjects() {
		return firmwareUpgradeDto;
	}

	public void setOidCommObjects( List<OidDto> oidCommObjects ) {
		this.oidCommObjects = oidCommObjects;
	}
	
	public List<OidDto> getOidCommObjects() {
		return this.oidCommObjects;
	}
	
	public List<DeviceConfigDto> getDeviceCommObjects() {
		return deviceCommObjects;
	}

	public void setDeviceCommObjects(List<DeviceConfigDto> deviceCommObjects) {
		this.deviceCommObjects = deviceCommObjects;
	}

	public Map<String, List<RAConfigItem>> getRaConfigItems() {
		return raConfigItems;
	}

	public void setRaConfigItems(Map<String, List<RAConfigItem>> raConfigItems) {
		this.raConfigItems = raConfigItems;
	}

	public String getCommandString() {
		return commandString;
	}

	public void setCommandString(String commandString) {
		this.commandString = commandString;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
		
	public QueueDto getQueueDtoToDelete() {
		return queueDtoToDelete;
	}

	public void setQueueDtoToDelete(QueueDto queueDtoToDelete) {
		this.queueDtoToDelete = queueDtoToDelete;
	}
	
	public SiteConfigOptions getSiteConfigOptions() {
		return siteConfigOptions;
	}

	public void setSiteConfigOptions(SiteConfigOptions siteConfigOptions) {
		this.siteConfigOptions = siteConfigOptions;
	}

	public Map<String, Map<String, String>> getCurrentFwJobAndStatus() {
		// A null field yields a new empty HashMap that is not stored, so entries put into it are
		// lost; call setCurrentFwJobAndStatus to keep data.
		if ( currentFwJobAndStatus == null ) {
			return new HashMap<String, Map<String, String>>();
		}
		return currentFwJobAndStatus;
	}

	public void setCurrentFwJobAndStatus(Map<String, Map<String, String>> currentFwJobAndStatus) {
		this.currentFwJobAndStatus = currentFwJobAndStatus;
	}
	
}

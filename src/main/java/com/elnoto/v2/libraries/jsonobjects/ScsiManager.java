/*
 * Holds the state of a SCSI controller component as a serializable object: numeric availability,
 * status and protocol codes, error details, driver and version text, and the set of volumes behind
 * it. Every field carries @Expose and is a wrapper or reference type that stays null until set.
 * Volumes can be replaced all at once through setVolumes or grown one at a time through addVolume.
 */
package com.elnoto.v2.libraries.jsonobjects;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.v2.libraries.jsonobjects.component.storage.Volume;

import java.util.Set;

import org.apache.log4j.Logger;

public class ScsiManager extends Component {

	private static Logger log = Logger.getLogger(ScsiManager.class.getName());

	@Expose
	protected Short availability;
	
	@Expose
	protected Integer configErrorCode;
	
	@Expose
	protected String driverName;
	
	
	@Expose
	protected String versionString;
	
	@Expose
	protected Short protocol;
	
	@Expose
	protected Short statusInfo;
	
	@Expose
	protected Boolean errorCleared;
	
	@Expose
	protected String errorDescription;
	
	/*
	 * scsi volumes
	 */
	@Expose
	protected Set<Volume> volumes;

	public Short getAvailability() {
		return availability;
	}

	public void setAvailability(Short availability) {
		this.availability = availability;
	}

	public Integer getConfigErrorCode() {
		return configErrorCode;
	}

	public void setConfigErrorCode(Integer configErrorCode) {
		this.configErrorCode = configErrorCode;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getVersionString() {
		return versionString;
	}

	public void setVersionString(String versionString) {
		this.versionString = versionString;
	}

	public Short getProtocol() {
		return protocol;
	}

	public void setProtocol(Short protocol) {
		this.protocol = protocol;
	}

	public Short getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(Short statusInfo) {
		this.statusInfo = statusInfo;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public Boolean isErrorCleared() {
		return errorCleared;
	}

	public void setErrorCleared(Boolean errorCleared) {
		this.errorCleared = errorCleared;
	}

	/**
	 * Returns the stored set itself, so changes made through it change this object; it is null
	 * until a set is assigned or a volume is added.
	 */
	public Set<Volume> getVolumes() {
		return volumes;
	}

	public void setVolumes(Set<Volume> volumes) {
		this.volumes = volumes;
	}
	
	/**
	 * A null volume is ignored. The set goes through GeneralUtils.initSet before the add, the
	 * pattern used here to let the first call work while volumes is still null; a volume equal to
	 * one already present leaves the set unchanged under Set rules.
	 */
	public void addVolume(Volume volume) {
		if (volume == null)
			return;
		
		volumes = GeneralUtils.initSet(volumes);
		volumes.add(volume);
	}

}

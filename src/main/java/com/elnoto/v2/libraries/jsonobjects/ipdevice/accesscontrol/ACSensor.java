/*
 * Models one access-control sensor as a Component. Its identifier is the caller's custom
 * identifier, with part of the host serial number appended when the serial is long enough. The
 * one-argument constructor uses identifier version 0 and hands off to the two-argument
 * constructor, which builds the identifier, stores it with its version and sets the online state
 * to null.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice.accesscontrol;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.v2.libraries.jsonobjects.Component;

import org.apache.log4j.Logger;

public class ACSensor extends Component {
	private static Logger log = Logger.getLogger(ACSensor.class.getName()); 

	// sensor type constants
	public static final String DOOR = "DOOR";
	public static final String OUTPUT = "OUTPUT";
	public static final String INPUT = "INPUT";
	public static final String READER = "READER";
	public static final String BOARD = "BOARD";
	
	Integer number;
	@Expose private Boolean enabled;
	
	// Defaults
	private static final Boolean DEFAULT_ONLINE = null; // undefined
	private static final int CHARS_OF_SERIALNUM_TO_GRAB = 10;

	
	public ACSensor(String customIdentifier) {
		this(0, customIdentifier);
	}
	
	public ACSensor(int identifierVersion, String customIdentifier) {
		String id = appendHostIdToIdentifier(customIdentifier);
		setIdentification(id, identifierVersion);
		setOnline(DEFAULT_ONLINE);
	}
	
	// Appends a prefix of the host serial number when one is available
	private String appendHostIdToIdentifier(String identifier) {
		String serialNum = BasicConfig.getHostV2SerialNumber();
		// Example with identifier "d1": a 12-character serial gives "d1_" plus its first 10
		// characters. A serial that is null, empty or at most 10 characters leaves "d1" unchanged.
		if (serialNum == null || serialNum.isEmpty()   //host s/n 
				|| serialNum.length() <= CHARS_OF_SERIALNUM_TO_GRAB ) 
			return identifier;
		else
			return identifier+"_"+serialNum.substring(0,CHARS_OF_SERIALNUM_TO_GRAB);
	}
	
	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}
	
	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	
}

/*
 * Holds one event record as exposed fields: record and event ids, type, source, data, priority,
 * names, description and log file. It derives a short event code from the full event id and
 * reports every instance under the fixed host state type EVENT.
 */
package com.elnoto.v2.libraries.jsonobjects;

import com.google.gson.annotations.Expose;

import org.apache.log4j.Logger;

public class WmiEvent extends InfoObject {

	private static Logger log = Logger.getLogger(WmiEvent.class.getName());

	@Expose
	private Long recordId;
	
	@Expose
	private Long eventId;

	@Expose
	private String type;
	
	@Expose
	private String source;
	
	@Expose
	private String data;
	
	@Expose
	private String priority;
	
	@Expose
	private String eventName;
	
	@Expose
	private String eventDesc;
	
	@Expose
	private String eventSrcName;
	
	@Expose
	private String logFile;
	
	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long RecordId) {
		this.recordId = RecordId;
	}

	public Long getEventId() {
		return eventId;
	}
	
	/**
	 * Keeps only the low 16 bits of the event id, so 1073742849 (0x40000401) becomes 1025
	 * (0x0401). The id is unboxed for the mask, so it must be set before this is called.
	 */
	public Long getEventCode() {
		return eventId & 0xFFFFL;
	}

	public void setEventId(Long EventId) {
		this.eventId = EventId;
	}

	public String getType() {
		return type;
	}

	public void setType(String Type) {
		this.type = Type;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String Source) {
		this.source = Source;
	}

	public String getData() {
		return data;
	}

	public void setData(String Data) {
		this.data = Data;
	}

	
	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getEventDesc() {
		return eventDesc;
	}

	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	public String getEventSrcName() {
		return eventSrcName;
	}

	public void setEventSrcName(String eventSrcName) {
		this.eventSrcName = eventSrcName;
	}

	public String getLogFile() {
		return logFile;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	/**
	 * Returns the constant EVENT whatever the field values are.
	 */
	@Override
	public String getHostStateType() {
		return "EVENT";
	}

}

/*
 * Describes a single reading: what it belongs to, its device, name, numeric value, unit, health,
 * indices, identifier and timestamp. A new instance starts with type "BOARD" and a timestamp from
 * DateUtils.getDate(); every other field stays null until set. Each setter stores its argument as
 * given, so callers and subclasses may overwrite both defaults.
 */
package com.elnoto.v2.libraries.jsonobjects;

import com.elnoto.libraries.utils.DateUtils;

import org.apache.log4j.Logger;

public class Measurement {

	private static Logger log = Logger.getLogger(Measurement.class.getName());

	protected String type;
	protected String generalType;

	protected String pertainsTo;

	protected String deviceName;

	protected String measurementName;
	/**
	 * Boxed so a missing reading is null instead of 0.0, letting callers tell "not measured" from
	 * zero.
	 */
	protected Double value;
	protected String unitValue;
	protected String health;
	protected Integer typeIndex;
	protected Integer measurementIndex;
	protected String identifier;


	/**
	 * The initializer runs when the object is built, so this is creation time rather than reading
	 * time unless setTimestamp replaces it; its format is whatever DateUtils.getDate returns.
	 */
	protected String timestamp = DateUtils.getDate();

	/**
	 * Every new measurement is tagged "BOARD" until setType changes it.
	 */
	public Measurement() {
		this.type = "BOARD";
	}

	public String getType() {
		return this.type;
	}
	public void setType(String t) {
		this.type = t;
	}

	public String getGeneralType() {
		return this.generalType;
	}
	public void setGeneralType(String t) {
		this.generalType = t;
	}

	public String getPertainsTo() { return this.pertainsTo; }
	public void setPertainsTo(String pertainsTo) { this.pertainsTo = pertainsTo; }

	public String getDeviceName() { return this.deviceName; }
	public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

	public String getMeasurementName() {
		return this.measurementName;
	}
	public void setMeasurementName(String mn) {
		this.measurementName = mn;
	}

	public Double getValue() {
		return this.value;
	}
	public void setValue(Double v) {
		this.value = v;
	}

	public String getUnitValue() {
		return this.unitValue;
	}
	public void setUnitValue(String v) {
		this.unitValue = v;
	}

	public String getHealth() {
		return this.health;
	}
	public void setHealth(String h) {
		this.health = h;
	}

	public Integer getTypeIndex() { return this.typeIndex; }
	public void setTypeIndex(Integer index) { this.typeIndex = index; }

	public Integer getMeasurementIndex() { return this.measurementIndex; }
	public void setMeasurementIndex(Integer index) { this.measurementIndex = index; }

	public String getIdentifier() { return this.identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }

	public String getTimestamp() {
		return this.timestamp;
	}
	public void setTimestamp(String ts) {
		this.timestamp = ts;
	}
}

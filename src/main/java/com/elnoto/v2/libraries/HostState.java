/*
 * Holds one reading about a host (health summary, group, type, value, units, name and timestamp)
 * as public fields marked with Gson's @Expose. Both constructors stamp the record with a timestamp
 * string and derive epoch from it through DateUtils.toDate. A parse failure or null leaves epoch
 * null. equals and hashCode cover all seven string fields, including timeStamp but not epoch.
 * equalsExceptTimestamp lets callers tell whether a reading changed, whenever it was taken.
 */
package com.elnoto.v2.libraries;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.DateUtils;

import java.text.ParseException;
import java.util.Objects;

public class HostState {
	/**
	 * Category labels; the constructor's doc gives fan, cpu and memory as examples of the group
	 * field.
	 */
	public static final String	DISK		= "DISK";
	public static final String	RETENTION	= "RETENTION";
	public static final String	DAYS		= "DAYS";
	public static final String	DISKGROUP	= "DISKGROUP";
	public static final String	FAN			= "FAN";
	public static final String	CPU			= "CPU";
	public static final String	GPU			= "GPU";
	public static final String	MEMORY		= "MEMORY";
	public static final String	POWERSUPPLY	= "POWERSUPPLY";
	public static final String	NIC			= "NIC";
	public static final String	SWITCH		= "SWITCH";
	public static final String	PORT		= "PORT";
	public static final String	POE			= "POE";
	public static final String	PACKET		= "PACKET";
	public static final String	STREAM		= "STREAM";
	public static final String	CAMERA		= "CAMERA";
	public static final String	ACCESS_CONTROL = "ACCESS_CONTROL";
	public static final String DEVICE		= "DEVICE";
	public static final String SYSTEM		= "SYSTEM";
	public static final String BOARD		= "BOARD";
	public static final String ISCSI		= "ISCSI";
	public static final String VOLUME		= "VOLUME";
	public static final String RA			= "RA";
	public static final String TCP			= "TCP";
	@Expose public String		healthSummary;
	@Expose public String		group;
	@Expose public String		type;
	@Expose public String		value;
	@Expose public String		units;
	@Expose public String		name;
	@Expose public String		timeStamp;
	/**
	 * Value of getTime() on the parsed timeStamp; stays null if parsing threw, and is ignored by
	 * equals and hashCode.
	 */
	@Expose public Long epoch;

	/**
	 * Labels for the units field.
	 */
	public final static String TEN_SEC_AVG_BITRATE = "10 Second Avg Bitrate";
	public final static String BYTES_PER_SECOND = "Bytes per Second";
	public final static String PERCENT = "Percent";
	public final static String BYTES = "Bytes";
	public final static String PACKETS = "Packets";
	public final static String SECONDS = "Seconds";
	public final static String WATTS = "Watts";
	public final static String IOS = "IOs";
	public final static String IOPS = "IOPS";
	public final static String COUNT = "Count";

	
	/**
	 * Leaves every descriptive field null for the caller to assign; only timeStamp and epoch are
	 * set here.
	 */
	public HostState() {
		timeStamp = DateUtils.getDate();
		try {
			// Both catches are empty, so a parse failure or a null result leaves epoch null
			// instead of failing construction.
			epoch = DateUtils.toDate(timeStamp).getTime();
		} catch (ParseException ex) {
		} catch (NullPointerException e) {}
	}
	
	/**
	 *
	 * @param group         is the category of this item: fan, cpu, memory, etc...
	 * @param name          the name of the item
	 * @param timeStamp     the current date is used when null
	 */
	public HostState(String healthSummary, String group, String type, String value, String units, String name, String timeStamp) {
		this.healthSummary = healthSummary;
		this.group = group;
		this.type = type;
		this.value = value;
		this.units = units;
		this.name = name;
		// A null argument becomes the current date; a non-null one is kept as given, even if it
		// later fails to parse.
		if (timeStamp != null) {
			this.timeStamp = timeStamp;
		} else {
			this.timeStamp = DateUtils.getDate();
		}
		
		try {
			// Parses this.timeStamp rather than the parameter, so the fallback date is used when
			// the argument was null.
			epoch = DateUtils.toDate(this.timeStamp).getTime();
		} catch (ParseException ex) {
		} catch (NullPointerException e) {}
	}

	@Override
	public int hashCode() {
		// Seed 7 and multiplier 29 over the same seven fields equals compares, so equal objects
		// hash alike; epoch is left out.
		int hash = 7;
		hash = 29 * hash + Objects.hashCode(this.healthSummary);
		hash = 29 * hash + Objects.hashCode(this.group);
		hash = 29 * hash + Objects.hashCode(this.type);
		hash = 29 * hash + Objects.hashCode(this.value);
		hash = 29 * hash + Objects.hashCode(this.units);
		hash = 29 * hash + Objects.hashCode(this.name);
		hash = 29 * hash + Objects.hashCode(this.timeStamp);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Exact class match, so a subclass instance never equals a plain HostState, keeping the
		// comparison symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final HostState other = (HostState) obj;
		if (!Objects.equals(this.healthSummary, other.healthSummary)) {
			return false;
		}
		if (!Objects.equals(this.group, other.group)) {
			return false;
		}
		if (!Objects.equals(this.type, other.type)) {
			return false;
		}
		if (!Objects.equals(this.value, other.value)) {
			return false;
		}
		if (!Objects.equals(this.units, other.units)) {
			return false;
		}
		if (!Objects.equals(this.name, other.name)) {
			return false;
		}
		if (!Objects.equals(this.timeStamp, other.timeStamp)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same checks as equals minus timeStamp: two readings with the same value taken seconds apart
	 * are true here but false in equals.
	 */
	public boolean equalsExceptTimestamp(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final HostState other = (HostState) obj;
		if (!Objects.equals(this.healthSummary, other.healthSummary)) {
			return false;
		}
		if (!Objects.equals(this.group, other.group)) {
			return false;
		}
		if (!Objects.equals(this.type, other.type)) {
			return false;
		}
		if (!Objects.equals(this.value, other.value)) {
			return false;
		}
		if (!Objects.equals(this.units, other.units)) {
			return false;
		}
		if (!Objects.equals(this.name, other.name)) {
			return false;
		}
		return true;
	}

}

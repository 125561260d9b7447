/*
 * Measurement subtype adding two source-name constants, IPMITOOL and LMSENSORS.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class IpmiMeasurement extends Measurement {

	public static final String IPMITOOL = "IPMITOOL";
	public static final String LMSENSORS = "LMSENSORS";

}

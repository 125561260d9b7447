/*
 * Plain holder for one reading's description, value, units and timestamp, all stored as strings.
 */
package com.elnoto.libraries.vnnjsonobjects;

public class DeviceReading {
    public String valueDesc;
    public String value;
    public String valueUnits;
    public String timeStamp;    
}

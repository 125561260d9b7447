/*
 * Holds a table of Long values keyed by an integer attribute id and then a column name, plus an
 * ATA error count. Writes build each inner map on demand, and reads return null for anything
 * absent.
 */
package com.elnoto.v2.libraries.jsonobjects.component.storage;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

public class Smart {
    
	@Expose
	private HashMap<Integer, HashMap<String, Long>> attributes = new HashMap<Integer, HashMap<String, Long>>();
	
	@Expose
	private Long ataErrorCount;
	
	//attributes
	public static final String ID = "id";
	public static final String CURRENT = "current";
	public static final String WORST = "worst";
	public static final String THRESHOLD = "threshold";
	public static final String RAW = "raw";
	
	public Smart()
	{
		
	}

	public Long getAttributeColumnValue(int attributeId, String columnName)
	{
		// A null or empty column name reads as null without touching the map.
		if(columnName == null || columnName.length() < 1)
			return null;
		
		Long ret = null;
		try {
			// For an unknown attribute id the first get returns null, so the second get throws a
			// NullPointerException, which is caught and leaves ret null.
			ret = attributes.get(attributeId).get(columnName);
		} catch(NullPointerException e) {
			
		}
		return ret;
	}
	
	public void setAttributeColumnValue(int attributeId, String columnName, Long value)
	{
		if(columnName == null || columnName.length() < 1)
			return;
		// Creates the inner map on the first write for this id; a repeat write to the same column
		// overwrites the old value.
		if(!attributes.containsKey(attributeId))
			attributes.put(attributeId, new HashMap<String, Long>());
		attributes.get(attributeId).put(columnName, value);
	}
	
	/**
	 * Writes all four columns in one call, nulls included, so passing null for raw stores a null
	 * entry rather than keeping the old value.
	 */
	public void setAttributeValues(int attributeId, Long current,
			Long worst, Long threshold, Long raw)
	{
		setAttributeColumnValue(attributeId, CURRENT, current);
		setAttributeColumnValue(attributeId, WORST, worst);
		setAttributeColumnValue(attributeId, THRESHOLD, threshold);
		setAttributeColumnValue(attributeId, RAW, raw);
	}

	public Long getAtaErrorCount() {
		return ataErrorCount;
	}

	public void setAtaErrorCount(Long ataErrorCount) {
		this.ataErrorCount = ataErrorCount;
	}
}

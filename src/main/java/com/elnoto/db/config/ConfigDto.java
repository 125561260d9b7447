/*
 * Maps one row of the config table: a string key as primary key, its text value, and the time it
 * was written in epoch milliseconds.
 */
package com.elnoto.db.config;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "config", daoClass = ConfigDaoImpl.class)
public class ConfigDto {

	/**
	 * ORMLite builds instances through this when reading rows; timestamp stays 0 until it is
	 * filled in.
	 */
	public ConfigDto() {
	}

	public ConfigDto(String key, String value) {
		this.key = key;
		this.value = value;
		this.timestamp = new Date().getTime();
	}

	@DatabaseField(id = true)
	String key;
	@DatabaseField
	String value;
	@DatabaseField
	long timestamp;
	
	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
	public long getTimestamp() {
		return timestamp;
	}
	
}

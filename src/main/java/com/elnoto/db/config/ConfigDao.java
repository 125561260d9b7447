/*
 * Declares the settings DAO over ConfigDto rows, keyed by their string key, with deprecated
 * helpers that store, read and delete a single value by key.
 */
package com.elnoto.db.config;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;

import org.apache.commons.lang3.tuple.Pair;

public interface ConfigDao extends Dao<ConfigDto, String> {

	@Deprecated
	void addOrUpdateKeyValue(String key, String value) throws SQLException;
	@Deprecated
	void addOrUpdateKeyValueAsBytes(String key, byte[] value) throws SQLException;
	@Deprecated
	String getValueByKey(String key) throws SQLException, ValueNotInDBException;
	@Deprecated
	byte[] getValueByKeyAsBytes(String key) throws SQLException, ValueNotInDBException;
	@Deprecated
	Pair<String, Date> getValueAndTimestampByKey(String key) throws SQLException, ValueNotInDBException;
	@Deprecated
	void deleteKeyAndValue(String key) throws SQLException;

	/**
	 * Thrown by the lookup helpers when no row exists for the requested key.
	 */
	public class ValueNotInDBException extends Exception {
		public ValueNotInDBException(String error) {
			super(error);
		}
	}

}

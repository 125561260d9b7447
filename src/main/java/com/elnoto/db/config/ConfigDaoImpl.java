/*
 * Implements the settings DAO on ORMLite's base DAO, turning each helper into a createOrUpdate,
 * queryForId or deleteById call on ConfigDto rows.
 */
package com.elnoto.db.config;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.inject.Inject;

import org.apache.commons.lang3.tuple.Pair;

@Default
@ApplicationScoped
public class ConfigDaoImpl extends BaseDaoImpl<ConfigDto, String> implements ConfigDao {

	/**
	 * Builds the DAO without a connection source, so it can't reach the database until one is
	 * supplied.
	 */
	public ConfigDaoImpl() throws SQLException {
		super(ConfigDto.class);
	}

	@Inject
	public ConfigDaoImpl(ConnectionSource connectionSource) throws SQLException {
		// Receives an injected ConnectionSource, such as the one DatabaseService produces.
		super(connectionSource, ConfigDto.class);
	}

	@Deprecated
	@Override
	public void addOrUpdateKeyValue(String key, String value) throws SQLException {
		// The ConfigDto constructor stamps the current time, so every write, whether insert or
		// update, refreshes the row's timestamp.
		this.createOrUpdate(new ConfigDto(key, value));
	}

	@Deprecated
	@Override
	public void addOrUpdateKeyValueAsBytes(String key, byte[] bytes) throws SQLException {
		// Bytes are decoded with the platform default charset and stored as text;
		// getValueByKeyAsBytes encodes them back with the same default.
		this.createOrUpdate(new ConfigDto(key, new String(bytes)));
	}

	@Deprecated
	@Override
	public String getValueByKey(String key) throws SQLException, ValueNotInDBException {
		ConfigDto configDto = queryForId(key);
		if (configDto == null) {
			throw new ValueNotInDBException("Not in DB");
		}
		return configDto.value;
	}

	@Deprecated
	@Override
	public byte[] getValueByKeyAsBytes(String key) throws SQLException, ValueNotInDBException {
		ConfigDto configDto = queryForId(key);
		if (configDto == null) {
			throw new ValueNotInDBException("Not in DB");
		}
		return configDto.value.getBytes();
	}

	@Deprecated
	@Override
	public Pair<String, Date> getValueAndTimestampByKey(String key) throws SQLException, ValueNotInDBException {
		ConfigDto configDto = queryForId(key);
		if (configDto == null) {
			throw new ValueNotInDBException("Not in DB");
		}
		// A stored timestamp of 0 becomes a null date; any other value is read as milliseconds
		// since the epoch.
		Date date = new Date(configDto.timestamp);
		if (configDto.timestamp == 0) {
			date = null;
		}
		return Pair.of(configDto.value, date);
	}

	@Deprecated
	@Override
	public void deleteKeyAndValue(String key) throws SQLException {
		deleteById(key);
	}

}

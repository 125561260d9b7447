/*
 * Rewrites the stored credential map so that its entries are grouped by CredentialPrefix instead
 * of by a string prefix on each key. migrate reads the "credStore" config row, sorts each key into
 * an enum group with the prefix cut off, and writes the result back under the same row. The
 * rewrite and the HAS_MIGRATED flag are written together in one transaction. oldCredStore and
 * newCredStore are shared with transferCredential, so that helper only works while migrate is
 * running.
 */
package com.elnoto.libraries.security;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elnoto.annotation.gson.Vnn;
import com.elnoto.db.config.ConfigDao;
import com.elnoto.db.config.ConfigDto;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialPrefix;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.inject.Inject;

import org.apache.log4j.Logger;

@Default
@ApplicationScoped
public class CredentialPrefixMigrationService {

	/**
	 * Config row key whose value "true" marks the rewrite as done.
	 */
	static final String HAS_MIGRATED = "MIGRATED_CRED_STORE_TO_CRED_PREFIX"; 
	
	/**
	 * The type tokens keep the full generic map types, which Gson needs to build typed keys and
	 * Credential values.
	 */
	private final TypeToken oldToken = new TypeToken<Map<String, Credential>>() {};
	private final TypeToken newToken = new TypeToken<Map<CredentialPrefix, Map<String, Credential>>>() {};

	private Map<String, Credential> oldCredStore;
	private Map<CredentialPrefix, Map<String, Credential>> newCredStore;
	
	@Inject Logger log;
	@Inject @Vnn private Gson gson;
	@Inject ConfigDao configDao;
	
	/**
	 * A SQL error is passed on, so a flag that could not be read never counts as not migrated.
	 */
	boolean hasMigrated() throws SQLException {
		try {
			ConfigDto dto = configDao.queryForId(HAS_MIGRATED);
			// A missing row, or any value other than "true" (case ignored), counts as not
			// migrated.
			return dto != null && Boolean.parseBoolean(dto.getValue());
		} catch (SQLException e) {
			log.warn("SQL exception checking if Mobotix already migrated", e);
			throw e;
		}
	}
	
	private void setMigrated(boolean value) throws SQLException {
		try {
			configDao.createOrUpdate(new ConfigDto(HAS_MIGRATED, Boolean.toString(value)));
		} catch (SQLException e) {
			log.error("Unable to set Mobotix Migrated config", e);
			throw e;
		}
	}
	
	/**
	 * Migrate from prefixed identifiers to use an enum
	 * 
	 * @return True on successful update, false otherwise
	 */
	boolean migrate() {
		
		try {
			if(hasMigrated()) {
				log.info("Migration already completed");
				return true;
			}
			
			ConfigDto existingConfig = configDao.queryForId("credStore");
			
			// With no stored credentials there is nothing to convert, so only the flag is written.
			if(existingConfig != null) {
				oldCredStore = gson.fromJson(existingConfig.getValue(),oldToken.getType());
				newCredStore = new HashMap<>();
				
				for(String key : oldCredStore.keySet()) {
					// "VMSDB_7" does not start with "VMS_", so the order of these checks cannot
					// misfile a VMS_DB key as VMS.
					if(key.startsWith("VMS_")) {
						transferCredential(key, "VMS_", CredentialPrefix.VMS);
					} else if(key.startsWith("VMSDB_")) {
						transferCredential(key, "VMSDB_", CredentialPrefix.VMS_DB);
					} else if(key.startsWith("SNMPAUTH_")) {
						transferCredential(key, "SNMPAUTH_", CredentialPrefix.SNMP_AUTH);
					} else if(key.startsWith("SNMPPRIVACY_")){
						transferCredential(key, "SNMPPRIVACY_", CredentialPrefix.SNMP_PRIVACY);
					} else {
						// Keys with no known prefix keep their whole text as the identifier, e.g.
						// "cam1" goes to CAMERA as "cam1".
						transferCredential(key, "", CredentialPrefix.CAMERA);
					}
				}
				
				ConfigDto newConfig = new ConfigDto("credStore", gson.toJson(newCredStore,newToken.getType()));
				// The flag is set in the same transaction, so a failed write keeps neither.
				TransactionManager.callInTransaction(configDao.getConnectionSource(), () -> {
					configDao.createOrUpdate(newConfig);
					setMigrated(true);
					return null;
				});
			} else {
				setMigrated(true);
			}
			return true;
		} catch (SQLException e) {
			log.error("Exception in ConfigDao when migrating credential store",e);
			// Neither credStore nor the flag has been written, so the next call tries again.
			return false;
		}
	}
	
	private void transferCredential(String key, String oldPrefix, CredentialPrefix newPrefix) {
		if(!newCredStore.containsKey(newPrefix)) {
			newCredStore.put(newPrefix, new HashMap<String,Credential>());
		}
		
		String identifier = key.substring(oldPrefix.length());
		
		newCredStore.get(newPrefix).put(identifier, oldCredStore.get(key));
	}
	
	
}

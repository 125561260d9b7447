/*
 * Reads and writes RAConfigItem values through ConfigDao, keyed by each item's dbLocation. Both
 * methods do nothing unless BasicConfig reports an RA or test system.
 */
package com.elnoto.libraries.config.raconfigitems;

import com.elnoto.db.config.ConfigDao;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.sql.SQLException;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.inject.Inject;

import org.apache.log4j.Logger;

@Default
@ApplicationScoped 
public class RAConfigItemService {
	private Logger log = CustomLoggerAwareLogger.getLogger(RAConfigItemService.class);
	@Inject protected ConfigDao dao;

	public void refreshValue(RAConfigItem raConfigItem) {
		if (BasicConfig.isRA() || BasicConfig.isTestSystem()) {
			try {
				// A SQLException leaves the current value unchanged.
				raConfigItem.setCurrentValue(dao.getValueByKey(raConfigItem.dbLocation));
			} catch (SQLException ignored) {
			} catch (ConfigDao.ValueNotInDBException ignored) {
				// For a missing key the current value is cleared. If the item initializes to its
				// default, that default is written to the database, but the in-memory value stays
				// null until the next refresh.
				raConfigItem.setCurrentValue(null);
				
				if (raConfigItem.initializeToDefaultValue) {
					try {
						dao.addOrUpdateKeyValue(raConfigItem.dbLocation, raConfigItem.getDefaultValue());
					} catch (SQLException ignored1) {
					}
				}
			}
		}
	}
	
	public void writeNewValueToDb(RAConfigItem raConfigItem) {
		if (!(BasicConfig.isRA() || BasicConfig.isTestSystem())) return;
		
		try {
			// Values that fail validation are never written. Neither are values of items whose
			// validateNewValue throws UnsupportedOperationException, as the string and pulldown
			// items do.
			if (!raConfigItem.validateNewValue()) return;
		} catch (UnsupportedOperationException ex) {
			return;
		}
			
		try {
			// A null new value, which includes an empty string, removes the key, unless the item
			// initializes to its default: then null is stored, so a refresh does not restore the default.
			if (raConfigItem.getNewValue() != null || raConfigItem.initializeToDefaultValue) {
				dao.addOrUpdateKeyValue(raConfigItem.dbLocation, raConfigItem.getNewValue());
			} else {
				dao.deleteKeyAndValue(raConfigItem.dbLocation);
			}
		} catch (SQLException e) {
			// Write failures are only logged, so callers cannot tell that nothing was saved.
			log.error("", e);
		}
	}
	
}

/*
 * Runs RAConfigItemService against an in-memory SQLite config table to show that a checkbox whose
 * default is checked stays unchecked once it is unchecked. The value is read, set to null for an
 * unchecked box, written, and then read twice, so the second read must not fall back to the
 * checked default.
 */
package com.elnoto.libraries.config.raconfigitems;

import static org.junit.Assert.assertFalse;

import com.elnoto.db.config.ConfigDaoImpl;
import com.elnoto.db.config.ConfigDto;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;

public class RAConfigItemServiceTest {

	@Test
	public void uncheckingACheckboxThatDefaultsToCheckedPersists() throws Exception {
		JdbcConnectionSource db = new JdbcConnectionSource("jdbc:sqlite::memory:");
		// Only the config table is created, since the service's dao field is set directly to a DAO
		// over this database.
		TableUtils.createTable(db, ConfigDto.class);
		RAConfigItemService service = new RAConfigItemService();
		service.dao = new ConfigDaoImpl(db);
		RACheckboxConfigItem item = new RACheckboxConfigItem("Ping", "Ping devices", true, "pingDevices");
		service.refreshValue(item);
		item.setNewValue(null);
		service.writeNewValueToDb(item);
		service.refreshValue(item);
		service.refreshValue(item);
		assertFalse(item.isEnabled());
		db.close();
	}
}

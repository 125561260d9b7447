/*
 * Checks that two keys, one a prefix of the other (ping and pingDevices), still get different HTML
 * ids.
 */
package com.elnoto.libraries.config.raconfigitems;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class RAConfigItemTest {

	@Test
	public void everyKeyHasItsOwnHtmlId() {
		assertNotEquals(item("snmpTrapPort").generateHtmlID(), item("snmpTrapPortV3").generateHtmlID());
		assertNotEquals(item("ping").generateHtmlID(), item("pingDevices").generateHtmlID());
	}

	/**
	 * Every string argument is the key, so whichever of them the id is built from differs between
	 * the two items.
	 */
	private static RAConfigItem item(String key) {
		return new RACheckboxConfigItem(key, key, false, key);
	}
}

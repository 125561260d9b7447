/*
 * Checks that a key missing from the messages gives a string that starts with an error text naming
 * the key, and does not throw.
 */
package com.elnoto.libraries.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageUtilsTest {

	@Test
	public void undefinedKeyGivesErrorString() {
		assertTrue(MessageUtils.message("no.such.key").startsWith("Error formatting message \"no.such.key\""));
	}
}

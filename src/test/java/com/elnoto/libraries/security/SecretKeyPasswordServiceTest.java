/*
 * Checks that get on SecretKeyPasswordService returns null for an alias with no entry, over an
 * empty PKCS12 keystore. The anonymous subclass makes initialize, load, save and remove do
 * nothing, so only the base class's get runs.
 */
package com.elnoto.libraries.security;

import static org.junit.Assert.assertNull;

import java.security.KeyStore;
import java.security.KeyStore.PasswordProtection;

import org.junit.Test;

public class SecretKeyPasswordServiceTest {

	@Test
	public void keyWithNoEntryGivesNull() throws Exception {
		SecretKeyPasswordService passwords = new SecretKeyPasswordService() {
			public void initialize(PasswordProtection password) {}
			public void load(PasswordProtection unlock) {}
			public void save() {}
			public void remove(String key) {}
		};
		passwords.keyStore = KeyStore.getInstance("PKCS12");
		// load(null, null) creates an empty keystore; a KeyStore that has not been loaded throws
		// on any access.
		passwords.keyStore.load(null, null);
		assertNull(passwords.get("missing", new PasswordProtection("store".toCharArray())));
	}
}

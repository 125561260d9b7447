/*
 * A PasswordService that keeps nothing: every store, load, save and remove call does nothing, and
 * get always returns an empty secret. @Vetoed stops CDI from discovering it as a bean, so it has
 * to be created with new.
 */
package com.elnoto.libraries.security;

import java.security.KeyStore;

import javax.enterprise.inject.Vetoed;

@Vetoed
public class EmptyPasswordService implements PasswordService {

	@Override
	public void initialize(KeyStore.PasswordProtection password) {}

	@Override
	public void load(KeyStore.PasswordProtection unlock) {}

	@Override
	public void save() {}

	@Override
	public void put(String key, KeyStore.PasswordProtection password, KeyStore.PasswordProtection keyStorePP) {}

	@Override
	public KeyStore.PasswordProtection get(String key, KeyStore.PasswordProtection keyStorePP) {
		// A new empty array on each call, whatever the alias, so no two callers share one buffer.
		return new KeyStore.PasswordProtection(new char[]{});
	}

	@Override
	public void remove(String key) {}

}

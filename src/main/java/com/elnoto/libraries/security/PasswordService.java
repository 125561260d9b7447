package com.elnoto.libraries.security;

import java.security.KeyStore;

/**
 * Stores secrets as KeyStore.PasswordProtection values under string aliases. The store also has
 * initialize, load and save calls, and several methods take a second PasswordProtection argument.
 */
public interface PasswordService {
	void initialize(KeyStore.PasswordProtection passwordStorePP);
	void load(KeyStore.PasswordProtection keyStorePP);
	void save();
	void put(String alias, KeyStore.PasswordProtection pp, KeyStore.PasswordProtection keyStorePP);
	KeyStore.PasswordProtection get(String alias, KeyStore.PasswordProtection keyStorePP);
	void remove(String alias);
}

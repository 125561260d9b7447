/*
 * Keeps a map from key to encrypted password bytes, stored as one JSON string under a single
 * ConfigDao key. load reads and parses that string, and initialize writes an empty map when the
 * key is missing. put, get and remove call load first while the map is still null. put and remove
 * then write the whole map back through save. Encryption and decryption go through the injected
 * EncryptionService.
 */
package com.elnoto.libraries.security;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elnoto.db.config.ConfigDao;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.inject.Inject;

import org.apache.log4j.Logger;

/**
 * Password service that keeps encrypted passwords in the config database
 *
 */
@Default
@ApplicationScoped
public class SQLitePasswordService implements PasswordService {

    private static final Logger log = CustomLoggerAwareLogger.getLogger(SQLitePasswordService.class.getName());

    @Inject
    private ConfigDao dao;
    /**
     * Config key that holds the whole serialized map, so every save rewrites all entries at once.
     */
    private String DB_KEYSTORE = "keyStore";
    /**
     * Null until load or initialize runs; each public accessor checks it before use.
     */
    private Map<String, byte[]> store;

    @Inject
    private EncryptionService encryptionService;

    @Override
    public void initialize(KeyStore.PasswordProtection password) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        store = new HashMap<>();
        try {
            dao.addOrUpdateKeyValue(DB_KEYSTORE, gson.toJson(store, HashMap.class));
        } catch (SQLException e) {
            log.warn("There was an error initializing plaintext keyStore in DB");
        }
    }

    @Override
    public void load(KeyStore.PasswordProtection unlock) {
        try {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String raw = dao.getValueByKey(DB_KEYSTORE);
            // Gson gives null for a null or empty input string, so the check below turns that case
            // into an empty map.
            store = gson.fromJson(raw, new TypeToken<Map<String, byte[]>>(){}.getType());
            if(store == null) {
                store = new HashMap<String, byte[]>();
            }

        } catch (SQLException e) {
            // The map keeps its previous value here, which may still be null; callers check for
            // that.
            log.warn("There was an error loading plaintext keyStore from DB");
        } catch (ConfigDao.ValueNotInDBException e) {
            log.error(e);
            // A missing key is first use: an empty map is stored, so the next load finds the key.
            initialize(unlock);
        }
    }

    @Override
    public void save() {
        try {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            dao.addOrUpdateKeyValue(DB_KEYSTORE, gson.toJson(store, HashMap.class));
        } catch (SQLException e) {
            log.warn("There was an error saving plaintext keyStore in DB", e);
        }
    }

    @Override
    public void put(String key, KeyStore.PasswordProtection passwordPP, KeyStore.PasswordProtection keyStorePP) {
        try {
            if (store == null) {
                load(null);
            }
            // Only the encrypted bytes go into the map; the plain char array is not stored.
            byte[] ePassword = encryptionService.encrypt(passwordPP.getPassword());
            store.put(key, ePassword);
            // Saved only with the password in the map, so a store that could not be loaded is
            // never written over.
            save();
        } catch (GeneralSecurityException e) {
            log.error("Could not encrypt password.", e);
        } catch(Exception e) {
            log.error("Error putting password.", e);
        }
    }

    @Override
    public KeyStore.PasswordProtection get(String key, KeyStore.PasswordProtection keyStorePP) {
        try {
            // An empty key returns an empty password without loading the store or decrypting
            // anything.
            if(key.equals("")) {
                return new KeyStore.PasswordProtection(new char[0]);
            }
            if (store == null) {
                load(null);
            }

            byte[] ePassword = store.get(key);
            return new KeyStore.PasswordProtection(encryptionService.decryptToChar(ePassword));
        } catch (GeneralSecurityException e) {
            log.error("Could not decrypt password.", e);
        } catch(Exception e) {
            log.error("Error getting password.", e);
        }
        // Reached only after an exception, so callers get null instead of a password on any
        // failure.
        return null;
    }

    @Override
    public void remove(String key) {
        if (store == null) {
            load(null);
        }
        // A store that load could not read is neither changed nor saved.
        if (store == null) {
            return;
        }
        store.remove(key);
        save();
    }

}

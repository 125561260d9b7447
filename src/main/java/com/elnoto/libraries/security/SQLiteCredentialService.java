package com.elnoto.libraries.security;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elnoto.annotation.gson.Vnn;
import com.elnoto.db.config.ConfigDao;
import com.elnoto.db.config.ConfigDto;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialDto;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialPrefix;
import com.elnoto.v2.libraries.jsonobjects.communication.ResetCredentialDto;

import java.security.KeyStore.PasswordProtection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.crypto.SecretKey;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.security.auth.DestroyFailedException;
import javax.validation.constraints.NotNull;

import org.apache.log4j.Logger;

/**
 * A CredentialService implementation that uses the program's sqlite DB
 * to store and retrieve the CredentialStore object.
 *
 * This reads all credentials directly from the SQLite DB on initialization,
 * and writes all changes to the DB after any action that could modify the
 * store.
 *
 * This also uses the CredentialPrefixMigrationService to migrate credentials
 * if necessary.
 */
@Default
@ApplicationScoped
public class SQLiteCredentialService implements CredentialService {
    /**
     * Row key for the whole credential map in the config table; it is distinct from the "keyStore"
     * row that SQLitePasswordService uses.
     */
    static final String DB_KEYSTORE = "credStore";
    /**
     * The TypeToken keeps the nested generic types. Without it Gson would read the inner maps back
     * as generic maps, not as Credential values.
     */
    private final TypeToken STORE_TOKEN = new TypeToken<Map<CredentialPrefix, Map<String, Credential>>>() {};
    private Map<CredentialPrefix, Map<String, Credential>> store;
    private SecretKey pKey;

    @Inject
    private Logger log;

    @Inject
    @Vnn
    private Gson gson;

    @Inject
    private ConfigDao dao;

    @Inject
    private PasswordService passwordService;

    @Inject
    private CredentialPrefixMigrationService migrationService;

    @PostConstruct
    private void initialize() {
        load();
    }

    @Override
    public void setCredentials(CredentialDto credentialDto) {
        Map<String, Credential> subStore = getSubStore(credentialDto.getPrefix());
        Credential c = new Credential(credentialDto.getUsername(), credentialDto.generateId());
        PasswordProtection password = new PasswordProtection(credentialDto.getPassword());

        // Only the username and generated id are kept here. The password goes to passwordService
        // under that same id, so both generateId() calls must give the same value.
        subStore.put(credentialDto.getIdentifier(), c);
        save();
        // The map is saved before the password is stored. The keyStore protection argument is
        // passed as null.
        passwordService.put(credentialDto.generateId(), password, null);

        try {
            // This runs after put, clearing this method's copy of the password chars.
            password.destroy();
        } catch (DestroyFailedException e) {
            log.warn("Could not destroy password", e);
        }
    }

    @Override
    public void setCredentials(List<CredentialDto> credentials) {
        for (CredentialDto cred : credentials)
            setCredentials(cred);
    }

    @Override
    public void resetCredentials(List<CredentialDto> credentials) {
        // Every prefix is dropped before re-adding. Sub-stores are recreated on demand by
        // getSubStore. Saved here as well, since an empty list saves nothing below.
        store = new HashMap<>();
        save();
        setCredentials(credentials);
    }

    @Override
    public void removeCredentials(CredentialDto credentialDto) {
        removeCredentials(credentialDto.getPrefix(), credentialDto.getIdentifier());
    }

    @Override
    public void removeCredentials(CredentialDto.Key key) {
        removeCredentials(key.getPrefix(), key.getIdentifier());
    }

    private void removeCredentials(CredentialPrefix prefix, String identifier) {
        // Credential.remove() runs only when an entry existed, but save() runs either way.
        Credential removedCred = getSubStore(prefix).remove(identifier);

        if (removedCred != null) {
            removedCred.remove();
        }

        save();
    }

    @Override
    public Credential getCredentials(CredentialDto credentialDto) {
        // Keys are tried in sortedKeys() order and the first match wins. The method returns null
        // when no key matches.
        for (CredentialDto.Key key : credentialDto.sortedKeys()) {
            Map<String, Credential> subStore = getSubStore(key.getPrefix());
            if (subStore.containsKey(key.getIdentifier()))
                return subStore.get(key.getIdentifier());
        }

        return null;
    }

    @Override
    public Credential getEmptyCredentials() {
        Credential credential = new Credential();
        credential.setPasswordService(new EmptyPasswordService());

        return credential;
    }

    @Override
    public Set<String> getIdentifiers(CredentialPrefix prefix) {
        // This is the live key view of the sub-store, not a copy. Asking for an unknown prefix
        // adds an empty sub-store in memory.
        return getSubStore(prefix).keySet();
    }

    @NotNull
    private Map<String, Credential> getSubStore(CredentialPrefix prefix) {
        // A null prefix and NONE share one sub-store.
        if (prefix == null) prefix = CredentialPrefix.NONE;

        if (store.get(prefix) != null) {
            return store.get(prefix);
        } else {
            Map<String, Credential> newSubStore = new HashMap<>();
            // The new map is only in memory until the next save().
            store.put(prefix, newSubStore);
            return newSubStore;
        }
    }

    /**
     * Collects all contained Credentials and encapsulates them in a ResetCredentialDto.
     *
     * @return A collection of encapsulated Credentials.
     */
    @Override
    public List<CredentialDto> collectTransferObjects() {
        List<CredentialDto> collection = new ArrayList<>();

        // Order follows HashMap iteration, so it is unspecified.
        for (CredentialPrefix prefix : store.keySet()) {
            Map<String, Credential> subStore = store.get(prefix);
            for (String identifier : subStore.keySet()) {
                CredentialDto dto = new ResetCredentialDto(subStore.get(identifier));
                dto.setIdentifier(identifier);
                dto.setPrefix(prefix);
                collection.add(dto);
            }
        }

        return collection;
    }

    private void save() {
        try {
            ConfigDto storeConfig = new ConfigDto(DB_KEYSTORE,
                    gson.toJson(store, STORE_TOKEN.getType()));
            // A failed write is only logged, so memory and the DB can differ until the next
            // successful save.
            dao.createOrUpdate(storeConfig);
        } catch (SQLException e) {
            log.error("There was an error saving plaintext keyStore in DB");
        }
    }

    private void load() {
        // Migration runs before the first read. If it fails, the method returns early and store is
        // left unassigned.
        // migrate returns true at once when the flag is set, and false when it cannot be read.
        if (!migrationService.migrate()) {
            log.error("Failed to migrate CredStore, cannot load!");
            return;
        }

        try {
            ConfigDto rawConfig = dao.queryForId(DB_KEYSTORE);
            // If no row exists yet, the store starts empty.
            if (rawConfig != null) {
                store = gson.fromJson(rawConfig.getValue(), STORE_TOKEN.getType());
            } else {
                store = new HashMap<>();
            }

        } catch (SQLException e) {
            log.error("There was an error loading plaintext keyStore from DB");
        }
    }
}

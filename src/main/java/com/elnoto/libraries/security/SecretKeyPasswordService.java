/*
 * Stores each password as a PBE secret key inside a KeyStore, under a string key, and recovers it
 * later. put turns the password characters into a secret key and saves it as a secret-key entry
 * protected by keyPP. get reads that entry back and converts the key into a password again.
 * keyStore starts null and is never set here, so it must be assigned before put or get is called.
 * Failures are logged and swallowed rather than thrown.
 */
package com.elnoto.libraries.security;

import java.security.KeyStore;
import java.security.KeyStore.PasswordProtection;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.security.auth.DestroyFailedException;

import org.apache.log4j.Logger;

public abstract class SecretKeyPasswordService implements PasswordService {

    private static final Logger log = Logger.getLogger(SecretKeyPasswordService.class.getName());

    protected KeyStore keyStore = null;

    public SecretKeyPasswordService() {
    }

    @Override
    public void put(String key, PasswordProtection password, PasswordProtection keyPP) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBE");
            // The PBEKeySpec holds only the password characters, so the generated key carries the
            // password itself and get can read it back.
            SecretKey generatedSecret = factory.generateSecret(new PBEKeySpec(password.getPassword()));
            keyStore.setEntry(key,  new KeyStore.SecretKeyEntry(generatedSecret), keyPP);
        } catch (NoSuchAlgorithmException e) {
            log.error("Invalid algorithm.");
            log.debug(e);
        } catch (InvalidKeySpecException e) {
            log.error("Invalid KeySpec.");
            log.debug(e);
        } catch (KeyStoreException e) {
            log.error("KeyStore exception.");
            log.debug(e);
        }
        // Runs whether or not storing succeeded, so the caller's PasswordProtection is destroyed
        // once put returns and cannot be reused.
        try {
            password.destroy();
        } catch (DestroyFailedException e) {
            log.warn("Could not destroy password " + key);
            log.warn("This could cause passwords to be left in memory in plaintext until garbage collection");
        }
    }


    @Override
    public PasswordProtection get(String key, PasswordProtection keyPP) {
        PasswordProtection password = null;
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBE");
            // keyPP must match the protection that put used for this key, or recovering the entry
            // fails.
            KeyStore.SecretKeyEntry ske = (KeyStore.SecretKeyEntry) keyStore.getEntry(key, keyPP);
            // A key with no entry has nothing to read.
            if (ske == null) {
                return null;
            }
            // Reverses put: asking the factory for a PBEKeySpec of the stored key yields the
            // original password characters.
            PBEKeySpec keySpec = (PBEKeySpec) factory.getKeySpec(ske.getSecretKey(), PBEKeySpec.class);
            password = new PasswordProtection(keySpec.getPassword());
        } catch (NoSuchAlgorithmException e) {
            log.error("Invalid algorithm.");
            log.debug(e);
        } catch (InvalidKeySpecException e) {
            log.error("Invalid KeySpec.");
            log.debug(e);
        } catch (KeyStoreException e) {
            log.error("KeyStore exception.");
            log.debug(e);
        } catch (UnrecoverableEntryException e) {
            log.error("Invalid Entry.");
            log.debug(e);
        }
        // Null both when the key has no entry and when any caught exception occurred, so callers
        // cannot tell these cases apart.
        return password;
    }
}

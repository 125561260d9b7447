/*
 * Exercises the credential store through the beans of a Weld container that RaWeld starts over a
 * temporary home. Values are written through the services and then checked in the raw config rows,
 * or read back after the container is restarted. Failures are injected by replacing a bean's
 * ConfigDao with a dynamic proxy that throws SQLException on chosen calls. The replacement is set
 * by reflection on the contextual instance behind Weld's client proxy, so the running bean is the
 * one that uses it.
 */
package com.elnoto.libraries.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoto.RaWeld;
import com.elnoto.db.config.ConfigDao;
import com.elnoto.db.config.ConfigDto;
import com.elnoto.libraries.communicaton.RACACommunicationJsonObjects;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialDto;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialPrefix;
import com.elnoto.v2.libraries.jsonobjects.devicemanagment.SnmpCredentialDto;
import com.elnoto.v2.libraries.jsonobjects.devicemanagment.VmsDbCredentialDto;
import com.elnoto.v2.libraries.utils.GsonUtils;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore.PasswordProtection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.jboss.weld.environment.se.WeldContainer;
import org.jboss.weld.proxy.WeldClientProxy;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 11: the credential store, through the CDI beans over the ra.db of a temporary work dir.
 */
public class CredentialStoreTest {

	/** The password has chars 0x80-0xFF, which the byte/char conversion of the key must keep. */
	private static final String PASSWORD = "pässwörd";
	/** The credStore of an older agent: one map, the prefix in the key. */
	private static final String FLAT_STORE = "{\"VMS_abc\":{\"username\":\"vms-admin\",\"password\":\"\"}}";

	/**
	 * A fresh folder for each test, so each case starts from an empty database.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	/**
	 * Set by each test; stop shuts it down even after a failed assertion.
	 */
	private WeldContainer weld;

	@After
	public void stop() {
		// Null when a test failed before starting a container.
		if (weld != null) {
			weld.shutdown();
		}
	}

	@Test
	public void credentialsAreKeptEncryptedAndReadBackAfterARestart() throws Exception {
		weld = RaWeld.start(home.getRoot());
		SnmpCredentialDto sent = SnmpCredentialDto.asAuth(InetAddress.getLoopbackAddress());
		sent.setUsername("snmp-admin");
		sent.setPassword(PASSWORD);
		Gson gson = GsonUtils.getBasicGson();
		// Serialised against the CredentialDto type and parsed back through
		// RACACommunicationJsonObjects, so setCredentials gets the list that class produces from
		// JSON.
		String json = "{\"credentialObjects\":[" + gson.toJson(sent, CredentialDto.class) + "]}";
		weld.select(CredentialService.class).get().setCredentials(gson.fromJson(json, RACACommunicationJsonObjects.class).getCredentials());
		// No config row may contain the plain password text.
		for (ConfigDto row : weld.select(ConfigDao.class).get().queryForAll()) {
			assertFalse(row.getKey(), row.getValue().contains(PASSWORD));
		}

		// The restart drops every bean, so the read below must come from the database and the
		// stored key, not from memory.
		weld.shutdown();
		weld = RaWeld.start(home.getRoot());
		CredentialService credentials = weld.select(CredentialService.class).get();
		// A fresh DTO with the same prefix and address serves as the lookup key.
		Credential read = credentials.getCredentials(SnmpCredentialDto.asAuth(InetAddress.getLoopbackAddress()));
		assertEquals("snmp-admin", read.getUsername());
		// Compared as chars, so the non-ASCII characters must survive the round trip.
		assertArrayEquals(PASSWORD.toCharArray(), read.getProtectedPassword().getPassword());

		credentials.removeCredentials(new CredentialDto.Key(CredentialPrefix.SNMP_AUTH, "127.0.0.1"));
		assertNull(credentials.getCredentials(SnmpCredentialDto.asAuth(InetAddress.getLoopbackAddress())));
	}

	/**
	 * An installation from before the IV (DEFAULT_VMS, no START_STORE) gets a new key at its first
	 * start, and the VMS login of vmsLoginFile.ini in the working directory moves into the store.
	 */
	@Test
	public void vmsLoginOfTheIniFileIsMigratedWhenTheOldKeyIsReplaced() throws Exception {
		// Both files sit in the process working directory, not the temporary home, so the finally
		// block deletes them and later tests do not see them.
		File ini = new File("vmsLoginFile.ini");
		File marker = new File("vms-migration.properties");
		// Starts without a marker left by an earlier run.
		marker.delete();
		try {
			// The INI holds the password Base64-encoded from its UTF-8 bytes.
			FileUtils.write(ini, "[VMSLOGINSECTION]\nVMSLOGIN = vms-admin\nVMSPASSWORD = "
					+ Base64.encodeBase64String(PASSWORD.getBytes(StandardCharsets.UTF_8)) + "\n", StandardCharsets.UTF_8);
			weld = RaWeld.start(home.getRoot());
			// DEFAULT_VMS is written before initialize runs, so initialize sees an installation
			// that still has the old key.
			weld.select(ConfigDao.class).get().addOrUpdateKeyValue("DEFAULT_VMS", "old-key");
			// as StartupAndTeardownServlet starts it
			weld.select(EncryptionService.class).get().initialize();

			VmsDbCredentialDto vms = new VmsDbCredentialDto();
			// The VMS credential is looked up by this host's serial number.
			vms.setSerialNumber(BasicConfig.getHostV2SerialNumber());
			Credential read = weld.select(CredentialService.class).get().getCredentials(vms);
			assertEquals("vms-admin", read.getUsername());
			assertArrayEquals(PASSWORD.toCharArray(), read.getProtectedPassword().getPassword());
			// After the migration the INI file no longer exists.
			assertFalse(ini.exists());
		} finally {
			ini.delete();
			marker.delete();
		}
	}

	@Test
	public void resetWithNoCredentialsEmptiesTheStoredMap() throws Exception {
		weld = RaWeld.start(home.getRoot());
		CredentialService credentials = weld.select(CredentialService.class).get();
		SnmpCredentialDto sent = SnmpCredentialDto.asAuth(InetAddress.getLoopbackAddress());
		sent.setUsername("snmp-admin");
		sent.setPassword(PASSWORD);
		credentials.setCredentials(sent);
		// The reset is given an empty list, not null.
		credentials.resetCredentials(new ArrayList<>());
		// The raw credStore row is read, and the username must be gone from it.
		assertFalse(weld.select(ConfigDao.class).get().getValueByKey("credStore").contains("snmp-admin"));
	}

	/** The flag write fails: the old map stays for the next start, which migrates it. */
	@Test
	public void migrationWhoseFlagCannotBeWrittenKeepsTheOldMap() throws Exception {
		weld = RaWeld.start(home.getRoot());
		ConfigDao dao = weld.select(ConfigDao.class).get();
		// Seeds credStore with the flat map of the older layout.
		dao.addOrUpdateKeyValue("credStore", FLAT_STORE);
		// createOrUpdate on the flag key fails once: migrate reports false, credStore keeps its
		// old text, and the service still finds the VMS entry abc afterwards.
		assertFalse(migrationFailingOnce("createOrUpdate").migrate());
		assertEquals(FLAT_STORE, dao.getValueByKey("credStore"));
		assertTrue(weld.select(CredentialService.class).get().getIdentifiers(CredentialPrefix.VMS).contains("abc"));
	}

	/** The flag read fails once the map is migrated: the map is left as it is. */
	@Test
	public void migrationWhoseFlagCannotBeReadLeavesTheMigratedMap() throws Exception {
		weld = RaWeld.start(home.getRoot());
		ConfigDao dao = weld.select(ConfigDao.class).get();
		dao.addOrUpdateKeyValue("credStore", FLAT_STORE);
		// Called for its effect of migrating the flat map; its result is not needed.
		weld.select(CredentialService.class).get().getIdentifiers(CredentialPrefix.VMS);
		String migrated = dao.getValueByKey("credStore");
		// queryForId on the flag key fails once: migrate returns false and does not change the
		// already migrated credStore.
		assertFalse(migrationFailingOnce("queryForId").migrate());
		assertEquals(migrated, dao.getValueByKey("credStore"));
	}

	/** Each value gets an IV of its own; a value stored under the START_STORE IV, as installed agents stored them, still decrypts. */
	@Test
	public void sameValueEncryptsDifferentlyAndValuesStoredBeforeStillDecrypt() throws Exception {
		weld = RaWeld.start(home.getRoot());
		EncryptionService encryption = weld.select(EncryptionService.class).get();
		byte[] first = encryption.encrypt(PASSWORD.toCharArray());
		// Two encryptions of the same chars must differ, which is what a separate IV for each
		// value gives.
		assertFalse(Arrays.equals(first, encryption.encrypt(PASSWORD.toCharArray())));
		assertArrayEquals(PASSWORD.toCharArray(), encryption.decryptToChar(first));
		// The private getRealKey and getIV are invoked on the contextual instance, whose fields
		// hold the key, rather than on the client proxy.
		Method key = EncryptionService.class.getDeclaredMethod("getRealKey"), iv = EncryptionService.class.getDeclaredMethod("getIV");
		key.setAccessible(true);
		iv.setAccessible(true);
		// Encrypts the way installed agents stored values: AES/CBC under the START_STORE IV, over
		// ISO-8859-1 bytes (one byte per char, which fits ä and ö). decryptToChar must still
		// recover the password.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, (Key) key.invoke(instance(encryption)), (IvParameterSpec) iv.invoke(instance(encryption)));
		assertArrayEquals(PASSWORD.toCharArray(), encryption.decryptToChar(cipher.doFinal(PASSWORD.getBytes(StandardCharsets.ISO_8859_1))));
	}

	/** keyStore cannot be read: put does not write over the stored passwords, remove fails no worse than get. */
	@Test
	public void passwordStoreThatCannotBeReadIsNotWrittenOver() throws Exception {
		weld = RaWeld.start(home.getRoot());
		ConfigDao dao = weld.select(ConfigDao.class).get();
		// Seeds keyStore with a known value that must still be there after put.
		dao.addOrUpdateKeyValue("keyStore", "{\"a\":[1]}");
		// The dao field is replaced on the contextual instance, so the running bean uses the
		// failing dao.
		SQLitePasswordService passwords = (SQLitePasswordService) instance(weld.select(SQLitePasswordService.class).get());
		Field field = SQLitePasswordService.class.getDeclaredField("dao");
		field.setAccessible(true);
		// The first two reads of keyStore throw; reads of other keys, and any later reads, go to
		// the real dao.
		field.set(passwords, failing("getValueByKey", "keyStore", 2));
		passwords.put("b", new PasswordProtection(PASSWORD.toCharArray()), null);
		assertEquals("{\"a\":[1]}", dao.getValueByKey("keyStore"));
		// No assertion follows, so this case fails only if remove throws.
		passwords.remove("a");
	}

	/** The contextual instance behind a bean's client proxy. */
	private static Object instance(Object bean) {
		return ((WeldClientProxy) bean).getMetadata().getContextualInstance();
	}

	/** The container's ConfigDao, but its first calls of method on the given key fail. */
	private ConfigDao failing(String method, String key, int times) {
		ConfigDao dao = weld.select(ConfigDao.class).get();
		int[] left = {times};
		return (ConfigDao) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ConfigDao.class}, (p, m, args) -> {
			// The key compared is the ConfigDto's key when the first argument is a ConfigDto,
			// otherwise the first argument itself, or null for calls without arguments; null never
			// matches, because key.equals(null) is false.
			Object arg = args != null && args[0] instanceof ConfigDto ? ((ConfigDto) args[0]).getKey() : args == null ? null : args[0];
			// left is a one-element array so the lambda can count it down; after times failures
			// every call goes through to the real dao.
			if (left[0] > 0 && m.getName().equals(method) && key.equals(arg)) {
				left[0]--;
				throw new SQLException("database is locked");
			}
			try {
				return m.invoke(dao, args);
			} catch (InvocationTargetException e) {
				// Unwraps the reflective wrapper, so callers see the dao's own exception just as
				// they would without the proxy.
				throw e.getCause();
			}
		});
	}

	/** The container's migration service, whose first call of method on its flag fails. */
	private CredentialPrefixMigrationService migrationFailingOnce(String method) {
		CredentialPrefixMigrationService migration = (CredentialPrefixMigrationService) instance(weld.select(CredentialPrefixMigrationService.class).get());
		// HAS_MIGRATED is the flag key, so only the first call of the named method on that key
		// fails.
		migration.configDao = failing(method, CredentialPrefixMigrationService.HAS_MIGRATED, 1);
		return migration;
	}
}

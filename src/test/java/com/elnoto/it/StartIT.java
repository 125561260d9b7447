/*
 * Integration test against a real Tomcat: the agent home is wiped and version 1 started once for
 * the class, then one test checks the self-test page, the SQLite tables and config keys left by
 * start-up, the two key files, the start-up log lines, and that port 8009 no longer accepts
 * connections. The pid recorded at start lets the teardown check through /proc that stopping
 * really ended the process, so the class needs Linux.
 */
package com.elnoto.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 1: the war deployed as ROOT##1 in the real Tomcat starts the whole program.
 */
public class StartIT {

	/**
	 * Read from tomcat.pid right after start; stopAgent looks for this number under /proc.
	 */
	private static long pid;

	@BeforeClass
	public static void startAgent() throws Exception {
		// Any Tomcat left by an earlier class is stopped before its home is deleted, so this start
		// sees no database, keys or log from a previous run.
		RaTomcat.stop();
		org.apache.commons.io.FileUtils.deleteDirectory(RaTomcat.HOME.toFile());
		RaTomcat.start("1");
		// The pid file may end with a line break, hence trim before parsing.
		pid = Long.parseLong(new String(Files.readAllBytes(RaTomcat.HOME.resolve("tomcat.pid"))).trim());
	}

	/** Stopping Tomcat ends its process. */
	@AfterClass
	public static void stopAgent() throws Exception {
		RaTomcat.stop();
		// The process gets a second to exit, because its /proc entry only disappears once it is
		// gone.
		Thread.sleep(1000);
		assertFalse("Tomcat still runs", Files.exists(java.nio.file.Paths.get("/proc/" + pid)));
	}

	@Test
	public void startMigratesMakesKeysAndAnswersSelfTest() throws Exception {
		// The expected text is the status code, a line break, then the page body.
		assertEquals("200\nSuccess RA", RaTomcat.get("/SelfTest.jsp").trim());

		Set<String> tables = new HashSet<>();
		Set<String> keys = new HashSet<>();
		try (Connection db = RaTomcat.database()) {
			ResultSet rs = db.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type='table'");
			while (rs.next()) tables.add(rs.getString(1));
			rs = db.createStatement().executeQuery("SELECT key FROM config");
			while (rs.next()) keys.add(rs.getString(1));
		}
		// Every table that must exist after start-up; each table's name is its failure message.
		for (String table : new String[] {"config", "queue", "oid", "fwUpgradeJob", "devices", "switches", "fwTarget", "fwUpgradeDevices"})
			assertTrue(table, tables.contains(table));
		assertTrue(keys.toString(), keys.contains("START_STORE") && keys.contains("DEFAULT_VMS"));

		// Files.size throws if a key file is missing, so these checks need both files to exist and
		// be non-empty.
		assertTrue(Files.size(RaTomcat.HOME.resolve(".vks")) > 0);
		assertTrue(Files.size(RaTomcat.HOME.resolve(".vts")) > 0);

		String log = RaTomcat.log();
		assertTrue(log.contains("Database Migration Result: 1"));
		assertTrue(log.contains("Scheduler started with TrimLogJob"));
		assertTrue(log.contains("UndeployLifecycleListener registered on ##1"));
		assertTrue(log.contains("ManagerValve added to the engine"));
		assertTrue(log.contains("Removing Connector for port 8009"));
		// A refused connection throws IOException, which is the passing case; a socket that does
		// connect fails the assertion.
		try (Socket ajp = new Socket("127.0.0.1", 8009)) {
			assertFalse("the AJP connector is still open", ajp.isConnected());
		} catch (IOException expected) {
			// refused: the connector is gone
		}
	}
}

/*
 * Integration test of in-place upgrades: version 1 starts on a fresh home, then versions 2 and 3
 * are deployed in turn, and each step waits until the manager no longer lists the older ROOT##N
 * and its directory and war are gone from webapps. The manager is driven with curl, using the
 * first username and password pair found in tomcat-users.xml. Before each deploy, holdSessions
 * brings the running version to a known session count. The second step switches secureMode on and
 * then uses the https base.
 */
package com.elnoto.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 9: a newer ROOT##N that starts beside the running version undeploys the older one through
 * the manager, over http and, with secure mode on, over https.
 */
public class UpdateIT {

	@BeforeClass
	public static void startAgent() throws Exception {
		// Tomcat is stopped before the home is deleted, so no running process still uses it.
		RaTomcat.stop();
		FileUtils.deleteDirectory(RaTomcat.HOME.toFile());
		RaTomcat.start("1");
	}

	/** The next class starts from a fresh home, without the later versions and secure mode. */
	@AfterClass
	public static void stopAgent() throws Exception {
		RaTomcat.stop();
		FileUtils.deleteDirectory(RaTomcat.HOME.toFile());
	}

	/** curl (-k: the agent's self-signed certificate) with the manager-script user of tomcat-users.xml. */
	private static String curl(String url) throws Exception {
		String users = new String(Files.readAllBytes(RaTomcat.catalinaHome().resolve("conf/tomcat-users.xml")), StandardCharsets.UTF_8);
		// Only the first match is used, and the two attributes must appear as username then
		// password separated by one space, or find fails the test.
		Matcher user = Pattern.compile("username=\"([^\"]+)\" password=\"([^\"]+)\"").matcher(users);
		assertTrue(user.find());
		// -sS keeps curl quiet but still prints errors, and redirectErrorStream merges them into
		// the returned text, so a failed call shows up in the assertion messages; -m 30 caps each
		// call at 30 seconds.
		Process curl = new ProcessBuilder("curl", "-sSk", "-m", "30", "-u", user.group(1) + ":" + user.group(2), url).redirectErrorStream(true).start();
		return IOUtils.toString(curl.getInputStream(), StandardCharsets.UTF_8);
	}

	/** The running version's list line gets the new version's number as its session count (a session per plain request). */
	private static void holdSessions(String from, String to) throws Exception {
		// For from 1 and to 2 the text sought is ":2:ROOT##1": the ROOT##1 entry of the list with
		// a session count of 2.
		String line = ":" + to + ":ROOT##" + from;
		// At most five extra SelfTest requests, stopping as soon as the list shows the count; the
		// assertion below fails if five were not enough.
		for (int i = 0; i < 5 && !curl(RaTomcat.BASE + "/manager/text/list").contains(line); i++) {
			curl(RaTomcat.BASE + "/SelfTest.jsp");
		}
		assertTrue(curl(RaTomcat.BASE + "/manager/text/list").contains(line));
	}

	private static void update(String base, String from, String to) throws Exception {
		holdSessions(from, to);
		RaTomcat.raSh("deploy", to);
		// The older version is gone only when both its exploded directory and its war have
		// vanished from webapps.
		Path old = RaTomcat.catalinaHome().resolve("webapps/ROOT##" + from), oldWar = old.resolveSibling("ROOT##" + from + ".war");
		// Polls every 2 seconds for up to 180 seconds; list keeps the last reply so the assertion
		// can print it.
		long end = System.currentTimeMillis() + 180_000;
		String list;
		while (((list = curl(base + "/manager/text/list")).contains("ROOT##" + from) || Files.exists(old) || Files.exists(oldWar))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(2000);
		}
		assertTrue(list, list.contains(":ROOT##" + to) && !list.contains("ROOT##" + from));
		assertFalse(Files.exists(old) || Files.exists(oldWar));
		// The new version must answer the self-test at the same base URL once the switch is done.
		assertEquals("Success RA", curl(base + "/SelfTest.jsp").trim());
	}

	@Test
	public void newerVersionUndeploysOlderOverHttpThenHttps() throws Exception {
		update(RaTomcat.BASE, "1", "2");
		// The secure-sockets bit: version 3 opens the https connector, and the manager calls go there
		RaTomcat.setConfig("secureMode", "1");
		update("https://127.0.0.1:10107", "2", "3");
	}
}

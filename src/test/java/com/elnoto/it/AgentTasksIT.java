/*
 * Starts the app and checks two tasks run through AgentTaskServlet: TrimLogJob, given files of
 * chosen ages in Tomcat's logs, temp and bin directories, and the restart service, given a
 * restart.sh that leaves a marker file. Both tasks finish after the HTTP answer, so each test
 * polls the file system for about ten seconds.
 */
package com.elnoto.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 10 (TrimLogJob on the started scheduler) and job 14 (the agent restart) in the running app.
 */
public class AgentTasksIT {

	@BeforeClass
	public static void startAgent() throws Exception {
		RaTomcat.start("1");
		// Loopback becomes the app's address, the one AddressRedirectFilter leaves alone, so posts
		// to BASE reach the servlet.
		RaTomcat.setConfig("HOSTADDR", "127.0.0.1");
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		RaTomcat.stop();
	}

	private static String task(String task) throws IOException {
		// The task goes as a query parameter of a POST; a status other than 200 fails before the
		// body is read.
		HttpURLConnection connection = (HttpURLConnection) new URL(RaTomcat.BASE + "/it/task?task=" + task).openConnection();
		connection.setRequestMethod("POST");
		assertEquals(200, connection.getResponseCode());
		return IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
	}

	private static File file(Path dir, String name, int daysOld) throws IOException {
		File file = dir.resolve(name).toFile();
		Files.write(file.toPath(), new byte[] {1});
		// Back-dates the modification time by whole days, e.g. 7 days is now minus 604,800,000 ms;
		// the assert fails if the file system refuses the change.
		assertTrue(file.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld)));
		return file;
	}

	private static boolean gone(File file) throws InterruptedException {
		// Polls every 100 ms, at most 100 times, so about ten seconds.
		for (int i = 0; i < 100 && file.exists(); i++) Thread.sleep(100);
		return !file.exists();
	}

	@Test
	public void trimLogJobRemovesOldFilesAndKeepsNewOnes() throws Exception {
		Path tomcat = RaTomcat.catalinaHome();
		// The ages straddle the limits under test: logs of 7 days go and of 5 stay, temp files of
		// 4 days go and of 2 stay, and a dump in bin goes even when new.
		File oldLog = file(tomcat.resolve("logs"), "old.log", 7);
		File newLog = file(tomcat.resolve("logs"), "new.log", 5);
		File oldTemp = file(tomcat.resolve("temp"), "old.tmp", 4);
		File newTemp = file(tomcat.resolve("temp"), "new.tmp", 2);
		File dump = file(tomcat.resolve("bin"), "crash.mdmp", 0);

		// true is the scheduler's started state, so the job ran on the real, started scheduler.
		assertEquals("true", task("trimLog"));

		assertTrue(gone(oldLog) && gone(oldTemp) && gone(dump));
		// catalina.sh staying shows the trim in bin touched only the dump.
		assertTrue(newLog.exists() && newTemp.exists() && tomcat.resolve("bin/catalina.sh").toFile().exists());
	}

	/** The script reports its progress on stderr, more than a pipe holds, while it runs. */
	@Test(timeout = 60_000)
	public void restartRunsTheAgentsRestartScript() throws Exception {
		// The restart service is expected to run HOME/bin/restart.sh; deleting the marker first
		// keeps an earlier run from passing the test.
		Path bin = Files.createDirectories(RaTomcat.HOME.resolve("bin"));
		File marker = RaTomcat.HOME.resolve("restarted").toFile();
		marker.delete();
		// The marker is touched only after 20000 lines go to stderr, so it appears only if the
		// script's stderr keeps being read.
		Files.write(bin.resolve("restart.sh"), ("seq 20000 >&2\ntouch " + marker + "\n").getBytes(StandardCharsets.UTF_8));

		task("restart");

		for (int i = 0; i < 100 && !marker.exists(); i++) Thread.sleep(100);
		assertTrue(marker.exists());
	}
}

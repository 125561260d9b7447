/*
 * Every ra.sh call first takes a lock held for the whole machine, then runs the script with its
 * home, a skip-build flag and the test classes in its environment. The other helpers read the
 * install the script leaves: the Tomcat directory, its ra.log, the SQLite ra.db with its config
 * table, and GET answers of the running app. All state is static, so every test class shares one
 * home and one lock.
 */
package com.elnoto.it;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * Test helper: the recorder agent in the real Tomcat 9 of ra.sh, with its home in target/ra-it
 * and the test classes joined to the webapp's WEB-INF/classes.
 */
public final class RaTomcat {

	/**
	 * Resolved against the working directory, which must be the project root, as ra.sh and
	 * target/test-classes are resolved there too.
	 */
	public static final Path HOME = Paths.get("target", "ra-it").toAbsolutePath();
	public static final String BASE = "http://127.0.0.1:10106";

	/**
	 * The flock child; once set it is never cleared, so the lock lasts as long as the JVM.
	 */
	private static Process portLock;

	private RaTomcat() {
	}

	/**
	 * One Tomcat on the RA port at a time on this machine: flock(1) on /tmp/ra-tomcat.lock, held by
	 * a child process until this JVM ends and closes its input.
	 */
	private static synchronized void lockPort() throws IOException {
		if (portLock == null) {
			// Reading one byte blocks until flock holds the lock and the shell echoes, so lockPort
			// returns only with the lock taken; cat then waits on stdin, which closes when this
			// JVM exits.
			portLock = new ProcessBuilder("flock", "/tmp/ra-tomcat.lock", "sh", "-c", "echo locked; cat").start();
			portLock.getInputStream().read();
		}
	}

	/** Runs ra.sh with the given arguments against HOME, using the war that the build made. */
	public static String raSh(String... args) throws IOException, InterruptedException {
		lockPort();
		// The command is bash ra.sh followed by the arguments, e.g. start 1 gives bash ra.sh start
		// 1.
		String[] command = new String[args.length + 2];
		command[0] = "bash";
		command[1] = "ra.sh";
		System.arraycopy(args, 0, command, 2, args.length);
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("RA_HOME", HOME.toString());
		builder.environment().put("RA_SKIP_BUILD", "1");
		builder.environment().put("RA_TEST_CLASSES", new File("target/test-classes").getAbsolutePath());
		Process process = builder.start();
		// Output is read to its end before waiting, so the script never blocks on a full pipe; the
		// five-minute wait starts only after its output closes.
		String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
		if (!process.waitFor(5, TimeUnit.MINUTES) || process.exitValue() != 0) {
			throw new IllegalStateException("ra.sh " + String.join(" ", args) + " failed:\n" + output);
		}
		return output;
	}

	public static void start(String version) throws Exception {
		raSh("start", version);
	}

	public static void stop() throws Exception {
		raSh("stop");
	}

	public static Path catalinaHome() throws IOException {
		try (java.util.stream.Stream<Path> dirs = Files.list(HOME)) {
			// Takes the first apache-tomcat- directory in HOME; get throws when there is none, as
			// before the first start.
			return dirs.filter(p -> p.getFileName().toString().startsWith("apache-tomcat-")).findFirst().get();
		}
	}

	public static String log() throws IOException {
		return new String(Files.readAllBytes(catalinaHome().resolve("logs/ra.log")), StandardCharsets.UTF_8);
	}

	public static Connection database() throws SQLException {
		// Opens ra.db under HOME through the SQLite JDBC driver; the caller must close the
		// connection.
		return DriverManager.getConnection("jdbc:sqlite:" + HOME.resolve("ra.db"));
	}

	/** Writes a setting into the config table, as ConfigDao stores it. */
	public static void setConfig(String key, String value) throws SQLException {
		// INSERT OR REPLACE overwrites the row whose key conflicts, stamping it with the current
		// time.
		try (Connection db = database(); java.sql.PreparedStatement insert = db.prepareStatement(
				"INSERT OR REPLACE INTO config (`key`, `value`, `timestamp`) VALUES (?, ?, ?)")) {
			insert.setString(1, key);
			insert.setString(2, value);
			insert.setLong(3, System.currentTimeMillis());
			insert.executeUpdate();
		}
	}

	/** GET of a path of the running app: the status, then the body after a newline. */
	public static String get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
		// Redirects are returned, not followed; a null error stream becomes an empty body.
		connection.setInstanceFollowRedirects(false);
		int status = connection.getResponseCode();
		InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		return status + "\n" + (body == null ? "" : IOUtils.toString(body, StandardCharsets.UTF_8));
	}
}

/*
 * Builds a network namespace joined to the host by a veth pair so that curl inside it is a remote
 * client, then starts the app with HOSTADDR on the host end and remote access off. Tests run in
 * name order and share state: remoteAccess is turned on mid-run, and the last test restarts into
 * secure mode and fills tls with the app's generated key. Teardown stops the app, deletes the
 * three settings from the config table and removes the namespace.
 */
package com.elnoto.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 3, 5, 4 and then 2 (secure mode, after a restart) in the running app. A client that is not
 * local is curl in the network namespace rait4, on a veth pair with the host end as HOSTADDR.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuardsIT {

	private static final String NS = "rait4";
	/**
	 * The host end of the veth pair, the address stored as HOSTADDR.
	 */
	private static final String HOST = "http://10.204.4.1:10106";
	private static final String HTTPS = "https://127.0.0.1:10107";

	/**
	 * Set only by the secure-mode test; an https get before that throws on the null context.
	 */
	private static SSLContext tls;

	/**
	 * Merges stderr into stdout and reads it all before waiting; the exit status is ignored, so
	 * deleting a namespace that does not exist fails without stopping setup.
	 */
	private static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
		process.waitFor();
		return output.trim();
	}

	@BeforeClass
	public static void startAgent() throws Exception {
		run("ip", "netns", "del", NS);
		run("ip", "netns", "add", NS);
		// One veth end stays on the host, the other is moved into the namespace; the /30 gives the
		// two ends the two usable host addresses.
		run("ip", "link", "add", NS + "h", "type", "veth", "peer", "name", NS + "n", "netns", NS);
		run("ip", "addr", "add", "10.204.4.1/30", "dev", NS + "h");
		run("ip", "link", "set", NS + "h", "up");
		run("ip", "-n", NS, "addr", "add", "10.204.4.2/30", "dev", NS + "n");
		run("ip", "-n", NS, "link", "set", NS + "n", "up");
		RaTomcat.start("1");
		// The host end becomes the app's address, so loopback requests are redirected to it and
		// namespace requests arrive on it.
		RaTomcat.setConfig("HOSTADDR", "10.204.4.1");
		RaTomcat.setConfig("remoteAccess", "false");
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		RaTomcat.stop();
		try (Connection db = RaTomcat.database()) {
			// The three keys are deleted rather than reset, so later classes find none of them.
			db.createStatement().executeUpdate("DELETE FROM config WHERE key IN ('HOSTADDR', 'remoteAccess', 'secureMode')");
		}
		run("ip", "netns", "del", NS);
	}

	/** GET from the namespace: status and body size. */
	private static String remote(String url) throws Exception {
		// -s -o /dev/null keeps only the write-out, status and byte count, e.g. "403 0" for a
		// refused request.
		return run("ip", "netns", "exec", NS, "curl", "-s", "-o", "/dev/null", "-w", "%{http_code} %{size_download}", url);
	}

	/** GET from this host, redirects not followed: status, Location and body. */
	private static String get(String url, String action) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// HTTPS uses the trust of tls and accepts any host name.
		if (connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setSSLSocketFactory(tls.getSocketFactory());
			((HttpsURLConnection) connection).setHostnameVerifier((name, session) -> true);
		}
		connection.setInstanceFollowRedirects(false);
		if (action != null) connection.setRequestProperty("Action", action);
		int status = connection.getResponseCode();
		// Error statuses carry their body on the error stream; a missing Location prints as null,
		// as in "200 null passed".
		InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		return (status + " " + connection.getHeaderField("Location") + " " + IOUtils.toString(body, StandardCharsets.UTF_8)).trim();
	}

	/** Job 3: a request on another local address than HOSTADDR is sent there; a local self-test passes. */
	@Test
	public void addressRedirectSendsOtherAddressesToTheHost() throws Exception {
		// The query, with its encoded space, is carried over unchanged into the redirect.
		assertEquals("301 http://10.204.4.1:10106/it/local?a=1%202&b=2", get(RaTomcat.BASE + "/it/local?a=1%202&b=2", null));
		assertEquals("200 null Success RA", get(RaTomcat.BASE + "/SelfTest.jsp", null));
	}

	/** Job 5: the program's LocalhostFilter, through LocalOnlyFilter. */
	@Test
	public void localhostFilterRefusesRemoteClientsUnlessRemoteAccess() throws Exception {
		// The remote request is refused with an empty body while the local one passes; once
		// remoteAccess is set, the same remote request gets the six bytes of passed without a
		// restart.
		assertEquals("403 0", remote(HOST + "/it/local"));
		assertEquals("200 null passed", get(HOST + "/it/local", null));
		RaTomcat.setConfig("remoteAccess", "true");
		assertEquals("200 6", remote(HOST + "/it/local"));
	}

	/** Job 4: ManagerValve refuses the manager to a remote client; a local one reaches its login. */
	@Test
	public void managerValveRefusesRemoteClients() throws Exception {
		assertEquals("403 0", remote(HOST + "/manager/text/list"));
		// 401 is the manager's login challenge, so a local client gets past the valve.
		assertTrue(get(RaTomcat.BASE + "/manager/text/list", null).startsWith("401 "));
	}

	/** Job 2: with the secure sockets bit set, the next start serves the generated key on TLS 1.2. */
	@Test
	public void secureModeOpensHttpsAndRedirectsBetweenSchemes() throws Exception {
		RaTomcat.stop();
		RaTomcat.setConfig("secureMode", "1");
		// HOSTADDR becomes loopback so the redirects below stay on one host.
		RaTomcat.setConfig("HOSTADDR", "127.0.0.1");
		RaTomcat.start("1");

		// The keystore the agent generated under HOME is loaded without a password and becomes the
		// only trust anchor.
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(RaTomcat.HOME.resolve(".vks"))) {
			keys.load(in, null);
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keys);
		tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// A bare handshake on the secure port checks the negotiated protocol.
		try (SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket("127.0.0.1", 10107)) {
			socket.startHandshake();
			assertEquals("TLSv1.2", socket.getSession().getProtocol());
		}

		// With secure mode on, plain requests get a 302 to https on the secure port, query
		// included.
		assertEquals("302 https://127.0.0.1:10107/SelfTest.jsp?x=1%202", get(RaTomcat.BASE + "/SelfTest.jsp?x=1%202", null));
		assertEquals("200 null Success RA", get(HTTPS + "/SelfTest.jsp", null));
		assertEquals("302 https://127.0.0.1:10107/secureMode", get(RaTomcat.BASE + "/secureMode", null));
		// With Action complete, /secureMode is not redirected but answers 404.
		assertTrue(get(RaTomcat.BASE + "/secureMode", "complete").startsWith("404 "));

		// Turning secure mode off takes effect without a restart: https requests are now sent back
		// to plain HTTP.
		RaTomcat.setConfig("secureMode", "0");
		assertEquals("302 http://127.0.0.1:10106/SelfTest.jsp?x=1", get(HTTPS + "/SelfTest.jsp?x=1", null));
	}
}

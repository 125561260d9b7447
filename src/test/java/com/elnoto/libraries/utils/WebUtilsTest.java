/*
 * Each case starts a small local server on a free port, lets a WebUtils call it, and checks what
 * came back or what the server saw. serve runs a blocking server side on its own thread, and its
 * FutureTask lets the test wait for and read the server's result. The JSON case sends through both
 * the plain WebUtils and the AgentWebUtils bean of a Weld container, and it prepares the
 * container's keystore first.
 */
package com.elnoto.libraries.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoto.RaWeld;
import com.elnoto.libraries.security.keystore.KeyStoreService;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.enterprise.inject.Any;

import org.apache.commons.io.IOUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * WebUtils' calls to another server: a failed transfer reports failure, JSON goes out in the UTF-8
 * that its header declares, and a page read leaves no connection open.
 */
public class WebUtilsTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** WebUtils over a default client. */
	private final WebUtils web = new WebUtils() {
		@Override
		protected CloseableHttpClient getHttpClient(URI serverAddress) {
			return HttpClients.createDefault();
		}
	};

	/** Runs the server side of a case in its own thread: its result once it is done. */
	private static <T> FutureTask<T> serve(Callable<T> server) {
		FutureTask<T> task = new FutureTask<>(server);
		// A plain thread, so there is no pool to shut down.
		new Thread(task).start();
		return task;
	}

	@Test
	public void downloadFailsOnHandshakeError() throws Exception {
		ServerSocket server = new ServerSocket(0);
		serve(() -> {
			// The connection is accepted and closed at once, so the TLS handshake gets no reply.
			server.accept().close();
			return null;
		});
		// downloadFile must return null rather than throw.
		assertNull(web.downloadFile("https://127.0.0.1:" + server.getLocalPort() + "/app.war", home.getRoot() + "/"));
		server.close();
	}

	@Test
	public void uploadFailsWhenNotSent() throws Exception {
		int closedPort;
		// Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertEquals(WebUtils.FAILED, web.sendFileToURL(home.newFile("app.war").getPath(), "http://127.0.0.1:" + closedPort + "/"));
	}

	@Test
	public void pageReadClosesItsConnection() throws Exception {
		ServerSocket server = new ServerSocket(0);
		FutureTask<Integer> closed = serve(() -> {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
				// Reads request header lines up to the empty line that ends them.
				while (!in.readLine().isEmpty()) {
				}
				// Content-Length 2 matches the body ok, so the client knows the response is
				// complete without the server closing the connection.
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
				// Then waits up to 5 seconds: read returns -1 if the client closed its end, and a
				// timeout throws, which makes closed.get() fail.
				socket.setSoTimeout(5000);
				return in.read();
			}
		});
		assertEquals("ok", web.getTextFromPage("http://127.0.0.1:" + server.getLocalPort() + "/"));
		// get blocks until the server thread is done; -1 is end of stream, meaning the client
		// closed.
		assertEquals(Integer.valueOf(-1), closed.get());
		server.close();
	}

	/** The plain and the agent bean's sendJSONToURL. */
	@Test
	public void jsonIsSentAsUtf8() throws Exception {
		// Non-ASCII characters, one of them outside Latin-1, so a charset other than UTF-8 would
		// change the body.
		String json = "{\"name\":\"Kamera Tür 東\"}";
		// A one-element array, so the handler lambda can hand the body back to the test.
		String[] received = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received[0] = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
			// A length of -1 means the response has no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		WeldContainer weld = RaWeld.start(home.getRoot());
		try {
			weld.select(KeyStoreService.class).get().initializeKeyStore();
			for (WebUtils bean : new WebUtils[] {web, weld.select(AgentWebUtils.class, Any.Literal.INSTANCE).get()}) {
				// Cleared for each bean, so the body from the first round cannot satisfy the
				// second.
				received[0] = null;
				bean.sendJSONToURL(json, URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/"), false);
				// The bean's class name labels the failure.
				assertEquals(bean.getClass().getName(), json, received[0]);
			}
		} finally {
			weld.shutdown();
			server.stop(0);
		}
	}
}

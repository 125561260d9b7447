package com.elnoto.libraries.utils;

import static org.junit.Assert.assertEquals;

import com.elnoto.RaWeld;
import com.elnoto.libraries.security.keystore.KeyStoreService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.enterprise.inject.Any;

import org.apache.commons.io.IOUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * WebUtils' calls to another server: JSON goes out in the UTF-8 that its header declares.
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

	/** The plain and the agent bean's sendJSONToURL. */
	@Test
	public void jsonIsSentAsUtf8() throws Exception {
		String json = "{\"name\":\"Kamera Tür 東\"}";
		String[] received = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received[0] = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		WeldContainer weld = RaWeld.start(home.getRoot());
		try {
			weld.select(KeyStoreService.class).get().initializeKeyStore();
			for (WebUtils bean : new WebUtils[] {web, weld.select(AgentWebUtils.class, Any.Literal.INSTANCE).get()}) {
				received[0] = null;
				bean.sendJSONToURL(json, URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/"), false);
				assertEquals(bean.getClass().getName(), json, received[0]);
			}
		} finally {
			weld.shutdown();
			server.stop(0);
		}
	}
}

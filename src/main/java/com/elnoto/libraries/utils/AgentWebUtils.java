/*
 * Sends HTTP POST requests from this agent over client-certificate TLS and turns the replies into
 * strings or JSON objects. getHttpClient builds a new pooled client whose HTTPS sockets present
 * the keystore's client certificate and check the server through AgentTrustStrategy. Both send
 * methods open one such client per call and close it when done. sendJSONToURL posts a raw JSON
 * string and returns the body, while httpPostForNewApi posts to a controller path with an Action
 * header and parses the reply. Both follow a 301 only when allowRedirect approves, by calling
 * themselves with the new address, and both mostly log failures instead of throwing.
 */
package com.elnoto.libraries.utils;

import com.elnoto.api.json.JsonResponse;
import com.elnoto.api.json.ElnotoJson;
import com.elnoto.config.ConfigService;
import com.elnoto.libraries.security.EncryptionService;
import com.elnoto.libraries.security.keystore.KeyStoreService;
import com.elnoto.platform.http.ElnotoHttpClientConnectionOperator;
import com.elnoto.security.AgentTrustStrategy;
import com.elnoto.security.SecureContext;
import com.elnoto.utils.GenericType;
import com.elnoto.utils.InetAddressUtils;
import com.elnoto.v2.libraries.utils.GsonUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.util.PublicSuffixMatcherLoader;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

import sun.security.provider.certpath.SunCertPathBuilderException;
import sun.security.validator.ValidatorException;

/**
 * One instance per application context; the send methods below obtain their client through the
 * getHttpClient() they inherit from WebUtils.
 */
@ApplicationScoped
@SecureContext.Agent
public class AgentWebUtils extends WebUtils {

	
	/**
	 * How long each connection stays alive in the connection pool.
	 * This value is in ms
	 */
	private static final long connTimeToLive = -1;
	/**
	 * A non-positive time-to-live, like the -1 above, means the pool never expires a connection by
	 * age, so the unit only matters for positive values.
	 */
	private static final TimeUnit connTimeToLiveTimeUnit = TimeUnit.MILLISECONDS;
	
	
	@Inject
	private EncryptionService encryptionService;
	
	@Inject
	private Logger log;

	/**
	 * Supplies the keystore password for the client certificate and the secure-sockets flag that
	 * blocks redirects and plain-HTTP retries.
	 */
	@Inject
	private ConfigService configService;

	/**
	 * Supplies the key store and the strategy that picks which private key is offered during the
	 * handshake.
	 */
	@Inject
	private KeyStoreService keyStoreService;

	/**
	 * Builds a fresh client and connection pool on every call; the uri argument is not read.
	 */
	@Override
	protected CloseableHttpClient getHttpClient(URI uri) {

		HttpClientBuilder httpClientBuilder = HttpClients.custom();
		SSLContext sslContext = null;
		
		try {
			// Forces TLS 1.2 and loads the client certificate with the configured password. A
			// server chain is accepted if AgentTrustStrategy trusts it; otherwise the JVM default
			// trust store decides, because the trust store argument is null.
			sslContext = SSLContexts.custom().useProtocol("TLSv1.2")
				.loadKeyMaterial(keyStoreService.getKeyStore(), configService.getKeystorePass().getPassword(), keyStoreService.getPrivateKeyStrategy())
				.loadTrustMaterial(null, new AgentTrustStrategy())
				.setSecureRandom(EncryptionService.getSecureRandom())
				.build();

		} catch (GeneralSecurityException | IOException e) {
			log.error("Error creating SSLContext", e);
		}

		// Null protocol and cipher arrays keep the context's defaults. Host names are still
		// checked against the certificate, using public-suffix rules for wildcards.
		SSLConnectionSocketFactory factory = new SSLConnectionSocketFactory(sslContext, null, null,
		        new DefaultHostnameVerifier(PublicSuffixMatcherLoader.getDefault()));
		
		//Use the custom connection operator instead of the default one
		PoolingHttpClientConnectionManager poolingmgr = new PoolingHttpClientConnectionManager(new ElnotoHttpClientConnectionOperator(
				RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", factory)
				.build(),null, null),null,
				connTimeToLive, connTimeToLiveTimeUnit);
		
		// The caller owns the returned client; closing it also shuts down this private pool.
		return httpClientBuilder.setConnectionManager(poolingmgr).build();
	}
	
	/**
	 * Sends the JSON string to the given address, as "application/json"
	 * or, for compressed data, as "application/octet-stream"
	 *
	 * @param json
	 * 	the JSON string to send
	 * @param serverAddress
	 * 	the address to post to
	 * @param enableProxy
	 * 	whether to enable web proxy or not
	 * @param msTimeout
	 * 	the timeout in ms, ignored when negative
	 * @param compressedData
	 * 	whether the data is sent as ISO-8859-1 octet stream
	 * @return
	 * 	the response content
	 * @throws SocketTimeoutException
	 * 	when the socket times out
	 */
	@Override
	public String sendJSONToURL(String json, URI serverAddress, boolean enableProxy, int msTimeout, boolean compressedData) throws SocketTimeoutException{
		// Used only for the elapsed seconds in the general failure log.
		long startTime = System.currentTimeMillis();
		// This is a process-wide JVM property, set on every call, not a per-request option.
		System.setProperty("jsse.enableSNIExtension", "false");
		// Stays empty on every path that does not read a 200 reply, so callers see an empty string
		// for errors and unhandled statuses.
		String responseBody = "";

		// Try-with-resources closes the client and its pool once the reply or redirect has been
		// handled.
		try (CloseableHttpClient httpClient = getHttpClient()) {
			HttpPost post = new HttpPost(serverAddress);

			StringEntity params = new StringEntity(json, "UTF-8");

			// Compressed payloads are re-encoded as ISO-8859-1, where each char from 0 to 255 maps
			// to one byte, so raw bytes pass unchanged. The UTF-8 entity built above is discarded.
			if (compressedData) {
				params = new StringEntity(json, "ISO-8859-1");

				params.setContentType("application/octet-stream");
				params.setContentEncoding(new BasicHeader(HttpHeaders.CONTENT_TYPE, "application/octet-stream;charset=ISO-8859-1"));
				post.setHeader("Accept", "application/octet-stream");
				post.setEntity(params);
			}
			else {
				params.setContentType("application/json;charset=UTF-8");
				params.setContentEncoding(new BasicHeader(HttpHeaders.CONTENT_TYPE, "application/json;charset=UTF-8"));
				post.setHeader("Accept", "application/json");
				post.setEntity(params);
			}

			// Zero is passed through and means no limit in HttpClient, while a negative value
			// keeps the client's defaults. For example, msTimeout=5000 caps connecting, leasing a
			// pooled connection and each read at five seconds.
			if (msTimeout >= 0){
				RequestConfig config = RequestConfig.custom()
						.setConnectTimeout(msTimeout)
						.setConnectionRequestTimeout(msTimeout)
						.setSocketTimeout(msTimeout)
						.build();
				post.setConfig(config);
			}

			try (CloseableHttpResponse response = httpClient.execute(post)) {
				switch (response.getStatusLine().getStatusCode()) {
					case HttpURLConnection.HTTP_OK:
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							responseBody = EntityUtils.toString(entity);
							// A 200 with an empty body falls back to the first RAREPLY header;
							// with no such header the result stays empty.
							if (responseBody.equals("")){
								Header[] headers = response.getHeaders("RAREPLY");
								if(headers.length>0){
									responseBody = headers[0].getValue();
								}
							}
						}
						break;
					case HttpURLConnection.HTTP_MOVED_PERM:
						log.debug("HTTP 301 - Permanent Redirect for '" + 
								serverAddress.toString() + "' to '" + 
								response.getFirstHeader("Location").getValue() + "'");
						final URI redirectUri = URI.create(response.getFirstHeader("Location").getValue());
						//only follow a redirect if both addresses are local and secure sockets are off
						if(allowRedirect(serverAddress, redirectUri)){
							log.debug("loopback redirected, follow and retry");
							// The redirect is followed by recursion with all the original
							// arguments, so its result or timeout becomes this call's. A redirect
							// that is not allowed returns the empty body.
							return sendJSONToURL(json, redirectUri, enableProxy, msTimeout, compressedData);
						}
						break;
					case HttpURLConnection.HTTP_UNAVAILABLE:
						log.debug("HTTP 503 error when contacting " + serverAddress + " with " + json);
						break;
					case HttpURLConnection.HTTP_NOT_FOUND:
						log.debug("HTTP 404 error when contacting " + serverAddress + " with " + json);
						break;
					case HttpURLConnection.HTTP_PROXY_AUTH:
						log.debug("HTTP Error 407 - Proxy Authentication required");
						break;
					default:
						log.debug("ERROR - HTTP code: " + response.getStatusLine().getStatusCode() + " when sending to " + serverAddress);
						break;
				}
			}
		} catch (ConnectTimeoutException ex) {

			// A connect timeout is swallowed and the method returns an empty string, unlike a read
			// timeout below.
			log.debug("JSON Send Timeout: " + ex.getMessage());

		} catch (SocketTimeoutException ex) {

			log.debug("Socket timeout in Json Send after " + msTimeout + "ms: " + ex.getMessage());
			// Read timeouts are the only failure passed on to callers. A new exception is thrown,
			// so the original message survives only in the log.
			throw new SocketTimeoutException();

		} catch (SSLHandshakeException e) {

			//the certificate path error is wrapped inside a ValidatorException
			try {

				// If the cause chain does not have this shape, the cast or a null dereference
				// throws and the catch below logs the handshake exception itself. The adjacency
				// list shows which certificates the path builder tried.
				ValidatorException ve = (ValidatorException)e.getCause();
				SunCertPathBuilderException scpbe = (SunCertPathBuilderException)ve.getCause();

				log.error(e);
				log.error("Adjacency List: " + scpbe.getAdjacencyList());

			} catch (Exception ex) {

				//the underlying error is not available, log the handshake exception itself
				log.error("Could not get underlying exception for SSLHandshakeException", e);
			}

		} catch (Exception ex) {

			// Any other failure, even one after the body was read, resets the result to empty. For
			// example, a failure 2500 ms after the start logs 2.5 secs.
			responseBody = "";
			double secsTaken = (System.currentTimeMillis()-startTime)/1000.0d;
			log.debug("(after "+secsTaken+" secs) Exception in send to (" + serverAddress + ") httpAddress (proxy=" + enableProxy + "): " + ex.getMessage(),ex);

		}

		return responseBody;
	}
	
	/**
	 * Posts a request object to serverAddress plus controller, with the action in an Action
	 * header, and returns the parsed reply as T. Apart from a null address, failures do not throw;
	 * they come back as a JsonResponse carrying the error.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends ElnotoJson> T httpPostForNewApi(URI serverAddress, String controller, String action, ElnotoJson request, RequestConfig config) {
		JsonResponse responseJson;
		try {
			// Tries to build an empty T for reporting errors. If that fails, or T is not a
			// JsonResponse so the cast throws, a plain JsonResponse is used instead.
			responseJson = (JsonResponse) new GenericType<T>() {
			}.getInstance();
		} catch (Exception ex) {
			log.warn("Could not get instance of generic");
			responseJson = new JsonResponse();
		}
		if (serverAddress == null)
			throw new IllegalArgumentException("Address cannot be null");
		// Kept for the plain-HTTP retry in the final catch.
		boolean isSSL = (serverAddress.getScheme() != null && "https".equals(serverAddress.getScheme().toLowerCase()));
		// Example: path /api becomes /api/ and then /api/status for controller status. An empty
		// path gives /status, and so does a null path from an opaque URI.
		String path = serverAddress.getPath();
		if (path == null)
			path = "/";
		else if (path.isEmpty() || path.charAt(path.length()-1) != '/')
			path = path+"/";
		path = path + controller;
		try (CloseableHttpClient httpClient = getHttpClient()) {
			final URI uri = new URIBuilder(serverAddress).setPath(path).build();
			HttpPost post = new HttpPost(uri);
			// A null config leaves the client's default timeouts in place.
			post.setConfig(config);
			post.setHeader("Action", action);
			if (request != null)
				post.setEntity(request.toEntity());
			HttpResponse response = httpClient.execute(post);
			switch (response.getStatusLine().getStatusCode()) {
				case HttpURLConnection.HTTP_OK:
					log.debug("Received response for controller=" + controller + " action=" + action);
					// The body is parsed as ElnotoJson and cast to T without a runtime check.
					return (T) GsonUtils.getVnnformatGson().fromJson(EntityUtils.toString(response.getEntity()), ElnotoJson.class);
				case HttpURLConnection.HTTP_MOVED_PERM:
					log.debug("HTTP 301 - Permanent Redirect for '" + 
							serverAddress.toString() + "' to '" + 
							response.getFirstHeader("Location").getValue() + "'");
					final URIBuilder redirectUriBuilder = new URIBuilder(response.getFirstHeader("Location").getValue());
					// The Location path is cut just before the last occurrence of controller,
					// because the recursive call appends controller again. For example, /v2/status
					// with controller status becomes /v2/.
					redirectUriBuilder.setPath(redirectUriBuilder.getPath().substring(0, redirectUriBuilder.getPath().lastIndexOf(controller)));
					final URI redirectUri = redirectUriBuilder.build();
					//only follow a redirect if both addresses are local and secure sockets are off
					if(allowRedirect(serverAddress, redirectUri)){
						log.debug("loopback redirected, follow and retry");
						return httpPostForNewApi(redirectUri, controller, action, request, config);
					}
				// A 301 that is not followed falls through to here. The ConnectException lands in
				// its own catch below, so HTTP error codes become an error response and never
				// trigger the plain-HTTP retry.
				default:
					log.error("ERROR - HTTP code: " + response.getStatusLine().getStatusCode() + " when sending to " + uri.toString());
					throw new ConnectException("ERROR - HTTP code: " + response.getStatusLine().getStatusCode());
			}
		} catch (URISyntaxException e) {
			// A bad URI returns the prepared response without an error set.
			log.warn("Could not build URI with controller in the path", e);
		} catch (ConnectTimeoutException conTimeExcept) {
			responseJson.setError("Timeout Exception", conTimeExcept);
			log.info("Timeout Exception in httpPostForNewApi", conTimeExcept);
		} catch (ConnectException conExcept) {
			responseJson.setError("Connection Exception", conExcept);
			log.info("Connection Exception in httpPostForNewApi", conExcept);
		} catch (Exception ex) {
			responseJson.setError("Exception WebUtils#httpPostForNewApi for serverAddress=" + serverAddress, ex);
			log.warn("Exception WebUtils#httpPostForNewApi for serverAddress=" + serverAddress, ex);
			//retry over plain http when the https call failed and secure sockets are off
			if (isSSL && !configService.isSecureSockets()) {
				try {
					URI unsecuredAddress = new URIBuilder(serverAddress).setScheme("http").build();
					return httpPostForNewApi(unsecuredAddress, controller, action, request, config);
				} catch (URISyntaxException e) {
					log.warn("Could not build unsecured URI after failing to make a call to a secured address", e);
				}
			}
		}
		// Reached only after a caught failure; the value is the instance built at the start, with
		// its error set except after a URI syntax error.
		return (T) responseJson;
	}
	
	/**
	 * Both the original and the target must resolve to local addresses, and secure sockets must be
	 * off.
	 */
	private boolean allowRedirect(final URI serverAddress, final URI redirectUri){
		return (InetAddressUtils.isLocalAddress(InetAddressUtils.forURI(serverAddress)) && 
			InetAddressUtils.isLocalAddress(InetAddressUtils.forURI(redirectUri)) && 
			!(configService.isSecureSockets()));
	}
}

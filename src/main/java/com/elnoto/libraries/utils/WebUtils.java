/*
 * Provides an abstract HTTP helper built on Apache HttpClient that downloads files, uploads files
 * as multipart posts, posts JSON text, fetches pages and status codes, and posts typed JSON
 * requests to a controller path. Most methods get their client from the abstract
 * getHttpClient(URI), so subclasses decide proxy, TLS and credential setup; sendFirmwareFileToURL
 * alone builds its own DefaultHttpClient. Most failures are caught and turned into a sentinel
 * result such as null, FAILED, an empty string, -1 or a JSON object carrying an error, and only a
 * few timeout and connect exceptions reach callers. A TLS handshake failure is logged together
 * with the certificate path builder's adjacency list when its cause chain has the expected shape.
 * A nested hostname verifier and a fixed-alias private key strategy are exposed for building
 * clients.
 */
package com.elnoto.libraries.utils;

import com.elnoto.api.json.JsonResponse;
import com.elnoto.api.json.ElnotoJson;
import com.elnoto.utils.GenericType;
import com.elnoto.v2.libraries.utils.GsonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.ssl.PrivateKeyDetails;
import org.apache.http.ssl.PrivateKeyStrategy;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

import sun.security.provider.certpath.SunCertPathBuilderException;
import sun.security.validator.ValidatorException;

/**
 * Common stuff for any webUtils helper
 */
public abstract class WebUtils {

    private static Logger log = Logger.getLogger(WebUtils.class.getName());

    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes; the sendJSONToURL overloads that take no timeout
     * use it for connect, pool-lease and read waits.
     */
    private static int DEFAULT_TIMEOUT = 5 * 60 * 1000;
    /**
     * Returned by the two upload methods when no exception stopped the request, whatever status
     * the server sent back.
     */
    private static String SENT = "Sent";
    /**
     * Public so callers can compare an upload result against it.
     */
    public static String FAILED = "Failed";

    @Inject
    protected Instance<Proxy> proxy;

    public static final String BADPAGE = "BAD_PAGE";

    public String downloadFile(String url, String path) {
        String[] splitURL = url.split("/");
        String filename = splitURL[splitURL.length - 1].trim();
        return downloadFile(url, path, filename);
    }

    public String downloadFile(String url, String path, String filename) {
        // No separator is inserted, so path must end with one: "/opt/updates/" + "app.war" gives
        // "/opt/updates/app.war".
        String loc = path + filename;
        try (CloseableHttpClient httpClient = getHttpClient()) {
            HttpGet httpget = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpget);
            HttpEntity entity = response.getEntity();
            // With no entity nothing is written, the file does not exist, and its length of 0
            // fails the size check below, so the result is null.
            if (entity != null) {
                BufferedInputStream bis = new BufferedInputStream(entity.getContent());
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(loc)));
                log.debug("Writing to " + loc);
                int inByte;
                while ((inByte = bis.read()) != -1) bos.write(inByte);
                bis.close();
                bos.close();
            }
            File downloadedFile = new File(loc);
            // Anything under 10000 bytes counts as a failed download, for example a 9,999-byte
            // error page. The file is deleted and a ConnectException is thrown so the catch below
            // returns null.
            if (downloadedFile.length() < 10000) {
                downloadedFile.delete();
                throw new ConnectException();
            }

        } catch (ConnectException e) {
            log.debug("Failed to download updated war because URL is bad: " + url);
            log.error("", e);
            return null;
        } catch (SSLHandshakeException e) {
            try {
                // Expects the cause chain SSLHandshakeException, then ValidatorException, then
                // SunCertPathBuilderException. Any other shape throws ClassCastException or
                // NullPointerException, which the inner catch turns into a plain log of the
                // original exception.
                ValidatorException ve = (ValidatorException) e.getCause();
                SunCertPathBuilderException scpbe = (SunCertPathBuilderException) ve.getCause();
                log.error("", e);
                log.error("Adjacency List: " + scpbe.getAdjacencyList());
            } catch (Exception ex) {
                log.error("Could not get underlying exception for SSLHandshakeException", e);
            }
            return null;
        } catch (Exception e) {
            log.error("", e);
            return null;
        }

        // Reached only when the file on disk passed the size check.
        return loc;
    }

    /**
     * Subclasses build and configure the client; the no-argument overload passes null, so an
     * implementation must accept a null address.
     */
    protected abstract CloseableHttpClient getHttpClient(URI serverAddress);
    protected CloseableHttpClient getHttpClient() {return getHttpClient((URI)null);}
    /**
     * URI.create throws IllegalArgumentException for a malformed address instead of a checked
     * exception.
     */
    protected CloseableHttpClient getHttpClient(String serverAddress) {return getHttpClient(URI.create(serverAddress));}

    /**
     * All four verify overloads pass through switchHost, so the host mapping applies whichever
     * one the TLS layer calls. Apart from that, checking is the strict verifier's.
     */
    public static class ViaHostnameVerifier implements X509HostnameVerifier {
        /**
         * The single host name whose certificate is checked as if it were the main host.
         */
        private static String CERT_SWITCH_IP = "alt.service-host.example";
        X509HostnameVerifier delegate = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

        // The alternate host is verified against the main host's name
        private String switchHost(String host) {
            // An exact, case-sensitive match; every other host name reaches the delegate
            // unchanged.
            if (host.equals(CERT_SWITCH_IP)) {
                return "www.service-host.example";
            }
            return host;
        }

        @Override
        public void verify(String host, SSLSocket ssl) throws IOException {
            delegate.verify(switchHost(host), ssl);
        }

        @Override
        public void verify(String host, X509Certificate cert) throws SSLException {
            delegate.verify(switchHost(host), cert);
        }

        @Override
        public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
            delegate.verify(switchHost(host), cns, subjectAlts);
        }

        @Override
        public boolean verify(String host, SSLSession ssls) {
            // Unlike the other three overloads, this one reports a mismatch by returning false
            // instead of throwing.
            return delegate.verify(switchHost(host), ssls);
        }
    }

    /**
     * The result is SENT, or FAILED when an exception stops the upload. The response status is only
     * logged.
     */
    public String sendFileToURL(String filename, String serverAddress) {
        // The client is created before the try so the finally block can shut down its connection
        // manager on success and on every caught failure.
        HttpClient httpclient = getHttpClient();
        try {
            HttpPost httppost = new HttpPost(serverAddress);

            FileBody bin = new FileBody(new File(filename));
            // The text part is fixed and includes literal double quotes.
            StringBody comment = new StringBody("\"new war file from the CA\"");
            MultipartEntity reqEntity = new MultipartEntity();

            // The receiving server sees the file under form field "bin" and the text under
            // "comment".
            reqEntity.addPart("bin", bin);
            reqEntity.addPart("comment", comment);
            httppost.setEntity(reqEntity);

            log.info("executing request " + httppost.getRequestLine());
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();

            log.info("----------------------------------------");
            log.info(response.getStatusLine());
            if (resEntity != null) {
                log.info("Response content length: " + resEntity.getContentLength());
            }
            // Reads the rest of the response body so the connection can be released before
            // shutdown.
            EntityUtils.consume(resEntity);

        } catch (SSLHandshakeException e) {
            try {
                ValidatorException ve = (ValidatorException) e.getCause();
                SunCertPathBuilderException scpbe = (SunCertPathBuilderException) ve.getCause();
                log.error("", e);
                log.error("Adjacency List: " + scpbe.getAdjacencyList());
            } catch (Exception ex) {
                log.error("Could not get underlying exception for SSLHandshakeException", e);
            }
            return FAILED;
        } catch (Exception e) {
            log.error("", e);
            return FAILED;
        } finally {
            try {
                // Runs after the return value is chosen; a failure here is only logged, so it
                // never changes SENT or FAILED.
                httpclient.getConnectionManager().shutdown();
            } catch (Exception ignore) {
                log.error("", ignore);
            }
        }
        return SENT;
    }

    /**
     * This uses its own DefaultHttpClient rather than getHttpClient, so subclass proxy or TLS
     * setup does not apply. FAILED is returned for any exception, a handshake failure included.
     * HTTP error statuses still return SENT.
     */
    public String sendFirmwareFileToURL(String filename, URI serverAddress) {
        HttpClient httpclient = new DefaultHttpClient();

        log.info("Sending file: " + filename);
        try {
            HttpPost httppost = new HttpPost(serverAddress);

            // A custom header marks the request as firmware, and the file goes under form field
            // "firmware".
            httppost.setHeader("payload", "firmware");

            FileBody binary = new FileBody(new File(filename));
            StringBody comment = new StringBody("\"new firmware file from the CA\"");
            MultipartEntity reqEntity = new MultipartEntity();

            reqEntity.addPart("firmware", binary);
            reqEntity.addPart("comment", comment);
            httppost.setEntity(reqEntity);

            log.debug("executing request " + httppost.getRequestLine());
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();

            log.debug("----------------------------------------");
            log.debug(response.getStatusLine());
            if (resEntity != null) {
                log.debug("Response content length: " + resEntity.getContentLength());
            }
            // Drains the response body, as in sendFileToURL, before the connection manager shuts
            // down.
            EntityUtils.consume(resEntity);

        } catch (SSLHandshakeException e) {
            try {
                ValidatorException ve = (ValidatorException) e.getCause();
                SunCertPathBuilderException scpbe = (SunCertPathBuilderException) ve.getCause();
                log.error("", e);
                log.error("Adjacency List: " + scpbe.getAdjacencyList());
            } catch (Exception ex) {
                log.error("Could not get underlying exception for SSLHandshakeException", e);
            }
            return FAILED;
        } catch (Exception e) {
            log.error("", e);
            return FAILED;
        } finally {
            try {
                // Shutdown errors are logged and swallowed, so the chosen result stands.
                httpclient.getConnectionManager().shutdown();
            } catch (Exception ignore) {
                log.error("", ignore);
            }
        }

        return SENT;
    }

    /**
     * All the shorter overloads end in the five-argument version, defaulting to DEFAULT_TIMEOUT
     * and to uncompressed JSON.
     */
    public String sendJSONToURL(String json, URI serverAddress, boolean enableProxy) throws SocketTimeoutException {
        return sendJSONToURL(json, serverAddress, enableProxy, DEFAULT_TIMEOUT);
    }

    public String sendJSONToURL(String json, URI serverAddress, boolean enableProxy, boolean compressedData) throws SocketTimeoutException {
        return sendJSONToURL(json, serverAddress, enableProxy, DEFAULT_TIMEOUT, compressedData);
    }

    public String sendJSONToURL(String json, URI serverAddress, boolean enableProxy, int msTimeout) throws SocketTimeoutException {
        return sendJSONToURL(json, serverAddress, enableProxy, msTimeout, false);
    }

    /**
     * Returns the body of a 200 response, or the RAREPLY header when that body is empty. It
     * returns "" for other statuses and for most exceptions, and only a read timeout is thrown on.
     */
    public String sendJSONToURL(String json, URI serverAddress, boolean enableProxy, int msTimeout, boolean compressedData) throws SocketTimeoutException {
        long startTime = System.currentTimeMillis();
        // A system property applies to the whole JVM, so disabling the SNI extension here also
        // affects every later TLS connection in the process, not just this call.
        System.setProperty("jsse.enableSNIExtension", "false");

        // Stays "" unless a 200 response supplies text.
        String responseBody = "";

        try (CloseableHttpClient httpClient = getHttpClient();) {
            HttpPost post = new HttpPost(serverAddress);
            // The UTF-8 entity is the default; the compressed branch replaces it.
            StringEntity params = new StringEntity(json, "UTF-8");
            if (compressedData) {
                // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so binary data
                // held one byte per char in a String is sent unchanged.
                params = new StringEntity(json, "ISO-8859-1");
                params.setContentType("application/octet-stream");
                params.setContentEncoding(new BasicHeader("Content-Type", "application/octet-stream;charset=ISO-8859-1"));
                post.setHeader("Accept", "application/octet-stream");
                post.setEntity(params);
            } else {
                params.setContentType("application/json;charset=UTF-8");
                params.setContentEncoding(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
                post.setHeader("Accept", "application/json");
                post.setEntity(params);
            }

            // A negative timeout keeps the client's own settings. Zero is passed through, and
            // HttpClient treats zero as waiting without limit.
            if (msTimeout >= 0) {
                RequestConfig config = RequestConfig.custom()
                        .setConnectTimeout(msTimeout)
                        .setConnectionRequestTimeout(msTimeout)
                        .setSocketTimeout(msTimeout)
                        .build();
                post.setConfig(config);
            }

            // The nested try-with-resources closes the response before the client.
            try (CloseableHttpResponse response = httpClient.execute(post);) {
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpURLConnection.HTTP_OK:
                        // Request success. Read the body
                        HttpEntity entity = response.getEntity();

                        if (entity != null) {
                            responseBody = EntityUtils.toString(entity);

                            // An empty 200 body falls back to the first RAREPLY header's value;
                            // with no such header the result stays "".
                            if (responseBody.equals("")) {
                                Header[] headers = response.getHeaders("RAREPLY");

                                if (headers.length > 0) {
                                    responseBody = headers[0].getValue();
                                }
                            }
                        }
                        break;
                    // The non-200 branches only log, so each of them returns "".
                    case HttpURLConnection.HTTP_PROXY_AUTH:
                        // Proxy failure
                        log.debug("HTTP Error 407 - Proxy Authentication required");
                        break;
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                        // not available
                        log.debug("HTTP 503 error when contacting " + serverAddress + " with " + json);
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        // not found
                        log.debug("HTTP 404 error when contacting " + serverAddress + " with " + json);
                        break;

                    default:
                        // Other type of error
                        log.debug("ERROR - HTTP code: " + response.getStatusLine().getStatusCode() + " when sending to " + serverAddress);
                        break;
                }
            }
        } catch (org.apache.http.conn.ConnectTimeoutException e) {
            log.debug("JSON Send Timeout: " + e.getMessage());
        } catch (java.net.SocketTimeoutException e) {
            log.debug("Socket timeout in Json Send after " + msTimeout + "ms: " + e.getMessage());
            // A new exception is thrown, so the caller gets neither the original message nor its
            // cause; the timeout value appears only in the log.
            throw new SocketTimeoutException();
        } catch (SSLHandshakeException e) {
            try {
                ValidatorException ve = (ValidatorException) e.getCause();
                SunCertPathBuilderException scpbe = (SunCertPathBuilderException) ve.getCause();
                log.error("", e);
                log.error("Adjacency List: " + scpbe.getAdjacencyList());
            } catch (Exception ex) {
                log.error("Could not get underlying exception for SSLHandshakeException", e);
            }
        } catch (Exception e) {
            // Resets the result so any failure in the general catch returns "".
            responseBody = "";
            // Elapsed wall time in seconds, for example 1500 ms gives 1.5.
            double secsTaken = (System.currentTimeMillis() - startTime) / 1000.0;
            log.debug("(after " + secsTaken + " secs) Exception in send to (" + serverAddress + ") httpAddress (proxy=" + enableProxy + "): " + e.getMessage(), e);
        }
        return responseBody;
    }

	/**
	 * Sends a GET with a 20000 ms timeout and credentials for any auth scope. It returns "" when
	 * httpGet gives null or throws, because the three rethrown exceptions are all IOException
	 * subclasses caught here.
	 */
	public String authGetToUrl2(String getUrl, String username, String password) {

		try{
			HttpResponse response = httpGet(getUrl, (int) TimeUnit.SECONDS.toMillis(20),  username, password);
			if (response == null) return "";
			// IOUtils.toString without a charset decodes with the platform default charset.
			return IOUtils.toString(response.getEntity().getContent());
		} catch (IOException e) {
			log.error("Error getting page " + getUrl, e);
		}
		return "";
	}

	/**
	 * Same as authGetToUrl2 without credentials, but failures give null and the stack trace goes
	 * to standard error instead of the log.
	 */
	public String getTextFromPage(String url){
		try {
			HttpResponse response = httpGet(url, (int) TimeUnit.SECONDS.toMillis(20));
			if (response == null) return null;
			return IOUtils.toString(response.getEntity().getContent());
		} catch (IOException e) {
		    e.printStackTrace();
			return null;
		}
	}

	public boolean checkUrlUp(String serverAddress, boolean useProxy) {
        // 20 seconds converted to 20000 ms.
        return checkUrlUp(serverAddress, (int) TimeUnit.MILLISECONDS.convert(20, TimeUnit.SECONDS), useProxy);
    }

    public boolean checkUrlUp(String serverAddress, int msTimeout, boolean useProxy) {
		int statusCode = getStatusCode(serverAddress, msTimeout, useProxy);
		log.debug("StatusCode: "+statusCode);
		// Status 200, 307 and 302 (HTTP_MOVED_TEMP) count as up; any other code, including -1 from
		// a failure, counts as down.
		return (statusCode == HttpURLConnection.HTTP_OK || statusCode == 307 || statusCode == HttpURLConnection.HTTP_MOVED_TEMP);
	}

	public int getStatusCode(String serverAddress){
	    // Defaults to a 2000 ms timeout and, through the next overload, useProxy true.
	    return getStatusCode(serverAddress, 2000);
    }

    public int getStatusCode(String serverAddress, int msTimeout){
	    return getStatusCode(serverAddress, msTimeout, true);
	}

    public int getStatusCode(String serverAddress, int msTimeout, boolean useProxy){
        String httpAddress = serverAddress.startsWith("http") ? serverAddress : "http://" + serverAddress;

        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(msTimeout)
                .setConnectionRequestTimeout(msTimeout)
                .setSocketTimeout(msTimeout)
                .build();

        try (CloseableHttpClient httpClient = getHttpClient();
             CloseableHttpResponse response = httpClient.execute(new HttpPost(httpAddress) {{
	            setConfig(config);
	            setHeader("Accept", "application/json");
            }});
        ){
            // Any status is returned as is, error codes included.
            return response.getStatusLine().getStatusCode();
        } catch (org.apache.http.conn.ConnectTimeoutException conTimeExcept) {
            log.debug("Timeout Exception in getStatusCode: " + conTimeExcept.getMessage());
        } catch (Exception e) {
            log.warn("Exception in getStatusCode for httpAddress=" + httpAddress, e);
            // Retries over plain http through the two-argument overload, so the retry uses 2000 ms
            // and useProxy true rather than the caller's values. Because replace removes every
            // "https", the retried address cannot take this branch again.
            if (httpAddress.contains("https")){
                return getStatusCode(httpAddress.replace("https", "http"));
            } else {
                log.error("", e);
            }
        }
        // -1 marks a connect timeout or a failed attempt that was not retried.
        return -1;
    }

    /**
     * Passing null credentials makes the full overload skip authentication.
     */
    public HttpResponse httpGet(final String url, final Integer msTimeout) throws HttpHostConnectException, SocketTimeoutException, ConnectTimeoutException {
        return httpGet(url, msTimeout, null, null);
    }
    public HttpResponse httpGet(final URI url, final Integer msTimeout) throws HttpHostConnectException, SocketTimeoutException, ConnectTimeoutException {
        return httpGet(url, msTimeout, null, null);
    }

	/**
	 * Connection refusal and connect or read timeouts are thrown to the caller. A handshake
	 * failure or any other IOException is logged and gives null. A null msTimeout keeps
	 * RequestConfig.DEFAULT. The entity is read into memory and the client closed here, so the
	 * caller has nothing to release.
	 */
	public HttpResponse httpGet(URI url, final Integer msTimeout, String user, String pass) throws HttpHostConnectException, SocketTimeoutException, ConnectTimeoutException {
		HttpResponse response = null;
		try {

			HttpGet request = new HttpGet(url);
			// A fresh context per call carries the timeouts and credentials, leaving the client's
			// own configuration untouched.
			HttpClientContext context = new HttpClientContext();
			if (msTimeout != null) {
				// Copying DEFAULT keeps its other settings and overrides only the three timeouts,
				// all set to msTimeout.
				RequestConfig config = RequestConfig.copy(RequestConfig.DEFAULT).setSocketTimeout(msTimeout).setConnectTimeout(msTimeout).setConnectionRequestTimeout(msTimeout).build();
				context.setRequestConfig(config);
			}
			// Credentials are set only when both user and pass are non-null.
			if (user != null && pass != null) {
				CredentialsProvider credsProvider = new BasicCredentialsProvider();
				credsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, pass));
				context.setCredentialsProvider(credsProvider);
			}
			try (CloseableHttpClient httpClient = getHttpClient(); CloseableHttpResponse received = httpClient.execute(request, context)) {
				if (received.getEntity() != null) {
					// The try-with-resources closes the response and client on exit, so without
					// buffering the returned entity would read from a closed stream.
					received.setEntity(new BufferedHttpEntity(received.getEntity()));
				}
				// Assigned inside the try so it is kept only when the request completed.
				response = received;
			}
		} catch (SSLHandshakeException e) {
			try {
				ValidatorException ve = (ValidatorException) e.getCause();
				SunCertPathBuilderException scpbe = (SunCertPathBuilderException) ve.getCause();
				log.error("", e);
				log.error("Adjacency List: " + scpbe.getAdjacencyList());
			} catch (Exception ex) {
				log.error("Could not get underlying exception for SSLHandshakeException", e);
			}
		} catch (HttpHostConnectException | SocketTimeoutException | ConnectTimeoutException e){
			// Rethrown for the caller to handle
			throw e;
		} catch (IOException ex) {
			log.error("", ex);
		}
		// Still null after a handshake failure or other IOException.
		return response;
	}

	public HttpResponse httpGet(String url, final Integer msTimeout, String user, String pass) throws HttpHostConnectException, SocketTimeoutException, ConnectTimeoutException {
    	// URI.create throws an unchecked IllegalArgumentException for a malformed url.
    	return httpGet(URI.create(url), msTimeout, user, pass);
    }

    /**
     * The four-argument overloads send with RequestConfig.DEFAULT.
     */
    public <T extends ElnotoJson> T httpPostForNewApi(String serverAddress, String controller, String action, ElnotoJson request) {
        return httpPostForNewApi(serverAddress, controller, action, request, RequestConfig.DEFAULT);
	}

    public <T extends ElnotoJson> T httpPostForNewApi(URI serverAddress, String controller, String action, ElnotoJson request) {
        return httpPostForNewApi(serverAddress, controller, action, request, RequestConfig.DEFAULT);
    }

	/**
	 * Parses the string address; a URISyntaxException becomes an error-carrying result instead of
	 * an exception.
	 */
	public <T extends ElnotoJson> T httpPostForNewApi(String serverAddress, String controller, String action, ElnotoJson request, RequestConfig config) {
    	try {
			return httpPostForNewApi(new URI(serverAddress), controller, action, request, config);
		} catch (URISyntaxException e) {
    		log.error("Illegal address for HTTP Post call", e);
			JsonResponse responseJson;
			try{
			    // Asks GenericType for an instance; if that throws, or the instance is not a
			    // JsonResponse, a plain JsonResponse carries the error instead.
			    responseJson = (JsonResponse)new GenericType<T>(){}.getInstance();
			    responseJson.setError("Could not construct a URI for HTTP Post call", e.getMessage());
	        } catch (Exception ex) {
			    log.error("Could not get instance of generic", ex);
	            responseJson = new JsonResponse();
	            responseJson.setError("Could not construct a generic for HTTP Post call", e.getMessage());
	        }
			return (T) responseJson;
		}
	}

	/**
	 * Posts request to the base address with controller appended to its path and action sent as an
	 * "Action" header, then parses the reply as JSON. Failures come back as the responseJson error
	 * object.
	 */
	public <T extends ElnotoJson> T httpPostForNewApi(URI serverAddress, String controller, String action, ElnotoJson request, RequestConfig config) {
    	JsonResponse responseJson;
		try{
            // The fallback result object is built first so every catch below has something to set
            // an error on.
            responseJson = (JsonResponse)new GenericType<T>(){}.getInstance();
		} catch (Exception ex) {
			log.warn("Could not get instance of generic");
            responseJson = new JsonResponse();
		}

        // This check is outside the try, so a null address throws IllegalArgumentException to the
        // caller.
        if (serverAddress == null) {
            throw new IllegalArgumentException("Address cannot be null");
        }
		String path = serverAddress.getPath();
		if(path==null) {
            path = "/";
        } else if(path.isEmpty() || path.charAt(path.length()-1) != '/') {
            path = path + "/";
        }

        path = path + controller;

		try (CloseableHttpClient httpClient = getHttpClient();){
			// URIBuilder keeps the scheme, host, port and query of the base address and replaces
			// only the path.
			URI uri = new URIBuilder(serverAddress).setPath(path).build();

			HttpPost post = new HttpPost(uri);
			post.setConfig(config);
			post.setHeader("Action", action);
			if (request != null) {
				// A null request sends a POST with no body.
				post.setEntity(request.toEntity());
			}
			HttpResponse response = httpClient.execute(post);
			// With no charset in the response content type, EntityUtils.toString decodes as
			// ISO-8859-1.
			String content = EntityUtils.toString(response.getEntity());
			log.debug("Received response for controller=" + controller + " action=" + action);
			// The JSON is parsed as the ElnotoJson base type and cast unchecked to T, so a type
			// mismatch shows up as a ClassCastException where the caller assigns the result.
			return (T) GsonUtils.getVnnformatGson().fromJson(content, ElnotoJson.class);
		} catch (URISyntaxException e) {
            // This branch only logs, so responseJson is returned without an error set.
            log.warn("Could not build URI with controller in the path", e);
        } catch (org.apache.http.conn.ConnectTimeoutException conTimeExcept) {
			responseJson.setError("Timeout Exception", conTimeExcept);
           log.info("Timeout Exception in httpPostForNewApi", conTimeExcept);
        } catch (java.net.ConnectException conExcept){
			responseJson.setError("Connection Exception", conExcept);
           log.info("Connection Exception in httpPostForNewApi", conExcept);
        } catch (SSLHandshakeException e) {
			try {
				ValidatorException ve = (ValidatorException) e.getCause();
				SunCertPathBuilderException scpbe = (SunCertPathBuilderException) ve.getCause();
				log.error("", e);
				log.error("Adjacency List: " + scpbe.getAdjacencyList());
			} catch (Exception ex) {
				log.error("Could not get underlying exception for SSLHandshakeException", e);
			}
			responseJson.setError("SSL Handshake Exception", e);
        } catch (Exception ex) {
			responseJson.setError("Exception WebUtils#httpPostForNewApi for serverAddress="+ serverAddress, ex);
            log.warn("Exception WebUtils#httpPostForNewApi for serverAddress="+ serverAddress, ex);
        }
        // Reached only after one of the catches above, carrying whatever error it set.
        return (T)responseJson;
    }

    public PrivateKeyStrategy getPrivateKeyStrategy(String certificateId){
        // Ignores the offered aliases and the socket and always picks certificateId, so the TLS
        // client presents the key stored under that alias.
        return new PrivateKeyStrategy() {
            @Override
            public String chooseAlias(Map<String, PrivateKeyDetails> aliases, Socket socket) {
                return certificateId;
            }
        };
    }

}

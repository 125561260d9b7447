/*
 * Gives WebUtils its HTTP clients for the cloud secure context. Each call to getHttpClient builds
 * a new client with a TLSv1.2 SSL context. That context takes its trust decisions from
 * CloudTrustStrategy and its randomness from the injected EncryptionService. When a Proxy bean can
 * be resolved and reports itself enabled, the proxy configures the builder before the client is
 * built.
 */
package com.elnoto.libraries.utils;

import com.elnoto.libraries.security.EncryptionService;
import com.elnoto.security.CloudTrustStrategy;
import com.elnoto.security.SecureContext;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.net.ssl.SSLContext;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.log4j.Logger;

/**
 * Utility class which handles abstraction for HTTP Client
 *
 *
 */
@ApplicationScoped
@SecureContext.Cloud
public class CloudWebUtils extends WebUtils {

    @Inject
    private EncryptionService encryptionService;
    /**
     * Using Instance lets this class run whether or not a Proxy bean is present.
     */
    @Inject
    private Instance<Proxy> proxyInstance;
    @Inject
    private Logger log;

    @Override
    protected CloseableHttpClient getHttpClient(URI uri) {
        HttpClientBuilder httpClientBuilder = HttpClients.custom();
        SSLContext sslContext = null;
        try {
            SSLContextBuilder builder = SSLContexts.custom()
                    .useProtocol("TLSv1.2")
                    .loadTrustMaterial(null, new CloudTrustStrategy());
            sslContext = builder
                    .setSecureRandom(encryptionService.getSecureRandom())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // On failure the error is only logged. sslContext stays null and is still handed to
            // the builder, so a client is always returned.
            log.error("Error creating SSLContext", e);
        }

        httpClientBuilder.setSSLContext(sslContext);
        // isUnsatisfied is checked first, so get() is called only when a Proxy bean exists.
        if (!proxyInstance.isUnsatisfied()) {
            Proxy proxy = proxyInstance.get();
            if (proxy.isEnabled()) {
                proxy.setUpProxy(httpClientBuilder);
            }
        }

        // A new client is built on every call, so no client is shared between callers.
        return httpClientBuilder.build();
    }
}

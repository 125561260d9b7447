/*
 * Builds the HTTP client used by the WebUtils base class under the SecureContext.Local qualifier:
 * each getHttpClient call creates a new client whose TLS 1.2 context presents the injected key
 * store's key material and judges servers with LocalTrustStrategy.
 */
package com.elnoto.libraries.utils;

import com.elnoto.config.ConfigService;
import com.elnoto.libraries.security.EncryptionService;
import com.elnoto.libraries.security.keystore.KeyStoreService;
import com.elnoto.security.LocalTrustStrategy;
import com.elnoto.security.SecureContext;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.net.ssl.SSLContext;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.log4j.Logger;

@ApplicationScoped
@SecureContext.Local
public class LocalWebUtils extends WebUtils {
    @Inject
    private EncryptionService encryptionService;

    @Inject
    private Logger log;

    @Inject
    private ConfigService configService;

    @Inject
    private KeyStoreService keyStoreService;

    @Override
    protected CloseableHttpClient getHttpClient(URI uri) {
    	HttpClientBuilder httpClientBuilder = HttpClients.custom();
    	
    	SSLContext sslContext = null;
    	try {
    	    // A null trust store makes the JVM default trust store the fallback;
    	    // LocalTrustStrategy is asked first, and a chain it accepts skips that check.
    	    SSLContextBuilder builder = SSLContexts.custom()
    	            .useProtocol("TLSv1.2")
    	            .loadKeyMaterial(keyStoreService.getKeyStore(), configService.getKeystorePass().getPassword(), keyStoreService.getPrivateKeyStrategy())
    	            .loadTrustMaterial(null, new LocalTrustStrategy());
    	    sslContext = builder
    	            .setSecureRandom(EncryptionService.getSecureRandom())
    	            .build();
    	} catch (GeneralSecurityException | IOException e) {
    		// On failure the error is only logged and sslContext stays null, yet a client is still
    		// built and returned.
    		log.error("Error creating SSLContext", e);
    	}
    	httpClientBuilder.setSSLContext(sslContext);

        return httpClientBuilder.build();
    }
}

/*
 * Manages a TLS connector on the configured secure port of the embedded Tomcat. start() restarts a
 * connector already on that port, or builds a new one from configuration, key store and trust
 * store and installs it through TomcatUtils. stop() and destroy() act only on an existing
 * connector, and restart chains stop, an optional destroy, then start. Connectors are found by
 * port alone, and lifecycle failures surface as IOException.
 */
package com.elnoto.security;

import com.elnoto.config.ConfigService;
import com.elnoto.libraries.security.keystore.KeyStoreService;
import com.elnoto.libraries.security.truststore.TrustStoreService;
import com.elnoto.platform.tomcat.TomcatUtils;

import java.io.IOException;
import java.security.KeyStore;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.security.auth.DestroyFailedException;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.coyote.http11.Http11NioProtocol;
import org.apache.log4j.Logger;

@ApplicationScoped
public class SSLService {
    @Inject private Logger log;
    @Inject private ConfigService configService;
    @Inject private TrustStoreService trustStoreService;
    @Inject private KeyStoreService keyStoreService;

    /**
     * This creates a new connector that is CURRENTLY NOT ACTIVE. The connector needs to be
     * installed with @see com.elnoto.platform.tomcat.TomcatUtils#installConnector(Connector).
     * @return the new connector
     */
    private Connector getInstance() {
        // The protocol is named by class so that getProtocolHandler can be cast to
        // Http11NioProtocol below.
        Connector connector = new Connector("org.apache.coyote.http11.Http11NioProtocol");
        connector.setPort(configService.getSecurePort());
        connector.setScheme("https");
        connector.setSecure(true);

        // Both passwords are copied into Strings for the protocol handler and then destroyed; a
        // failed destroy is only logged, and the connector is still returned.
        KeyStore.PasswordProtection keystorePass = configService.getKeystorePass();
        KeyStore.PasswordProtection truststorePass = configService.getTruststorePass();

        Http11NioProtocol protocolHandler = (Http11NioProtocol)connector.getProtocolHandler();
        protocolHandler.setSSLEnabled(true);
        protocolHandler.setClientAuth(configService.getClientAuth());
        protocolHandler.setMaxThreads(150);
        protocolHandler.setServer("NotAWebServer/1.2.3");
        protocolHandler.setSslProtocol("TLSv1.2");
        protocolHandler.setSslEnabledProtocols("TLSv1.2");

        // The lower-cased current certificate id is the alias looked up in the JKS key store file.
        protocolHandler.setKeyAlias(keyStoreService.getCurrentCertificateId().toLowerCase());
        protocolHandler.setKeystoreFile(keyStoreService.getKeyStoreFile().getAbsolutePath());
        protocolHandler.setKeystorePass(new String(keystorePass.getPassword()));
        protocolHandler.setKeystoreType("JKS");

        protocolHandler.setTruststoreFile(trustStoreService.getTrustStoreFile().getAbsolutePath());
        protocolHandler.setTruststorePass(new String(truststorePass.getPassword()));
        protocolHandler.setTruststoreType("JKS");

        try {
            keystorePass.destroy();
        } catch (DestroyFailedException e) {
            log.warn("Could not destroy keystore password");
        }
        try {
            truststorePass.destroy();
        } catch (DestroyFailedException e) {
            log.warn("Could not destroy truststore password");
        }
        return connector;
    }

    /**
     * Get the active connector for this service
     * @return null - if not active
     */
    private Connector getConnector() {
        // When a connector holds the port, the first one found there is returned.
        if (TomcatUtils.hasConnector("port", configService.getSecurePort())){
            return TomcatUtils.getConnectors("port", configService.getSecurePort()).get(0);
        }
        return null;
    }

    public boolean active(){
        // Reports only whether some connector holds the secure port, not whether it is started.
        return TomcatUtils.hasConnector("port", configService.getSecurePort());
    }

    public void start() throws IOException {
        try {
            // check if already active
            // if not activate
            Connector connector = getConnector();
            // An existing connector is started in place with its old settings; only when none is
            // found is a new one built from the current configuration.
            if (connector != null) {
                connector.start();
            } else {
                TomcatUtils.installConnector(getInstance());
            }
        } catch (LifecycleException e) {
            throw new IOException("Error starting connector", e);
        }
    }

    public void stop() throws IOException {
        try {
            Connector connector = getConnector();
            if (connector != null) {
                connector.stop();
            }
        } catch (LifecycleException e) {
            throw new IOException("Error stopping connector", e);
        }
    }

    public void destroy() throws IOException {
        try {
            Connector connector = getConnector();
            if (connector != null) {
                connector.destroy();
            }
        } catch (LifecycleException e) {
            throw new IOException("Error destory connector", e);
        }
    }

    public void restart() throws IOException {
        restart(false);
    }

    public void restart(boolean destroy) throws IOException {
        // The connector is stopped before any destroy, and start() then looks it up again by port;
        // with destroy false, the same connector restarts with its existing settings.
        stop();
        if (destroy) {
            destroy();
        }
        start();
    }
}

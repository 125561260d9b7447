/*
 * On webapp startup, installs a ManagerValve on the Tomcat engine pipeline and checks that the
 * injected key and trust stores are initialized. It then stores the key store's first chain
 * certificate in the trust store under "cn=localhost" if no entry exists, starts SSL when the
 * configuration asks for secure sockets, and removes any connector on port 8009. Each step catches
 * and logs its own exceptions, so one failure does not stop later steps. The valve is kept in a
 * field so that contextDestroyed removes that same instance.
 */
package com.elnoto.web.listener;

import com.elnoto.config.ConfigService;
import com.elnoto.libraries.security.keystore.KeyStoreService;
import com.elnoto.libraries.security.truststore.TrustStoreService;
import com.elnoto.platform.tomcat.TomcatUtils;
import com.elnoto.platform.tomcat.valve.ManagerValve;
import com.elnoto.security.SSLService;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.apache.catalina.connector.Connector;
import org.apache.log4j.Logger;

@WebListener
public class SecureContextListener implements ServletContextListener {

	@Inject
	private Logger log;

	@Inject
	private ConfigService configService;

	@Inject
	private SSLService sslService;

	@Inject
	private KeyStoreService keyStoreService;

	@Inject
	private TrustStoreService trustStoreService;

	private ManagerValve managerValve;

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		// This is a JVM-wide system property, so it affects HttpsURLConnection clients across the
		// whole process, not just this webapp.
		System.setProperty("https.protocols", "TLSv1.2");

		try {
			managerValve = new ManagerValve();
			TomcatUtils.getEngine().getPipeline().addValve(managerValve);
			log.info("ManagerValve added to the engine");
		} catch (Exception e) {
			log.error("Couldn't add ManagerValve", e);
		}
		// Uninitialized stores are only logged, and startup still goes on to the certificate step.
		if (!keyStoreService.isInitialized()) {
			log.error("KeyStore is not initializad!");
		}
		if (!trustStoreService.isInitialized()) {
			log.error("TrustStore is not initialized!");
		}
		try {
			// The certificate is added only when the alias is missing, so repeated startups keep
			// an existing entry.
			if (trustStoreService.getCertificate("cn=localhost") == null) {
				// Element 0 of a certificate chain is the end-entity certificate.
				trustStoreService.addCertificate("cn=localhost", (X509Certificate) keyStoreService.getCertificateChain()[0]);
			}
		} catch (KeyStoreException | IOException e) {
			log.error("Error writing localhost certificate to TrustStore");
		}

		if (configService.isSecureSockets()) {
			try {
				sslService.start();
			} catch (IOException e) {
				log.error("Error starting SSL", e);
			}
		}
		// Shut down and remove any connectors listening on port 8009
		try {
			if (TomcatUtils.hasConnector("port", 8009)) {
				List<Connector> connectors = TomcatUtils.getConnectors("port", 8009);
				for (Connector connector : connectors) {
					log.warn("Removing Connector for port " + connector.getPort() + " using protocol "
							+ connector.getProtocol());
					// The connector is paused, then detached from Tomcat, then destroyed to
					// release its resources.
					connector.pause();
					TomcatUtils.removeConnector(connector);
					connector.destroy();
				}
			}
		} catch (Exception e) {
			log.error("There was an error removing connectors", e);
		}
	}

	/**
	 * The ManagerValve leaves the engine with this webapp, whose stopped class loader it needs (an
	 * undeployed older version would otherwise break every /manager request).
	 */
	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		try {
			TomcatUtils.getEngine().getPipeline().removeValve(managerValve);
		} catch (Exception e) {
			log.error("Couldn't remove ManagerValve", e);
		}
	}
}

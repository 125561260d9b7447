/*
 * Maintains a JKS trust store file of X.509 certificates in the work directory, keyed by alias,
 * and persists it after each change. On first start it creates an empty store and adds this
 * service's own certificate from KeyStoreService, so that store must already hold a current
 * identity. Certificates added without an explicit alias use their subject DN string as the alias.
 * getCertificateChain depends on that convention to walk from a certificate to its issuers.
 */
package com.elnoto.libraries.security.truststore;

import com.elnoto.config.ConfigService;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.libraries.security.keystore.KeyStoreService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.security.auth.DestroyFailedException;

import org.apache.log4j.Logger;

@ApplicationScoped
public class TrustStoreService {
	private static final String TRUST_STORE_FILE= ".vts";
	/**
	 * Static cache shared by all instances; it is loaded lazily by getTrustStore and saved back by
	 * saveTrustStore.
	 */
	private static KeyStore trustStore;
	@Inject
	private Logger log;
	@Inject
	private KeyStoreService keyStoreService;
	@Inject
	private ConfigService configService;
	

	@PostConstruct
	private void init() {
		// Only the file's existence is checked, so an existing file is never rebuilt, even if it
		// lacks the own certificate.
		if (!isInitialized()) {
			try {
				initializeTrustStore();
			} catch (Exception e) {
				log.error("Error initializing truststore", e);
			}
		}
	}
	
	public KeyStore getTrustStore() throws IOException {
		if (trustStore==null) {
			trustStore = loadTrustStore();
		}
		return trustStore;
	}
	
	public File getTrustStoreFile() {
		return new File(BasicConfig.getWorkDir() + File.separator + TRUST_STORE_FILE);
	}

	public boolean isInitialized() {
		return getTrustStoreFile().exists();
	}

	public void initializeTrustStore() {
		//First create an empty keyStore
		KeyStore.PasswordProtection passwordProtection=configService.getTruststorePass();
		try {
			// Shadows the static cache, so the addCertificate call below loads the just-written
			// empty file through getTrustStore and then saves it again with the own certificate
			// added.
			KeyStore trustStore = KeyStore.getInstance("JKS");
			trustStore.load(null, passwordProtection.getPassword());
			trustStore.store(new FileOutputStream(getTrustStoreFile()), passwordProtection.getPassword());
			// Add our own certificate
			addCertificate("cn=localhost", (X509Certificate) keyStoreService.getCertificateChain()[0]);
		} catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
			// Failures here, including a missing own certificate, are printed to standard error
			// rather than logged, and the empty file may remain, which makes later starts treat
			// the store as initialized.
			e.printStackTrace();
		} finally {
			try {
				passwordProtection.destroy();
			} catch (DestroyFailedException e) {
				log.error("Could not destroy password", e);
			}
		}
	}

	private KeyStore loadTrustStore() throws IOException {
		KeyStore trustStore=null;
		KeyStore.PasswordProtection passwordProtection=configService.getTruststorePass();
		try {
			trustStore = KeyStore.getInstance("JKS");
			trustStore.load(new FileInputStream(getTrustStoreFile())
					, passwordProtection.getPassword()	);
		} catch (NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
			throw new IOException("Error getting trustStore", e);
		} finally {
			try {
				passwordProtection.destroy();
			} catch (DestroyFailedException e) {
				log.error("Could not destroy password", e);
			}
		}
		return trustStore;
	}

	private void saveTrustStore() {
		try {
			KeyStore.PasswordProtection passwordProtection = configService.getTruststorePass();
			// Relies on trustStore having been loaded via getTrustStore; errors are logged, not
			// thrown.
			trustStore.store(new FileOutputStream(getTrustStoreFile()), passwordProtection.getPassword());
			passwordProtection.destroy();
		} catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException
				| DestroyFailedException e) {
			log.error("Error storing trustStore to DB", e);
		}
	}

	public void addCertificate(X509Certificate certificate) throws KeyStoreException, IOException {
		// The subject DN string becomes the alias, which is the same string that
		// getCertificateChain looks up when it follows an issuer DN.
		addCertificate(certificate.getSubjectDN().getName(), certificate);
	}
	
	public void addCertificate(String alias, X509Certificate certificate) throws IOException, KeyStoreException {
		// An existing trusted-certificate entry with the same alias is replaced, and each call
		// rewrites the whole file.
		getTrustStore().setCertificateEntry(alias, certificate);
		saveTrustStore();
	}

	public void removeCertificate(X509Certificate certificate) throws IOException, KeyStoreException {
		removeCertificate(certificate.getSubjectDN().getName());
	}

	public void removeCertificate(String certificateName) throws IOException, KeyStoreException {
		getTrustStore().deleteEntry(certificateName);
		saveTrustStore();		
	}
	
	public X509Certificate getCertificate(String name) throws KeyStoreException, IOException {
		return (X509Certificate) getTrustStore().getCertificate(name);
	}

	/**
	 * The loop runs from the last element down to index 1, so element 0 is never stored; for a
	 * chain [leaf, intermediate, root] it adds root, then intermediate, and a chain of length 0 or
	 * 1 adds nothing.
	 */
	public void addCertificateChain(X509Certificate[] certificateChain) throws KeyStoreException, IOException {
		// Start with the root

		for (int i=certificateChain.length-1;i>0;i--) {
			addCertificate(certificateChain[i]);
		}
	}

	public X509Certificate[] getCertificateChain(String name) throws KeyStoreException, IOException {
		List<X509Certificate> certificateChain= new LinkedList<X509Certificate>();
		X509Certificate certificate= getCertificate(name);
		certificateChain.add(certificate);
		// Follow the issuer up until a self-signed certificate is reached
		if (!certificate.getIssuerDN().equals(certificate.getSubjectDN())) {
			// Recurses with the issuer DN as the next alias until a certificate whose issuer
			// equals its subject is reached. For a leaf "CN=a" issued by "CN=root", the result is
			// [leaf, root], and every issuer must be stored under its DN string.
			certificateChain.addAll(Arrays.asList(getCertificateChain(certificate.getIssuerDN().getName())));
		}
		return certificateChain.toArray(new X509Certificate[0]);
	}



}

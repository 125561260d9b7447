/*
 * Keeps this service's own RSA identity (a 4096-bit key pair with its certificate chain) in a
 * password-protected JKS file under the work directory, and exposes it for signing requests,
 * self-signed certificates and client TLS alias selection. The alias of the current identity is
 * held by the config service rather than here: setKeyPair writes it there and every lookup reads
 * it back through getCurrentCertificateId. On startup, init builds the file and a fresh
 * self-signed identity unless both the file and the current alias already exist. The loaded store
 * is cached in a static field, changed in place and written back to disk after each key change.
 */
package com.elnoto.libraries.security.keystore;

import com.elnoto.config.ConfigService;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.utils.CertificateUtils;
import com.elnoto.utils.InetAddressUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.security.auth.DestroyFailedException;

import org.apache.http.ssl.PrivateKeyDetails;
import org.apache.http.ssl.PrivateKeyStrategy;
import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

@ApplicationScoped
public class KeyStoreService {
	private static Logger log = Logger.getLogger(KeyStoreService.class);
	private static final String KEY_ALGO = "RSA";
	private static final int KEY_SIZE = 4096;
	private static final String SIG_ALGO = "SHA512withRSA";
	/**
	 * Resolved against the work directory by getKeyStoreFile.
	 */
	private static String KEY_STORE_FILE = ".vks";
	/**
	 * Shared by every instance and filled on the first getKeyStore call; setKeyPair changes it in
	 * place and saveKeyStore writes this same object to disk.
	 */
	private static KeyStore keyStore;
	@Inject
	private ConfigService configService;
	
	

	@PostConstruct
	private void init() {
		// A missing file or a missing current alias both count as uninitialized, so either one
		// triggers a full rebuild with a new key pair.
		if (!isInitialized()) {
			try {
				initializeKeyStore();
			} catch (Exception e) {
				log.error("Error initializing keystore", e);
			}
		}
	}

	public KeyStore getKeyStore() throws IOException {
		if (keyStore == null) {
			keyStore = loadKeyStore();
		}
		return keyStore;
	}

	public boolean isInitialized() {
		try {
			// The && stops before loading when the file is absent, so a first start never tries to
			// read a nonexistent file; any load or lookup error also yields false.
			return getKeyStoreFile().exists() && getKeyStore().containsAlias(getCurrentCertificateId());
		} catch (KeyStoreException | IOException e) {
			log.error("Error checking keystore", e);
			return false;
		}
	}

	public void initializeKeyStore()
			throws CertificateException, NoSuchAlgorithmException, OperatorCreationException,
			KeyStoreException, NoSuchProviderException, IOException {
		// First create an empty keyStore
		KeyStore.PasswordProtection passwordProtection=configService.getKeystorePass();
		try {
			try {
				// This local shadows the static cache, so the cache stays null and the getKeyStore
				// call inside regenerateKey loads the file written just below.
				KeyStore keyStore = KeyStore.getInstance("JKS");
				keyStore.load(null, passwordProtection.getPassword());
				// FileOutputStream truncates, so any existing store file is replaced by an empty
				// one.
				keyStore.store(new FileOutputStream(getKeyStoreFile()), passwordProtection.getPassword());
			} catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
				log.error("Error initializing keyStore");
			}
		} finally {
			try {
				passwordProtection.destroy();
			} catch (DestroyFailedException e) {
				log.error("Could not destroy password", e);
			}
		}
		// Runs after the password is destroyed because setKeyPair and saveKeyStore fetch their own
		// passwords from the config service.
		regenerateKey();
	}

	public void regenerateKey()
			throws NoSuchProviderException, NoSuchAlgorithmException, CertificateException, OperatorCreationException, IOException, KeyStoreException {
		// Then add our own keyPair
		KeyPair pair = CertificateUtils.getKeyPair(KEY_ALGO, KEY_SIZE);
		// Subject name and the SAN and basic-constraints attributes come from the current
		// configuration and network addresses.
		X509Certificate cert = CertificateUtils.getSelfSigned(pair, SIG_ALGO,
				configService.getSubjectName(),
				getAttributes());
		// A one-element chain makes chain[0] also the last element, so setKeyPair's public-key
		// check compares the certificate with its own key pair.
		X509Certificate[] chain = { cert };
		setKeyPair(pair, chain);

	}

	private KeyStore loadKeyStore() throws IOException {
		KeyStore keyStore = null;
		KeyStore.PasswordProtection passwordProtection = configService.getKeystorePass();
		try {
			keyStore = KeyStore.getInstance("JKS");
			// A missing file surfaces as a FileNotFoundException, an IOException, which is passed
			// on unwrapped; the other checked exceptions are wrapped.
			keyStore.load(new FileInputStream(getKeyStoreFile())
					, passwordProtection.getPassword());
			return keyStore;
		} catch (NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
			throw new IOException("Error getting keyStore", e);
		} finally {
			try {
				passwordProtection.destroy();
			} catch (DestroyFailedException e) {
				log.error("Could not destroy password", e);
			}
		}
	}

	protected void saveKeyStore() {
		try {
			KeyStore.PasswordProtection passwordProtection = configService.getKeystorePass();
			// Writes the static cache, so a caller must have gone through getKeyStore first;
			// failures are only logged, leaving the in-memory store ahead of the file.
			keyStore.store(new FileOutputStream(getKeyStoreFile()), passwordProtection.getPassword());
			passwordProtection.destroy();
		} catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException
				| DestroyFailedException e) {
			log.error("Error storing keyStore to DB", e);
		}
	}

	public File getKeyStoreFile() {
		return new File(BasicConfig.getWorkDir() + File.separator + KEY_STORE_FILE);
	}

	protected char[] getKeystorePassword() {
		// Unlike the load and save paths, this password is handed out without being destroyed.
		return configService.getKeystorePass().getPassword();
	}

	public DERSequence getSubjectAltNames() {
		Set<ASN1Encodable> names = new HashSet<>();
		// One DNS name for the configured host plus one IP entry per local address; the HashSet
		// drops equal entries and leaves their order in the sequence unspecified.
		names.add(new GeneralName(GeneralName.dNSName, configService.getHostName()));
		for (InetAddress address : InetAddressUtils.getAddresses()) {
			log.debug("Adding + " + InetAddressUtils.getHostAddress(address) + " as SAN");
			names.add(new GeneralName(GeneralName.iPAddress, InetAddressUtils.getHostAddress(address)));
		}
		return new DERSequence(names.toArray(new ASN1Encodable[0]));
	}

	public Set<CertificateUtils.ASN1Attribute> getAttributes() {
		return new HashSet<CertificateUtils.ASN1Attribute>() {
			{
				// BasicConstraints(false) marks the certificate as not being a CA.
				add(new CertificateUtils.ASN1Attribute(CertificateUtils.BASIC_CONSTRAINTS, new BasicConstraints(false), true));
				add(new CertificateUtils.ASN1Attribute(CertificateUtils.SUBJECT_ALT_NAME, getSubjectAltNames()));
			}
		};
	}

	protected KeyPair getKeyPair() throws NoSuchAlgorithmException, KeyStoreException, IOException, UnrecoverableKeyException {
		KeyStore keyStore=getKeyStore();
		if(!keyStore.containsAlias(getCurrentCertificateId())) {
			throw new UnrecoverableKeyException("Could not find identity key");
		}		
		// The private key entry is protected by the same password as the store itself.
		PrivateKey privateKey= (PrivateKey) keyStore.getKey(getCurrentCertificateId(), getKeystorePassword());
		PublicKey publicKey = keyStore.getCertificate(getCurrentCertificateId()).getPublicKey();
		return new KeyPair(publicKey, privateKey);
	}

	private void setKeyPair(KeyPair keyPair, Certificate[] chain)
			throws CertificateException, NoSuchAlgorithmException,
			KeyStoreException, NoSuchProviderException, IOException {
		KeyStore keyStore=getKeyStore();
		// Only the last element of the chain is compared with the key pair; an empty chain fails
		// here with an index error before anything is stored.
		if (keyPair.getPublic().equals(chain[chain.length-1].getPublicKey())){
			String certificateId = CertificateUtils.getCertificateId(chain[0]);
			// The alias is derived from the first certificate, and an existing entry under that
			// alias is replaced.
			keyStore.setKeyEntry(certificateId, keyPair.getPrivate(), getKeystorePassword(), chain);
			// The current identity switches to the new alias before the save, so a failed save
			// still leaves the config pointing at it.
			configService.setCertificateId(certificateId);
			saveKeyStore();
		}
		else {
			throw new CertificateException("Chain does not match KeyPair");
		}
		
	}
	
	public Certificate[] getCertificateChain() throws KeyStoreException, IOException {
		return getCertificateChain(getCurrentCertificateId());
	}
	
	public Certificate[] getCertificateChain(String certificateId) throws KeyStoreException, IOException {
		return getKeyStore().getCertificateChain(certificateId);	
	}
	
	public void setCertificateChain(Certificate[] chain) throws CertificateException, UnrecoverableKeyException, 
			NoSuchAlgorithmException, KeyStoreException, IOException, NoSuchProviderException, InvalidKeySpecException {
		// Keeps the current private key and stores it again under an alias derived from the new
		// chain; the entry under the previous alias stays in the store.
		setKeyPair(getKeyPair(), chain);
	}
	
	public void setCertificate(Certificate certificate) throws CertificateException, UnrecoverableKeyException, 
			NoSuchAlgorithmException, KeyStoreException, InvalidKeySpecException, NoSuchProviderException, IOException {
		setCertificateChain(new Certificate[] {certificate});
	}

	public Certificate getCertificate() throws IOException, KeyStoreException {
		// Index 0 is the leaf certificate of the current identity's chain.
		return getCertificateChain()[0];
	}
	
	public Certificate  getCertificate(String certificateId) throws IOException, KeyStoreException {
		return getCertificateChain(certificateId)[0];
	}

	
	public PKCS10CertificationRequest getSigningRequest(Set<CertificateUtils.ASN1Attribute> attributes) throws CertificateException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, IOException, NoSuchProviderException, InvalidKeySpecException, OperatorCreationException {
		return CertificateUtils.getSigningRequest(getKeyPair(), SIG_ALGO, configService.getSubjectName(), attributes);
	}

	public X509Certificate getSelfSigned(Set<CertificateUtils.ASN1Attribute> attributes) throws OperatorCreationException, CertificateException, IOException, InvalidKeySpecException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException {
		return CertificateUtils.getSelfSigned(getKeyPair(), SIG_ALGO, configService.getSubjectName(), attributes);
	}

	public PrivateKeyStrategy getPrivateKeyStrategy() {
		return new PrivateKeyStrategy() {
			@Override
			public String chooseAlias(Map<String, PrivateKeyDetails> aliases, Socket socket) {
				// The alias is read when the TLS handshake asks for it, not when the strategy is
				// created, so later key changes take effect, and the offered aliases are ignored.
				return getCurrentCertificateId();
			}
		};
	}

	public PrivateKeyStrategy getPrivateKeyStrategy(String certificateId) {
		// A null id falls back to whatever alias is current at handshake time.
		if (certificateId==null) {
			return getPrivateKeyStrategy();
		}
		else return new PrivateKeyStrategy() {
			@Override
			public String chooseAlias(Map<String, PrivateKeyDetails> aliases, Socket socket) {
				return certificateId;
			}
		};
	}

	
	public String getCurrentCertificateId() {
		return configService.getCertificateId();
	}
	
	public X500Name getCurrentCertificateSubjectName() {
		X500Name x500name=null;
		try {
			Certificate certificate=getCertificate();
			if (certificate!=null) {
				// Errors below are logged and turned into a null result instead of being thrown.
				x500name= new JcaX509CertificateHolder((X509Certificate)getCertificate()).getSubject();
			}
		} catch (CertificateEncodingException | IOException | KeyStoreException e) {
			log.error("Error getting common name from certificate", e);
		}
		return x500name;
	}

	public String getCurrentCertificateCommonName() {
		X500Name x500Name=getCurrentCertificateSubjectName();
		if (x500Name!=null) {
			// Takes the first CN of the subject, so the subject must contain at least one CN.
			RDN cn = x500Name.getRDNs(BCStyle.CN)[0];
			return IETFUtils.valueToString(cn.getFirst().getValue());
		}
		return null;
	}
}

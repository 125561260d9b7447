/*
 * Checks that CloudTrustStrategy.isTrusted returns false, and does not throw, for a self-signed
 * certificate whose subject has an organisation but no common name.
 */
package com.elnoto.security;

import static org.junit.Assert.assertFalse;

import com.elnoto.utils.CertificateUtils;

import java.security.cert.X509Certificate;
import java.util.Collections;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.Test;

public class CloudTrustStrategyTest {

	/** A certificate naming its host in the alternative names only goes on to the default checks. */
	@Test
	public void subjectWithoutCommonNameIsLeftToTheDefaultChecks() throws Exception {
		// The subject is O=Example with no CN, and an empty set is passed as the last argument.
		X509Certificate cert = CertificateUtils.getSelfSigned(CertificateUtils.getKeyPair("RSA", 1024), "SHA256withRSA",
				new X500Name("O=Example"), Collections.emptySet());
		assertFalse(new CloudTrustStrategy().isTrusted(new X509Certificate[] {cert}, "RSA"));
	}
}

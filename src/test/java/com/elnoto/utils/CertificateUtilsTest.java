/*
 * Checks that CertificateUtils.checkRequest refuses a signing request whose subject names a host
 * other than the one it is checked against. The request is refused whether or not it also carries
 * a subject-alternative-name attribute for that host.
 */
package com.elnoto.utils;

import java.security.KeyPair;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Set;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.junit.BeforeClass;
import org.junit.Test;

public class CertificateUtilsTest {

	private static KeyPair pair;

	@BeforeClass
	public static void makeKey() throws Exception {
		// The key pair is generated once here and shared by every test.
		pair = CertificateUtils.getKeyPair("RSA", 1024);
	}

	/**
	 * Both cases ask for CN=other.example and are checked against ra.example, so only the
	 * attribute set differs between them.
	 */
	private static void checkRequestOfOtherHost(Set<CertificateUtils.ASN1Attribute> attributes) throws Exception {
		CertificateUtils.checkRequest("ra.example",
				CertificateUtils.getSigningRequest(pair, "SHA256withRSA", new X500Name("CN=other.example"), attributes));
	}

	@Test(expected = CertificateException.class)
	public void requestOfOtherSubjectWithoutAltNamesIsRefused() throws Exception {
		checkRequestOfOtherHost(Collections.emptySet());
	}

	@Test(expected = CertificateException.class)
	public void requestOfOtherSubjectWithAltNamesIsRefused() throws Exception {
		// An alternative name that matches the request's own CN still does not make it acceptable.
		checkRequestOfOtherHost(Collections.singleton(new CertificateUtils.ASN1Attribute(CertificateUtils.SUBJECT_ALT_NAME,
				CertificateUtils.getSubjectAltNames(Collections.singletonMap(GeneralName.dNSName, "other.example")))));
	}
}

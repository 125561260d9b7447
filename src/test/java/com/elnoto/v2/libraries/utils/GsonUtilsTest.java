package com.elnoto.v2.libraries.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.Test;

public class GsonUtilsTest {

	/** The certificate subject names of CertificateUtils travel as their distinguished name text. */
	@Test
	public void x500NameIsWrittenAsItsDistinguishedName() {
		Gson gson = GsonUtils.getBasicGson();
		X500Name name = new X500Name("CN=localhost,O=RA");

		String json = gson.toJson(name);

		assertEquals("\"CN=localhost,O=RA\"", json);
		assertEquals(name, gson.fromJson(json, X500Name.class));
	}
}

/*
 * Tests GsonUtils. The basic Gson writes an X500Name as a JSON string holding its distinguished
 * name and reads it back as an equal name. ClassAdapter writes a class as an object holding its
 * canonical name.
 */
package com.elnoto.v2.libraries.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.elnoto.v2.libraries.jsonobjects.Component;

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

	/** A nested or array class is written by its canonical name, as before, and read back as itself. */
	@Test
	public void classAdapterReadsNestedAndArrayClassesBack() throws Exception {
		GsonUtils.ClassAdapter adapter = new GsonUtils.ClassAdapter();

		assertEquals("{\"CanonicalName\":\"com.elnoto.v2.libraries.jsonobjects.Component.IllegalComponentCountException\"}",
				adapter.toJson(Component.IllegalComponentCountException.class));
		// A nested class's canonical name has a dot where its runtime name has a dollar sign, and
		// an array's canonical name reads like java.lang.String[]. Reading back must map both
		// forms to the real classes.
		assertEquals(Component.IllegalComponentCountException.class,
				adapter.fromJson(adapter.toJson(Component.IllegalComponentCountException.class)));
		assertEquals(String[].class, adapter.fromJson(adapter.toJson(String[].class)));
	}
}

/*
 * Carries a set of ASN.1 attributes as a nested JSON array, converted both ways with the basic
 * Gson and a TypeToken that keeps the set's element type, which erasure would otherwise drop.
 */
package com.elnoto.api.json;

import com.google.gson.reflect.TypeToken;
import com.elnoto.utils.CertificateUtils;
import com.elnoto.v2.libraries.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.Set;

public class SecureModeGetCSRRequest extends JsonResponse {
	
	private static final Type type = new TypeToken<Set<CertificateUtils.ASN1Attribute>>(){}.getType();

	private final String ATTRIBUTES = "attributes";
	
	public Set<CertificateUtils.ASN1Attribute> getAttributes() {
		return GsonUtils.getBasicGson().fromJson(get(ATTRIBUTES), type);
	}
	
	public void setAttributes( Set<CertificateUtils.ASN1Attribute> attrs  ) {
		add(ATTRIBUTES, GsonUtils.getBasicGson().toJsonTree(attrs, type));
	}
}

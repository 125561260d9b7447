/*
 * Response carrying a PKCS#10 certification request as a nested JSON tree, written and read back
 * by the basic Gson using the stored type.
 */
package com.elnoto.api.json;

import com.google.gson.reflect.TypeToken;
import com.elnoto.v2.libraries.utils.GsonUtils;

import java.lang.reflect.Type;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;

public class SecureModeGetCSRResponse extends JsonResponse {
	
	private static final Type type = new TypeToken<PKCS10CertificationRequest>(){}.getType();
	
	private final String REQUEST = "request";
	
	public PKCS10CertificationRequest getRequest() {
		return GsonUtils.getBasicGson().fromJson(get(REQUEST), type);
	}
	
	public void setRequest( PKCS10CertificationRequest csr  ) {
		add(REQUEST, GsonUtils.getBasicGson().toJsonTree(csr, type));
	}
	
}

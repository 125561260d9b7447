/*
 * Response carrying a certificate as a single string property, written and read unchanged.
 */
package com.elnoto.api.json;

public class SecureModeCertificateJson extends JsonResponse {

	private final String CERTIFICATE = "certificate";
	
	public String getCertificate() {
		return get(CERTIFICATE).getAsString();
	}
	
	public void setCertificate( String cert ) {
		addProperty(CERTIFICATE, cert);
	}

}

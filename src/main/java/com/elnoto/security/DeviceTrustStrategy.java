/*
 * Looks only at the chain length: no certificate field, date or signature is examined, and
 * authType is ignored. An empty chain returns false.
 */
package com.elnoto.security;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.http.ssl.TrustStrategy;

public class DeviceTrustStrategy implements TrustStrategy {

    @Override
    public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // a device is trusted only when it presents a single certificate
        return chain.length == 1;
    }
}

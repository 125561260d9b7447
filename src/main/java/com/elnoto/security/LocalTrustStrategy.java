/*
 * Trusts a presented chain only when it equals this node's own certificate chain from
 * KeyStoreService, compared by encoded bytes at each position in order.
 */
package com.elnoto.security;

import com.elnoto.libraries.security.keystore.KeyStoreService;
import com.elnoto.platform.BeanHolder;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.apache.http.ssl.TrustStrategy;

public class LocalTrustStrategy implements TrustStrategy {
    /**
     * Fetched from BeanHolder once, when the strategy is constructed.
     */
    private KeyStoreService keyStoreService = BeanHolder.getBean(KeyStoreService.class);
    @Override
    public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            Certificate[] localChain = keyStoreService.getCertificateChain();
            if (chain.length != localChain.length) {
                // A mismatch is reported by throwing CertificateException, while a
                // KeyStoreException or IOException while loading the local chain is printed and
                // yields false.
                throw new CertificateException("chain lengths do not match");
            }
            for (int i=0; i < chain.length; i++) {
                if (!Arrays.equals(chain[i].getEncoded(), localChain[i].getEncoded())) {
                    throw new CertificateException("chains do not match");
                }
            }
        } catch (KeyStoreException | IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}

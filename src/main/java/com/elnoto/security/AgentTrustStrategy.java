/*
 * Decides whether a peer's certificate chain is trusted, using configuration and the trust store
 * fetched from BeanHolder when the object is built. When the security mode requires valid
 * certificates, the leaf's dates are checked first. With mutual auth on, the presented chain must
 * equal, position by position, the chain stored under the leaf's subject name. With mutual auth
 * off, any chain that got past the date check is accepted.
 */
package com.elnoto.security;

import com.elnoto.config.ConfigService;
import com.elnoto.libraries.security.truststore.TrustStoreService;
import com.elnoto.platform.BeanHolder;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.apache.http.ssl.TrustStrategy;
import org.apache.log4j.Logger;

public class AgentTrustStrategy implements TrustStrategy {
    private Logger log = Logger.getLogger(AgentTrustStrategy.class);
    private ConfigService configService = BeanHolder.getBean(ConfigService.class);
    private TrustStoreService trustStoreService = BeanHolder.getBean(TrustStoreService.class);

    @Override
    public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        log.debug("Checking certificate");
        // Check Date
        if (configService.getSecurityMode().isRequireValid()) {
            // checkValidity throws CertificateException for an expired or not-yet-valid leaf, so
            // that failure leaves isTrusted by exception rather than as a false result.
            chain[0].checkValidity();
        }

        if (configService.isMutualAuth()) {
            // Check Fingerprint
            try {
                X509Certificate[] certificateChain = trustStoreService.getCertificateChain(chain[0].getSubjectDN().getName());
                // A length mismatch, for example 2 stored against 3 presented, fails before any
                // bytes are compared.
                if (certificateChain.length != chain.length) {
                    return false;
                } else {
                    for (int i=0; i < certificateChain.length; i++) {
                        // Comparison is on the full DER encoding, so the same certificates in a
                        // different order are rejected.
                        if (!Arrays.equals(certificateChain[i].getEncoded(), chain[i].getEncoded())) {
                            return false;
                        }
                    }
                }
                return true;
            } catch (KeyStoreException | IOException e) {
                log.error("Error checking remote Certificate", e);
                return false;
            }
        }
        return true;
    }
}

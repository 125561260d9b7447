/*
 * Trusts a server chain only when the leaf's first common name equals one fixed hostname. Each
 * certificate's dates are then checked, along with its signature against the key of the next
 * certificate in the chain. Every other subject, including one without a common name, yields
 * false.
 */
package com.elnoto.security;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.regex.Pattern;

import org.apache.http.ssl.TrustStrategy;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

public class CloudTrustStrategy implements TrustStrategy {
    private final Pattern regex = Pattern.compile(".*\\.vendor-portal\\.example");
    private final String oldHostname = "www.cloud-service.example";

    @Override
    public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        final X500Name subject = new JcaX509CertificateHolder(chain[0]).getSubject();
        RDN[] subjectRDNs = subject.getRDNs(BCStyle.CN);
        // A subject without a common name is left to the default checks.
        if (subjectRDNs.length == 0) {
            return false;
        }
        RDN subjectRDN = subjectRDNs[0];
        String subjectCN = IETFUtils.valueToString(subjectRDN.getFirst().getValue());

        if (subjectCN.equals(oldHostname)){
            for (int i=0; i < chain.length; i++) {
                X509Certificate cert = chain[i];
                // The last element is verified against its own key, so the chain must end in a
                // self-signed certificate. For a 2-element chain, index 0 is checked against index
                // 1's key and index 1 against itself.
                X509Certificate signer = chain[((i+1) < chain.length ? i+1 : i)];
                // An out-of-date certificate throws CertificateException instead of returning
                // false.
                cert.checkValidity();
                try {
                    cert.verify(signer.getPublicKey());
                } catch (GeneralSecurityException e) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}

/*
 * Entry for a certificate held together with an in-memory private key under an alias. The CN is
 * formatted from the certificate's subject DN.
 */
package com.tordafen.odisia.android.adapter.data;

import com.tordafen.odisia.android.util.Utils;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class SoftwareCertificateEntry extends AbstractCertificateEntry {

    private String alias;
    private X509Certificate cert;
    private PrivateKey privateKey;

    public SoftwareCertificateEntry(String alias, X509Certificate cert, PrivateKey privateKey) {
        this.alias = alias;
        this.cert = cert;
        this.privateKey = privateKey;
    }

    @Override
    public String getFormattedCertificateCN() {
        return Utils.getFormattedSubjectDN(cert, "CN");
    }

    @Override
    public X509Certificate[] getCertificatePath() {
        // No issuer chain is kept, so the path is a one-element array holding only this
        // certificate. A new array is built on each call.
        X509Certificate[] certPath = new X509Certificate[1];
        certPath[0] = cert;
        return certPath;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

}

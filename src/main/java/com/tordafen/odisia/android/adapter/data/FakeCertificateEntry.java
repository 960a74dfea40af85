/*
 * Placeholder entry that only carries a label: the CN getter returns the string given to the
 * constructor, and the chain getter returns null.
 */
package com.tordafen.odisia.android.adapter.data;

import java.security.cert.X509Certificate;

public class FakeCertificateEntry extends AbstractCertificateEntry {

    private String fakeCertificateCN;
    
    public FakeCertificateEntry(String fakeCertificateCN) {
        this.fakeCertificateCN = fakeCertificateCN;
    }
    
    @Override
    public String getFormattedCertificateCN() {
        return fakeCertificateCN;
    }

    @Override
    public X509Certificate[] getCertificatePath() {
        return null;
    }

}

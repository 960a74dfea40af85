/*
 * Wraps a NativeKeyEntry. The CN is formatted from the CN part of its certificate's subject DN,
 * and the chain is taken from the key entry.
 */
package com.tordafen.odisia.android.adapter.data;

import com.tordafen.odisia.android.util.Utils;
import com.tordafen.token.provider.keys.NativeKeyEntry;

import java.security.cert.X509Certificate;

public class NativeCertificateEntry extends AbstractCertificateEntry {

    private NativeKeyEntry keyEntry;

    public NativeCertificateEntry(NativeKeyEntry keyEntry) {
        this.keyEntry = keyEntry;
    }

    @Override
    public String getFormattedCertificateCN() {
        return Utils.getFormattedSubjectDN(keyEntry.getCertificate(), "CN");
    }

    @Override
    public X509Certificate[] getCertificatePath() {
        return keyEntry.getCertificatePath();
    }

    /**
     * Gives callers the wrapped entry, so they can reach the native key itself and not just its
     * certificates.
     */
    public NativeKeyEntry getNativeKeyEntry() {
        return keyEntry;
    }

}

/*
 * Abstract certificate row that supplies a subject CN label and a certificate chain.
 */
package com.tordafen.odisia.android.adapter.data;

import java.security.cert.X509Certificate;

abstract public class AbstractCertificateEntry {

    abstract public String getFormattedCertificateCN();
    abstract public X509Certificate[] getCertificatePath();

}

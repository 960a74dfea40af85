/*
 * Request body carrying the signer's certificate path as X.509 certificates; Bean Validation
 * requires the list to be present and to hold from one to ten entries.
 */
package com.tordafen.odisia.broker.api.signature;

import java.security.cert.X509Certificate;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class LocalSignatureCreationRequest {

    /**
     * Certificate path of the signing certificate
     */
    @NotNull
    @Size(min = 1, max = 10)
    private List<X509Certificate> certificatePath;

    public List<X509Certificate> getCertificatePath() {
        return certificatePath;
    }

    public void setCertificatePath(List<X509Certificate> certificatePath) {
        this.certificatePath = certificatePath;
    }
}

/*
 * Holds a certificate chain as a list of strings; the list reference is stored as passed.
 */
package com.tordafen.odisia.android.model;

import java.util.List;

public class CertificatePathDto {
    private List<String> certificatePath;

    public CertificatePathDto(List<String> certificatePath) {
        super();
        this.certificatePath = certificatePath;
    }

}

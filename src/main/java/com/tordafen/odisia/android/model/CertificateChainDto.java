/*
 * Groups a certificate chain given as strings with a list of JSON parts and a request JSON string,
 * all set only through the constructor.
 */
package com.tordafen.odisia.android.model;

import java.util.List;

public class CertificateChainDto {
    private List<String> partsJson;
    private List<String> certificateChain;
    private String requestJson;

    public CertificateChainDto(List<String> certificateChain, List<String> partsJson, String requestJson) {
        super();
        this.certificateChain = certificateChain;
        this.partsJson = partsJson;
        this.requestJson = requestJson;
    }

}

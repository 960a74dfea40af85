package com.tordafen.odisia.broker.api.transaction;

import java.io.Serializable;

public class CertificateFilter implements Serializable {

    /**
     * LPCertFilter configuration (XML).
     */
    private byte[] data;

    /**
     * Id of the expression of data to apply.
     */
    private String expression;

    public byte[] getData() {
        return data;
    }

    public String getExpression() {
        return expression;
    }
}

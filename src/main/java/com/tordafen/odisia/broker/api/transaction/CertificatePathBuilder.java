package com.tordafen.odisia.broker.api.transaction;

import java.io.Serializable;

public class CertificatePathBuilder implements Serializable {

    /**
     * If true, builds the certificate path with an XKMS responder.
     */
    boolean useXkmsResponder;

    public boolean getUseXkmsResponder() {
        return useXkmsResponder;
    }

    public void setUseXkmsResponder(boolean useXkmsResponder) {
        this.useXkmsResponder = useXkmsResponder;
    }

}

package com.tordafen.odisia.broker.api.context.profile.xades;

import com.tordafen.odisia.broker.api.context.profile.AbstractProfile;

import javax.validation.Valid;

public class EnvelopedXadesProfile extends AbstractProfile {
	
	
	@Valid
    private EnvelopedXadesParameters envelopedXadesParameters;

    /**
     * Configuration parameters of the signature EnvelopedXades.
     *
     * @return the envelopedXadesParameters
     */
    public EnvelopedXadesParameters getEnvelopedXadesParameters() {
        return envelopedXadesParameters;
    }


    /**
     * Configuration parameters of the signature EnvelopedXades.
     *
     * @param envelopedXadesParameters the envelopedXadesParameters to set
     */
    public void setEnvelopedXadesParameters(EnvelopedXadesParameters envelopedXadesParameters) {
        this.envelopedXadesParameters = envelopedXadesParameters;
    }
}

package com.tordafen.odisia.broker.api.context.profile.xades;

import com.tordafen.odisia.broker.api.context.profile.AbstractProfile;

import javax.validation.Valid;

public class EnvelopingXadesProfile extends AbstractProfile {
	
	@Valid
    private EnvelopingXadesParameters envelopingXadesParameters;

    /**
     * Configuration parameters of the signature EnvelopingXades.
     *
     * @return the envelopingXadesParameters
     */
    public EnvelopingXadesParameters getEnvelopingXadesParameters() {
        return envelopingXadesParameters;
    }


    /**
     * Configuration parameters of the signature EnvelopingXades.
     *
     * @param envelopingXadesParameters the envelopingXadesParameters to set
     */
    public void setEnvelopingXadesParameters(EnvelopingXadesParameters envelopingXadesParameters) {
        this.envelopingXadesParameters = envelopingXadesParameters;
    }
}

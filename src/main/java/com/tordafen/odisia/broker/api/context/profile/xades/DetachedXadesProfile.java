package com.tordafen.odisia.broker.api.context.profile.xades;

import com.tordafen.odisia.broker.api.context.profile.AbstractProfile;

import javax.validation.Valid;

public class DetachedXadesProfile extends AbstractProfile {
	
	@Valid
    private DetachedXadesParameters detachedXadesParameters;

    /**
     * Configuration parameters of the signature DetachedXades.
     *
     * @return the detachedXadesParameters
     */
    public DetachedXadesParameters getDetachedXadesParameters() {
        return detachedXadesParameters;
    }


    /**
     * Configuration parameters of the signature DetachedXades.
     *
     * @param detachedXadesParameters the detachedXadesParameters to set
     */
    public void setDetachedXadesParameters(DetachedXadesParameters detachedXadesParameters) {
        this.detachedXadesParameters = detachedXadesParameters;
    }
}

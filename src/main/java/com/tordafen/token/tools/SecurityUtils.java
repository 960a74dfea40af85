package com.tordafen.token.tools;

import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;

/**
 * Builds X.509 certificate factories.
 */
public final class SecurityUtils
{

    private static final String DEFAULT_CERTIFICATE_FACTORY_TYPE = "X.509";

    private static final String PROVIDER_NAME_ANDROID = "SC";

    private static final String PROVIDER_NAME_JRE = "BC";

    private SecurityUtils()
    {
    }

     /**
     * Uses the "BC" provider if registered, otherwise the "SC" provider if registered,
     * otherwise the default provider.
     *
     * @return a {@link java.security.cert.CertificateFactory} using a provider
     * @throws Exception if the {@link java.security.cert.CertificateFactory} could not be created
     */
    public static CertificateFactory getCertificateFactoryWithProvider() throws Exception
    {
        // jre
        Provider provider = Security.getProvider(PROVIDER_NAME_JRE);

        // "BC" is always tried first, and "SC" is consulted only when "BC" is not registered.
        if (null == provider)
        {
            // android
            provider = Security.getProvider(PROVIDER_NAME_ANDROID);
        }

        CertificateFactory certificateFactory = null;

        // With neither provider registered, this falls back to the platform's default X.509
        // provider rather than failing.
        if (null == provider)
        {
            certificateFactory = CertificateFactory.getInstance(DEFAULT_CERTIFICATE_FACTORY_TYPE);
        }
        else
        {
            certificateFactory = CertificateFactory.getInstance(DEFAULT_CERTIFICATE_FACTORY_TYPE, provider);
        }

        return certificateFactory;
    }

    /**
     * @return a {@link java.security.cert.CertificateFactory} using the default type "X.509"
     * @throws Exception if it could not be instantiated
     */
    public static CertificateFactory getCertificateFactory() throws Exception
    {
        // Always uses the default provider, even when "BC" or "SC" is registered.
        return CertificateFactory.getInstance(DEFAULT_CERTIFICATE_FACTORY_TYPE);
    }

}

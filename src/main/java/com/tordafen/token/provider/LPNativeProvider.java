/*
 * JCA provider that maps five RSA Signature algorithm names to classes that sign on a smart card.
 * It holds the SmartCardManager that those classes can reach through the provider. The manager
 * field is transient, so a serialized provider comes back without it.
 */
package com.tordafen.token.provider;

import com.tordafen.token.SmartCardManager;
import com.tordafen.token.provider.signatures.NoneRsaSignature;
import com.tordafen.token.provider.signatures.Sha1RsaSignature;
import com.tordafen.token.provider.signatures.Sha256RsaSignature;
import com.tordafen.token.provider.signatures.Sha384RsaSignature;
import com.tordafen.token.provider.signatures.Sha512RsaSignature;

import java.security.Provider;

/**
 * Signatures made by the smart cards that the manager's readers hold.
 */
public class LPNativeProvider extends Provider {

    private static final long serialVersionUID = 1L;

    private transient SmartCardManager smartCardManager;

    @SuppressWarnings("deprecation")
    public LPNativeProvider(SmartCardManager smartCardManager) {
        // Name, version and info as the JCA reports them. The constructor that takes a double
        // version is deprecated, hence the suppression.
        super("LPNativeProvider", 1.0, "Smart card RSA signatures");
        this.smartCardManager = smartCardManager;

        // Keys follow the JCA form Signature.<algorithm>; a Signature.getInstance call that picks
        // this provider creates the named class.
        put("Signature.SHA1withRSA", Sha1RsaSignature.class.getName());
        put("Signature.SHA256withRSA", Sha256RsaSignature.class.getName());
        put("Signature.SHA384withRSA", Sha384RsaSignature.class.getName());
        put("Signature.SHA512withRSA", Sha512RsaSignature.class.getName());
        put("Signature.NONEwithRSA", NoneRsaSignature.class.getName());
    }

    public SmartCardManager getSmartCardManager() {
        return smartCardManager;
    }
}

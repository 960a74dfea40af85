package com.tordafen.token.ias.profils;

import com.tordafen.exceptions.digest.DigestAlgorithmNotSupportedException;
import com.tordafen.exceptions.identity.EmptyPINException;
import com.tordafen.exceptions.identity.PINLockedException;
import com.tordafen.exceptions.identity.WrongPINException;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.token.DigestAlg;
import com.tordafen.token.apdu.APDUChannel;
import com.tordafen.token.ias.IASCard;
import com.tordafen.token.provider.LPNativeProvider;
import com.tordafen.token.provider.keys.NativeKeyEntry;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract token profil.
 * 
 * As specified in the Interoperability Accelerating Specification (IAS) for
 * smart card characteristics and role, profiles permit specific characteristics
 * indentification features and cryptography technics to be kept for any
 * specific IAS profiles.
 *
 */
public abstract class IASProfil {

    protected IASCard iasToken;
    protected String identity;
    private boolean isInit = false;

    // certificates, keys list
    protected List<X509Certificate> certificates = new ArrayList<X509Certificate>();
    protected Map<Integer, IASPrivateKeyAndCertificate> keyEntries = new HashMap<Integer, IASPrivateKeyAndCertificate>();

    /**
     * Constructor.
     */
    public IASProfil() {
    }

    /**
     * @param iasToken the iasToken to set.
     */
    public void setIASToken(IASCard iasToken) {
        this.iasToken = iasToken;
    }

    /**
     * Gets card identity.
     * 
     * @param channel
     *            the communication channel
     * @return the card identity
     * 
     * @throws TokenException
     */
    public String getCardIdentity(APDUChannel channel) throws TokenException {
        readCardIdentity(channel);
        return identity;
    }

    /**
     * Gets token certificates.
     * 
     * @param channel
     *            the communication channel
     * @return the certificates
     * @throws TokenException
     */
    public List<X509Certificate> getCertificates(APDUChannel channel) throws TokenException {
        init(channel);
        return certificates;
    }

    /**
     * Computes a digital signature with the identified private key on the
     * Identity Application.
     * 
     * @param channel
     *            the communication channel
     * @param data
     *            the hash value to be signed
     * @param alg
     *            the hash algorithm
     * @param keyRef
     *            the private key reference
     * @param pin
     *            the PIN code
     * @return the signature
     * @throws TokenException
     * @throws DigestAlgorithmNotSupportedException
     * @throws EmptyPINException
     * @throws PINLockedException
     * @throws WrongPINException
     */
    abstract public byte[] sign(APDUChannel channel, byte[] data, DigestAlg alg, byte keyRef,
            char[] pin) throws TokenException, DigestAlgorithmNotSupportedException,
            EmptyPINException, PINLockedException, WrongPINException;

    /**
     * Verifies authentication PIN code.
     * 
     * @param channel
     *            the communication channel
     * @param pin
     *            the PIN code
     * @throws PINLockedException
     * @throws WrongPINException
     * @throws EmptyPINException
     * @throws TokenException
     */
    abstract public void verifyPin(APDUChannel channel, char[] pin) throws PINLockedException,
            WrongPINException, EmptyPINException, TokenException;

    /**
     * Gets the key entries for the Identity Application.
     * 
     * @param channel
     *            the communication channel.
     * @param nativeProvider
     *            the native provider
     * @return the key entries
     * @throws TokenException
     */
    abstract public List<NativeKeyEntry> getKeyEntries(APDUChannel channel,
            LPNativeProvider nativeProvider) throws TokenException;

    /**
     * Initialization.
     * 
     * @param channel
     *            the communication channel
     * @throws TokenException
     */
    protected void init(APDUChannel channel) throws TokenException {
        if (!isInit) {
            loadTokenObjects(channel);
            isInit = true;
        }
    }

    /**
     * Reads all visible public tokens objects.
     * 
     * @param channel
     *            the communication channel
     * @throws TokenException
     */
    abstract protected void loadTokenObjects(APDUChannel channel) throws TokenException;

    /**
     * Reads card identity.
     * 
     * @param channel
     *            the communication channel
     * @throws TokenException
     */
    abstract public void readCardIdentity(APDUChannel channel) throws TokenException;

}

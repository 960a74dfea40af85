/*
 * Reads an identity string, X.509 certificates and RSA public keys from an IAS card over an APDU
 * channel, and signs hashes and checks PINs with card commands. The inherited init runs
 * loadTokenObjects once. That step reads the identity if it is still unset, then the certificates,
 * then the key entries. readKeyEntries relies on the certificates list being filled first, because
 * it pairs each public key with a certificate by comparing keys. The shared certificates and
 * keyEntries collections then feed getKeyEntries, which builds one NativeKeyEntry per pair, while
 * sign and verifyPin talk to the card directly without this cached state.
 */
package com.tordafen.token.ias.profils;

import com.tordafen.exceptions.digest.DigestAlgorithmNotSupportedException;
import com.tordafen.exceptions.identity.EmptyPINException;
import com.tordafen.exceptions.identity.PINLockedException;
import com.tordafen.exceptions.identity.WrongPINException;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.token.CardType;
import com.tordafen.token.DigestAlg;
import com.tordafen.token.apdu.APDUChannel;
import com.tordafen.token.apdu.APDUResponse;
import com.tordafen.token.apdu.GetDataAPDUCommand;
import com.tordafen.token.apdu.OtherAPDUCommand;
import com.tordafen.token.apdu.SelectFileAPDUCommand;
import com.tordafen.token.apdu.VerifyAPDUCommand;
import com.tordafen.token.bertlv.BERTLV;
import com.tordafen.token.cert.CertUtil;
import com.tordafen.token.ias.Pkcs11IAS;
import com.tordafen.token.provider.LPNativeProvider;
import com.tordafen.token.provider.keys.NativeKeyEntry;
import com.tordafen.token.tools.Hex;
import com.tordafen.token.tools.Logger;
import com.tordafen.token.tools.SecurityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * IAS Imprimerie nationale.
 */
public class IASImprimerieNationaleProfil extends IASProfil {

    /*
     * (non-Javadoc)
     * 
     * @see com.tordafen.token.ias.profils.IASProfil#sign(com.tordafen.token
     * .apdu.APDUChannel, byte[],
     * com.tordafen.token.DigestAlg, byte, char[])
     */
    public byte[] sign(APDUChannel channel, byte[] data, DigestAlg alg, byte keyRef, char[] pin)
            throws TokenException, DigestAlgorithmNotSupportedException, EmptyPINException,
            PINLockedException, WrongPINException {

        // Select master file
        SelectFileAPDUCommand selectMFCmd = new SelectFileAPDUCommand(channel, (byte) 0x04,
                (byte) 0x0C, new byte[] {});
        // Any status other than 0x9000 aborts here, before the key reference is set.
        APDUResponse selectMFRspnse = selectMFCmd.transmit();
        if (selectMFRspnse.getSW() != 0x9000) {
            throw new TokenException("Card file selection error (APDU response: "
                    + Integer.toHexString(selectMFRspnse.getSW()) + ".");
        }

        // Manage security environment
        OtherAPDUCommand setEnvCmd = new OtherAPDUCommand(channel, (byte) 0x22, (byte) 0x41,
                (byte) 0xA4, new byte[] { (byte) 0x84, 0x01, keyRef });
        // The data field is one TLV with tag 0x84, length 1 and the caller's key reference, so
        // keyRef 0x82 sends the bytes 84 01 82; the signature command sent next uses the
        // environment set here.
        APDUResponse setEnvRspnse = setEnvCmd.transmit();
        if (setEnvRspnse.getSW() != 0x9000) {
            throw new TokenException("Card file selection error (APDU response: "
                    + Integer.toHexString(setEnvRspnse.getSW()) + ".");
        }

        // Generate digest algorithm identifier in the DigestInfo object of
        // PKCS #1 v1.5.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The card receives a PKCS #1 v1.5 DigestInfo: the fixed prefix for the algorithm
            // followed by the caller's bytes, so data must already be a digest of matching length
            // (20 bytes for SHA-1, 32 for SHA-256); any other algorithm throws before the
            // signature command is sent.
            if (alg == DigestAlg.SHA1) {
                baos.write(Pkcs11IAS.SHA1_DIGEST_INFO_PREFIX);
            } else if (alg == DigestAlg.SHA256) {
                baos.write(Pkcs11IAS.SHA256_DIGEST_INFO_PREFIX);
            } else {
                throw new DigestAlgorithmNotSupportedException(alg.toString());
            }
            baos.write(data);
        } catch (IOException ioe) {
            throw new TokenException("Digest algorithm error", ioe);
        }
        // Send signature command
        OtherAPDUCommand signCmd = new OtherAPDUCommand(channel, (byte) 0x88, (byte) 0x00,
                (byte) 0x00, baos.toByteArray());
        // The outcome depends on the status word: 0x9000 returns the signature bytes, 0x61xx
        // fetches the pending response of SW2 bytes through the card object, 0x6982 triggers a PIN
        // verification and one retry, and anything else throws.
        APDUResponse signRspnse = signCmd.transmit();

        if (signRspnse.getSW() == 0x9000) {
            return signRspnse.getData();

        } else if (signRspnse.getSW1() == 0x61) {
            return iasToken.getResponse(signRspnse.getSW2());

        } else if (signRspnse.getSW() == 0x6982) {
            // A PIN is used only when the card answers 0x6982; a null or empty PIN throws
            // EmptyPINException without sending a verify command.
            if (pin == null || pin.length == 0) {
                throw new EmptyPINException();
            }

            // The PIN characters become bytes through String.getBytes with the platform default
            // charset.
            VerifyAPDUCommand verifyPINCmd = new VerifyAPDUCommand(channel,
                    (new String(pin)).getBytes());
            APDUResponse verifyRspnse = verifyPINCmd.transmit();

            if (verifyRspnse.getSW() != 0x9000) {
                // Here 0x6983 or 0x6984 means locked, other non-63xx statuses mean a wrong PIN,
                // 0x6300 an empty PIN, and 0x63Cx reports x remaining attempts, so 0x63C2 gives 2;
                // other 63xx values carry no count.
                if (verifyRspnse.getSW() == 0x6983 || verifyRspnse.getSW() == 0x6984) {
                    throw new PINLockedException(new Exception("Card blocked"));
                }  else if (verifyRspnse.getSW1() != 0x63) {
                    throw new WrongPINException();
                } else if (verifyRspnse.getSW2() == 0x00) {
                    throw new EmptyPINException();
                } else if ((verifyRspnse.getSW2() & 0xF0) == 0xC0) {
                    int remainingTries = verifyRspnse.getSW2() & 0x0F;
                    throw new WrongPINException(remainingTries);
                } else {
                    throw new WrongPINException();
                }
            } else {
                // After a successful verification the same command object is sent again; its
                // status is handled as on the first attempt, except that a second 0x6982 is not
                // retried and throws.
                signRspnse = signCmd.transmit();

                if (signRspnse.getSW1() == 0x61) {
                    return iasToken.getResponse(signRspnse.getSW2());

                } else if (signRspnse.getSW() != 0x9000) {
                    throw new TokenException(
                            "Digital signature computing error (APDU response: "
                                    + Integer.toHexString(signRspnse.getSW())
                                    + ".");
                } else {
                    return signRspnse.getData();
                }
            }

        } else {
            throw new TokenException("Digital signature computing error (APDU response: "
                    + Integer.toHexString(signRspnse.getSW()) + ".");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tordafen.token.ias.profils.IASProfil#verifyPin(com.tordafen.token
     * .apdu.APDUChannel, char[])
     */
    public void verifyPin(APDUChannel channel, char[] pin) throws PINLockedException,
            WrongPINException, EmptyPINException, TokenException {

        VerifyAPDUCommand verifyPINCmd = new VerifyAPDUCommand(channel, (new String(pin))
                .getBytes());
        APDUResponse verifyRspnse = verifyPINCmd.transmit();

        if (verifyRspnse.getSW() != 0x9000) {
            // Only 0x6983 counts as locked here, and any 63xx other than 0x6300 is read as a retry
            // count from the low nibble without checking the high one, so 0x63C3 and 0x6303 both
            // give 3.
            if (verifyRspnse.getSW() == 0x6983) {
                throw new PINLockedException(new Exception("Card blocked"));
            } else if (verifyRspnse.getSW1() != 0x63) {
                throw new WrongPINException();
            } else if (verifyRspnse.getSW2() == 0x00) {
                throw new EmptyPINException();
            } else {
                int remainingTries = verifyRspnse.getSW2() & 0x0F;
                throw new WrongPINException(remainingTries);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tordafen.token.ias.profils.IASProfil#getKeyEntries(com.tordafen
     * .token.apdu.APDUChannel
     * , com.tordafen.token.provider.LPNativeProvider)
     */
    public List<NativeKeyEntry> getKeyEntries(APDUChannel channel, LPNativeProvider nativeProvider)
            throws TokenException {
        // init loads the card objects only on the first call, so later calls reuse the cached
        // certificates and pairs.
        init(channel);

        List<NativeKeyEntry> entries = new ArrayList<NativeKeyEntry>();
        // All cached certificates are offered to buildCertificatePath as candidates for the chain
        // of each paired certificate.
        X509Certificate[] allCerts = certificates.toArray(new X509Certificate[certificates.size()]);

        for (Iterator iter = keyEntries.keySet().iterator(); iter.hasNext();) {
            Object alias = iter.next();
            IASPrivateKeyAndCertificate token = keyEntries.get(alias);

            X509Certificate[] certPath = CertUtil.buildCertificatePath(token.getCertificate(),
                    allCerts);
            // Every entry gets the same card identity and the first byte of the pair's key
            // reference, which readKeyEntries sets to 0x80 | index.
            NativeKeyEntry keyEntry = new NativeKeyEntry(CardType.IAS_CARD, identity,
                    certPath, token.getKeyRef()[0], nativeProvider);

            entries.add(keyEntry);
        }

        return entries;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tordafen.token.ias.profils.IASProfil#loadTokenObjects(com.tordafen
     * .token.apdu.APDUChannel)
     */
    protected void loadTokenObjects(APDUChannel channel) throws TokenException {
        // An earlier getCardIdentity call may already have set the identity, in which case it is
        // not read again.
        if (identity == null) {
            readCardIdentity(channel);
        }
        // Certificates must be loaded before key entries because readKeyEntries matches public
        // keys against this list.
        readCertificates(channel);
        readKeyEntries(channel);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tordafen.token.ias.profils.IASProfil#readCardIdentity(com.tordafen
     * .token.apdu.APDUChannel)
     */
    public void readCardIdentity(APDUChannel channel) throws TokenException {

        // Select master file
        SelectFileAPDUCommand selectMFCmd = new SelectFileAPDUCommand(channel, (byte) 0x04,
                (byte) 0x0C, new byte[] {});
        APDUResponse selectMFRspnse = selectMFCmd.transmit();
        if (selectMFRspnse.getSW() != 0x9000) {
            throw new TokenException("Card file selection error (APDU response: "
                    + Integer.toHexString(selectMFRspnse.getSW()) + ".");
        }

        // Select contents file
        SelectFileAPDUCommand selectContentsCmd = new SelectFileAPDUCommand(channel, (byte) 0x02,
                (byte) 0x00, new byte[] {});
        APDUResponse selectContentsRspnse = selectContentsCmd.transmit();
        // A 0x61xx reply counts as success: the pending response of SW2 bytes is fetched and
        // discarded, and the file content comes from readBinary below.
        if (selectContentsRspnse.getSW1() == 0x61) {
            iasToken.getResponse(selectContentsRspnse.getSW2());
        } else if (selectContentsRspnse.getSW() != 0x9000) {
            throw new TokenException("Card file selection error (APDU response: "
                    + Integer.toHexString(selectContentsRspnse.getSW()) + ".");
        }

        // Get card ID
        byte[] contents = iasToken.readBinary();
        // The raw file bytes, decoded with the default charset, remain the identity if no entry
        // with tag 0x0C is found.
        this.identity = new String(contents);

        // Look for the entry with tag 0x0C in the contents file
        BERTLV object = new BERTLV(contents).getLastChild().getChild();
        // The search starts at the first child of the last child of the top-level TLV and walks
        // siblings until one has tag 0x0C; reaching the end returns with the raw identity kept.
        while (object.tag().code() != 0x0C) {
            object = object.getSibling();
            if (object == null) {
                return;
            }
        }
        this.identity = object.valueAsString();

    }

    /**
     * Reads the card certificates.
     * 
     * @param channel
     * @throws TokenException
     */
    private void readCertificates(APDUChannel channel) throws TokenException {
        try {
            // Any exception in this block, including a failure to read or parse a selected file,
            // is rethrown as one TokenException.
            CertificateFactory cf = SecurityUtils.getCertificateFactory();
            
            // Select Master File
            SelectFileAPDUCommand selectMFCmd = new SelectFileAPDUCommand(channel, (byte) 0x04, (byte) 0x00,
            		new byte[] {});
            APDUResponse selectMFRspnse = selectMFCmd.transmit();
            if (selectMFRspnse.getSW1() == 0x61) {
                iasToken.getResponse(selectMFRspnse.getSW2());
            } else if (selectMFRspnse.getSW() != 0x9000) {
                throw new TokenException("Card file selection error (APDU response: "
                        + Integer.toHexString(selectMFRspnse.getSW()) + ".");
            }

            
            // Load every certificate file from 0xA000 to 0xA020
            for (int fileRef = 0; fileRef <= 0x20; fileRef++) {

                // Select certificate file
                SelectFileAPDUCommand selectCertCmd = new SelectFileAPDUCommand(channel, (byte) 0x02, (byte) 0x00,
                        new byte[] { (byte) 0xA0, (byte) fileRef });

                // Selection errors, thrown or returned, only mark the file as absent, so the loop
                // moves on through the 33 identifiers A000 to A020.
                boolean certCorrupted = false;
                try {
                    APDUResponse selectCertRspnse = selectCertCmd.transmit();

                    if (selectCertRspnse.getSW1() == 0x61) {
                        iasToken.getResponse(selectCertRspnse.getSW2());
                    } else if (selectCertRspnse.getSW() != 0x9000) {
                        throw new TokenException(
                                "Card file selection error (APDU response: "
                                        + Integer.toHexString(selectCertRspnse.getSW())
                                        + ".");
                    }
                } catch (Exception e) {
                    // Skip files that cannot be selected
                    certCorrupted = true;
                }

                if (!certCorrupted) {
                    // readBinary reads the file just selected, whose bytes must be one encoded
                    // X.509 certificate; certificates are appended in file order.
                    byte[] contents = iasToken.readBinary();
                    X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(
                            new ByteArrayInputStream(contents));
                    certificates.add(x509Cert);
                }

            }

        } catch (Exception e) {
            throw new TokenException("Certificate parsing error.", e);
        }
    }
    
    /**
     * Read card key entries.
     * 
     * @param channel the communication channel
     * @throws TokenException 
     */
    private void readKeyEntries(APDUChannel channel) throws TokenException {
    	long t;
    	byte[] berKey;
    	Logger logger = iasToken.getLogger();
    	
	    // Public keys are keyed by the reference byte 0x80 | i, so index 0x05 maps to 0x85.
	    Map<Byte,PublicKey> publicKeys = new HashMap<Byte,PublicKey>();
	    // t is reset after each key is built, so each debug line reports the time since the
	    // previous key or since the start.
	    t = System.currentTimeMillis();
	    if (logger != null) {
            logger.info("################################");
        }
	    
	    // Select Master File
        SelectFileAPDUCommand selectApplicationCmd = new SelectFileAPDUCommand(channel, (byte) 0x04, (byte) 0x0C,
        		new byte[] {});
        APDUResponse selectApplicationRspnse = selectApplicationCmd.transmit();
        if (selectApplicationRspnse.getSW() != 0x9000) {
            String err = "Card file selection error (APDU response: "
                    + Integer.toHexString(selectApplicationRspnse.getSW()) + ".";
            throw new TokenException(err);
        }
        
        // The loop runs 33 times for i from 0x00 to 0x20; a failed GET DATA is logged at debug
        // level and that index gets no key.
        for(byte i=0x00; i<=0x20; i++){
            try {
	            //Get data command
	            GetDataAPDUCommand getDataCmd = new GetDataAPDUCommand(channel,
	                    (byte) 0x3F,(byte) 0xFF,new byte[]{});
	            APDUResponse getDataRspnse = getDataCmd.transmit();
	            
	            if (getDataRspnse.getSW1() == 0x61) {
	            	byte sw2 = getDataRspnse.getSW2();
	            	if(sw2 == (byte) 0x00) {
	            		sw2 = (byte) 0xFF; // no length given: request 0xFF bytes
	            	}
	                // getResponse is called with SW2 as the length to fetch, so 61 40 requests
	                // 0x40 bytes.
	                berKey = iasToken.getResponse(sw2);

	            } else if (getDataRspnse.getSW() != 0x9000) {
	                String err = "Card get data error (APDU response: "
	                        + Integer.toHexString(getDataRspnse.getSW()) + ".";
	                
	                throw new TokenException(err);
	            }
	            else {
	        	    berKey = getDataRspnse.getData();
	            }
            } catch (Throwable e) {
		        if (logger != null) {
		            logger.debug("Get public key");
		        }
    		    continue;
            }
    	    
            try {	        
		        if (logger != null) {
		            byte[] hexKey = Hex.encode(berKey);
		            logger.debug("Ber public key: " + new String(hexKey));
		        }
	
		        // The RSA components are taken from the children three levels down in the returned
		        // TLV: tag 0x01 gives the modulus and tag 0x02 the exponent, and a later tag of
		        // the same code overwrites an earlier one.
		        BERTLV pubkCfgSeq = new BERTLV(berKey).getChild().getChild().getChild();
	
		        byte[] modulus = null;
		        byte[] exponent = null;
		      
		        do {
		            if (pubkCfgSeq.tag().code() == 0x01) { 
		                modulus = pubkCfgSeq.valueAsByteArray();
		            }
		            else if (pubkCfgSeq.tag().code() == 0x02) { 
		                exponent = pubkCfgSeq.valueAsByteArray();
		            }
		            pubkCfgSeq = pubkCfgSeq.getSibling();
		        } while (pubkCfgSeq != null);
		      
		        // Going through hex text keeps the number non-negative: modulus bytes starting
		        // with 0x80 become the text "80…" and a positive BigInteger, whereas the
		        // two's-complement byte-array constructor would give a negative value.
		        byte[] mod = Hex.encode(modulus);
		        String hexModulus = new String(mod);
		        BigInteger modulusInt = new BigInteger(hexModulus,16);
		        
		        byte[] expo = Hex.encode(exponent);
		        String hexExponent = new String(expo);
		        BigInteger exponentInt = new BigInteger(hexExponent,16);
	
		        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		        
		        PublicKey publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(modulusInt, exponentInt));
			        
		        publicKeys.put((byte)(0x80 | i), publicKey);
		        
		        if (logger != null) {
		            logger.debug("Public key retrieve ("
		                    + (System.currentTimeMillis() - t) + "");
		            t = System.currentTimeMillis();
		        }
	        } catch (Exception e) {
	    	    // A key whose TLV cannot be parsed or whose RSA key cannot be built is logged and
	    	    // left out, so that reference gets no entry.
	    	    if (logger != null) {
	    	        logger.error(e.getMessage());
	    	    }
	        }
        }
        
        
        long t2 = System.currentTimeMillis();
		int ii=0;
        // Each public key is paired with the first certificate whose public key equals it, and
        // keys with no matching certificate are dropped. Pairs are numbered 0, 1, 2 in the
        // HashMap's iteration order, not in reference order.
        for (Iterator<Byte> iter = publicKeys.keySet().iterator(); iter.hasNext();) {
	        Byte keyByte = iter.next();
	        PublicKey pubKey = publicKeys.get(keyByte);
	        
	        for (X509Certificate cert : certificates)
	        {
	        	if (cert.getPublicKey().equals(pubKey)) {
	        		byte[] keyRef = new byte[] { keyByte.byteValue() };
	        		IASPrivateKeyAndCertificate keyEntry = new IASPrivateKeyAndCertificate(keyRef,cert);
	        		keyEntries.put(ii++, keyEntry);
	        		break;
	        	}
	        }

        }
        // This timing covers only the matching of keys to certificates, measured from t2.
        if (logger != null) {
            logger.debug("Public key/certificate association ("
                    + (System.currentTimeMillis() - t2) + "");
        }
      
    }

}

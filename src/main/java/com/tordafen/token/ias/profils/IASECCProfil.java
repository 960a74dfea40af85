/*
 * Reads an IAS ECC smart card's identity string, X.509 certificates and RSA public keys over an
 * APDU channel, then signs digests with a card-held private key. loadTokenObjects reads the
 * identity, then certificates, then key entries. Key entries pair each public key with the
 * certificate that holds the same key, so certificates must be loaded first. Every card command
 * checks the ISO 7816 status word: 0x9000 (36864) is success, and 0x61xx means xx more bytes wait
 * for a GET RESPONSE. The two agent flags choose alternative command parameters.
 */
package com.tordafen.token.ias.profils;

import com.tordafen.exceptions.digest.DigestAlgorithmNotSupportedException;
import com.tordafen.exceptions.identity.EmptyPINException;
import com.tordafen.exceptions.identity.PINLockedException;
import com.tordafen.exceptions.identity.WrongPINException;
import com.tordafen.exceptions.token.NoSmartCardException;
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
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IASECCProfil extends IASProfil
{
  /**
   * Leaves both agent flags false, so the card is handled with the standard VERIFY command and the
   * 0xB0-prefixed certificate file IDs.
   */
  public IASECCProfil() {
  }
  
  /**
   * Always marks the card as an agent card, even when the argument is false; the argument only
   * sets the production flag.
   */
  public IASECCProfil(boolean isAgentProdCard) {
    isAgentCard = true;
    this.isAgentProdCard = isAgentProdCard;
  }

  /**
   * Returns one NativeKeyEntry per paired key from keyEntries. Each entry gets the shared identity
   * string and a chain built from its certificate against every certificate read from the card.
   */
  public List<NativeKeyEntry> getKeyEntries(APDUChannel apduChannel, LPNativeProvider provider)
    throws TokenException
  {
    init(apduChannel);
    
    List<NativeKeyEntry> kes = new ArrayList<NativeKeyEntry>();
    X509Certificate[] tmpCertChain = certificates.toArray(new X509Certificate[certificates.size()]);
    // Order follows keyEntries' key set, whose indices readKeyEntries assigns from 0 upward.
    for (Iterator localIterator = keyEntries.keySet().iterator(); localIterator.hasNext();) { 
      Integer index = (Integer)localIterator.next();
      IASPrivateKeyAndCertificate pkac = keyEntries.get(index);
      
      X509Certificate[] certChain = CertUtil.buildCertificatePath(pkac.getCertificate(), tmpCertChain);
      // The one-byte array stored by readKeyEntries holds the card key reference (0x80 | slot),
      // which becomes the entry's key reference.
      kes.add(new NativeKeyEntry(CardType.IAS_CARD, identity, certChain, pkac.getKeyRef()[0], provider));
    }
    
    return kes;
  }

  /**
   * Sends VERIFY with the PIN encoded as bytes in the platform default charset and maps the status
   * word to an exception, returning normally only on 0x9000.
   */
  public void verifyPin(APDUChannel apduChannel, char[] pin)
    throws PINLockedException, WrongPINException, EmptyPINException, TokenException
  {
    VerifyAPDUCommand v = null;
    // Agent cards address the PIN with P1 0 and P2 133 (0x85); other cards use the command's
    // default reference.
    v = isAgentCard ? 
      new VerifyAPDUCommand(apduChannel, (byte)0, (byte)133, new String(pin).getBytes()) : 
      new VerifyAPDUCommand(apduChannel, new String(pin).getBytes());
    APDUResponse r = v.transmit();
    if (r.getSW() != 36864) {
      // 0x6983 means the PIN is blocked.
      if (r.getSW() == 27011)
      {
        throw new PINLockedException(
          new Exception("Card blocked"));
      }
      if (r.getSW1() != 99) {
        throw new WrongPINException();
      }
      // A 0x63 status with SW2 0 is reported as an empty PIN rather than a wrong one.
      if (r.getSW2() == 0) {
        throw new EmptyPINException();
      }
      
      // The low nibble of SW2 carries the remaining tries, e.g. 0x63C2 gives WrongPINException(2).
      throw new WrongPINException(
        r
        .getSW2() & 
        0xF);
    }
  }
  
  /**
   * Selects the application, sets the signing key with MSE, sends a PKCS#1 DigestInfo (algorithm
   * prefix plus digest) and returns the card's signature bytes. If the card answers 0x6982, the
   * given PIN is verified and the same signing command is sent once more. The PIN is used only in
   * that case.
   */
  public byte[] sign(APDUChannel apduChannel, byte[] digest, DigestAlg digestAlg, byte keyRef, char[] pin)
    throws TokenException, DigestAlgorithmNotSupportedException, EmptyPINException, PINLockedException, WrongPINException
  {
    APDUResponse r = null;
    
    SelectFileAPDUCommand select = isAgentCard ? 
      (isAgentProdCard ? 
      new SelectFileAPDUCommand(apduChannel, (byte)4, (byte)12, new byte[] {}) : 
      new SelectFileAPDUCommand(apduChannel, (byte)4, (byte)12, new byte[] {})) : 
      new SelectFileAPDUCommand(apduChannel, (byte)4, (byte)12, new byte[] {});
    r = select.transmit();
    if (r.getSW() != 36864) {
      throw new TokenException("Card file selection error (APDU response: " + 
        Integer.toHexString(r.getSW()) + ".");
    }
    

    // MSE SET data 84 01 keyRef names the private key for the next operation; keyRef is the 0x80 |
    // slot value stored in key entries.
    OtherAPDUCommand mse = new OtherAPDUCommand(apduChannel, (byte)34, (byte)65, (byte)164, new byte[] { -124, 1, keyRef });
    r = mse.transmit();
    if (r.getSW() != 36864) {
      throw new TokenException("Card file selection error (APDU response: " + 
        Integer.toHexString(r.getSW()) + ".");
    }
    
    ByteArrayOutputStream baosSignData = new ByteArrayOutputStream();
    try {
      // Only SHA-1 and SHA-256 are accepted; any other algorithm fails here, after the select and
      // MSE commands have already been sent.
      if (digestAlg == DigestAlg.SHA1) {
        baosSignData.write(Pkcs11IAS.SHA1_DIGEST_INFO_PREFIX);
      } else if (digestAlg == DigestAlg.SHA256) {
        baosSignData.write(Pkcs11IAS.SHA256_DIGEST_INFO_PREFIX);
      } else {
        throw new DigestAlgorithmNotSupportedException(digestAlg.toString());
      }
      baosSignData.write(digest);
    }
    catch (IOException e) {
      throw new TokenException("Digest algorithm error", e);
    }
    


    // The same command object is transmitted again after PIN verification, so the retry sends
    // identical data.
    OtherAPDUCommand pso = new OtherAPDUCommand(apduChannel, (byte)-120, (byte)0, (byte)0, baosSignData.toByteArray());
    r = pso.transmit();
    
    if (r.getSW() == 36864) {
      return r.getData();
    }
    


    // 0x61xx: the signature is fetched with GET RESPONSE for xx bytes.
    if (r.getSW1() == 97) {
      return iasToken.getResponse(r.getSW2());
    }
    

    // 0x6982: security status not satisfied, the PIN has to be verified before retrying
    if (r.getSW() != 27010)
      throw new TokenException("Digital signature computing error (APDU response: " + 
        Integer.toHexString(r.getSW()) + ".");
    // A missing or empty PIN fails before any VERIFY is sent, so no try counter is spent.
    if ((pin == null) || (pin.length == 0)) {
      throw new EmptyPINException();
    }
    

    VerifyAPDUCommand verify = isAgentCard ? 
      new VerifyAPDUCommand(apduChannel, (byte)0, (byte)133, new String(pin).getBytes()) : 
      new VerifyAPDUCommand(apduChannel, new String(pin).getBytes());
    r = verify.transmit();
    
    if (r.getSW() != 36864)
    {
      // Unlike verifyPin, 0x6984 is also treated as a blocked PIN.
      if ((r.getSW() == 27011) || (r.getSW() == 27012))
      {
        throw new PINLockedException(
          new Exception("Card blocked"));
      }
      if (r.getSW1() != 99)
        throw new WrongPINException();
      if (r.getSW2() == 0) {
        throw new EmptyPINException();
      }
      // Only 0x63Cx carries a try count; other 0x63 codes give a plain wrong-PIN error.
      if ((r.getSW2() & 0xF0) != 192) {
        throw new WrongPINException();
      }
      


      throw new WrongPINException(
        r.getSW2() & 
        0xF);
    }
    

    // Second attempt after a successful VERIFY; a further failure is not retried.
    r = pso.transmit();
    
    if (r.getSW1() == 97) {
      return iasToken.getResponse(r.getSW2());
    }
    

    if (r.getSW() != 36864) {
      throw new TokenException("Digital signature computing error (APDU response: " + 
        Integer.toHexString(r.getSW()) + ".");
    }
    
    return r.getData();
  }
  
  /**
   * The identity is read only once per profile, but certificates and key entries are read on every
   * call. Certificates must come before key entries, whose matching uses them.
   */
  protected void loadTokenObjects(APDUChannel apduChannel)
    throws TokenException
  {
    if (identity == null) {
      readCardIdentity(apduChannel);
    }
    readCertificates(apduChannel);
    readKeyEntries(apduChannel);
  }
  
  /**
   * Selects the application and an elementary file, reads it as BER-TLV and sets identity. It
   * first stores the raw bytes as a string, then replaces that with the first child of the last
   * top-level child's content whose tag code is 12.
   */
  public void readCardIdentity(APDUChannel apduChannel)
    throws TokenException
  {
    SelectFileAPDUCommand c = null;
    APDUResponse r = null;
    


    c = isAgentCard ? 
      (isAgentProdCard ? 
      new SelectFileAPDUCommand(apduChannel, (byte)4, (byte)12, new byte[] {}) : 
      new SelectFileAPDUCommand(apduChannel, (byte)4, (byte)12, new byte[] {})) : 
      new SelectFileAPDUCommand(apduChannel, (byte)4, (byte)12, new byte[] {});
    r = c.transmit();
    
    if (r.getSW() != 36864) {
      throw new TokenException("Card file selection error (APDU response: " + 
        Integer.toHexString(r.getSW()) + ".");
    }
    

    c = new SelectFileAPDUCommand(apduChannel, (byte)2, (byte)12, new byte[] {});
    r = c.transmit();
    
    // 0x61xx is accepted as success; the pending response is fetched and discarded.
    if (r.getSW1() == 97) {
      iasToken.getResponse(r.getSW2());
    }
    else if (r.getSW() != 36864) {
      throw new TokenException("Card file selection error (APDU response: " + 
        Integer.toHexString(r.getSW()) + ".");
    }
    

    byte[] berTlvIdentity = iasToken.readBinary();
    
    // Fallback if no tag-12 attribute is found below.
    identity = new String(berTlvIdentity);
    
    BERTLV berTlv = new BERTLV(berTlvIdentity);
    

    // Walks the siblings under the last child's first child and stops at the first match or the
    // end of the chain.
    BERTLV attributes = berTlv.getLastChild().getChild();
    do {
      if (attributes.tag().code() == 12) {
        identity = attributes.valueAsString();
        break;
      }
      attributes = attributes.getSibling();
      if (attributes == null)
        break;
    } while (attributes != null);
  }
  
  /**
   * Tries 33 certificate files (ids 0 to 32) in the application and adds each one that parses as
   * an X.509 certificate to certificates.
   */
  private void readCertificates(APDUChannel apduChannel)
    throws TokenException
  {
    Logger logger = iasToken.getLogger();
    try
    {
      CertificateFactory certFactory = SecurityUtils.getCertificateFactory();
      

      SelectFileAPDUCommand c = null;
      APDUResponse r = null;
      

      c = isAgentCard ? 
        (isAgentProdCard ? 
        new SelectFileAPDUCommand(apduChannel, (byte)4, (byte)12, new byte[] {}) : 
        new SelectFileAPDUCommand(apduChannel, (byte)4, (byte)12, new byte[] {})) : 
        new SelectFileAPDUCommand(apduChannel, (byte)4, (byte)12, new byte[] {});
      r = c.transmit();
      
      if (r.getSW1() == 97) {
        iasToken.getResponse(r.getSW2());
      }
      else if (r.getSW() != 36864) {
        throw new TokenException("Card file selection error (APDU response: " + 
          Integer.toHexString(r.getSW()) + ".");
      }
      
      // Slots that fail to select or parse are skipped, so the list holds only readable
      // certificates in slot order.
      for (int i = 0; i <= 32; i++) {
        boolean isNoSmartCartException = false;
        try {
          logger.debug("#############################################################################################");
          logger.debug("Select file " + i);
          

          // File id is a two-byte path: A0 i on agent cards, B0 i otherwise, e.g. slot 5 gives A0
          // 05 or B0 05.
          c = isAgentCard ? 
            new SelectFileAPDUCommand(apduChannel, (byte)2, (byte)4, new byte[] { -96, (byte)i }) : 
            
            new SelectFileAPDUCommand(apduChannel, (byte)2, (byte)12, new byte[] { -80, (byte)i });
          r = c.transmit();
          
          if (r.getSW1() == 97) {
            iasToken.getResponse(r.getSW2());
          }
          else if (r.getSW() != 36864) {
            throw new TokenException("Card file selection error (APDU response: " + 
              Integer.toHexString(r.getSW()) + ".");
          }
        }
        catch (Exception te) {
          logger.debug("Error: " + te.getMessage());
          // A missing card aborts the whole scan; it is rethrown here but then wrapped by the
          // outer catch, so the caller sees a TokenException.
          if (te instanceof NoSmartCardException) {
            throw ((TokenException)te);
          }
          isNoSmartCartException = true;
        }
        
        if (!isNoSmartCartException) {
          try {
            byte[] cert = iasToken.readBinary();
            


            X509Certificate x509 = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(cert));
            
            certificates.add(x509);
          }
          catch (CertificateException ce)
          {
            // Parse failures are swallowed in every case; only the empty-input case is logged.
            if (ce.getMessage().contains("Empty input")) {
              logger.debug("Could not parse certificate, because of empty input");
            }
          }
        }
      }
    }
    catch (Exception e) {
      throw new TokenException("Certificate parsing error.", e);
    }
  }
  
  /**
   * Reads up to 33 RSA public keys with GET DATA, keyed by 0x80 | slot, then pairs each with the
   * first certificate carrying an equal public key. Matched pairs are stored in keyEntries under
   * consecutive indices from 0.
   */
  private void readKeyEntries(APDUChannel apduChannel)
    throws TokenException
  {
    Map<Byte, PublicKey> publicKeys = new HashMap<Byte, PublicKey>();
    Logger logger = iasToken.getLogger();
    
    long start = System.currentTimeMillis();
    
    SelectFileAPDUCommand c = null;
    APDUResponse r = null;
    

    c = isAgentCard ? 
      (isAgentProdCard ? 
      new SelectFileAPDUCommand(apduChannel, (byte)4, (byte)12, new byte[] {}) : 
      new SelectFileAPDUCommand(apduChannel, (byte)4, (byte)12, new byte[] {})) : 
      new SelectFileAPDUCommand(apduChannel, (byte)4, (byte)12, new byte[] {});
    r = c.transmit();
    
    if (r.getSW() != 36864) {
      throw new TokenException("Card file selection error (APDU response: " + 
        Integer.toHexString(r.getSW()) + ".");
    }
    // i stays within 0..32, so the byte counter never wraps.
    for (byte i = 0; i <= 32; i = (byte)(i + 1)) {
      byte[] berTlvPuk = null;
      try {
        logger.debug("#############################################################################################");
        logger.debug("GET DATA: " + i);
        GetDataAPDUCommand getData = new GetDataAPDUCommand(apduChannel, (byte)63, (byte)-1, new byte[0]);
        r = getData.transmit();
        // 0x61xx: the data already received is joined with the GET RESPONSE bytes to form the full
        // TLV.
        if (r.getSW1() == 97) {
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          bos.write(r.getData());
          byte remainingData = r.getSW2();
          // SW2 of 0 means 256 remaining bytes
          if (remainingData == 0) {
            remainingData = -1;
          }
          bos.write(iasToken.getResponse(remainingData));
          berTlvPuk = bos.toByteArray();
        }
        else if (r.getSW() == 36864) {
          berTlvPuk = r.getData();
        }
        else {
          throw new TokenException("Card get data error (APDU response: " + 
            Integer.toHexString(r.getSW()) + ".");
        }
      }
      catch (Throwable e) {
        if (logger != null) {
          logger.debug("Get public key");
        }
        // Other failures skip this slot; a missing card ends the read.
        if ((e instanceof NoSmartCardException)) {
          throw ((TokenException)e);
        }
        continue;
      }
        


      try
      {
        if (logger != null) {
          logger.debug("Ber public key: " + new String(Hex.encode(berTlvPuk)));
        }
        



        BERTLV berTlv = new BERTLV(berTlvPuk);
        



        // The modulus (tag 1) and public exponent (tag 2) sit three levels down, under the first
        // child at each level.
        BERTLV keyAttributes = berTlv.getChild().getChild().getChild();
        byte[] modulus = null;
        byte[] publicExponent = null;
        do
        {
          if (keyAttributes.tag().code() == 1) {
            modulus = keyAttributes.valueAsByteArray();
          } else if (keyAttributes.tag().code() == 2) {
            publicExponent = keyAttributes.valueAsByteArray();
          }
          keyAttributes = keyAttributes.getSibling();
        } while (keyAttributes != null);
        



        // Hex round-trip makes both values unsigned positive integers even when the leading byte
        // has the high bit set.
        BigInteger modulusBigInt = new BigInteger(new String(Hex.encode(modulus)), 16);
        BigInteger publicExponentBigInt = new BigInteger(
          new String(Hex.encode(publicExponent)), 16);
        



        RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulusBigInt, publicExponentBigInt);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = factory.generatePublic(rsaPublicKeySpec);
        

        // Key id for slot i, e.g. slot 3 maps to 0x83; this byte is later sent in the MSE command.
        publicKeys.put(Byte.valueOf((byte)(0x80 | i)), publicKey);
        if (logger != null) {
          logger.debug("Public key retrieve (" + (System.currentTimeMillis() - start) + "");
          start = System.currentTimeMillis();
        }
      }
      catch (Exception e) {
        // A malformed TLV or missing component drops this slot's key; the loop goes on.
        logger.error(e.getMessage());
      }
    }
    start = System.currentTimeMillis();
    
    int kOwnerControlId = 0;
    // HashMap iteration order decides which index each pair gets, and keys without a matching
    // certificate get no entry.
    for (Byte keyId : publicKeys.keySet()) {
      PublicKey publicKey = publicKeys.get(keyId);
      for (X509Certificate cert : certificates) {
        if (cert.getPublicKey().equals(publicKey)) {
          byte[] certId = { keyId.byteValue() };
          IASPrivateKeyAndCertificate pkac = new IASPrivateKeyAndCertificate(certId, cert);
          keyEntries.put(Integer.valueOf(kOwnerControlId), pkac);
          kOwnerControlId++;
          break;
        }
      }
    }
    

    if (logger != null) {
      logger.debug("Public key/certificate association (" + 
        (System.currentTimeMillis() - start) + "");
    }
  }
  
  /**
   * Set only by the boolean constructor; it selects the VERIFY parameters and the certificate file
   * ids used above.
   */
  private boolean isAgentCard = false;
  private boolean isAgentProdCard = false;
}

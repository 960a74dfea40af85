/*
 * Talks to an eID smart card over an APDUChannel: it reads the cardholder identity from a
 * tag/length/value file, reads four certificates, builds two key entries from them and computes
 * signatures on the card. Each public method opens the channel and closes it in a finally block,
 * except verifyPin, which sends its command on whatever connection is already open, as it does
 * inside sign. The identity is read once and cached in the inherited identity field, which
 * getKeyEntries passes on to its entries. Signing sends a first command, then the prefixed digest,
 * and verifies the PIN and resends only when the card's status asks for it.
 */
package com.tordafen.token.eid;

import com.tordafen.exceptions.digest.DigestAlgorithmNotSupportedException;
import com.tordafen.exceptions.identity.EmptyPINException;
import com.tordafen.exceptions.identity.PINLockedException;
import com.tordafen.exceptions.identity.WrongPINException;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.token.AbstractCard;
import com.tordafen.token.DigestAlg;
import com.tordafen.token.apdu.APDUChannel;
import com.tordafen.token.apdu.APDUResponse;
import com.tordafen.token.apdu.OtherAPDUCommand;
import com.tordafen.token.apdu.SelectFileAPDUCommand;
import com.tordafen.token.apdu.VerifyAPDUCommand;
import com.tordafen.token.provider.keys.NativeKeyEntry;
import com.tordafen.token.tools.SecurityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EIDCard extends AbstractCard
{
  public EIDCard(APDUChannel channel)
  {
    super(null, channel);
  }

  public String getCardIdentity()
    throws TokenException
  {
    // The card is read only while the cached identity is null; a read that throws leaves it null,
    // so the next call tries again.
    if (this.identity == null) {
      try
      {
        this.channel.connect();

        APDUResponse response = new SelectFileAPDUCommand(
          this.channel, (byte) 8, (byte) 12, IDENTITY_FILE_AID).transmit();
        // A status whose first byte is 97 (0x61) makes it fetch the pending bytes with
        // getResponse, sized by the second byte; any other status except 36864 (0x9000) aborts
        // before the file is read.
        if (response.getSW1() == 97)
          getResponse(response.getSW2());
        else if (response.getSW() != 36864) {
          throw new TokenException("Card file selection error (APDU response: " + 
            Integer.toHexString(response.getSW()) + ".");
        }

        byte[] file = readBinary();

        // Walk the tag/length/value records until the one with tag 1
        int i = 0; byte tag = 0; byte len = 0;
        // Each record is one tag byte, one length byte, then the value; for a file 00 02 AA BB 01
        // 03 41 42 43 the first record is skipped (i moves from 0 to 2 to 4), tag 1 is found with
        // len 3 and i is left at 6, the first value byte.
        while (i < file.length) {
          tag = file[(i++)];
          len = file[(i++)];
          if (tag == 1) {
            break;
          }
          i += len;
        }

        // Decodes the value bytes with the platform default charset; in the example above it takes
        // the three bytes at indexes 6 to 8.
        this.identity = new String(Arrays.copyOfRange(file, i, len + i));
      }
      finally {
        // Runs on every exit path, including a failed select, read or decode, so the connection
        // opened above is always released.
        this.channel.disconnect();
      }
    }

    return this.identity;
  }

  public List<X509Certificate> getCertificates()
    throws TokenException
  {
    List<X509Certificate> certs = new ArrayList<>();
    // Calls the map-building overload with false so it manages its own connection; the list
    // follows HashMap iteration order, which is not tied to the order the files were read.
    certs.addAll(getCertificates(false).values());
    return certs;
  }

  public List<NativeKeyEntry> getKeyEntries()
    throws TokenException
  {
    // All four certificates come from one connected session and are then picked out by the String
    // form of their file IDs.
    Map<String, X509Certificate> certs = getCertificates(false);
    X509Certificate signCert = certs.get(new String(SIGN_CERT_FILE_ID));
    X509Certificate authCert = certs.get(new String(AUTH_CERT_FILE_ID));
    X509Certificate caCert = certs.get(new String(CA_CERT_FILE_ID));
    X509Certificate rootCert = certs.get(new String(ROOT_CERT_FILE_ID));

    List<NativeKeyEntry> entries = new ArrayList<>();
    // The two entries share the CA and root certificates and differ only in leaf certificate and
    // key reference; the identity passed is the cached field, which this class sets only in
    // getCardIdentity.
    entries.add(
      new NativeKeyEntry(null, this.identity, new X509Certificate[] { 
      signCert, caCert, rootCert }, SIGN_PKEY_REF, this.provider));

    entries.add(
      new NativeKeyEntry(null, this.identity, new X509Certificate[] { 
      authCert, caCert, rootCert }, AUTH_PKEY_REF, this.provider));
    return entries;
  }

  public byte[] sign(byte[] digest, DigestAlg digestAlg, byte keyRef, char[] pin)
    throws TokenException, DigestAlgorithmNotSupportedException, EmptyPINException, PINLockedException, WrongPINException
  {
    byte[] signedDigest;
    try
    {
      this.channel.connect();

      // A first command with no data precedes the digest; any status other than 36864 (0x9000)
      // stops signing before the digest is sent.
      APDUResponse response = new OtherAPDUCommand(
        this.channel, (byte) 34, (byte) 65, (byte) -74, new byte[0]).transmit();

      if (response.getSW() != 36864)
      {
        throw new TokenException("Digital signature computing error (APDU response: " + 
          Integer.toHexString(response.getSW()) + ".");
      }

      ByteArrayOutputStream data = new ByteArrayOutputStream();
      try
      {
        // The payload is an algorithm-specific prefix from Pkcs11Eid followed by the raw digest;
        // any other DigestAlg throws before the signing command is built.
        if (digestAlg == DigestAlg.SHA1)
          data.write(Pkcs11Eid.SHA1_DIGEST_INFO_PREFIX);
        else if (digestAlg == DigestAlg.SHA256)
          data.write(Pkcs11Eid.SHA256_DIGEST_INFO_PREFIX);
        else if (digestAlg == DigestAlg.SHA384)
          data.write(Pkcs11Eid.SHA384_DIGEST_INFO_PREFIX);
        else if (digestAlg == DigestAlg.SHA512)
          data.write(Pkcs11Eid.SHA512_DIGEST_INFO_PREFIX);
        else {
          throw new DigestAlgorithmNotSupportedException(digestAlg.toString());
        }
        data.write(digest);
      } catch (IOException e) {
        // ByteArrayOutputStream.write(byte[]) inherits the IOException declaration from
        // OutputStream, so it has to be caught and is wrapped here.
        throw new TokenException("Digest algorithm error", e);
      }

      // Kept in a variable so the identical command can be resent after a PIN check.
      OtherAPDUCommand signCommand = new OtherAPDUCommand(this.channel, (byte) 42, (byte) -98, (byte) -102, 
        data.toByteArray());

      APDUResponse signResponse = signCommand.transmit();

      // The result is taken either directly from a success response or, for a first status byte of
      // 97 (0x61), through getResponse.
      if (signResponse.getSW() == 36864)
        signedDigest = signResponse.getData();
      else if (signResponse.getSW1() == 97) {
        signedDigest = getResponse(signResponse.getSW2());
      }
      else if (signResponse.getSW() == 27010)
      {
        // Status 27010 (0x6982) is the case that triggers PIN verification: a null or empty PIN
        // throws before any PIN is sent, otherwise verifyPin runs on this open connection and the
        // same command is sent again.
        if ((pin == null) || (pin.length == 0)) {
          throw new EmptyPINException();
        }
        verifyPin(pin);

        APDUResponse responseSignature = signCommand.transmit();

        // The retry accepts the same two success forms as the first attempt; anything else throws.
        if (responseSignature.getSW1() == 97)
          signedDigest = getResponse(responseSignature.getSW2());
        else if (responseSignature.getSW() == 36864) {
          signedDigest = responseSignature.getData();
        }
        else
          throw new TokenException("Digital signature copute error (APDU response: " + 
            Integer.toHexString(responseSignature.getSW()) + ".");
      }
      else {
        throw new TokenException("Digital signature computing error (APDU response: " + 
          Integer.toHexString(signResponse.getSW()) + ".");
      }
    }
    finally
    {
      // Also runs when verifyPin throws, so a wrong or locked PIN still closes the connection.
      this.channel.disconnect();
    }

    return signedDigest;
  }

  private Map<String, X509Certificate> getCertificates(boolean isInt)
    throws TokenException
  {
    Map<String, X509Certificate> certs = new HashMap<>();
    try
    {
      // With isInt true the caller must already hold the connection, because this method then
      // neither connects nor disconnects.
      if (!isInt) this.channel.connect();

      // The files are read in fixed order sign, auth, CA, root, each by the same select, status
      // check and read; a failure on any of them throws and drops the certificates already parsed.
      SelectFileAPDUCommand selectFile = new SelectFileAPDUCommand(this.channel, (byte) 8, 
        (byte) 12, SIGN_CERT_FILE_ID);
      APDUResponse response = selectFile.transmit();

      if (response.getSW1() == 97)
        getResponse(response.getSW2());
      else if (response.getSW() != 36864)
      {
        throw new TokenException("Card file selection error (APDU response: " + 
          Integer.toHexString(response.getSW()) + ".");
      }
      byte[] signCertBytes = readBinary();
      try
      {
        CertificateFactory cf = SecurityUtils.getCertificateFactory();

        X509Certificate signCert = (X509Certificate)cf.generateCertificate(
          new ByteArrayInputStream(signCertBytes));

        certs.put(new String(SIGN_CERT_FILE_ID), signCert);

        selectFile = new SelectFileAPDUCommand(this.channel, (byte) 8, (byte) 12, 
          AUTH_CERT_FILE_ID);
        response = selectFile.transmit();

        if (response.getSW1() == 97)
          getResponse(response.getSW2());
        else if (response.getSW() != 36864) {
          throw new TokenException("Card file selection error (APDU response: " + 
            Integer.toHexString(response.getSW()) + ".");
        }
        byte[] authCertBytes = readBinary();

        X509Certificate authCert = (X509Certificate)cf.generateCertificate(
          new ByteArrayInputStream(authCertBytes));

        certs.put(new String(AUTH_CERT_FILE_ID), authCert);

        selectFile = new SelectFileAPDUCommand(this.channel, (byte) 8, (byte) 12, 
          CA_CERT_FILE_ID);
        response = selectFile.transmit();

        if (response.getSW1() == 97)
          getResponse(response.getSW2());
        else if (response.getSW() != 36864) {
          throw new TokenException("Card file selection error (APDU response: " + 
            Integer.toHexString(response.getSW()) + ".");
        }
        byte[] caCertBytes = readBinary();

        X509Certificate caCert = (X509Certificate)cf.generateCertificate(
          new ByteArrayInputStream(caCertBytes));

        certs.put(new String(CA_CERT_FILE_ID), caCert);

        selectFile = new SelectFileAPDUCommand(this.channel, (byte) 8, (byte) 12, 
          ROOT_CERT_FILE_ID);
        response = selectFile.transmit();

        if (response.getSW1() == 97)
          getResponse(response.getSW2());
        else if (response.getSW() != 36864) {
          throw new TokenException("Card file selection error (APDU response: " + 
            Integer.toHexString(response.getSW()) + ".");
        }
        byte[] rootCertBytes = readBinary();

        X509Certificate rootCert = (X509Certificate)cf.generateCertificate(
          new ByteArrayInputStream(rootCertBytes));

        certs.put(new String(ROOT_CERT_FILE_ID), rootCert);
      }
      catch (Exception e)
      {
        // Catches everything in the inner block, including the TokenException thrown for a bad
        // status on the second to fourth selects, so those reach the caller as a parsing error
        // with the original as cause; the first select and read sit outside and propagate
        // unwrapped.
        throw new TokenException("Certificate parsing error", e);
      }

    }
    finally
    {
      // Mirrors the connect condition so an internal call leaves the caller's connection open.
      if (!isInt) this.channel.disconnect();
    }

    return certs;
  }

  /**
   * Does not connect the channel itself, and pin must be non-null because pin.length is read at
   * once.
   */
  public void verifyPin(char[] pin) throws PINLockedException, WrongPINException, EmptyPINException, TokenException
  {
    byte[] pinData = new byte[8];

    // PIN block: 0x2 control nibble and length, then digit pairs packed in nibbles, padded with 0xF
    pinData[0] = ((byte)(0x20 | pin.length));
    pinData[1] = -1;
    pinData[2] = -1;
    pinData[3] = -1;
    pinData[4] = -1;
    pinData[5] = -1;
    pinData[6] = -1;
    pinData[7] = -1;

    // Packs two digits per byte, high nibble first, from byte 1: PIN 1234 gives 24 12 34 FF FF FF
    // FF FF, and an odd last digit is paired with 63, which becomes 15 after subtracting 48, so
    // 123 gives 23 12 3F FF FF FF FF FF. Digits are their character code minus 48, and the seven
    // data bytes hold at most 14 digits.
    for (int i = 0; i < pin.length; i += 2)
    {
      int first = pin[i];
      int second = i + 1 < pin.length ? pin[(i + 1)] : 63;

      first -= 48;
      second -= 48;

      byte b = (byte)((first << 4) + second);
      pinData[(i / 2 + 1)] = b;
    }

    VerifyAPDUCommand vac = new VerifyAPDUCommand(this.channel, pinData);

    APDUResponse response = vac.transmit();
    int sw = response.getSW();
    if (sw != 36864) {
      // Status 27011 (0x6983) is reported as locked; any other failing status whose first byte is
      // not 99 (0x63) becomes a wrong PIN without a try count.
      if (sw == 27011)
        throw new PINLockedException(new Exception("Card blocked"));
      if (response.getSW1() != 99) {
        throw new WrongPINException();
      }

      // With first byte 99, a second byte of 0 is reported as an empty PIN, otherwise its low
      // nibble is the tries left: a second byte of 0xC2 gives 2.
      int sw2 = response.getSW2();
      if (sw2 == 0)
        throw new EmptyPINException();
      int nbTriesLeft = sw2 & 0xF;
      throw new WrongPINException(nbTriesLeft);
    }
  }

  /**
   * Key references handed to NativeKeyEntry in getKeyEntries, AUTH_PKEY_REF for the authentication
   * entry and SIGN_PKEY_REF for the signing entry.
   */
  public static final byte AUTH_PKEY_REF = -126;

  public static final byte SIGN_PKEY_REF = -125;

  /**
   * File identifiers selected in getCertificates; their String forms are also the map keys that
   * getKeyEntries looks up.
   */
  public static final byte[] AUTH_CERT_FILE_ID = new byte[0];

  public static final byte[] SIGN_CERT_FILE_ID = new byte[0];

  public static final byte[] CA_CERT_FILE_ID = new byte[0];

  public static final byte[] ROOT_CERT_FILE_ID = new byte[0];

  /**
   * Selected in getCardIdentity before the identity file is read.
   */
  public static final byte[] IDENTITY_FILE_AID = new byte[0];
}

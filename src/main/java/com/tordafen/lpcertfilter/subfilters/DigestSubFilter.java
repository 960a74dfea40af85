/*
 * Accepts a certificate only when the digest of its DER encoding, under the configured algorithm,
 * equals the expected bytes. The constructor resolves the algorithm once so an unknown name fails
 * at configuration time, and filter resolves it again to get a fresh MessageDigest for each
 * certificate. Mismatch messages show both digests in hex through toHex, which ExtensionsSubFilter
 * also uses. A null or empty expected value makes validate skip the check.
 */
package com.tordafen.lpcertfilter.subfilters;

import com.tordafen.lpcertfilter.results.CertificateNotCompliantException;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;

/**
 * Subfiltro que verifica el digest del certificado codificado (DER).
 *
 */
public class DigestSubFilter extends AbstractSubFilter {

  private String digestAlgName;
  private byte[] digestValue;

  /**
   * The algorithm (name or OID) is checked here, so an unknown one fails at configuration time.
   */
  public DigestSubFilter(String digestAlgName, byte[] digestValue) throws FilterConfigurationException {
    this.digestAlgName = digestAlgName;
    this.digestValue = digestValue;
    createMessageDigest();
  }

  /**
   * The superclass constructor has already loaded bundle, so this error message can be built even
   * when called from this class's constructor.
   */
  private MessageDigest createMessageDigest() throws FilterConfigurationException {
    try {
      return MessageDigest.getInstance(digestAlgName);
    } catch (NoSuchAlgorithmException e) {
      throw new FilterConfigurationException(MessageFormat.format(bundle.getString("subfilter.digest.algorithm.unknown"),
              digestAlgName), e);
    }
  }

  @Override
  public boolean hasDataToTest() {
    return digestValue != null && digestValue.length > 0;
  }

  @Override
  public void filter(X509Certificate certificate) throws FilterConfigurationException, CertificateNotCompliantException {
    byte[] digest;
    try {
      // A new MessageDigest per call keeps digest state from being shared between calls.
      digest = createMessageDigest().digest(certificate.getEncoded());
    } catch (CertificateEncodingException e) {
      // An encoding failure counts as non-compliance of this certificate, not as a configuration
      // error.
      throw new CertificateNotCompliantException(bundle.getString("subfilter.digest.mismatch.message"), e.getMessage());
    }
    if (!MessageDigest.isEqual(digest, digestValue)) {
      throw new CertificateNotCompliantException(bundle, "subfilter.digest.mismatch",
              digestAlgName, toHex(digestValue), toHex(digest));
    }
  }

  /**
   * Two uppercase hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF"; a negative byte
   * prints as its unsigned value.
   */
  static String toHex(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte b : data) {
      sb.append(String.format("%02X", b));
    }
    return sb.toString();
  }

  @Override
  public String getDescription() {
    return bundle.getString("subfilter.digest.description");
  }

}

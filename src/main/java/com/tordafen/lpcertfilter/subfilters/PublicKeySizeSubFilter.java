/*
 * Compares the bit length of a certificate's RSA or DSA public key with a configured size, using a
 * comparison operator. filter measures the key with computePublicKeySize and tests the result with
 * compare. When the comparison is false, it throws with the measured size, the operator symbol and
 * the configured size. A configured size of 0 makes hasDataToTest return false.
 */
package com.tordafen.lpcertfilter.subfilters;

import com.tordafen.lpcertfilter.results.CertificateNotCompliantException;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.MessageFormat;

/**
 * Subfiltro que verifica el tamaño de la clave pública.
 *
 */
public class PublicKeySizeSubFilter extends AbstractSubFilter {

  /**
   * Tamaño de la clave pública, en bits.
   */
  private int publicKeySize;

  /**
   * Operador de comparación entre tamaños.
   */
  private ComparisonOperation comparisonOperation;

  /**
   * The one-argument form uses Equal, so the key must have exactly this many bits.
   */
  public PublicKeySizeSubFilter(int publicKeySize) {
    this(publicKeySize, ComparisonOperation.Equal);
  }

  public PublicKeySizeSubFilter(int publicKeySize, ComparisonOperation comparisonOperation) {
    this.publicKeySize = publicKeySize;
    this.comparisonOperation = comparisonOperation;
  }

  public int getPublicKeySize() {
    return publicKeySize;
  }

  public void setPublicKeySize(int publicKeySize) {
    this.publicKeySize = publicKeySize;
  }

  public ComparisonOperation getComparisonOperation() {
    return comparisonOperation;
  }

  public void setComparisonOperation(ComparisonOperation comparisonOperation) {
    this.comparisonOperation = comparisonOperation;
  }

  @Override
  public boolean hasDataToTest() {
    // Only 0 counts as "not configured"; a negative size still counts as data to test.
    return publicKeySize != 0;
  }

  @Override
  public void filter(X509Certificate certificate) throws FilterConfigurationException, CertificateNotCompliantException {
    // Example: a 2048-bit RSA key with GreaterThanOrEqual 2048 passes. A 1024-bit key fails, and
    // the details text receives 1024, the operator symbol and 2048.
    int certificateSize = computePublicKeySize(certificate);
    if (!compare(certificateSize)) {
      throw new CertificateNotCompliantException(bundle.getString("subfilter.public.key.size.invalid.message"),
              MessageFormat.format(bundle.getString("subfilter.public.key.size.invalid.details"),
                      certificateSize, this.comparisonOperation.getSymbol(), this.publicKeySize));
    }
  }

  /**
   * Only RSA (modulus length) and DSA (length of the prime p) are measured; any other key
   * type yields 0, so for example Equal 256 fails for an EC key.
   */
  private int computePublicKeySize(X509Certificate certificate) {
    int size = 0;
    PublicKey pk = certificate.getPublicKey();
    if (pk instanceof RSAPublicKey) {
      RSAPublicKey rsakey = (RSAPublicKey) pk;
      size = rsakey.getModulus().bitLength();
    } else if (pk instanceof DSAPublicKey) {
      DSAPublicKey dsakey = (DSAPublicKey) pk;
      size = dsakey.getParams().getP().bitLength();
    }
    return size;
  }

  private boolean compare(int certificateSize) {
    // Stays false if the switch matches no case.
    boolean valid = false;
    // A null operator is replaced in the field itself, so after the first filter call
    // getComparisonOperation returns Equal instead of null.
    if (comparisonOperation == null) {
      comparisonOperation = ComparisonOperation.Equal;
    }

    switch (comparisonOperation) {
      case Equal:
        valid = (certificateSize == publicKeySize);
        break;

      case NotEqual:
        valid = (certificateSize != publicKeySize);
        break;

      case LessThan:
        valid = (certificateSize < publicKeySize);
        break;

      case LessThanOrEqual:
        valid = (certificateSize <= publicKeySize);
        break;

      case GreaterThan:
        valid = (certificateSize > publicKeySize);
        break;

      case GreaterThanOrEqual:
        valid = (certificateSize >= publicKeySize);
        break;
    }
    return valid;
  }

  @Override
  public String getDescription() {
    return bundle.getString("subfilter.public.key.size.description");
  }
}

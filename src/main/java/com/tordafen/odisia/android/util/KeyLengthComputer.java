package com.tordafen.odisia.android.util;

import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.jce.provider.JCEECPublicKey;
import org.bouncycastle.jce.spec.ECParameterSpec;

/**
 * Computes the key length and algorithm OID for a given PublicKey object.
 */
public final class KeyLengthComputer {

  /**
   * Searches the algorithm OID of a public key.
   * 
   * @param key
   *          the public key
   * @return the algorithm OID
   */
  public static String retrieveAlgorithmOID(PublicKey key) {
    String algorithmOID;

    String encryptionAlgorithm = key.getAlgorithm();
    algorithmOID = KeyAlgorithmUtils.getAlgorithmOID(encryptionAlgorithm);
    // Some providers name EC keys "EC", which the OID table may not know, so the ECDSA OID is used
    // for them instead.
    if (algorithmOID == null && encryptionAlgorithm.equals("EC")) {
      algorithmOID = KeyAlgorithmUtils.getAlgorithmOID("ECDSA");
    }

    return algorithmOID;
  }

  /**
   * Computes the key length in bits.
   * 
   * @param publicKey
   *          the public key
   * @return the key length in bits
   */
  public static int computeLength(PublicKey publicKey) {
    int keyLength;

    // Returns -1 for unsupported key types and 0 for EC keys without curve parameters, so callers
    // must tell these two results apart.
    if (publicKey instanceof RSAPublicKey) {
      keyLength = computeRSAPublicKeyLength((RSAPublicKey) publicKey);
    } else if (publicKey instanceof DSAPublicKey) {
      keyLength = computeDSAPublicKeyLength((DSAPublicKey) publicKey);
    } else if (publicKey instanceof JCEECPublicKey) {
      keyLength = computeJCEECPublicKeyLength((JCEECPublicKey) publicKey);
    } else if (publicKey instanceof ECPublicKey) {
      keyLength = computeECPublicKeyLength((ECPublicKey) publicKey);
    } else {
      keyLength = -1;
    }

    return keyLength;
  }

  /**
   * Computes the length in bits of an RSA public key. It is the n bit length.
   * 
   * @param publicKey
   *          the public key
   * @return the key length in bits
   */
  public static int computeRSAPublicKeyLength(RSAPublicKey publicKey) {
    // For example, a 2048-bit modulus gives 2048.
    return publicKey.getModulus().bitLength();
  }

  /**
   * Computes the length in bits of a DSA public key. It is the p bit length,
   * or the y bit length when no parameters are available.
   * 
   * @param publicKey
   *          the public key
   * @return the key length in bits
   */
  public static int computeDSAPublicKeyLength(DSAPublicKey publicKey) {
    // Without domain parameters p is unknown, so the length of y is used instead. It can be a few
    // bits shorter than p when the leading bits of y are zero.
    if (publicKey.getParams() == null) {
      return publicKey.getY().bitLength();
    } else {
      return publicKey.getParams().getP().bitLength();
    }
  }

  /**
   * Computes the key size in bits of an BouncyCastle EC public key.
   * 
   * @param publicKey
   *          the public key
   * @return the key size in bits
   */
  public static int computeJCEECPublicKeyLength(JCEECPublicKey publicKey) {
    int keyLength;

    ECParameterSpec param = publicKey.getParameters();
    // A key with no curve parameters of its own reports 0.
    if (param == null) {
      keyLength = 0;
    } else {
      // The size is the bit length of the base point order n; for example, P-256 gives 256.
      keyLength = param.getN().bitLength();
    }

    return keyLength;
  }

  /**
   * Computes the key size in bits of an EC public key.
   * 
   * @param publicKey
   *          the public key
   * @return the key size in bits
   */
  public static int computeECPublicKeyLength(ECPublicKey publicKey) {
    int keyLength;

    java.security.spec.ECParameterSpec param = publicKey.getParams();
    if (param == null) {
      keyLength = 0;
    } else {
      keyLength = param.getOrder().bitLength();
    }

    return keyLength;
  }
}

/*
 * Matches the public key's algorithm name, such as "RSA" or "EC" from getAlgorithm, against the
 * regular expression given to the parent constructor. getDataName labels this data "Public Key
 * Algorithm".
 */
package com.tordafen.lpcertfilter.subfilters;

import java.security.cert.X509Certificate;

/**
 * Subfiltro que verifica el algoritmo de la clave pública (usando regex).
 *
 */
public class PublicKeyAlgorithmSubFilter extends AbstractRegexSubFilter {

  public PublicKeyAlgorithmSubFilter(String regex) {
    super(regex);
  }

  @Override
  public String retrieveDataToTest(X509Certificate certificate) {
    return certificate.getPublicKey().getAlgorithm();
  }

  @Override
  public String getDescription() {
    return bundle.getString("subfilter.public.key.algorithm.description");
  }

  @Override
  public String getDataName() {
    return "Public Key Algorithm";
  }

}

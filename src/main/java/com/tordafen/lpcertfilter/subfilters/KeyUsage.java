/*
 * Each constant pairs a keyUsage bit with its slot in the boolean array from getKeyUsage and its
 * RFC 5280 name, e.g. CrlSign reads element 6 and is named cRLSign.
 */
package com.tordafen.lpcertfilter.subfilters;

/**
 * Bits de keyUsage: el índice es la posición en X509Certificate.getKeyUsage() (orden RFC 5280).
 */
public enum KeyUsage {
  DigitalSignature(0, "digitalSignature"),
  NonRepudiation(1, "nonRepudiation"),
  KeyEncipherment(2, "keyEncipherment"),
  DataEncipherment(3, "dataEncipherment"),
  KeyAgreement(4, "keyAgreement"),
  KeyCertSign(5, "keyCertSign"),
  CrlSign(6, "cRLSign"),
  EncipherOnly(7, "encipherOnly"),
  DecipherOnly(8, "decipherOnly");

  private final int index;
  private final String keyUsageName;

  KeyUsage(int index, String keyUsageName) {
    this.index = index;
    this.keyUsageName = keyUsageName;
  }

  public int getIndex() {
    return index;
  }

  public String getKeyUsageName() {
    return keyUsageName;
  }
}

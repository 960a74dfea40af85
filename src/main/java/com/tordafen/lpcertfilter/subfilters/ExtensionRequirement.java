package com.tordafen.lpcertfilter.subfilters;

/**
 * Requisitos sobre una extensión: presencia, criticidad y valor (DER de getExtensionValue, o null).
 *
 */
public class ExtensionRequirement {

  private Presence presence;
  private Criticity criticity;
  private byte[] value;

  public Presence getPresence() {
    return presence;
  }

  public void setPresence(Presence presence) {
    this.presence = presence;
  }

  public Criticity getCriticity() {
    return criticity;
  }

  public void setCriticity(Criticity criticity) {
    this.criticity = criticity;
  }

  public byte[] getValue() {
    return value;
  }

  public void setValue(byte[] value) {
    this.value = value;
  }

}

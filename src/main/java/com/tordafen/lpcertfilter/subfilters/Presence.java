package com.tordafen.lpcertfilter.subfilters;

/**
 * Presencia exigida a un elemento del certificado.
 */
public enum Presence {
  PRESENT,
  ABSENT,
  PRESENT_OR_ABSENT
}

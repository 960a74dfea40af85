package com.tordafen.lpcertfilter.subfilters;

/**
 * Criticidad exigida a una extensión.
 */
public enum Criticity {
  Critical,
  NonCritical,
  CriticalOrNonCritical
}

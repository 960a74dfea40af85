package com.tordafen.lpcertfilter.subfilters;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

/**
 * Subfiltro que verifica el número de serie (usando regex).
 *
 */
public class SerialNumberSubFilter extends AbstractRegexSubFilter {

  public SerialNumberSubFilter(String regex) {
    super(regex);
  }

  @Override
  public String retrieveDataToTest(X509Certificate certificate) {
    // pasamos el numero de serie a string hexadecimal
    BigInteger serialNumber = certificate.getSerialNumber();
    // Lower-case hex with no leading zeros or prefix, e.g. serial 255 gives "ff" and 4096 gives
    // "1000"; the regex must be written for that form.
    return serialNumber.toString(16);
  }

  @Override
  public String getDescription() {
    return bundle.getString("subfilter.serial.number.description");
  }

  @Override
  public String getDataName() {
    return "Serial Number";
  }

}

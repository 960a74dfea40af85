package com.tordafen.lpcertfilter.subfilters;

import java.security.cert.X509Certificate;

/**
 * Subfiltro que verifica el IssuerDN usando regex.
 *
 */
public class IssuerDNSubFilter extends AbstractRegexSubFilter {

  public IssuerDNSubFilter(String regex) {
    super(regex);
  }

  @Override
  public String retrieveDataToTest(X509Certificate certificate) {
    // RFC 2253 form, as for SubjectDNSubFilter.
    return certificate.getIssuerX500Principal().getName();
  }

  @Override
  public String getDescription() {
    return bundle.getString("subfilter.issuerdn.description");
  }

  @Override
  public String getDataName() {
    return "IssuerDN";
  }

}

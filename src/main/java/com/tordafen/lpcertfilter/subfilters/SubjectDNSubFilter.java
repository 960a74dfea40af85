/*
 * Matches the subject's distinguished name, as given by X500Principal.getName in RFC 2253 form
 * (for example "CN=Name,O=Org,C=ES"), against the regular expression given to the parent
 * constructor; the data label is "SubjectDN".
 */
package com.tordafen.lpcertfilter.subfilters;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * Subfiltro que verifica el SubjectDN usando regex.
 *
 */
public class SubjectDNSubFilter extends AbstractRegexSubFilter {

  public SubjectDNSubFilter(String regex) {
    super(regex);
  }

  @Override
  public String retrieveDataToTest(X509Certificate certificate) {
    X500Principal x500Principal = certificate.getSubjectX500Principal();
    return x500Principal.getName();
  }

  @Override
  public String getDescription() {
    return bundle.getString("subfilter.subjectdn.description");
  }

  @Override
  public String getDataName() {
    return "SubjectDN";
  }

}

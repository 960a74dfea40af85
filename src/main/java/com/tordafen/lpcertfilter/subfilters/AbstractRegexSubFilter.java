/*
 * Checks one string taken from a certificate against a configured regex, using matches so the
 * whole string must fit. Subclasses supply the string and the name shown in messages. validate in
 * the base class calls filter only when hasDataToTest holds, so a null or empty regex accepts
 * every certificate.
 */
package com.tordafen.lpcertfilter.subfilters;

import com.tordafen.lpcertfilter.results.CertificateNotCompliantException;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;

import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Subfiltro que verifica un dato del certificado con una regex, que debe cubrir el dato entero.
 *
 */
public abstract class AbstractRegexSubFilter extends AbstractSubFilter {

  private String regex;

  protected AbstractRegexSubFilter(String regex) {
    this.regex = regex;
  }

  public abstract String retrieveDataToTest(X509Certificate certificate);

  public abstract String getDataName();

  @Override
  public boolean hasDataToTest() {
    return regex != null && !regex.isEmpty();
  }

  @Override
  public void filter(X509Certificate certificate) throws FilterConfigurationException, CertificateNotCompliantException {
    // The pattern is compiled on each call, so a syntax error shows up as a
    // FilterConfigurationException on the first certificate tested, not at construction.
    Pattern pattern;
    try {
      pattern = Pattern.compile(regex);
    } catch (PatternSyntaxException e) {
      throw new FilterConfigurationException(MessageFormat.format(bundle.getString("subfilter.regex.syntax.error"),
              getDataName(), regex), e);
    }
    String data = retrieveDataToTest(certificate);
    if (!pattern.matcher(data).matches()) {
      // The message arguments are, in order, the data name, the tested string and the regex.
      throw new CertificateNotCompliantException(bundle, "subfilter.regex.no.match", getDataName(), data, regex);
    }
  }

}

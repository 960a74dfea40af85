package com.tordafen.lpcertfilter.subfilters;

import com.tordafen.exceptions.BundleHelper;
import com.tordafen.lpcertfilter.results.CertificateNotCompliantException;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;

import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

/**
 * Base de los subfiltros. Messages come from the bundle
 * com.tordafen.lpcertfilter.subfilters.Internationalization.
 */
public abstract class AbstractSubFilter {

  protected ResourceBundle bundle;

  protected AbstractSubFilter() {
    this.bundle = BundleHelper.getBundle(AbstractSubFilter.class);
  }

  /**
   * Passes when it returns without an exception. A sub-filter with nothing to test accepts every
   * certificate.
   */
  public void validate(X509Certificate certificate) throws FilterConfigurationException, CertificateNotCompliantException {
    if (hasDataToTest()) {
      filter(certificate);
    }
  }

  public abstract void filter(X509Certificate certificate) throws FilterConfigurationException, CertificateNotCompliantException;

  public abstract String getDescription();

  public abstract boolean hasDataToTest();

}

/*
 * Fails a certificate whose start of validity lies after a reference date, so it rejects
 * certificates not yet valid at that moment. The date is fixed at construction, where the default
 * is the current time, or is set later. When update is true, filter replaces the date with the
 * current time on every call.
 */
package com.tordafen.lpcertfilter.subfilters;

import com.tordafen.lpcertfilter.results.CertificateNotCompliantException;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;

import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Subfiltro que verifica la fecha de inicio de validez.
 *
 */
public class NotBeforeSubFilter extends AbstractSubFilter {

  private Date validityDate;
  /**
   * When true, each filter call overwrites validityDate, so a date given to the constructor or
   * setter is lost.
   */
  private boolean update;

  public NotBeforeSubFilter() {
    this(new Date());
  }

  public NotBeforeSubFilter(Date testDate) {
    this.validityDate = testDate;
    this.update = false;
  }

  public Date getValidityDate() {
    return validityDate;
  }

  public void setValidityDate(Date testDate) {
    this.validityDate = testDate;
  }

  public boolean isUpdate() {
    return update;
  }

  public void setUpdate(boolean update) {
    this.update = update;
  }

  @Override
  public boolean hasDataToTest() {
    return validityDate != null;
  }

  @Override
  public void filter(X509Certificate certificate) throws FilterConfigurationException, CertificateNotCompliantException {
    if (update) {
      validityDate = new Date();
    }

    // The test is strictly before: a reference date equal to notBefore passes, and one a
    // millisecond earlier throws.
    if (validityDate.before(certificate.getNotBefore())) {
      throw new CertificateNotCompliantException(bundle.getString("subfilter.not.before.invalid.message"),
              MessageFormat.format(bundle.getString("subfilter.not.before.invalid.details"),
                      this.validityDate, certificate.getNotBefore()));
    }
  }

  @Override
  public String getDescription() {
    return bundle.getString("subfilter.notbefore.description");
  }
}

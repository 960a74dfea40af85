/*
 * Fails a certificate whose end of validity lies before a reference date, so it rejects
 * certificates already expired at that moment. The date is fixed at construction, where the
 * default is the current time, or is set later. When update is true, filter replaces the date with
 * the current time on every call.
 */
package com.tordafen.lpcertfilter.subfilters;

import com.tordafen.lpcertfilter.results.CertificateNotCompliantException;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;

import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Subfiltro que verifica la fecha de fin de validez.
 *
 */
public class NotAfterSubFilter extends AbstractSubFilter {

  private Date validityDate;
  /**
   * When true, each filter call overwrites validityDate, so a date given to the constructor or
   * setter is lost.
   */
  private boolean update;

  public NotAfterSubFilter() {
    this(new Date());
  }

  public NotAfterSubFilter(Date testDate) {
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
    // The test is strictly after: a reference date equal to notAfter passes, and one a millisecond
    // later throws.
    if (validityDate.after(certificate.getNotAfter())) {
      throw new CertificateNotCompliantException(bundle.getString("subfilter.not.after.invalid.message"),
              MessageFormat.format(bundle.getString("subfilter.not.after.invalid.details"),
                      this.validityDate, certificate.getNotAfter()));
    }
  }

  @Override
  public String getDescription() {
    return bundle.getString("subfilter.notafter.description");
  }

}

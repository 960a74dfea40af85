/*
 * Checks the extendedKeyUsage extension of a certificate: first whether the extension as a whole
 * must be present or absent, then, in insertion order, whether each configured OID must be present
 * or absent in it. Both rules default to no requirement and are set through the setter and put
 * method before filtering. hasDataToTest is always true, so validate always runs filter, and the
 * first failed rule throws CertificateNotCompliantException.
 */
package com.tordafen.lpcertfilter.subfilters;

import com.tordafen.lpcertfilter.results.CertificateNotCompliantException;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Subfiltro que verifica la presencia o ausencia de la extensión extendedKeyUsage y de sus OIDs.
 *
 */
public class ExtendedKeyUsageSubFilter extends AbstractSubFilter {

  private Presence globalPresence = Presence.PRESENT_OR_ABSENT;
  private Map<String, Presence> extendedKeyUsagePresence = new LinkedHashMap<>();

  public void setGlobalPresence(Presence globalPresence) {
    this.globalPresence = globalPresence;
  }

  /**
   * Putting the same OID again replaces its rule but keeps its first position, which decides which
   * failure is reported first.
   */
  public void putExtendedKeyUsagePresence(String oid, Presence presence) {
    this.extendedKeyUsagePresence.put(oid, presence);
  }

  @Override
  public void filter(X509Certificate certificate) throws FilterConfigurationException, CertificateNotCompliantException {
    List<String> extendedKeyUsage;
    try {
      // Null when the certificate has no extendedKeyUsage extension.
      extendedKeyUsage = certificate.getExtendedKeyUsage();
    } catch (CertificateParsingException e) {
      // An extension that cannot be parsed is reported as non-compliance of the certificate, not
      // as a configuration error.
      throw new CertificateNotCompliantException(bundle.getString("subfilter.extended.key.usage.invalid.message"), e.getMessage());
    }
    // PRESENT_OR_ABSENT passes both global checks.
    if (globalPresence == Presence.PRESENT && extendedKeyUsage == null) {
      throw new CertificateNotCompliantException(bundle, "subfilter.extended.key.usage.global.not.present");
    } else if (globalPresence == Presence.ABSENT && extendedKeyUsage != null) {
      throw new CertificateNotCompliantException(bundle, "subfilter.extended.key.usage.global.not.absent");
    }
    for (Map.Entry<String, Presence> entry : extendedKeyUsagePresence.entrySet()) {
      // A missing extension counts as every OID being absent, so ABSENT rules pass and PRESENT
      // rules fail with the per-OID message when the global rule allowed absence.
      boolean present = extendedKeyUsage != null && extendedKeyUsage.contains(entry.getKey());
      if (entry.getValue() == Presence.PRESENT && !present) {
        throw new CertificateNotCompliantException(bundle, "subfilter.extended.key.usage.not.present", entry.getKey());
      } else if (entry.getValue() == Presence.ABSENT && present) {
        throw new CertificateNotCompliantException(bundle, "subfilter.extended.key.usage.not.absent", entry.getKey());
      }
    }
  }

  @Override
  public String getDescription() {
    return bundle.getString("subfilter.extended.key.usage.description");
  }

  @Override
  public boolean hasDataToTest() {
    return true;
  }

}

/*
 * Checks the extensions of a certificate in two stages: the global rules on whether any critical
 * and any non-critical extension exists, then each configured OID requirement in insertion order.
 * For each OID the presence rule is tested first; only when the extension is in the certificate
 * does testExtension go on to check its criticality and, if a value is required, compare it byte
 * for byte with getExtensionValue. The first failed rule throws CertificateNotCompliantException,
 * and hasDataToTest is always true, so validate always calls filter.
 */
package com.tordafen.lpcertfilter.subfilters;

import com.tordafen.lpcertfilter.results.CertificateNotCompliantException;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Subfiltro que verifica las extensiones del certificado.
 * The global presences ask for at least one (PRESENT) or no (ABSENT) critical / non-critical
 * extension. A required value is compared with the DER OCTET STRING that getExtensionValue returns.
 *
 */
public class ExtensionsSubFilter extends AbstractSubFilter {

  /**
   * Both global rules default to PRESENT_OR_ABSENT, which testGlobalPresence never rejects.
   */
  private Presence globalCriticalExtensionsPresence = Presence.PRESENT_OR_ABSENT;
  private Presence globalNonCriticalExtensionsPresence = Presence.PRESENT_OR_ABSENT;
  /**
   * Keyed by OID; reinserting an OID replaces its requirement but keeps its first position, which
   * sets the order of checks and so the error reported first.
   */
  private Map<String, ExtensionRequirement> extensionRequirements = new LinkedHashMap<>();

  public void setGlobalCriticalExtensionsPresence(Presence presence) {
    this.globalCriticalExtensionsPresence = presence;
  }

  public void setGlobalNonCriticalExtensionsPresence(Presence presence) {
    this.globalNonCriticalExtensionsPresence = presence;
  }

  public void putExtensionRequirement(String oid, ExtensionRequirement requirement) {
    this.extensionRequirements.put(oid, requirement);
  }

  @Override
  public void filter(X509Certificate certificate) throws FilterConfigurationException, CertificateNotCompliantException {
    // Both sets are null when the certificate has no extensions.
    Set<String> critical = certificate.getCriticalExtensionOIDs();
    Set<String> nonCritical = certificate.getNonCriticalExtensionOIDs();
    // Global checks run before any per-OID check, so with ABSENT for critical extensions a
    // certificate with one fails on the global message even if an OID requirement would also fail.
    testGlobalPresence(globalCriticalExtensionsPresence, critical, "subfilter.extensions.critical");
    testGlobalPresence(globalNonCriticalExtensionsPresence, nonCritical, "subfilter.extensions.noncritical");

    for (Map.Entry<String, ExtensionRequirement> entry : extensionRequirements.entrySet()) {
      String oid = entry.getKey();
      ExtensionRequirement requirement = entry.getValue();
      // An OID found in neither set counts as absent; null sets behave like empty ones.
      boolean isCritical = critical != null && critical.contains(oid);
      boolean isNonCritical = nonCritical != null && nonCritical.contains(oid);
      // A null presence in the requirement matches neither branch, so presence is then not
      // checked.
      if (requirement.getPresence() == Presence.PRESENT && !isCritical && !isNonCritical) {
        throw new CertificateNotCompliantException(bundle, "subfilter.extension.not.present", oid);
      } else if (requirement.getPresence() == Presence.ABSENT && (isCritical || isNonCritical)) {
        throw new CertificateNotCompliantException(bundle, "subfilter.extension.not.absent", oid);
      }
      // Criticality and value are tested only on extensions that are present, so an absent
      // extension with PRESENT_OR_ABSENT passes whatever else is required.
      if (isCritical || isNonCritical) {
        testExtension(certificate, oid, requirement, isCritical);
      }
    }
  }

  private void testGlobalPresence(Presence presence, Set<String> oids, String key) throws CertificateNotCompliantException {
    // A null set and an empty set both count as none present.
    boolean present = oids != null && !oids.isEmpty();
    if (presence == Presence.PRESENT && !present) {
      throw new CertificateNotCompliantException(bundle, key + ".not.present");
    } else if (presence == Presence.ABSENT && present) {
      // The set of offending OIDs is passed as the argument of the details message.
      throw new CertificateNotCompliantException(bundle, key + ".not.absent", oids);
    }
  }

  private void testExtension(X509Certificate certificate, String oid, ExtensionRequirement requirement, boolean isCritical)
          throws CertificateNotCompliantException {
    // CriticalOrNonCritical, or a null criticality, accepts either.
    if (requirement.getCriticity() == Criticity.Critical && !isCritical) {
      throw new CertificateNotCompliantException(bundle, "subfilter.extension.not.critical", oid);
    } else if (requirement.getCriticity() == Criticity.NonCritical && isCritical) {
      throw new CertificateNotCompliantException(bundle, "subfilter.extension.not.noncritical", oid);
    }
    byte[] value = requirement.getValue();
    // A null or empty required value accepts any value. The expected bytes include the OCTET
    // STRING wrapping, e.g. an inner value 30 00 is returned and must be given as 04 02 30 00.
    if (value != null && value.length > 0) {
      byte[] actual = certificate.getExtensionValue(oid);
      if (!Arrays.equals(value, actual)) {
        throw new CertificateNotCompliantException(bundle, "subfilter.extension.value.mismatch",
                oid, DigestSubFilter.toHex(value), DigestSubFilter.toHex(actual));
      }
    }
  }

  @Override
  public String getDescription() {
    return bundle.getString("subfilter.extensions.description");
  }

  @Override
  public boolean hasDataToTest() {
    return true;
  }

}

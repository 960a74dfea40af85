/*
 * Checks a certificate's key usage bits against a map that sets, for each usage, whether it must
 * be present or absent, and fails on the first mismatch. filter reads the boolean array from
 * getKeyUsage and then passes every configured entry to testKeyUsage. testKeyUsage looks up the
 * bit at the enum's index and throws when a PRESENT usage is unset or an ABSENT one is set. Fill
 * the map through the constructor or putKeyUsagePresence before calling filter.
 */
package com.tordafen.lpcertfilter.subfilters;

import com.tordafen.lpcertfilter.results.CertificateNotCompliantException;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;

import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.Map;

/**
 * Subfiltro que verifica la presencia o ausencia de uno o más keyUsage.
 *
 */
public class KeyUsageSubFilter extends AbstractSubFilter {

  /**
   * The map is stored as given, with no copy. A map passed to the constructor and the map returned
   * by the getter are the same object that putKeyUsagePresence and clear change.
   */
  private Map<KeyUsage, Presence> keyUsagePresence;

  public KeyUsageSubFilter() {
    this(new EnumMap<KeyUsage, Presence>(KeyUsage.class));
  }

  public KeyUsageSubFilter(Map<KeyUsage, Presence> keyUsagePresence) {
    this.keyUsagePresence = keyUsagePresence;
  }

  public Map<KeyUsage, Presence> getKeyUsagePresence() {
    return keyUsagePresence;
  }

  public void putKeyUsagePresence(KeyUsage keyUsage, Presence presence) {
    this.keyUsagePresence.put(keyUsage, presence);
  }

  public void clear() {
    keyUsagePresence.clear();
  }

  @Override
  public void filter(X509Certificate certificate) throws FilterConfigurationException, CertificateNotCompliantException {

    boolean[] keyUsage = certificate.getKeyUsage();
    // A certificate without the key usage extension fails even when the map is empty, because this
    // check runs before the loop.
    if (keyUsage == null) {
      throw new CertificateNotCompliantException(bundle, "subfilter.key.usage.empty");
    }
    // from the result of getKeyUsage method, we have to compare with the
    // configuration of the filter
    for (KeyUsage ku : keyUsagePresence.keySet()) {
      testKeyUsage(keyUsagePresence.get(ku), keyUsage, ku);
    }
  }

  /**
   * Any Presence value other than PRESENT or ABSENT matches neither branch, so the usage passes
   * unchecked. For example, a PRESENT entry whose bit is false throws the not-present exception,
   * with getKeyUsageName inserted into the details text.
   */
  private void testKeyUsage(Presence currentPresence, boolean[] keyUsage, KeyUsage expectedKUEnum)
          throws CertificateNotCompliantException {
    if (currentPresence == Presence.PRESENT && keyUsage[expectedKUEnum.getIndex()] == false) {
      throw new CertificateNotCompliantException(bundle.getString("subfilter.key.usage.not.present.message"),
              MessageFormat.format(bundle.getString("subfilter.key.usage.not.present.details"),
                      expectedKUEnum.getKeyUsageName()));
    } else if (currentPresence == Presence.ABSENT && keyUsage[expectedKUEnum.getIndex()]) {
      throw new CertificateNotCompliantException(bundle.getString("subfilter.key.usage.not.absent.message"),
              MessageFormat.format(bundle.getString("subfilter.key.usage.not.absent.details"),
                      expectedKUEnum.getKeyUsageName()));
    }
  }

  @Override
  public String getDescription() {
    return bundle.getString("subfilter.keyusage.description");
  }

  @Override
  public boolean hasDataToTest() {
    // Always true: even an empty map still runs filter, which fails any certificate that has no
    // key usage.
    return true;
  }

}

/*
 * Accepts or rejects a certificate by the OID of its signature algorithm, using a list of rejected
 * OIDs and a list of required OIDs. filter first throws if the OID is among the rejected ones. It
 * then throws if the required list is non-empty and does not contain the OID. Both exceptions
 * carry the OID and the algorithm name. An empty list turns off its own check, so with both lists
 * empty every certificate passes.
 */
package com.tordafen.lpcertfilter.subfilters;

import com.tordafen.lpcertfilter.results.CertificateNotCompliantException;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;

import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Subfiltro que verifica el algoritmo de firma, a través de los OIDs.
 *
 */
public class SignatureAlgorithmSubFilter extends AbstractSubFilter {

  /**
   * Lista de OIDs de algoritmos que se rechazan.
   */
  private List<String> rejectedOIDs = new ArrayList<>();

  /**
   * Lista de OIDs de algoritmos que deben estar presentes.
   */
  private List<String> requiredOIDs = new ArrayList<>();

  public void addRejectedOID(String oid) {
    rejectedOIDs.add(oid);
  }

  /**
   * Returns the list itself, so changes made through it change this filter's configuration; the
   * same holds for getRequiredOIDs.
   */
  public List<String> getRejectedOIDs() {
    return rejectedOIDs;
  }

  public void clearRejectedOIDs() {
    rejectedOIDs.clear();
  }

  public void addRequiredOID(String oid) {
    requiredOIDs.add(oid);
  }

  public List<String> getRequiredOIDs() {
    return requiredOIDs;
  }

  public void clearRequiredOIDs() {
    requiredOIDs.clear();
  }

  @Override
  public String getDescription() {
    return bundle.getString("subfilter.signature.algorithm.description");
  }

  @Override
  public void filter(X509Certificate certificate) throws FilterConfigurationException, CertificateNotCompliantException {
    String oid = certificate.getSigAlgOID();
    String algName = certificate.getSigAlgName();

    // The order matters: an OID present in both lists gets the rejected message, not the absent
    // one.
    if (isRejected(oid)) {
      rejectCertificate("subfilter.signature.algorithm.rejected.message", "subfilter.signature.algorithm.rejected.details", oid, algName);
    }

    if (isMissing(oid)) {
      rejectCertificate("subfilter.signature.algorithm.absent.message", "subfilter.signature.algorithm.absent.details", oid, algName);
    }
  }

  private boolean isRejected(String oid) {
    return hasRejectedOIDs() && rejectedOIDs.contains(oid);
  }

  private boolean isMissing(String oid) {
    // Matching is exact string equality on dotted OIDs, so an algorithm name such as
    // "SHA256withRSA" placed in a list never matches.
    return hasRequiredOIDs() && !requiredOIDs.contains(oid);
  }

  private boolean hasRejectedOIDs() {
    return !rejectedOIDs.isEmpty();
  }

  private boolean hasRequiredOIDs() {
    return !requiredOIDs.isEmpty();
  }

  /**
   * Never returns normally. It builds both texts from bundle keys and formats the details with the
   * OID as argument 0 and the algorithm name as argument 1.
   */
  private void rejectCertificate(String messageKey, String detailsKey, String oid, String algName) throws CertificateNotCompliantException {
    throw new CertificateNotCompliantException(bundle.getString(messageKey),
            MessageFormat.format(bundle.getString(detailsKey), oid, algName));
  }

  @Override
  public boolean hasDataToTest() {
    return true;
  }

}

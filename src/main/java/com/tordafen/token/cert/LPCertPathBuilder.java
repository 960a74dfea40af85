package com.tordafen.token.cert;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class LPCertPathBuilder {

	/**
	 * Build a certificate paths list using the specified certificates.
	 * 
	 * @param certificate certificate
	 * @param additionalCertificates certificates
	 * @param provider verify certificates using the specified provider if not null, 
	 * otherwise validate certificates using build in cryptographic functions
	 * @return list of certificates paths, in order from <code>certificate</code> to root certificate
	 * @throws Exception an error occurred during building certificate paths
	 */
	public final List<List<X509Certificate>> build(X509Certificate certificate,
			Collection<X509Certificate> additionalCertificates, String provider) throws Exception {
		return build(certificate, additionalCertificates, new ArrayList<X509Certificate>(), provider);
	}
	
	/**
	 * Build a certificate paths list using recursion.
	 * 
	 * @param certificate certificate
	 * @param additionalCertificates certificates
	 * @param partialPath partial certificate path
	 * @param provider verify certificates using the specified provider if not null, 
	 * otherwise validate certificates using build in functions
	 * @return list of certificates paths, in order from <code>certificate</code> to root certificate
	 * @throws SignatureException Signature error during certificate validation
	 * @throws IOException I/O error during certificate processing
	 * @throws CertificateException Error during certificate key identifiers retrieving
	 * @throws CertStoreException Certificate store error during certificate key identifiers retrieving
	 */
	private List<List<X509Certificate>> build(X509Certificate certificate,
			Collection<X509Certificate> additionalCertificates, List<X509Certificate> partialPath, String provider)
			throws SignatureException, IOException, CertificateException, CertStoreException {

		// Cycle detected: the current partial path is returned as a path
		if (partialPath.contains(certificate)) {
			List<List<X509Certificate>> result = new ArrayList<List<X509Certificate>>();
			result.add(new ArrayList<X509Certificate>(partialPath));
			return result;
		}

		// partialPath is shared across the recursion. Each call adds its certificate here and
		// removes it before returning, so the list always holds the current branch from the end
		// certificate down. The contains check above keeps entries unique, so remove deletes this
		// call's entry.
		partialPath.add(certificate);

		// Ending Recursion
		List<List<X509Certificate>> finalList = new ArrayList<List<X509Certificate>>();
		// A self-signed certificate ends the path even if other candidates could also issue it.
		if (isSelfSignedCertificate(certificate, provider)) {
			finalList.add(new ArrayList<X509Certificate>(partialPath));
			partialPath.remove(certificate);
			return finalList;
		}

		// Every matching issuer is explored. A certificate with no issuer and no self-signature
		// yields no path, so that branch is dropped.
		for (X509Certificate issuer : findIssuerCerts(certificate, additionalCertificates)) {
			List<List<X509Certificate>> returnedList = build(issuer, additionalCertificates, partialPath, provider);
			finalList.addAll(returnedList);
		}
		partialPath.remove(certificate);

		return finalList;
	}
	
	/**
	 * Find the issuer certificates of the specified certificate using AuthorityKeyIdentifier
	 * of <code>certificate</code> and SubjectKeyIdentifier of certificates in <code>additionalCertificates</code>.
	 * 
	 * @param certificate certificate
	 * @param additionalCertificates certificates
	 * @return collection of certificates equal to parent certificate of <code>certificate</code>, an empty
	 * collection indicate that no suitable certificate is found
	 */
	private static Collection<X509Certificate> findIssuerCerts(X509Certificate certificate,
			Collection<X509Certificate> additionalCertificates) {
		// A HashSet does not keep insertion order. When several issuers match, the order of the
		// returned paths is not fixed, and neither is the path picked first.
		Set<X509Certificate> results = new HashSet<X509Certificate>();

		X500Principal issuer = certificate.getIssuerX500Principal();

		for (X509Certificate userCacert : additionalCertificates) {
			X500Principal subject = userCacert.getSubjectX500Principal();

			// The issuer must match both by name and by key identifiers, as checked by
			// checkKeyIdentifier.
			if (issuer.equals(subject) && CertUtil.checkKeyIdentifier(certificate, userCacert)) {
				results.add(userCacert);
			}
		}

		return results;
	}

	/**
	 * Verify a certificate using the specified public key.
	 * 
	 * @param certificate certificate to check
	 * @param publicKey public key
	 * @param provider verify certificate using the specified provider if not null, 
	 * otherwise validate certificate using build in cryptographic libraries 
	 * @throws GeneralSecurityException An error in any of the verification process
	 */
	private static void verifyCertificate(X509Certificate certificate, PublicKey publicKey, String provider)
			throws GeneralSecurityException {
		// A non-null provider is passed as the signature provider name to X509Certificate.verify.
		if (provider == null) {
			certificate.verify(publicKey);
		} else {
			certificate.verify(publicKey, provider);
		}
	}

	/**
	 * Verify if the specified parameter is a self signed certificate.
	 * 
	 * @param certificate certificate to check
	 * @param provider verify certificate using the specified provider if not null, 
	 * otherwise validate certificate using build in functions
	 * @return true if is a self signed certificate, otherwise false
	 */
	private static boolean isSelfSignedCertificate(X509Certificate certificate, String provider) {
		if(!certificate.getIssuerX500Principal().equals(certificate.getSubjectX500Principal())){
			return false;
		}

		// A signature that fails to verify, or cannot be verified, counts as not self-signed. The
		// search then keeps looking for issuers named like the certificate itself.
		try {
			verifyCertificate(certificate, certificate.getPublicKey(), provider);
		} catch (Exception e) {
			return false;
		}

		return true;
	}
}

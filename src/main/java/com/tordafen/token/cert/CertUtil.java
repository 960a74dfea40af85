package com.tordafen.token.cert;

import com.tordafen.token.tools.IOUtilities;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;

public class CertUtil {
	
	private CertUtil() {
	}
	
	/**
	 * Build a certificate chain using the specified certificate and additional certificates.
	 * 
	 * @param cert certificate
	 * @param additionalCertificates additional certificates 
	 * @return certificate chain starting with parameter certificate and ending with root certificate
	 */
	public static X509Certificate[] buildCertificatePath(X509Certificate cert, X509Certificate[] additionalCertificates) {
		return buildCertificatePath(new X509Certificate[] { cert } , additionalCertificates);
	}
	
	/**
	 * Build a certificate chain using the specified certificate and additional certificates.
	 * 
	 * @param certificates certificate chain where first element is certificate or subcertificate and second element is parent of first
	 * @param additionalCertificates additional certificates
	 * @return certificate chain starting with parameter certificate and ending with root certificate
	 */
	public static X509Certificate[] buildCertificatePath(X509Certificate[] certificates, X509Certificate[] additionalCertificates) {
		return buildCertificatePath(certificates, additionalCertificates, null);
	}	
	
	/**
	 * Build a certificate chain using the specified certificates, additional certificates and optional
	 * a date for which the certificates must be valid.
	 * 
	 * @param certificates certificate chain where first element is certificate or subcertificate and second element is parent of first
	 * @param additionalCertificates an empty array or an array containing additional certificates
	 * @param date if not null, only certificate paths for which all certificates are valid on the specified date are considered, 
	 * otherwise certificate path will be based on key identifier only 
	 * @return certificate cert chain starting with parameter certificate and ending with root certificate
	 */
	public static X509Certificate[] buildCertificatePath(X509Certificate[] certificates, X509Certificate[] additionalCertificates, Date date) {
		X509Certificate[] result = null;
		
		// Candidate issuers are every input certificate after the first plus the additional ones.
		// The LinkedHashSet drops duplicates and keeps their order.
		Set<X509Certificate> usersCerts = new LinkedHashSet<X509Certificate>();
		
		// Rest
		for (int i = 1; i < certificates.length; i++)
			usersCerts.add(certificates[i]);
		
		// Additional
		if (additionalCertificates != null && additionalCertificates.length > 0)
			usersCerts.addAll(Arrays.asList(additionalCertificates));
		
		// The first element is the end certificate, so an empty array fails here.
		X509Certificate certificate = certificates[0];
		
		LPCertPathBuilder builder = new LPCertPathBuilder();
		
		List<List<X509Certificate>> chainsList = null;

		// Any build failure leaves chainsList null, and the input chain is then returned as given.
		try {
			chainsList = builder.build(certificate, usersCerts, null);
		}
		catch (Exception e) {
		}
		
		if (chainsList != null && !chainsList.isEmpty()) {
			// With a date, every chain holding a certificate that is expired or not yet valid on
			// that date is dropped.
			if (date != null) {
				List<List<X509Certificate>> validChainsList = new ArrayList<List<X509Certificate>>(); 

				for (List<X509Certificate> chain : chainsList) {
					boolean valid = true;
					
					for (X509Certificate element : chain) {
						try {
							element.checkValidity(date);
						}
						catch (Exception e) {
							valid = false;
							break;
						}
					}
					
					if (valid) {
						validChainsList.add(chain);
					}
				}

				chainsList = validChainsList;
			}
			
			// The first chain ending in a root certificate is preferred.
			for (List<X509Certificate> chain : chainsList) {
				X509Certificate rootCertificate = chain.get(chain.size() - 1); 
				if (isRootCertificate(rootCertificate)) {
					result = chain.toArray(new X509Certificate[chain.size()]);
					break;
				}
			}
			
			// If no chain ends in a root, the first remaining chain is used. If date filtering
			// removed every chain, a copy of the input is returned.
			if (result == null) {
				if (chainsList.isEmpty()) {
					result = new X509Certificate[certificates.length];
					for (int i = 0; i < certificates.length; i++) {
						result[i] = certificates[i];
					}
				} else {
					List<X509Certificate> chain = chainsList.get(0);
					result = chain.toArray(new X509Certificate[chain.size()]);
				}
			}
		} else {
			result = new X509Certificate[certificates.length];
			for (int i = 0; i < certificates.length; i++) {
				result[i] = certificates[i];
			}
		}
		
		return result;
	}

	/**
	 * Check key identifier of a certificate.
	 * 
	 * @param certificate certificate to check
	 * @param issuerCertificate certificate supposed to be the issuer of <code>certificate</code>
	 * @return true if issuer of <code>certificate</code> is <code>issuerCertificate</code>, otherwise false
	 */
	public static boolean checkKeyIdentifier(X509Certificate certificate, X509Certificate issuerCertificate) {
		// Key identifiers only narrow the match. Whenever an identifier is missing, the name match
		// made by the caller decides.
		AuthorityKeyIdentifier authorityKeyIdentifier = getAuthorityKeyIdentifier(certificate);
		
		// Unable to check keys
		if (authorityKeyIdentifier == null)
			return true;
		
		byte[] keyIdentifier = authorityKeyIdentifier.getKeyIdentifier();
		
		if (keyIdentifier != null) {
			SubjectKeyIdentifier subjectKeyIdentifier = getSubjectKeyIdentifier(issuerCertificate);

			// Unable to check keys
			if (subjectKeyIdentifier == null)
				return true; 

			if (!Arrays.equals(keyIdentifier, subjectKeyIdentifier.getKeyIdentifier()))
				return false;
		}
		
		// Check issuer certificate serial number if authority key identifier of <code>certificate</code> has no key
		// identifier or if it matches subject key identifier of <code>issuerCertificate</code>.
        
		BigInteger authorityCertSerialNumber = authorityKeyIdentifier.getAuthorityCertSerialNumber();
		// When the authority key identifier names a serial number, it must equal the issuer's
		// serial.
		return authorityCertSerialNumber == null || authorityCertSerialNumber.equals(issuerCertificate.getSerialNumber());
	}
	
	/**
	 * Verify if the specified parameter is a root certificate.
	 * 
	 * @param certificate certificate to check
	 * @return true if this certificate is a root certificate, otherwise false
	 */
	public static boolean isRootCertificate(X509Certificate certificate) {
		// A root must be self-issued by name. Its own key identifiers are compared only when both
		// are present.
		if (!certificate.getIssuerX500Principal().equals(certificate.getSubjectX500Principal())) {
			return false;
		}		

		AuthorityKeyIdentifier authorityKeyIdentifier = getAuthorityKeyIdentifier(certificate);
		SubjectKeyIdentifier subjectKeyIdentifier = getSubjectKeyIdentifier(certificate);

		// Unable to check keys
		if (authorityKeyIdentifier == null || subjectKeyIdentifier == null)
			return true;
		
		byte[] akid = authorityKeyIdentifier.getKeyIdentifier();
		byte[] skid = subjectKeyIdentifier.getKeyIdentifier();
		
		if (akid != null && skid != null && !Arrays.equals(akid, skid))
			return false;
		
		return true;
	}

	/**
	 * Parse and extract Authority Key Identifier from a certificate.
	 * 
	 * @param c certificate
	 * @return Authority Key Identifier or null if certificate doesn't contain this extension.
	 */
	private static AuthorityKeyIdentifier getAuthorityKeyIdentifier(X509Certificate c) {
		// Authority Key Identifier
		
		byte[] extension = c.getExtensionValue("2.5.29.35");
		
		if (extension == null)
			return null;
		
        ASN1InputStream aIn = null;
        AuthorityKeyIdentifier result;
        
        try {
            aIn = new ASN1InputStream(extension);

            ASN1OctetString octetString = (ASN1OctetString) aIn.readObject();
            
            aIn.close();
            aIn = new ASN1InputStream(octetString.getOctets());
            result = AuthorityKeyIdentifier.getInstance(aIn.readObject());
            
            aIn.close();
		} catch (IOException e) {
			return null;
		} finally {
			IOUtilities.close(aIn);
		}
		
		return result;
	}

	/**
	 * Parse and extract Subject Key Identifier from a certificate.
	 * 
	 * @param c certificate
	 * @return Subject Key Identifier or null if certificate doesn't contain this extension.
	 */
	private static SubjectKeyIdentifier getSubjectKeyIdentifier(X509Certificate c) {
		// Subject Key Identifier

		byte[] extension = c.getExtensionValue("2.5.29.14");
		
		if (extension == null)
			return null;
		
        ASN1InputStream aIn = null;
        SubjectKeyIdentifier result;
        
        try {
            aIn = new ASN1InputStream(extension);

            ASN1OctetString octetString = (ASN1OctetString) aIn.readObject();
            
            aIn.close();
            aIn = new ASN1InputStream(octetString.getOctets());
            result = SubjectKeyIdentifier.getInstance(aIn.readObject());
            
            aIn.close();
		} catch (IOException e) {
			return null;
		} finally {
			IOUtilities.close(aIn);
		}
		
		return result;
	}
}

package com.tordafen.odisia.android.util;

import java.util.Hashtable;

/**
 * Provides default translation tables for various cryptographic algorithms.
 *
 */
public class KeyAlgorithmUtils {

    /**
     * Only the four SHA digests have a portable hyphenated form. Keys are upper-case, and the
     * lookup does not fold case.
     */
    private static final Hashtable<String, String> NameToPortableNameAlgorithms = new Hashtable<>();
    /**
     * Every key is upper-case because getAlgorithmOID upper-cases its argument before the lookup.
     * Several aliases share one OID, for example "SHA1WITHRSA" and "SHA1WITHRSAENCRYPTION", or
     * "SHA-256" and "SHA256".
     */
    private static final Hashtable<String, String> NameToOIDAlgorithms = new Hashtable<>();
    /**
     * This table holds one mixed-case name per OID, so the aliases in the name-to-OID table are
     * not recovered. Lookups here match the OID string exactly.
     */
    private static final Hashtable<String, String> OIDToNameAlgorithms = new Hashtable<>();
    /**
     * Keys are upper-case to match the upper-casing in getAlgorithmURI. A name listed with "" has
     * no URI, while an unlisted name gives null.
     */
    private static final Hashtable<String, String> NameToURIAlgorithms = new Hashtable<>();
    /**
     * This table is the reverse of the name-to-URI table for signature and digest URIs. Values use
     * the same mixed-case names as the OID-to-name table.
     */
    private static final Hashtable<String, String> URIToNameAlgorithms = new Hashtable<>();

    static {

        // SHA-1
        NameToPortableNameAlgorithms.put("SHA1", "SHA-1");

        // SHA-256
        NameToPortableNameAlgorithms.put("SHA256", "SHA-256");

        // SHA-384
        NameToPortableNameAlgorithms.put("SHA384", "SHA-384");

        // SHA-512
        NameToPortableNameAlgorithms.put("SHA512", "SHA-512");

        // Key Algorithms
        NameToOIDAlgorithms.put("RSA", "1.2.840.113549.1.1.1");   // X509 subject public key info OID
        NameToOIDAlgorithms.put("DSA", "1.2.840.10040.4.1");      // X509 subject public key info OID
        // "ECDSA" is the bare key algorithm. getDigestWithSignatureName uses it whole when a
        // signature OID resolves to it.
        NameToOIDAlgorithms.put("ECDSA", "1.2.840.10045.2.1");    // X509 subject public key info OID
        NameToOIDAlgorithms.put("MD2WITHRSAENCRYPTION", "1.2.840.113549.1.1.2");
        NameToOIDAlgorithms.put("MD2WITHRSA", "1.2.840.113549.1.1.2");
        NameToOIDAlgorithms.put("MD5WITHRSAENCRYPTION", "1.2.840.113549.1.1.4");
        NameToOIDAlgorithms.put("MD5WITHRSA", "1.2.840.113549.1.1.4");
        NameToOIDAlgorithms.put("SHA1WITHRSAENCRYPTION", "1.2.840.113549.1.1.5");
        NameToOIDAlgorithms.put("SHA1WITHRSA", "1.2.840.113549.1.1.5");
        NameToOIDAlgorithms.put("SHA224WITHRSAENCRYPTION", "1.2.840.113549.1.1.14");
        NameToOIDAlgorithms.put("SHA224WITHRSA", "1.2.840.113549.1.1.14");
        NameToOIDAlgorithms.put("SHA256WITHRSAENCRYPTION", "1.2.840.113549.1.1.11");
        NameToOIDAlgorithms.put("SHA256WITHRSA", "1.2.840.113549.1.1.11");
        NameToOIDAlgorithms.put("SHA384WITHRSAENCRYPTION", "1.2.840.113549.1.1.12");
        NameToOIDAlgorithms.put("SHA384WITHRSA", "1.2.840.113549.1.1.12");
        NameToOIDAlgorithms.put("SHA512WITHRSAENCRYPTION", "1.2.840.113549.1.1.13");
        NameToOIDAlgorithms.put("SHA512WITHRSA", "1.2.840.113549.1.1.13");
        NameToOIDAlgorithms.put("RIPEMD160WITHRSAENCRYPTION", "1.3.36.3.3.1.2");
        NameToOIDAlgorithms.put("RIPEMD160WITHRSA", "1.3.36.3.3.1.2");
        NameToOIDAlgorithms.put("SHA1WITHDSA", "1.2.840.10040.4.3");
        NameToOIDAlgorithms.put("DSAWITHSHA1", "1.2.840.10040.4.3");
        NameToOIDAlgorithms.put("SHA1WITHECDSA", "1.2.840.10045.4.1");
        NameToOIDAlgorithms.put("ECDSAWITHSHA1", "1.2.840.10045.4.1");
        NameToOIDAlgorithms.put("SHA224WITHECDSA", "1.2.840.10045.4.3.1");
        NameToOIDAlgorithms.put("ECDSAWITHSHA224", "1.2.840.10045.4.3.1");
        NameToOIDAlgorithms.put("SHA256WITHECDSA", "1.2.840.10045.4.3.2");
        NameToOIDAlgorithms.put("ECDSAWITHSHA256", "1.2.840.10045.4.3.2");
        NameToOIDAlgorithms.put("SHA384WITHECDSA", "1.2.840.10045.4.3.3");
        NameToOIDAlgorithms.put("ECDSAWITHSHA384", "1.2.840.10045.4.3.3");
        NameToOIDAlgorithms.put("SHA512WITHECDSA", "1.2.840.10045.4.3.4");
        NameToOIDAlgorithms.put("ECDSAWITHSHA512", "1.2.840.10045.4.3.4");
        NameToOIDAlgorithms.put("GOST3411WITHGOST3410", "1.2.643.2.2.4");
        NameToOIDAlgorithms.put("GOST3411WITHGOST3410-94", "1.2.643.2.2.4");

        // Digest Algorithms
        NameToOIDAlgorithms.put("HMACSHA1", "1.3.6.1.5.5.8.1.2");
        NameToOIDAlgorithms.put("HMACSHA256", "1.2.840.113549.2.9");
        NameToOIDAlgorithms.put("HMACSHA384", "1.2.840.113549.2.10");
        NameToOIDAlgorithms.put("HMACSHA512", "1.2.840.113549.2.11");
        NameToOIDAlgorithms.put("HMACRIPEMD160", "1.3.6.1.5.5.8.1.4");
        NameToOIDAlgorithms.put("MD2", "1.2.840.113549.2.2");
        NameToOIDAlgorithms.put("MD5", "1.2.840.113549.2.5");
        NameToOIDAlgorithms.put("SHA1", "1.3.14.3.2.26");
        NameToOIDAlgorithms.put("SHA-1", "1.3.14.3.2.26");
        NameToOIDAlgorithms.put("SHA224", "2.16.840.1.101.3.4.2.4");
        NameToOIDAlgorithms.put("SHA-224", "2.16.840.1.101.3.4.2.4");
        NameToOIDAlgorithms.put("SHA256", "2.16.840.1.101.3.4.2.1");
        NameToOIDAlgorithms.put("SHA-256", "2.16.840.1.101.3.4.2.1");
        NameToOIDAlgorithms.put("SHA384", "2.16.840.1.101.3.4.2.2");
        NameToOIDAlgorithms.put("SHA-384", "2.16.840.1.101.3.4.2.2");
        NameToOIDAlgorithms.put("SHA512", "2.16.840.1.101.3.4.2.3");
        NameToOIDAlgorithms.put("SHA-512", "2.16.840.1.101.3.4.2.3");
        NameToOIDAlgorithms.put("RIPEMD128", "1.3.36.3.2.2");
        NameToOIDAlgorithms.put("RIPEMD160", "1.3.36.3.2.1");
        NameToOIDAlgorithms.put("RIPEMD256", "1.3.36.3.2.3");

        // Encryption Algorithms
        NameToOIDAlgorithms.put("PBEWITHMD5ANDDES", "1.2.840.113549.1.5.3");
        NameToOIDAlgorithms.put("PBEWITHSHA256AND256BITAES-CBC-BC", "1.3.6.1.4.1.22542.100.1.1");

        // Key Algorithms
        OIDToNameAlgorithms.put("1.2.840.113549.1.1.1", "RSA");
        OIDToNameAlgorithms.put("1.2.840.10040.4.1", "DSA");
        OIDToNameAlgorithms.put("1.2.840.10045.2.1", "ECDSA");
        OIDToNameAlgorithms.put("1.2.840.113549.1.1.2", "MD2withRSA");
        OIDToNameAlgorithms.put("1.2.840.113549.1.1.4", "MD5withRSA");
        OIDToNameAlgorithms.put("1.2.840.113549.1.1.5", "SHA1withRSA");
        OIDToNameAlgorithms.put("1.2.840.113549.1.1.14", "SHA224withRSA");
        OIDToNameAlgorithms.put("1.2.840.113549.1.1.11", "SHA256withRSA");
        OIDToNameAlgorithms.put("1.2.840.113549.1.1.12", "SHA384withRSA");
        OIDToNameAlgorithms.put("1.2.840.113549.1.1.13", "SHA512withRSA");
        OIDToNameAlgorithms.put("1.3.36.3.3.1.2", "RIPEMD160withRSA");
        OIDToNameAlgorithms.put("1.2.840.10040.4.3", "SHA1withDSA");
        OIDToNameAlgorithms.put("1.2.840.10045.4.1", "SHA1withECDSA");
        OIDToNameAlgorithms.put("1.2.840.10045.4.3.1", "SHA224withECDSA");
        OIDToNameAlgorithms.put("1.2.840.10045.4.3.2", "SHA256withECDSA");
        OIDToNameAlgorithms.put("1.2.840.10045.4.3.3", "SHA384withECDSA");
        OIDToNameAlgorithms.put("1.2.840.10045.4.3.4", "SHA512withECDSA");
        // Both GOST aliases in the name-to-OID table map back to this single name.
        OIDToNameAlgorithms.put("1.2.643.2.2.4", "GOST3411withGOST3410");

        // Digest Algorithms
        OIDToNameAlgorithms.put("1.3.6.1.5.5.8.1.2", "HmacSHA1");
        OIDToNameAlgorithms.put("1.2.840.113549.2.9", "HMACSHA256");
        OIDToNameAlgorithms.put("1.2.840.113549.2.10", "HMACSHA384");
        OIDToNameAlgorithms.put("1.2.840.113549.2.11", "HMACSHA512");
        OIDToNameAlgorithms.put("1.3.6.1.5.5.8.1.4", "HMACRIPEMD160");
        OIDToNameAlgorithms.put("1.2.840.113549.2.2", "MD2");
        OIDToNameAlgorithms.put("1.2.840.113549.2.5", "MD5");
        OIDToNameAlgorithms.put("1.3.14.3.2.26", "SHA1");
        OIDToNameAlgorithms.put("2.16.840.1.101.3.4.2.1", "SHA256");
        OIDToNameAlgorithms.put("2.16.840.1.101.3.4.2.2", "SHA384");
        OIDToNameAlgorithms.put("2.16.840.1.101.3.4.2.3", "SHA512");
        OIDToNameAlgorithms.put("1.3.36.3.2.2", "RIPEMD128");
        OIDToNameAlgorithms.put("1.3.36.3.2.1", "RIPEMD160");
        OIDToNameAlgorithms.put("1.3.36.3.2.3", "RIPEMD256");

        // Encryption Algorithms
        OIDToNameAlgorithms.put("1.2.840.113549.1.5.3", "PBEWITHMD5ANDDES");
        OIDToNameAlgorithms.put("1.3.6.1.4.1.22542.100.1.1", "PBEWITHSHA256AND256BITAES-CBC-BC");

        // Signature Algorithms
        NameToURIAlgorithms.put("MD5WITHRSAENCRYPTION", "http://www.w3.org/2000/09/xmldsig#rsa-md5");
        NameToURIAlgorithms.put("MD5WITHRSA", "http://www.w3.org/2000/09/xmldsig#rsa-md5");
        NameToURIAlgorithms.put("SHA1WITHRSAENCRYPTION", "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
        NameToURIAlgorithms.put("SHA1WITHRSA", "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
        NameToURIAlgorithms.put("SHA224WITHRSAENCRYPTION", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224");
        NameToURIAlgorithms.put("SHA224WITHRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224");
        NameToURIAlgorithms.put("SHA256WITHRSAENCRYPTION", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
        NameToURIAlgorithms.put("SHA256WITHRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
        NameToURIAlgorithms.put("SHA384WITHRSAENCRYPTION", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384");
        NameToURIAlgorithms.put("SHA384WITHRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384");
        NameToURIAlgorithms.put("SHA512WITHRSAENCRYPTION", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");
        NameToURIAlgorithms.put("SHA512WITHRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");
        NameToURIAlgorithms.put("RIPEMD160WITHRSAENCRYPTION", "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160");
        NameToURIAlgorithms.put("RIPEMD160WITHRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160");
        NameToURIAlgorithms.put("SHA1WITHDSA", "http://www.w3.org/2000/09/xmldsig#dsa-sha1");
        NameToURIAlgorithms.put("DSAWITHSHA1", "http://www.w3.org/2000/09/xmldsig#dsa-sha1");
        NameToURIAlgorithms.put("SHA1WITHECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1");
        NameToURIAlgorithms.put("ECDSAWITHSHA1", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1");
        NameToURIAlgorithms.put("ECDSAWITHSHA224", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224");
        NameToURIAlgorithms.put("SHA224WITHECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224");
        NameToURIAlgorithms.put("ECDSAWITHSHA256", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");
        NameToURIAlgorithms.put("SHA256WITHECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");
        NameToURIAlgorithms.put("ECDSAWITHSHA384", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384");
        NameToURIAlgorithms.put("SHA384WITHECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384");
        NameToURIAlgorithms.put("ECDSAWITHSHA512", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512");
        NameToURIAlgorithms.put("SHA512WITHECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512");
        // The empty value lets getAlgorithmURI tell a known name with no URI ("") apart from an
        // unknown name (null).
        NameToURIAlgorithms.put("GOST3411WITHGOST3410", ""); // no URI defined
        NameToURIAlgorithms.put("GOST3411WITHGOST3410-94", ""); // no URI defined

        // Digest Algorithms
        NameToURIAlgorithms.put("HMACSHA1", "http://www.w3.org/2000/09/xmldsig#hmac-sha1");
        NameToURIAlgorithms.put("HMACSHA256", "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256");
        NameToURIAlgorithms.put("HMACSHA384", "http://www.w3.org/2001/04/xmldsig-more#hmac-sha384");
        NameToURIAlgorithms.put("HMACSHA512", "http://www.w3.org/2001/04/xmldsig-more#hmac-sha512");
        NameToURIAlgorithms.put("HMACRIPEMD160", "http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160");
        NameToURIAlgorithms.put("MD2", "");       // no URI defined
        NameToURIAlgorithms.put("MD5", "http://www.w3.org/2001/04/xmldsig-more#md5");
        NameToURIAlgorithms.put("SHA1", "http://www.w3.org/2000/09/xmldsig#sha1");
        NameToURIAlgorithms.put("SHA-1", "http://www.w3.org/2000/09/xmldsig#sha1");
        NameToURIAlgorithms.put("SHA224", "http://www.w3.org/2001/04/xmldsig-more#sha224");
        NameToURIAlgorithms.put("SHA-224", "http://www.w3.org/2001/04/xmldsig-more#sha224");
        NameToURIAlgorithms.put("SHA256", "http://www.w3.org/2001/04/xmlenc#sha256");
        NameToURIAlgorithms.put("SHA-256", "http://www.w3.org/2001/04/xmlenc#sha256");
        NameToURIAlgorithms.put("SHA384", "http://www.w3.org/2001/04/xmlenc#sha384");
        NameToURIAlgorithms.put("SHA-384", "http://www.w3.org/2001/04/xmlenc#sha384");
        NameToURIAlgorithms.put("SHA512", "http://www.w3.org/2001/04/xmlenc#sha512");
        NameToURIAlgorithms.put("SHA-512", "http://www.w3.org/2001/04/xmlenc#sha512");
        NameToURIAlgorithms.put("RIPEMD128", ""); // no URI defined
        NameToURIAlgorithms.put("RIPEMD160", "http://www.w3.org/2001/04/xmlenc#ripemd160");
        NameToURIAlgorithms.put("RIPEMD256", ""); // no URI defined

        URIToNameAlgorithms.put("http://www.w3.org/2000/09/xmldsig#rsa-md5", "MD5withRSA");
        URIToNameAlgorithms.put("http://www.w3.org/2000/09/xmldsig#rsa-sha1", "SHA1withRSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha224", "SHA224withRSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "SHA256withRSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", "SHA384withRSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "SHA512withRSA");
        URIToNameAlgorithms.put("http://www.w3.org/2000/09/xmldsig#dsa-sha1", "SHA1withDSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1", "SHA1withECDSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224", "SHA224withECDSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", "SHA256withECDSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384", "SHA384withECDSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", "SHA512withECDSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160", "RIPEMD160withRSA");
        URIToNameAlgorithms.put("http://www.w3.org/2000/09/xmldsig#hmac-sha1", "HmacSHA1");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#hmac-sha256", "HMACSHA256");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#hmac-sha384", "HMACSHA384");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#hmac-sha512", "HMACSHA512");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160", "HMACRIPEMD160");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#md5", "MD5");
        URIToNameAlgorithms.put("http://www.w3.org/2000/09/xmldsig#sha1", "SHA1");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmlenc#sha256", "SHA256");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmlenc#sha384", "SHA384");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmlenc#sha512", "SHA512");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmlenc#ripemd160", "RIPEMD160");
    }

    /**
     * Returns the object identifier (OID) of a digest or a signature algorithm
     * associated with the given algorithm name.
     *
     * @param algorithmName the name of a digest or a signature algorithm.
     * @return the object identifier (OID) of a digest or a signature algorithm associated with the
     * given algorithm name.
     */
    public static String getAlgorithmOID(String algorithmName) {
        // Hashtable rejects null keys with a NullPointerException, and toUpperCase would fail
        // first, so null input is answered with null here.
        if (algorithmName == null) return null;

        // Upper-casing makes the lookup case-insensitive, so "sha256WithRSA" finds the same entry
        // as "SHA256WITHRSA".
        return NameToOIDAlgorithms.get(algorithmName.toUpperCase());
    }

    /**
     * Returns the URI of a digest or a signature algorithm associated with the given algorithm name.
     *
     * @param algorithmName the name of a digest  or a signature algorithm
     * @return the URI of a digest  or a signature algorithm associated with the given algorithm name.
     */
    public static String getAlgorithmURI(String algorithmName) {
        if (algorithmName == null) return null;

        return NameToURIAlgorithms.get(algorithmName.toUpperCase());
    }

    /**
     * Returns the name of a digest algorithm with a signature algorithm, which are applicable, given
     * the digest algorithm and the signature algorithm object identifiers associated a X509
     * certificate.
     *
     * @param digestAlgorithmOID   the digest algorithm object identifier (OID) read in a X509
     *                             certificate.
     * @param signatureAlgorithmOID the signature algorithm object identifier (OID) read in a X509
     *                             certificate.
     * @return the name of a digest algorithm with a signature algorithm, which are applicable, given
     * the digest algorithm and the signature algorithm object identifiers associated a X509
     * certificate.
     */
    public static String getDigestWithSignatureName(String digestAlgorithmOID, String signatureAlgorithmOID) {

        // Either OID being unknown gives null; no partial name is built.
        String digestAlgorithmName = getAlgorithmNameFromOID(digestAlgorithmOID);
        if (digestAlgorithmName == null) return null;

        String signatureAlgorithmName = getAlgorithmNameFromOID(signatureAlgorithmOID);
        if (signatureAlgorithmName == null) return null;

        // The split needs a lower-case "with", which is how every combined name in the OID-to-name
        // table is spelled. A plain key name such as "RSA" or "ECDSA" has no "with" and is used
        // whole.
        int index = signatureAlgorithmName.indexOf("with");
        // The check is index > 0 rather than >= 0, so a name that begins with "with" is kept
        // whole. The +4 skips the four letters of "with".
        if (index > 0) signatureAlgorithmName = signatureAlgorithmName.substring(index + 4);

        // For example, digest OID "2.16.840.1.101.3.4.2.1" gives "SHA256". A signature OID of
        // "1.2.840.113549.1.1.5" gives "SHA1withRSA", cut to "RSA", so the result is
        // "SHA256withRSA". The digest part of the signature OID is always replaced by the given
        // digest.
        return digestAlgorithmName + "with" + signatureAlgorithmName;
    }

    /**
     * Returns the digest algorithm object identifier (OID) from a joint digest signature algorithm
     * name.
     *
     * @param digestAlgorithmWithSignatureAlgorithmName the joint digest and signature algorithm
     *                                                  name.
     * @return the digest algorithm object identifier (OID) from a joint digest signature algorithm
     * name.
     */
    public static String getDigestAlgorithmOID(String digestAlgorithmWithSignatureAlgorithmName) {
        if (digestAlgorithmWithSignatureAlgorithmName == null) return null;

        String digestAlgorithmName = digestAlgorithmWithSignatureAlgorithmName;
        int index = digestAlgorithmName.indexOf("with");
        // For example, "SHA256withRSA" has "with" at index 6, which leaves "SHA256" and the OID
        // "2.16.840.1.101.3.4.2.1". An all upper-case name such as "SHA256WITHRSA" is not split,
        // so the whole combined name is looked up.
        if (index > 0) digestAlgorithmName = digestAlgorithmName.substring(0, index);

        return getAlgorithmOID(digestAlgorithmName);
    }

    /**
     * Returns the signature algorithm object identifier (OID) from a joint digest signature
     * algorithm name.
     *
     * @param digestAlgorithmWithSignatureAlgorithmName the joint digest and signature algorithm
     *                                                  name.
     * @return the signature algorithm object identifier (OID) from a joint digest signature
     * algorithm name.
     */
    public static String getSignatureAlgorithmOID(String digestAlgorithmWithSignatureAlgorithmName) {
        if (digestAlgorithmWithSignatureAlgorithmName == null) return null;

        String signatureAlgorithmName = digestAlgorithmWithSignatureAlgorithmName;
        int index = signatureAlgorithmName.indexOf("with");
        // For example, "SHA256withECDSA" becomes "ECDSA", which maps to the key OID
        // "1.2.840.10045.2.1" rather than the combined signature OID. Only a lower-case "with" is
        // split on; otherwise the whole name is looked up.
        if (index > 0) signatureAlgorithmName = signatureAlgorithmName.substring(index + 4);

        return getAlgorithmOID(signatureAlgorithmName);
    }

    /**
     * Returns the algorithm name of a digest or signature algorithm object identifier (OID).
     *
     * @param algorithmOID the digest or signature algorithm object identifier (OID).
     * @return the algorithm name of a digest or signature algorithm object identifier (OID).
     */
    public static String getAlgorithmNameFromOID(String algorithmOID) {
        // Hashtable.get throws on a null key, so the guard is needed for callers passing a missing
        // OID.
        if (algorithmOID == null) return null;

        // No case folding is done here; the OID must match a key exactly, with no extra spaces.
        return OIDToNameAlgorithms.get(algorithmOID);
    }

    /**
     * Returns the portable algorithm name of a digest or signature algorithm object identifier (OID).
     *
     * @param algorithmOID the digest or signature algorithm object identifier (OID).
     * @return the portable algorithm name of a digest or signature algorithm object identifier (OID).
     */
    public static String
    getPortableAlgorithmNameFromOID(String algorithmOID) {
        if (algorithmOID == null) return null;

        // An unknown OID yields null, and getPortableAlgorithmNameFromName passes that null
        // straight through.
        String algorithmName = OIDToNameAlgorithms.get(algorithmOID);

        return getPortableAlgorithmNameFromName(algorithmName);
    }

    /**
     * Returns the algorithm name of a URI.
     *
     * @param algorithmURI the digest or signature algorithm URI.
     * @return the algorithm name of a URI.
     */
    public static String getAlgorithmNameFromURI(String algorithmURI) {
        if (algorithmURI == null) return null;

        // URIs must match exactly, including the "#" or "/" before the fragment.
        return URIToNameAlgorithms.get(algorithmURI);
    }

    /**
     * Returns the portable algorithm name of a digest or signature algorithm name.
     *
     * @param algorithmName the digest or signature algorithm name.
     * @return the portable algorithm name, or the given name if no portable name is known.
     */
    public static String getPortableAlgorithmNameFromName(String algorithmName) {
        if (algorithmName == null) return null;

        // The lookup is exact and case-sensitive, so "SHA256" becomes "SHA-256" but "sha256" does
        // not match.
        String portableAlgorithmName = NameToPortableNameAlgorithms.get(algorithmName);
        if (portableAlgorithmName != null) return portableAlgorithmName;

        // Names with no portable form are returned unchanged, for example "SHA1withRSA" or
        // "SHA-256".
        return algorithmName;
    }
}

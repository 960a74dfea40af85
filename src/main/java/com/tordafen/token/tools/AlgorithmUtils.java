/*
 * Translates cryptographic algorithm identifiers between plain names, dotted OID strings, XML
 * signature URIs and hyphenated portable digest names. Five static maps are filled once by the
 * static initializer and only read afterwards by the methods here. Name lookups upper-case their
 * input before querying, while OID, URI and portable-name lookups match the key exactly. The
 * combined helpers either build a name such as SHA256withRSA from a digest OID and a key-type OID,
 * or split such a name at the lowercase "with" to get a digest or signature OID, relying on the
 * mixed-case names stored as values of the OID table.
 */
package com.tordafen.token.tools;

import java.security.Key;
import java.util.HashMap;

/**
 * Holds no instance state; the two getAlgorithmURI overloads taking a key or key-type name are
 * instance methods, every other method is static.
 */
public class AlgorithmUtils {
	/**
	 * Keys are exactly SHA1, SHA256, SHA384 and SHA512, and lookups here are case-sensitive; any
	 * other name, SHA224 included, is passed through unchanged by
	 * getPortableAlgorithmNameFromName.
	 */
	private static final HashMap<String, String> NameToPortableNameAlgorithms = new HashMap<String, String>();
	/**
	 * Keys are upper-case because getAlgorithmOID upper-cases its input; several spellings of one
	 * algorithm (with or without ENCRYPTION, digest-first or key-first, with or without a hyphen)
	 * share one OID, so a new alias must be added in upper case or it is never found.
	 */
	private static final HashMap<String, String> NameToOIDAlgorithms = new HashMap<String, String>();
	/**
	 * Keyed by the exact OID string, each OID holding one canonical name with a lowercase "with"
	 * in combined names, the form getDigestWithSignatureName splits on; aliases collapse, so
	 * DSAWITHSHA1 gives 1.2.840.10040.4.3, which maps back to SHA1withDSA.
	 */
	private static final HashMap<String, String> OIDToNameAlgorithms = new HashMap<String, String>();
	/**
	 * Keyed by upper-case names like the OID table, since getAlgorithmURI(String) upper-cases its
	 * input as well.
	 */
	private static final HashMap<String, String> NameToURIAlgorithms = new HashMap<String, String>();
	/**
	 * Keyed by the exact URI text with no normalisation; it is not a full inverse of the
	 * name-to-URI table, because several names share a URI and a map keeps one name per URI.
	 */
	private static final HashMap<String, String> URIToNameAlgorithms = new HashMap<String, String>();
    static {
    	// This table maps the well-known name of Algorithm to the name portable PKCS#11
    	NameToPortableNameAlgorithms.put("SHA1",   "SHA-1");
    	NameToPortableNameAlgorithms.put("SHA256", "SHA-256");
    	NameToPortableNameAlgorithms.put("SHA384", "SHA-384");
    	NameToPortableNameAlgorithms.put("SHA512", "SHA-512");
    	
    	// This table maps the well-known name of Algorithm to the OID strings.
    	NameToOIDAlgorithms.put("RSA",			"1.2.840.113549.1.1.1");
    	NameToOIDAlgorithms.put("DSA",			"1.2.840.10040.4.1");
    	NameToOIDAlgorithms.put("ECDSA", 		"1.2.840.10045.2.1");
    	
    	NameToOIDAlgorithms.put("MD2WITHRSAENCRYPTION",		"1.2.840.113549.1.1.2");
    	NameToOIDAlgorithms.put("MD2WITHRSA",				"1.2.840.113549.1.1.2");
    	NameToOIDAlgorithms.put("MD5WITHRSAENCRYPTION",		"1.2.840.113549.1.1.4");
    	NameToOIDAlgorithms.put("MD5WITHRSA",				"1.2.840.113549.1.1.4");
    	NameToOIDAlgorithms.put("SHA1WITHRSAENCRYPTION",	"1.2.840.113549.1.1.5");
    	NameToOIDAlgorithms.put("SHA1WITHRSA",				"1.2.840.113549.1.1.5");
    	NameToOIDAlgorithms.put("SHA224WITHRSAENCRYPTION",	"1.2.840.113549.1.1.14");
    	NameToOIDAlgorithms.put("SHA224WITHRSA",			"1.2.840.113549.1.1.14");
    	NameToOIDAlgorithms.put("SHA256WITHRSAENCRYPTION",	"1.2.840.113549.1.1.11");
    	NameToOIDAlgorithms.put("SHA256WITHRSA",			"1.2.840.113549.1.1.11");
    	NameToOIDAlgorithms.put("SHA384WITHRSAENCRYPTION",	"1.2.840.113549.1.1.12");
    	NameToOIDAlgorithms.put("SHA384WITHRSA",			"1.2.840.113549.1.1.12");
    	NameToOIDAlgorithms.put("SHA512WITHRSAENCRYPTION",	"1.2.840.113549.1.1.13");
    	NameToOIDAlgorithms.put("SHA512WITHRSA",			"1.2.840.113549.1.1.13");
    	NameToOIDAlgorithms.put("RIPEMD160WITHRSAENCRYPTION", "1.3.36.3.3.1.2");
    	NameToOIDAlgorithms.put("RIPEMD160WITHRSA", 		"1.3.36.3.3.1.2");
    	
    	NameToOIDAlgorithms.put("SHA1WITHDSA", 	"1.2.840.10040.4.3");
    	NameToOIDAlgorithms.put("DSAWITHSHA1",	"1.2.840.10040.4.3");
    	NameToOIDAlgorithms.put("SHA256WITHDSA",  "2.16.840.1.101.3.4.3.2");
    	NameToOIDAlgorithms.put("DSAWITHSHA256",  "2.16.840.1.101.3.4.3.2");
    	
    	NameToOIDAlgorithms.put("SHA1WITHECDSA",   "1.2.840.10045.4.1");
    	NameToOIDAlgorithms.put("ECDSAWITHSHA1",   "1.2.840.10045.4.1");
    	NameToOIDAlgorithms.put("SHA224WITHECDSA", "1.2.840.10045.4.3.1");
    	NameToOIDAlgorithms.put("ECDSAWITHSHA224", "1.2.840.10045.4.3.1");
    	NameToOIDAlgorithms.put("SHA256WITHECDSA", "1.2.840.10045.4.3.2");
    	NameToOIDAlgorithms.put("ECDSAWITHSHA256", "1.2.840.10045.4.3.2");
    	NameToOIDAlgorithms.put("SHA384WITHECDSA", "1.2.840.10045.4.3.3");
    	NameToOIDAlgorithms.put("ECDSAWITHSHA384", "1.2.840.10045.4.3.3");
    	NameToOIDAlgorithms.put("SHA512WITHECDSA", "1.2.840.10045.4.3.4");
    	NameToOIDAlgorithms.put("ECDSAWITHSHA512", "1.2.840.10045.4.3.4"); 
    	
    	// Digest-last names; getDigestAlgorithmOID and getSignatureAlgorithmOID recognise the
    	// ecdsa_plain_ prefix only in lowercase, the form the OID table returns.
    	NameToOIDAlgorithms.put("ECDSA_PLAIN_SHA1",      "0.4.0.127.0.7.1.1.4.1.1");
    	NameToOIDAlgorithms.put("ECDSA_PLAIN_SHA224",    "0.4.0.127.0.7.1.1.4.1.2");
    	NameToOIDAlgorithms.put("ECDSA_PLAIN_SHA256",    "0.4.0.127.0.7.1.1.4.1.3");
    	NameToOIDAlgorithms.put("ECDSA_PLAIN_SHA384",    "0.4.0.127.0.7.1.1.4.1.4");
       	NameToOIDAlgorithms.put("ECDSA_PLAIN_SHA512",    "0.4.0.127.0.7.1.1.4.1.5");
       	NameToOIDAlgorithms.put("ECDSA_PLAIN_RIPEMD160", "0.4.0.127.0.7.1.1.4.1.6");
       	
       	NameToOIDAlgorithms.put("GOST3411WITHGOST3410",      "1.2.643.2.2.4");
    	NameToOIDAlgorithms.put("GOST3411WITHGOST3410-94",   "1.2.643.2.2.4"); 
       	
       	NameToOIDAlgorithms.put("HMACSHA1",      "1.3.6.1.5.5.8.1.2");
       	NameToOIDAlgorithms.put("HMACSHA256",    "1.2.840.113549.2.9");
       	NameToOIDAlgorithms.put("HMACSHA384",    "1.2.840.113549.2.10");
       	NameToOIDAlgorithms.put("HMACSHA512",    "1.2.840.113549.2.11");
       	NameToOIDAlgorithms.put("HMACRIPEMD160", "1.3.6.1.5.5.8.1.4");
       	
       	NameToOIDAlgorithms.put("MD2", "1.2.840.113549.2.2");
       	NameToOIDAlgorithms.put("MD5", "1.2.840.113549.2.5");
       	
       	// Each digest appears with and without a hyphen so that portable names such as SHA-256
       	// also resolve to an OID.
       	NameToOIDAlgorithms.put("SHA1",		"1.3.14.3.2.26");
       	NameToOIDAlgorithms.put("SHA-1",	"1.3.14.3.2.26");
       	NameToOIDAlgorithms.put("SHA224",	"2.16.840.1.101.3.4.2.4");
       	NameToOIDAlgorithms.put("SHA-224",	"2.16.840.1.101.3.4.2.4");
       	NameToOIDAlgorithms.put("SHA256",	"2.16.840.1.101.3.4.2.1");
       	NameToOIDAlgorithms.put("SHA-256",	"2.16.840.1.101.3.4.2.1");
       	NameToOIDAlgorithms.put("SHA384",	"2.16.840.1.101.3.4.2.2");
       	NameToOIDAlgorithms.put("SHA-384",	"2.16.840.1.101.3.4.2.2");
       	NameToOIDAlgorithms.put("SHA512",	"2.16.840.1.101.3.4.2.3");
       	NameToOIDAlgorithms.put("SHA-512",	"2.16.840.1.101.3.4.2.3");
       
       	NameToOIDAlgorithms.put("RIPEMD128", "1.3.36.3.2.2");
       	NameToOIDAlgorithms.put("RIPEMD160", "1.3.36.3.2.1");
       	NameToOIDAlgorithms.put("RIPEMD256", "1.3.36.3.2.3");
       	
       	
       	NameToOIDAlgorithms.put("PBEWITHMD5ANDDES",  						"1.2.840.113549.1.5.3");
       	NameToOIDAlgorithms.put("PBEWITHSHA256AND256BITAES-CBC-BC",		    "1.3.6.1.4.1.22542.100.1.1");
       	
       	// Map the OID to the name of algorithm 
       	OIDToNameAlgorithms.put("1.2.840.113549.1.1.1", 	 "RSA");
       	OIDToNameAlgorithms.put("1.2.840.10040.4.1", 		 "DSA");
       	OIDToNameAlgorithms.put("1.2.840.10045.2.1", 		 "ECDSA");
       	
       	OIDToNameAlgorithms.put("1.2.840.113549.1.1.2", "MD2withRSA");
       	OIDToNameAlgorithms.put("1.2.840.113549.1.1.4", "MD5withRSA");
       	OIDToNameAlgorithms.put("1.2.840.113549.1.1.5", "SHA1withRSA");
       	OIDToNameAlgorithms.put("1.2.840.113549.1.1.14", "SHA224withRSA");
       	OIDToNameAlgorithms.put("1.2.840.113549.1.1.11", "SHA256withRSA");
       	OIDToNameAlgorithms.put("1.2.840.113549.1.1.12", "SHA384withRSA");
       	OIDToNameAlgorithms.put("1.2.840.113549.1.1.13", "SHA512withRSA");
       	OIDToNameAlgorithms.put("1.3.36.3.3.1.2", "RIPEMD160withRSA");
       
       	OIDToNameAlgorithms.put("1.2.840.10040.4.3", "SHA1withDSA");
       	OIDToNameAlgorithms.put("2.16.840.1.101.3.4.3.2", "SHA256withDSA");
       	
       	OIDToNameAlgorithms.put("1.2.840.10045.4.1", "SHA1withECDSA");
       	OIDToNameAlgorithms.put("1.2.840.10045.4.3.1", "SHA224withECDSA");
       	OIDToNameAlgorithms.put("1.2.840.10045.4.3.2", "SHA256withECDSA");
       	OIDToNameAlgorithms.put("1.2.840.10045.4.3.3", "SHA384withECDSA");
       	OIDToNameAlgorithms.put("1.2.840.10045.4.3.4", "SHA512withECDSA");
       	OIDToNameAlgorithms.put("0.4.0.127.0.7.1.1.4.1.1", "ecdsa_plain_SHA1");
       	OIDToNameAlgorithms.put("0.4.0.127.0.7.1.1.4.1.2", "ecdsa_plain_SHA224");
       	OIDToNameAlgorithms.put("0.4.0.127.0.7.1.1.4.1.3", "ecdsa_plain_SHA256");
       	OIDToNameAlgorithms.put("0.4.0.127.0.7.1.1.4.1.4", "ecdsa_plain_SHA384");
       	OIDToNameAlgorithms.put("0.4.0.127.0.7.1.1.4.1.5", "ecdsa_plain_SHA512");
      	OIDToNameAlgorithms.put("0.4.0.127.0.7.1.1.4.1.6", "ecdsa_plain_RIPEMD160");
      	
      	OIDToNameAlgorithms.put("1.2.643.2.2.4", "GOST3411withGOST3410");
      	
      	OIDToNameAlgorithms.put("1.3.6.1.5.5.8.1.2", "HmacSHA1");
       	OIDToNameAlgorithms.put("1.2.840.113549.2.9", "HMACSHA256");
       	OIDToNameAlgorithms.put("1.2.840.113549.2.10", "HMACSHA384");
       	OIDToNameAlgorithms.put("1.2.840.113549.2.11", "HMACSHA512");
       	OIDToNameAlgorithms.put("1.3.6.1.5.5.8.1.4", "HMACRIPEMD160");
       
       	OIDToNameAlgorithms.put("1.2.840.113549.2.2", "MD2");
       	OIDToNameAlgorithms.put("1.2.840.113549.2.5", "MD5");
      	OIDToNameAlgorithms.put("1.3.14.3.2.26", 	  "SHA1");
      	OIDToNameAlgorithms.put("2.16.840.1.101.3.4.2.4", "SHA224");
      	OIDToNameAlgorithms.put("2.16.840.1.101.3.4.2.1", "SHA256");
      	OIDToNameAlgorithms.put("2.16.840.1.101.3.4.2.2", "SHA384");
      	OIDToNameAlgorithms.put("2.16.840.1.101.3.4.2.3", "SHA512");
      
      	OIDToNameAlgorithms.put("1.3.36.3.2.2", "RIPEMD128");
      	OIDToNameAlgorithms.put("1.3.36.3.2.1", "RIPEMD160");
      	OIDToNameAlgorithms.put("1.3.36.3.2.3", "RIPEMD256");
       	
      	OIDToNameAlgorithms.put("1.2.840.113549.1.5.3",  				"PBEWITHMD5ANDDES");
      	OIDToNameAlgorithms.put("1.3.6.1.4.1.22542.100.1.1",  			"PBEWITHSHA256AND256BITAES-CBC-BC");


      	NameToURIAlgorithms.put("MD5WITHRSAENCRYPTION",  	"http://www.w3.org/2000/09/xmldsig#rsa-md5");
      	NameToURIAlgorithms.put("MD5WITHRSA",				"http://www.w3.org/2000/09/xmldsig#rsa-md5");
      	
      	NameToURIAlgorithms.put("SHA1WITHRSAENCRYPTION",  	"http://www.w3.org/2000/09/xmldsig#rsa-sha1");
      	NameToURIAlgorithms.put("SHA1WITHRSA",				"http://www.w3.org/2000/09/xmldsig#rsa-sha1");
      	
      	NameToURIAlgorithms.put("SHA224WITHRSAENCRYPTION",	"http://www.w3.org/2001/04/xmldsig-more#rsa-sha224");
    	NameToURIAlgorithms.put("SHA224WITHRSA",			"http://www.w3.org/2001/04/xmldsig-more#rsa-sha224");
    	
    	NameToURIAlgorithms.put("SHA256WITHRSAENCRYPTION",  "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
    	NameToURIAlgorithms.put("SHA256WITHRSA",			"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
    	
    	NameToURIAlgorithms.put("SHA384WITHRSAENCRYPTION",	"http://www.w3.org/2001/04/xmldsig-more#rsa-sha384");
    	NameToURIAlgorithms.put("SHA384WITHRSA",			"http://www.w3.org/2001/04/xmldsig-more#rsa-sha384");
    	
    	NameToURIAlgorithms.put("SHA512WITHRSAENCRYPTION",	"http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");
    	NameToURIAlgorithms.put("SHA512WITHRSA",			"http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");
    	
    	NameToURIAlgorithms.put("RIPEMD160WITHRSAENCRYPTION","http://www.w3.org/2001/04/xmldsig-more/rsa-ripemd160");
    	NameToURIAlgorithms.put("RIPEMD160WITHRSA", 		"http://www.w3.org/2001/04/xmldsig-more/rsa-ripemd160");
    	
    	NameToURIAlgorithms.put("SHA1WITHDSA", 	"http://www.w3.org/2000/09/xmldsig#dsa-sha1");
    	NameToURIAlgorithms.put("DSAWITHSHA1",	"http://www.w3.org/2000/09/xmldsig#dsa-sha1");
    	NameToURIAlgorithms.put("SHA256WITHDSA",  "http://www.w3.org/2000/09/xmldsig#dsa-sha256");
    	NameToURIAlgorithms.put("DSAWITHSHA256",  "http://www.w3.org/2000/09/xmldsig#dsa-sha256");
    	
    	NameToURIAlgorithms.put("SHA1WITHECDSA",   "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1");
    	NameToURIAlgorithms.put("ECDSAWITHSHA1",   "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1");
    	
    	NameToURIAlgorithms.put("ECDSAWITHSHA224", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224");
    	NameToURIAlgorithms.put("SHA224WITHECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224");
    	
    	NameToURIAlgorithms.put("ECDSAWITHSHA256", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");
    	NameToURIAlgorithms.put("SHA256WITHECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");
    	
    	NameToURIAlgorithms.put("ECDSAWITHSHA384", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384");
    	NameToURIAlgorithms.put("SHA384WITHECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384");
    	
    	NameToURIAlgorithms.put("ECDSAWITHSHA512", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512");
    	NameToURIAlgorithms.put("SHA512WITHECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512"); 
    	
    	// These share the ECDSA URIs above, so going back through URIToNameAlgorithms yields the
    	// SHAnwithECDSA name, not the plain one.
    	NameToURIAlgorithms.put("ECDSA_PLAIN_SHA1",      "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1");
    	NameToURIAlgorithms.put("ECDSA_PLAIN_SHA224",    "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224");
    	NameToURIAlgorithms.put("ECDSA_PLAIN_SHA256",    "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");
    	NameToURIAlgorithms.put("ECDSA_PLAIN_SHA384",    "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384");
       	NameToURIAlgorithms.put("ECDSA_PLAIN_SHA512",    "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512");
       	
       	// Several names here map to an empty string rather than null, so getAlgorithmURI returns a
       	// blank string for them and a null check alone does not catch it.
       	NameToURIAlgorithms.put("GOST3411WITHGOST3410",      "");
    	NameToURIAlgorithms.put("GOST3411WITHGOST3410-94",   ""); 
       	
       	NameToURIAlgorithms.put("HMACSHA1",      "http://www.w3.org/2000/09/xmldsig#hmac-sha1");
       	NameToURIAlgorithms.put("HMACSHA256",    "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256");
       	NameToURIAlgorithms.put("HMACSHA384",    "http://www.w3.org/2001/04/xmldsig-more#hmac-sha384");
       	NameToURIAlgorithms.put("HMACSHA512",    "http://www.w3.org/2001/04/xmldsig-more#hmac-sha512");
       	NameToURIAlgorithms.put("HMACRIPEMD160", "http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160");
       	
       	NameToURIAlgorithms.put("MD2", "");
       	NameToURIAlgorithms.put("MD5", "http://www.w3.org/2001/04/xmldsig-more#md5");
       	
       	NameToURIAlgorithms.put("SHA1",		"http://www.w3.org/2000/09/xmldsig#sha1");
       	NameToURIAlgorithms.put("SHA-1",	"http://www.w3.org/2000/09/xmldsig#sha1");
       	NameToURIAlgorithms.put("SHA224",	"http://www.w3.org/2001/04/xmldsig-more#sha224");
       	NameToURIAlgorithms.put("SHA-224",	"http://www.w3.org/2001/04/xmldsig-more#sha224");
       	NameToURIAlgorithms.put("SHA256",	"http://www.w3.org/2001/04/xmlenc#sha256");
       	NameToURIAlgorithms.put("SHA-256",	"http://www.w3.org/2001/04/xmlenc#sha256");
       	NameToURIAlgorithms.put("SHA384",	"http://www.w3.org/2001/04/xmlenc#sha384");
       	NameToURIAlgorithms.put("SHA-384",	"http://www.w3.org/2001/04/xmlenc#sha384");
       	NameToURIAlgorithms.put("SHA512",	"http://www.w3.org/2001/04/xmlenc#sha512");
       	NameToURIAlgorithms.put("SHA-512",	"http://www.w3.org/2001/04/xmlenc#sha512");
      
       	NameToURIAlgorithms.put("RIPEMD128", "");
       	NameToURIAlgorithms.put("RIPEMD160", "http://www.w3.org/2001/04/xmlenc#ripemd160");
       	NameToURIAlgorithms.put("RIPEMD256", "");
      
        // Values use the same canonical names as OIDToNameAlgorithms, so a name found here can be
        // passed to getAlgorithmOID.
        URIToNameAlgorithms.put("http://www.w3.org/2000/09/xmldsig#rsa-md5", "MD5withRSA");
        
        URIToNameAlgorithms.put("http://www.w3.org/2000/09/xmldsig#rsa-sha1", "SHA1withRSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha224", "SHA224withRSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "SHA256withRSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", "SHA384withRSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "SHA512withRSA");
       
        
        URIToNameAlgorithms.put("http://www.w3.org/2000/09/xmldsig#dsa-sha1", "SHA1withDSA");
        URIToNameAlgorithms.put("http://www.w3.org/2000/09/xmldsig#dsa-sha256", "SHA256withDSA");
   
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1", "SHA1withECDSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224", "SHA224withECDSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", "SHA256withECDSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384", "SHA384withECDSA");
        URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", "SHA512withECDSA");
        
      	URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more/rsa-ripemd160", "RIPEMD160withRSA");
        
        URIToNameAlgorithms.put("http://www.w3.org/2000/09/xmldsig#hmac-sha1", "HmacSHA1");
       	URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#hmac-sha256", "HMACSHA256");
       	URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#hmac-sha384", "HMACSHA384");
       	URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#hmac-sha512", "HMACSHA512");
       	URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160", "HMACRIPEMD160");
       
       	
       	URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmldsig-more#md5",    "MD5");
      	URIToNameAlgorithms.put("http://www.w3.org/2000/09/xmldsig#sha1",        "SHA1");
      	URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmlenc#sha256",       "SHA256");
      	URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmlenc#sha384",       "SHA384");
      	URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmlenc#sha512",       "SHA512");
      	URIToNameAlgorithms.put("http://www.w3.org/2001/04/xmlenc#ripemd160",    "RIPEMD160");
      
    }
    
    /**
	 * Return the algorithm URI from a key (algorithm must be RSA,DSA or ECDSA) or the algorithm of key
	 */
    public String getAlgorithmURI(Key key, String algorithm) 
	{
		// The key must not be null; its family name is used as the key-type name, and a key
		// reporting EC is renamed because the OID table has only an ECDSA entry.
		String algo = key.getAlgorithm();
		
		// EC keys are looked up under the ECDSA name
		if ("EC".equals(algo))
			algo = "ECDSA";
		
		// The second argument is passed on untouched and is read as a digest OID, not a name, by
		// the overload below.
		return getAlgorithmURI(algo, algorithm);

	}
    
	/**
	 * Return the algorithm URI from a name (algorithm RSA,DSA or ECDSA) or the algorithm of key
	 */
    public String getAlgorithmURI(String algorithmName, String algorithm) {    
    	// The key-type name becomes a signature OID and algorithm is read as a digest OID; both
    	// become names and are joined. Example: RSA with 2.16.840.1.101.3.4.2.1 gives OID
    	// 1.2.840.113549.1.1.1, names SHA256 and RSA, SHA256withRSA, upper-cased to SHA256WITHRSA
    	// and mapped to the rsa-sha256 URI. An unknown name or OID at any step makes the result
    	// null.
    	return getAlgorithmURI(getDigestWithSignatureName(algorithm, getAlgorithmOID(algorithmName)));    		
	}

    /**
     * Return the OID form a name algorithm of digest or signature
     */
	public static String getAlgorithmOID(String name) {
		if (name == null)
			return null;
		// Example: sha256withrsa becomes SHA256WITHRSA and gives 1.2.840.113549.1.1.11; a name
		// without an entry gives null.
		return NameToOIDAlgorithms.get(name.toUpperCase());		
	}
	
	/**
	 * Return the URI of algorithm Digest or signature from the name 
	 */
	public static String getAlgorithmURI(String name) {
		if (name == null)
			return null;
		// Uses the same upper-casing rule as getAlgorithmOID; an unknown name gives null.
		return NameToURIAlgorithms.get(name.toUpperCase());		
	}	
	
	
	/**
	 * Return the combination of digest and signature.
	 */
     public static String getDigestWithSignatureName(String algDigestOid, String algSignatureOid) {
		
    	
		// Both arguments are OIDs, not names; if either has no entry in the OID table the method
		// returns null before joining.
		String digest = getAlgorithmNameFromOID(algDigestOid);
		if (digest == null)
			return null;
		String signature = getAlgorithmNameFromOID(algSignatureOid);
		if (signature == null)
			return null;
		
		// Only the part after the first lowercase "with" is kept, so a combined signature OID
		// still yields just the key type: digest 2.16.840.1.101.3.4.2.1 (SHA256) with
		// 1.2.840.113549.1.1.5 (SHA1withRSA) gives RSA and so SHA256withRSA. A bare key name such
		// as ECDSA has no "with" and is used whole.
		int index = signature.indexOf("with");
		if (index > 0) {
			signature = signature.substring(index + 4);
		}
		return digest + "with" + signature;
	}
    
	/*
	 * Return the OID of the digest signature contains the with concatenation of algorithms.
	 */
	public static String getDigestAlgorithmOID(String nameAlgorithm) {
		if (nameAlgorithm == null) {
			return null;
		}
		// The split is on lowercase "with", matching the OID-table names; an all-upper-case name
		// such as SHA256WITHRSA has no match and is looked up whole, yielding the OID of that
		// whole name. Example: SHA384withECDSA cuts at index 6 to SHA384, giving
		// 2.16.840.1.101.3.4.2.2.
		int index = nameAlgorithm.indexOf("with");
		if(index > 0) {			
			nameAlgorithm = nameAlgorithm.substring(0, index);
		} else if (nameAlgorithm.startsWith("ecdsa_plain_")) {			
			nameAlgorithm = nameAlgorithm.substring("ecdsa_plain_".length());
		}
		
		return getAlgorithmOID(nameAlgorithm);
	}

	/*
	 * Return the OID of the signature algorithm. If the algorithm contains the 
	 * with concatenation, the part example with RSA, with ECDSA, with...
	 */
	public static String getSignatureAlgorithmOID(String nameAlgorithm) {
		if (nameAlgorithm == null) {
			return null;
		}
		
		// Keeps the suffix after the first lowercase "with": SHA256withECDSA gives ECDSA and so
		// 1.2.840.10045.2.1; the result is null when that suffix has no entry.
		int index = nameAlgorithm.indexOf("with");
		if (index > 0) {
			nameAlgorithm = nameAlgorithm.substring(index + 4);
		} else if (nameAlgorithm.startsWith("ecdsa_plain_")) {			
			// Plain ECDSA names contain no "with", so all of them map to the ECDSA key OID; any
			// other name is looked up whole.
			nameAlgorithm = "ECDSA";
		}
		
		return getAlgorithmOID(nameAlgorithm);
	}
	
	
	/**
	 * Return the name of algorithm from OID.
	 */
	public static String getAlgorithmNameFromOID(String oid) {		
		if (oid == null) {
			return null;
		}
		// No trimming or case change is applied; an unlisted OID gives null.
		return OIDToNameAlgorithms.get(oid);		
	}

	/**
	 * Return the Portable name (PKCS#11) of the algorithm from the OID of the algorithm. If the algorithm 
	 * is not supported, return null
	 *
	 * @param oid - the OID of the algorithm
	 * @return the name of algorithm
	*/
	public static String getPortableAlgorithmNameFromOID(String oid) {		
		if (oid == null) {
			return null;
		}
		// The OID is first turned into a name, and an unknown OID gives null, which the next call
		// returns as null. Example: 1.3.14.3.2.26 gives SHA1 and then SHA-1, while
		// 2.16.840.1.101.3.4.2.4 gives SHA224, returned unchanged because it has no portable
		// entry.
		return getPortableAlgorithmNameFromName(OIDToNameAlgorithms.get(oid));		
	}

	/**
	 * Return the name of the algorithm from URI.
	 */
    public static String getAlgorithmNameFromURI(String uri) {
		if (uri == null) {
			return null;
		}
		// Exact match on the whole URI text: the xmlenc sha256 URI gives SHA256, while an unlisted
		// or differently cased URI gives null.
		return URIToNameAlgorithms.get(uri);
	}
   

	/**
	 * Return the portable algorithm name from a name
	 */
	public static String getPortableAlgorithmNameFromName(String name) {
		if (name == null)
			return null;
		// Unlike the OID and URI name lookups this is case-sensitive: SHA256 gives SHA-256, but
		// sha256 or any unlisted name comes back as passed, so the result is null only for null
		// input.
		String pname =  NameToPortableNameAlgorithms.get(name);
		return pname != null? pname : name;
	}

}

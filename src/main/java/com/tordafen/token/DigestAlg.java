package com.tordafen.token;

/**
 * Digest algorithms known to the cards. The names are also JCA MessageDigest names.
 */
public enum DigestAlg {
    SHA1,
    SHA256,
    SHA384,
    SHA512
}

/*
 * Builds EmulatedCard instances for tests. card() gives each name its own fresh 2048-bit RSA key,
 * with a certificate from selfSigned, in an in-memory PKCS#12 store. It writes that store to a
 * temporary file under PIN, points the EmulatedCard.P12 and P12_PASSWORD system properties at that
 * file, and only then calls EmulatedCard.fromSettings. The properties are JVM-wide, so a later
 * call changes them for everything in the process.
 */
package com.tordafen.odisia.android.reader;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import standin.card.EmulatedCard;

/** Cards of the stand-in, from a PKCS#12 file written at run time with one self-signed signing key per name. */
public final class Cards {
    /**
     * Serves as both the password of each key entry and the store password, and is handed to the
     * card as P12_PASSWORD.
     */
    static final String PIN = "1234";

    static EmulatedCard card(String... names) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with null initialises an empty store; setKeyEntry on a KeyStore that was never
        // loaded throws KeyStoreException.
        keyStore.load(null, null);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Each name becomes an alias; a repeated name replaces the earlier entry, so card("x",
        // "x") holds one key.
        for (String name : names) {
            KeyPair pair = generator.generateKeyPair();
            keyStore.setKeyEntry(name, pair.getPrivate(), PIN.toCharArray(), new Certificate[]{selfSigned(name, pair)});
        }
        File file = File.createTempFile("card", ".p12");
        // The file is removed only when the JVM exits, so it stays readable for the rest of the
        // run.
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, PIN.toCharArray());
        }
        System.setProperty(EmulatedCard.P12, file.getPath());
        System.setProperty(EmulatedCard.P12_PASSWORD, PIN);
        return EmulatedCard.fromSettings();
    }

    /** A self-signed signing certificate of the key pair, valid from yesterday for a year. */
    public static X509Certificate selfSigned(String name, KeyPair pair) throws Exception {
        X509V3CertificateGenerator certificate = new X509V3CertificateGenerator();
        X500Principal dn = new X500Principal("CN=" + name);
        // nanoTime gives certificates made at different moments different serial numbers.
        certificate.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        certificate.setIssuerDN(dn);
        certificate.setSubjectDN(dn);
        // 86400000 ms is one day, so notBefore is a day back and notAfter is 365 days ahead of the
        // current time.
        certificate.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        certificate.setNotAfter(new Date(System.currentTimeMillis() + 86400000L * 365));
        certificate.setPublicKey(pair.getPublic());
        certificate.setSignatureAlgorithm("SHA256withRSA");
        // A critical key usage with only the nonRepudiation bit set.
        certificate.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.nonRepudiation));
        // Signing with the pair's own private key, with issuer equal to subject, is what makes the
        // certificate self-signed.
        return certificate.generate(pair.getPrivate());
    }
}

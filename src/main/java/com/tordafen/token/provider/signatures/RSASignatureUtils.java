/*
 * Builds and parses the DER DigestInfo structure, an AlgorithmIdentifier followed by an OCTET
 * STRING digest, that is used in PKCS#1 v1.5 RSA signing.
 */
package com.tordafen.token.provider.signatures;

import com.tordafen.token.DigestAlg;
import com.tordafen.token.provider.DataToBeSigned;
import com.tordafen.token.tools.AlgorithmUtils;
import com.tordafen.token.tools.IOUtilities;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

public final class RSASignatureUtils {
    private RSASignatureUtils() {
    }

    /**
     * The parameters are set to an explicit DER NULL; for example, an OID with a 32-byte digest
     * yields SEQUENCE { SEQUENCE { OID, NULL }, OCTET STRING of 32 bytes }.
     */
    public static byte[] derEncode(final String oid, final byte[] digest) throws Exception {
        ASN1ObjectIdentifier objId = new ASN1ObjectIdentifier(oid);
        AlgorithmIdentifier algoId = new AlgorithmIdentifier(objId, DERNull.INSTANCE);
        DigestInfo digestInfo = new DigestInfo(algoId, digest);
        return digestInfo.getEncoded();
    }

    /**
     * Keeps the caller's AlgorithmIdentifier, parameters included, as given.
     */
    public static byte[] derEncode(final AlgorithmIdentifier algoId, final byte[] digest) throws IOException {
        return new DigestInfo(algoId, digest).getEncoded();
    }

    public static DataToBeSigned extractDataToBeSigned(byte[] digestWithDigestAlgAsn1) throws Exception {
        ASN1InputStream asn1is = null;
        try {
            asn1is = new ASN1InputStream(digestWithDigestAlgAsn1);
            // Expects SEQUENCE { SEQUENCE { OID, ... }, OCTET STRING }; any other shape fails with
            // ClassCastException. Only the OID and the digest bytes are kept, and algorithm
            // parameters are ignored.
            final DLSequence seq = (DLSequence) asn1is.readObject();
            final DLSequence sequence = (DLSequence) seq.getObjectAt(0);
            final ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) sequence.getObjectAt(0);
            final String oidString = oid.getId();

            // The OID is mapped to a name that must equal a DigestAlg constant, or valueOf throws
            // IllegalArgumentException.
            DigestAlg digestAlg = DigestAlg.valueOf(AlgorithmUtils.getAlgorithmNameFromOID(oidString));
            byte[] digest = ((DEROctetString) seq.getObjectAt(1)).getOctets();
            asn1is.close();
            return new DataToBeSigned(digestAlg, digest);
        } finally {
            IOUtilities.close(asn1is);
        }
    }
}

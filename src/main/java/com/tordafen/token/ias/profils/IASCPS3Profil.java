/*
 * Reads a smart card's file structure over an APDU channel to build key entries, and runs PIN
 * checks and signing for this card profile. loadTokenObjects reads the card identity and then the
 * object directory, whose records give paths to a public-key file and a private-key file. Those
 * files yield a key-id-to-public-key map and a certificate-id-to-key-id map. readCertificate then
 * fills the inherited certificates list and a key-id-to-certificate map, which parseKeyEntries
 * joins into the inherited keyEntries map. sign verifies the PIN, selects a key and sends a
 * DigestInfo, falling back to secureSign when the card answers 0x6902.
 */
package com.tordafen.token.ias.profils;

import com.tordafen.exceptions.digest.DigestAlgorithmNotSupportedException;
import com.tordafen.exceptions.identity.EmptyPINException;
import com.tordafen.exceptions.identity.PINLockedException;
import com.tordafen.exceptions.identity.WrongPINException;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.token.CardType;
import com.tordafen.token.DigestAlg;
import com.tordafen.token.apdu.APDUChannel;
import com.tordafen.token.apdu.APDUResponse;
import com.tordafen.token.apdu.OtherAPDUCommand;
import com.tordafen.token.apdu.SelectFileAPDUCommand;
import com.tordafen.token.apdu.VerifyAPDUCommand;
import com.tordafen.token.bertlv.BERTLV;
import com.tordafen.token.cert.CertUtil;
import com.tordafen.token.ias.Pkcs11IAS;
import com.tordafen.token.provider.LPNativeProvider;
import com.tordafen.token.provider.keys.NativeKeyEntry;
import com.tordafen.token.tools.SecurityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CPS3 profil
 *
 */
public class IASCPS3Profil extends IASProfil
{

    @Override
    public List<NativeKeyEntry> getKeyEntries(APDUChannel channel, LPNativeProvider provider) throws TokenException {
        // init runs first so that the inherited certificates list, keyEntries map and identity are
        // read only after it has been called on this channel.
        init(channel);
        List<NativeKeyEntry> ret = new ArrayList<NativeKeyEntry>();
        // The full list of certificates read from the card is the pool from which each chain is
        // built, so intermediate and root certificates found on the card end up in the path.
        X509Certificate[] certificates = this.certificates.toArray(new X509Certificate[this.certificates.size()]);

            for (Integer id : keyEntries.keySet()) {
                IASPrivateKeyAndCertificate keyEntry = keyEntries.get(id);
                X509Certificate[] certificatePath = CertUtil.buildCertificatePath(keyEntry.getCertificate(), certificates);
                // The second byte of the stored key reference is what is handed on as the key
                // reference byte that sign later places in its key selection command.
                ret.add(new NativeKeyEntry(CardType.IAS_CARD, identity, certificatePath, keyEntry.getKeyRef()[1], provider));
            }

        return ret;
    }

    @Override
    public void verifyPin(APDUChannel channel, char[] pin) throws PINLockedException, WrongPINException, EmptyPINException, TokenException
    {
        // Each PIN char is cast to a byte, keeping only its low 8 bits, and the block is padded to
        // 8 bytes with 0xff; for example "1234" becomes 31 32 33 34 FF FF FF FF. Characters past
        // the eighth are dropped, and pin must not be null.
        byte[] pinBytes = new byte[8];
        for (int i = 0; i < 8; i++)    {
            if (i < pin.length) {
                pinBytes[i] = (byte)pin[i];
            }
            else {
                pinBytes[i] = (byte) 0xff;
            }
        }

        APDUResponse response = (new VerifyAPDUCommand(channel, pinBytes)).transmit();


        // 36864 is 0x9000 and 27011 is 0x6983; any other status word is turned into one of the
        // three PIN exceptions.
        if (response.getSW() != 36864) {
            if (response.getSW() == 27011) {
                throw new PINLockedException(new Exception("Card blocked"));
            }
            // 99 is 0x63; any status with a different first byte is reported as a wrong PIN
            // without a retry count.
            if (response.getSW1() != 99) {
                throw new WrongPINException();
            }
            if (response.getSW2() == 0) {
                throw new EmptyPINException();
            }

            // The low nibble of SW2 is the retry count, so a status of 0x63C2 gives 2 tries left.
            int triesLeft = response.getSW2() & 0xF;
            throw new WrongPINException(triesLeft);
        }
    }

    @Override
    public byte[] sign(APDUChannel channel, byte[] digest, DigestAlg digestAlg, byte keyref, char[] pin) throws TokenException, DigestAlgorithmNotSupportedException, EmptyPINException, PINLockedException, WrongPINException
    {
        ByteArrayOutputStream pinData = new ByteArrayOutputStream();

        for (int i = 0; i < 8; i++) {
            if (i < pin.length) {
                pinData.write((byte)pin[i]);
            }
            else {
                pinData.write((byte)0xff);
            }
        }

        // The PIN is verified again here on every signature, using the same 8-byte 0xff-padded
        // block as verifyPin.
        APDUResponse response = (new VerifyAPDUCommand(channel, pinData.toByteArray())).transmit();


        if (response.getSW() != 36864) {
            // 27012 is 0x6984; both 0x6983 and 0x6984 are reported as a locked PIN.
            if (response.getSW() == 27011 || response.getSW() == 27012) {
                throw new PINLockedException(new Exception("Card blocked"));
            }
            if (response.getSW1() != 99) {
                throw new WrongPINException();
            }
            if (response.getSW2() == 0) {
                throw new EmptyPINException();
            }

            // A retry count is reported only when the high nibble of SW2 is 0xC, as in 0x63C1
            // giving 1 try left; any other SW2 gives a wrong PIN without a count.
            if ((response.getSW2() & 0xF0) == 0xC0) {
                int triesLeft = response.getSW2() & 0xF;
                throw new WrongPINException(triesLeft);
            }
            else {
                throw new WrongPINException();
            }
        }

        // Selection of the file before the key selection command; the same select begins
        // readCardIdentity and secureSign.
        response = new SelectFileAPDUCommand(channel, (byte)0x09, (byte)0x0c, new byte[] {}).transmit();
        if (response.getSW() != 0x9000) {
            throw new TokenException("Card file selection error (APDU response: " + Integer.toHexString(response.getSW()) + ".");
        }

        // The key reference is sent in an 84 01 TLV, so keyref must be the byte that getKeyEntries
        // took from the stored key reference.
        response = (new OtherAPDUCommand(channel, (byte)0x22, (byte)0x41, (byte)0xa4, new byte[] { (byte)0x84, 0x01, keyref })).transmit();

        if (response.getSW() != 0x9000) {
            throw new TokenException("Key selection error (APDU response: " + Integer.toHexString(response.getSW()) + ".");
        }

        // The DigestInfo is the algorithm prefix followed by the raw digest; only SHA1 and SHA256
        // are accepted, and the digest length is not checked against the algorithm.
        ByteArrayOutputStream digestInfo = new ByteArrayOutputStream();
        try {
            if (digestAlg == DigestAlg.SHA1) {
                digestInfo.write(Pkcs11IAS.SHA1_DIGEST_INFO_PREFIX);
            }
            else if (digestAlg == DigestAlg.SHA256) {
                digestInfo.write(Pkcs11IAS.SHA256_DIGEST_INFO_PREFIX);
            }
            else {
                throw new DigestAlgorithmNotSupportedException(digestAlg.toString());
            }
            digestInfo.write(digest);

        } catch (IOException e) {
            throw new TokenException("Digest algorithm error", e);
        }

        // Status 0x9000 returns the signature in the response data; an SW1 of 0x61 means the
        // signature must be fetched with a GET RESPONSE for SW2 bytes.
        response = (new OtherAPDUCommand(channel, (byte)0x88, (byte)0x00, (byte)0x00, digestInfo.toByteArray())).transmit();
        if (response.getSW() == 0x9000) {
            return response.getData();
        }
        else if (response.getSW1() == 0x61) {
            return iasToken.getResponse(response.getSW2());
        }
        else if (response.getSW() == 0x6902) {
            // The fallback does not verify the PIN again; it relies on the verification done at
            // the top of this method.
            return secureSign(channel, digest, digestAlg);
        }

        throw new TokenException("Digital signature computing error (APDU response: " + Integer.toHexString(response.getSW()) + ".");
    }

    @Override
    protected void loadTokenObjects(APDUChannel channel) throws TokenException {

        // Read identity
        if (identity == null) {
            // The identity is read only once and is kept in the inherited field for later calls.
            readCardIdentity(channel);
        }

        // Read EF-OD of DIR EF
        byte[] efod = getEFOD(channel);
        // Maps each directory record tag to a file path; tag 0 is later used for the public-key
        // file and tag 4 for the private-key file.
        Map<Integer, byte[]> odMap = new HashMap<Integer, byte[]>();

        BERTLV oid;

        do {
            oid = new BERTLV(efod);
            // The path is the value two levels down inside each record.
            odMap.put(oid.tag().code(), oid.getChild().getChild().valueAsByteArray());
            // Each record is skipped as length() plus two header bytes before the next record is
            // parsed from the remaining bytes.
            efod = Arrays.copyOfRange(efod, oid.length() + 2, efod.length);
        } while (efod.length >= oid.length() + 2);

        // Read key references
        byte[] ef = readEFFile(channel, odMap.get(0));
        Map<Integer, byte[]> publicKeys = new HashMap<Integer, byte[]>();
        BERTLV puk;

        do {
            puk = new BERTLV(ef);
            // Inside each public-key record, the children of the second child are scanned for a
            // tag 0x04 key id and a tag 0x02 public key.
            BERTLV child = puk.getChild().getSibling().getChild();
            Integer keyId = null;
            byte[] publicKey = null;

            do {
                if (child.tag().code() == 0x04) {
                    keyId = child.valueAsNumber();
                }
                else if (child.tag().code() == 0x02) {
                    publicKey = child.valueAsByteArray();
                }
                child = child.getSibling();
            } while (child != null);

            // A record is kept only when both values were found; a later record with the same key
            // id replaces an earlier one.
            if (keyId != null && publicKey != null) {
                publicKeys.put(keyId, publicKey);
            }
            ef = Arrays.copyOfRange(ef, puk.length() + 2, ef.length);

        } while (ef.length >= puk.length() + 2);

        // Read user's certificates references
        ef = readEFFile(channel, odMap.get(4));
        // Maps certificate id to key id, the reverse of how readCertificate returns its result.
        Map<Integer, Integer> certRefs = new HashMap<Integer, Integer>();
        BERTLV prk;

        do {
            prk = new BERTLV(ef);
            BERTLV keyId = prk.getChild().getSibling().getChild();
            // The certificate id sits four levels down inside the third child of each private-key
            // record, and the key id is the first child of the second child.
            BERTLV certId = prk.getChild().getSibling().getSibling().getChild().getChild().getChild();
            if (keyId != null && certId != null) {
                certRefs.put(certId.valueAsNumber(), keyId.valueAsNumber());
            }
            ef = Arrays.copyOfRange(ef, prk.length() + 2, ef.length);

        } while (ef.length >= prk.length() + 2);

        // Read all certificates
        Map<Integer, X509Certificate> certificates = readCertificate(channel, certRefs);

        // Only key ids present both in publicKeys and in the certificate map become key entries.
        parseKeyEntries(publicKeys, certificates);
    }

    @Override
    public void readCardIdentity(APDUChannel channel) throws TokenException
    {
        APDUResponse response = new SelectFileAPDUCommand(channel, (byte)0x09, (byte)0x0c, new byte[] {}).transmit();

        if (response.getSW() != 0x9000) {
            throw new TokenException("Card file selection error (APDU response: " + Integer.toHexString(response.getSW()) + ".");
        }

        // Reading the identity needs two selects, with P2 0x0c and then 0x04, and only the second
        // response is parsed for the file index.
        response = new SelectFileAPDUCommand(channel, (byte)0x09, (byte)0x04, new byte[] {}).transmit();

        if (response.getSW() != 0x9000) {
            throw new TokenException("Card file selection error (APDU response: " + Integer.toHexString(response.getSW()) + ".");
        }

        BERTLV file = new BERTLV(response.getData());
        // The first child of the returned control data is read as a number and used as the file
        // index for readBinary.
        int fileIndex = file.getChild().valueAsNumber();

        byte[] ef = iasToken.readBinary(fileIndex);

        BERTLV tlv = new BERTLV(ef);
        tlv = tlv.getChild();
        do {

            // The identity is the first child with tag code 0x00; if none is found, identity stays
            // null and loadTokenObjects will try again next time.
            if (tlv.tag().code() == 0x00) {
                identity = tlv.valueAsString();
                break;
            }

            tlv = tlv.getSibling();

        } while (tlv != null);
    }

    /**
     *
     * @param channel the APDU communication channel
     */
    private byte[] getEFOD(APDUChannel channel) throws TokenException {
        // Same select-then-read pattern as readEFFile, but with an empty path, giving the object
        // directory contents.
        APDUResponse response = new SelectFileAPDUCommand(channel, (byte)0x09, (byte)0x04, new byte[] {}).transmit();

        if (response.getSW() != 0x9000) {
            throw new TokenException("Card file selection error (APDU response: " + Integer.toHexString(response.getSW()) + ".");
        }

        BERTLV file = new BERTLV(response.getData());
        int fileIndex = file.getChild().valueAsNumber();

        return iasToken.readBinary(fileIndex);
    }

    /**
     *
     * @param channel the APDU communication channel
     * @param path File path
     * @return File content
     */
    private byte[] readEFFile(APDUChannel channel, byte[] path) throws TokenException {

        // The path is built under 3F 00 00 01 followed by the first two bytes of the directory
        // path, so path must hold at least two bytes.
        APDUResponse response = new SelectFileAPDUCommand(channel, (byte)0x09, (byte)0x04,
                new byte[] { (byte)0x3f, 0x00, 0x00, 0x01, path[0], path[1] }).transmit();

        if (response.getSW() != 0x9000) {
            throw new TokenException("Card file selection error (APDU response: " + Integer.toHexString(response.getSW()) + ".");
        }

        BERTLV file = new BERTLV(response.getData());
        int fileIndex = file.getChild().valueAsNumber();

        return iasToken.readBinary(fileIndex);
    }

    /**
     *
     * @param channel the APDU communication channel
     * @param index Certificates references
     * @return Certificates by key id
     * @throws TokenException
     */
    private Map<Integer, X509Certificate> readCertificate(APDUChannel channel, Map<Integer, Integer> index) throws TokenException {

        Map<Integer, X509Certificate> ret = new HashMap<Integer, X509Certificate>();

        // Runs 33 times, for i from 0 to 0x20, and certificate id 0xa000 + i is matched against
        // the given index on each pass.
        for(int i = 0; i <= 0x20; i++) {
            try
            {
                CertificateFactory certificateFactory = SecurityUtils.getCertificateFactory();

                APDUResponse response = new SelectFileAPDUCommand(channel, (byte)0x09, (byte)0x04,
                        new byte[] {}).transmit();
                byte[] fcp = response.getData();

                // A 0x6a82 status skips this pass, any other error status is thrown and then
                // dropped by the catch below, and an SW1 of 0x61 makes the control data come from
                // GET RESPONSE.
                if (response.getSW1() != 0x61) {
                    if (response.getSW() == 0x6a82) {
                        continue;
                    }
                    if (response.getSW() != 0x9000) {
                        throw new TokenException("Card file selection error (APDU response: " + Integer.toHexString(response.getSW()) + ".");
                    }
                }
                else {
                    // SW2 gives the number of bytes still waiting on the card.
                    fcp = this.iasToken.getResponse(response.getSW2());
                }

                BERTLV file = new BERTLV(fcp);
                int fileIndex = file.getChild().valueAsNumber();

                byte[] bCert = iasToken.readBinary(fileIndex);
                X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(bCert));

                // Each readable certificate goes into the inherited certificates list whether or
                // not it is referenced, so getKeyEntries can build chains from it.
                certificates.add(cert);

                // Store certificate as user's one if it is referred
                Integer keyId = index.get(0xa000 + i);
                // For example, an index entry 0xa003 -> 7 stores the certificate read when i is 3
                // under key id 7.
                if (keyId != null) {
                    ret.put(keyId, cert);
                }
            }
            catch (Exception e)
            {
                // Entries that cannot be read are skipped
            }
        }

        return ret;
    }

    private void parseKeyEntries(Map<Integer, byte[]> publicKeys, Map<Integer, X509Certificate> certificates) {

        for (Integer keyId : publicKeys.keySet()) {
            byte[] publicKey = publicKeys.get(keyId);
            X509Certificate certificate = certificates.get(keyId);
            if (certificate == null) {
                continue;
            }
            // Element 1 of the key usage array is the nonRepudiation bit; a certificate with no
            // key usage extension is marked as not non-repudiation.
            boolean[] ku = certificate.getKeyUsage();
            IASPrivateKeyAndCertificate keyEntry = new IASPrivateKeyAndCertificate(publicKey, certificates.get(keyId));
            keyEntry.setNonRepudiation(ku != null && ku[1]);
            keyEntries.put(keyId, keyEntry);
        }
    }

    private byte[] secureSign(APDUChannel channel, byte[] digest, DigestAlg digestAlg) throws TokenException, DigestAlgorithmNotSupportedException {
        APDUResponse response = null;

        response = new SelectFileAPDUCommand(channel, (byte)0x09, (byte)0x0c, new byte[] {}).transmit();
        if (response.getSW() != 0x9000) {
            throw new TokenException("Card file selection error (APDU response: " + Integer.toHexString(response.getSW()) + ".");
        }

        // Two class 0xA0 commands with instruction 0xA4 follow, the second carrying 00 17; their
        // responses are not checked.
        OtherAPDUCommand command = new OtherAPDUCommand(channel, (byte)0xa4, (byte)0x00, (byte)0x00, new byte[] {});
        command.setCla((byte) 0xa0);

        command.transmit();

        command = new OtherAPDUCommand(channel, (byte)0xa4, (byte)0x00, (byte)0x00, new byte[] {0, 0x17});
        command.setCla((byte) 0xa0);

        command.transmit();


        ByteArrayOutputStream digestInfo = new ByteArrayOutputStream();
        try {
            // The block starts with 00 01, then 0xff padding, a 00 byte, the DigestInfo prefix and
            // the digest.
            digestInfo.write(new byte[] { 0, 1 });
            if (digestAlg == DigestAlg.SHA1) {

                // The padding count is 247 minus the prefix length and the digest length less 16;
                // for a 32-byte SHA256 digest that means 247 - (prefix length + 16).
                int metadataLength = Pkcs11IAS.SHA1_DIGEST_INFO_PREFIX.length + (digest.length - 16);
                int padding = 247 - metadataLength;

                for(int i = 0; i < padding; i++) {
                    digestInfo.write(0xff);
                }

                digestInfo.write(0);
                digestInfo.write(Pkcs11IAS.SHA1_DIGEST_INFO_PREFIX);
            }
            else if (digestAlg == DigestAlg.SHA256) {

                int metadataLength = Pkcs11IAS.SHA256_DIGEST_INFO_PREFIX.length + (digest.length - 16);
                int padding = 247 - metadataLength;

                for(int i = 0; i < padding; i++) {
                    digestInfo.write(0xff);
                }

                digestInfo.write(0);
                digestInfo.write(Pkcs11IAS.SHA256_DIGEST_INFO_PREFIX);
            }
            else {
                throw new DigestAlgorithmNotSupportedException(digestAlg.toString());
            }

            digestInfo.write(digest);

        } catch (IOException e) {
            throw new TokenException("Digest algorithm error", e);
        }

        // The padded block goes out in one class 0x84 command with instruction 0x3e and P2 0x17;
        // its response is not checked.
        command = new OtherAPDUCommand(channel, (byte)0x3e, (byte)0x00, (byte)0x17, digestInfo.toByteArray(), 0xf0);
        command.setCla((byte) 0x84);

        command.transmit();

        // Last 16 bytes of the digest
        int len = digest.length;
        // The last 16 bytes of the digest are then sent in a second command of the same form, and
        // only this second response is examined.
        byte[] digestTail = Arrays.copyOfRange(digest, len - 16, len);

        command = new OtherAPDUCommand(channel, (byte)0x3e, (byte)0x00, (byte)0x17, digestTail, 0x10);
        command.setCla((byte) 0x84);

        response = command.transmit();

        // Status 0x9000 returns the data directly; an SW1 of 0x61 fetches SW2 bytes with GET
        // RESPONSE.
        if (response.getSW() == 0x9000) {
            return response.getData();
        }
        else if (response.getSW1() == 0x61) {
            return iasToken.getResponse(response.getSW2());
        }
        else if (response.getSW1() == (byte) 0x9f) {
            return iasToken.getResponse((byte) 0xa0, response.getSW2());
        }

        throw new TokenException("Digital signature computing error (APDU response: " + Integer.toHexString(response.getSW()) + ".");
    }
}

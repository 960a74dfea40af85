// Stand-in for a smart card (a device): an IDPrime MD 840 answering the APDUs of the token library, with the
// certificates and RSA keys of a PKCS#12 file, a PIN with a retry counter and real PKCS#1 v1.5 signatures.
package standin.card;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EmulatedCard {
    /** Settings naming the PKCS#12 file, its password and the card PIN (the password if unset). */
    public static final String P12 = "odisia.card.p12", P12_PASSWORD = "odisia.card.p12.password", PIN = "odisia.card.pin";
    public static final int PIN_TRIES = 3;
    private static final byte[] ATR = hex("3B7F96000080318065B0850300EF120FFE829000");
    private static final byte[] AID = hex("A000000018800000000662");
    private static final byte[] SHA1_PREFIX = hex("3021300906052B0E03021A05000414");
    private static final byte[] SHA256_PREFIX = hex("3031300D060960864801650304020105000420");

    // EF 02ii holds the chain of key ii, whose key id is FF - ii
    private final List<byte[]> files = new ArrayList<>();
    private final List<RSAPrivateCrtKey> keys = new ArrayList<>();
    private final byte[] pin = new byte[16];
    private int triesLeft = PIN_TRIES;
    private boolean powered, appSelected, pinVerified;
    private byte[] file, hash;
    private int key = -1, algorithm;

    public EmulatedCard(KeyStore keyStore, char[] password, String pin) throws Exception {
        for (String alias : Collections.list(keyStore.aliases())) {
            Key k = keyStore.isKeyEntry(alias) ? keyStore.getKey(alias, password) : null;
            if (!(k instanceof RSAPrivateCrtKey) || keys.size() == 16) {
                continue;
            }
            ByteArrayOutputStream chain = new ByteArrayOutputStream();
            for (Certificate c : keyStore.getCertificateChain(alias)) {
                chain.write(c.getEncoded());
            }
            keys.add((RSAPrivateCrtKey) k);
            files.add(chain.toByteArray());
        }
        byte[] p = pin.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(p, 0, this.pin, 0, Math.min(p.length, 16));
    }

    /** The card that the settings P12, P12_PASSWORD and PIN describe. */
    public static EmulatedCard fromSettings() throws Exception {
        String password = System.getProperty(P12_PASSWORD, "");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty(P12))) {
            keyStore.load(in, password.toCharArray());
        }
        return new EmulatedCard(keyStore, password.toCharArray(), System.getProperty(PIN, password));
    }

    public synchronized byte[] powerOn() {
        powered = true;
        appSelected = pinVerified = false;
        file = hash = null;
        key = -1;
        return ATR.clone();
    }

    public synchronized void powerOff() {
        powered = false;
    }

    public synchronized boolean isPowered() {
        return powered;
    }

    public synchronized int triesLeft() {
        return triesLeft;
    }

    /** Answers a command APDU (CLA INS P1 P2 [Lc data | Le]) with data||SW1SW2. */
    public synchronized byte[] transmit(byte[] apdu) {
        if (apdu.length < 5) {
            return sw(0x6700);
        }
        int p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF, le = apdu[4] & 0xFF;
        // Only short APDUs are read here: byte 4 serves as both Lc and Le, and a trailing Le after
        // the data is ignored. Data shorter than Lc is padded with zero bytes by copyOfRange,
        // where ISO 7816-4 has the status 6700 for a wrong length.
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + le) : new byte[0];
        if (apdu[0] != 0) {
            return sw(0x6E00);
        }
        switch (apdu[1] & 0xFF) {
            case 0xA4:
                return select(p1, data);
            case 0xB0:
                // P1 and P2 always form one offset here. ISO 7816-4 READ BINARY instead reads a P1
                // with its top bit set as a short EF identifier, with the offset in P2 alone.
                return readBinary((p1 << 8) | p2, le == 0 ? 256 : le);
            case 0xCA:
            case 0xCB:
                return getData(data);
            case 0x22:
                return manageSecurityEnvironment(data);
            case 0x20:
                return verify(data);
            case 0x2A:
                return p1 == 0x90 ? hash(data) : p1 == 0x9E ? sign() : sw(0x6A86);
            default:
                return sw(0x6D00);
        }
    }

    private byte[] select(int p1, byte[] data) {
        if (p1 == 0x04 && Arrays.equals(data, AID)) {
            appSelected = true;
            file = null;
            return sw(0x9000);
        }
        int index = data.length == 2 && data[0] == 0x02 ? data[1] & 0xFF : -1;
        if (p1 != 0x00 || !appSelected || index < 0 || index >= files.size()) {
            return sw(0x6A82);
        }
        file = files.get(index);
        return reply(new byte[]{0x62, 0x0B, (byte) 0x80, 0x02, (byte) (file.length >> 8), (byte) file.length,
                (byte) 0x82, 0x01, 0x01, (byte) 0x83, 0x02, 0x02, (byte) index}, 0x9000);
    }

    private byte[] readBinary(int offset, int length) {
        if (file == null) {
            return sw(0x6986);
        }
        if (offset >= file.length) {
            return sw(0x6B00);
        }
        int end = Math.min(file.length, offset + length);
        return reply(Arrays.copyOfRange(file, offset, end), end - offset < length ? 0x6282 : 0x9000);
    }

    private int keyIndex(int keyId) {
        int index = 0xFF - keyId;
        return appSelected && index < keys.size() ? index : -1;
    }

    private byte[] getData(byte[] data) {
        // B6 03 83 01 kid 7F 49 80: the public key template of key kid
        int index = data.length == 8 && data[0] == (byte) 0xB6 ? keyIndex(data[4] & 0xFF) : -1;
        if (index < 0) {
            return sw(0x6A88);
        }
        byte[] modulus = unsigned(keys.get(index).getModulus());
        byte[] exponent = unsigned(keys.get(index).getPublicExponent());
        int inner = 4 + modulus.length + 3 + exponent.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, 5);
        out.writeBytes(new byte[]{0x7F, 0x49, (byte) 0x82, (byte) (inner >> 8), (byte) inner,
                (byte) 0x81, (byte) 0x82, (byte) (modulus.length >> 8), (byte) modulus.length});
        out.writeBytes(modulus);
        out.writeBytes(new byte[]{(byte) 0x82, (byte) 0x81, (byte) exponent.length});
        out.writeBytes(exponent);
        return reply(out.toByteArray(), 0x9000);
    }

    private byte[] manageSecurityEnvironment(byte[] data) {
        // 80 01 algorithm 84 01 kid
        if (data.length != 6 || data[0] != (byte) 0x80 || data[3] != (byte) 0x84) {
            return sw(0x6A80);
        }
        int index = keyIndex(data[5] & 0xFF);
        if (index < 0) {
            return sw(0x6A88);
        }
        if (data[2] != 0x42 && data[2] != 0x12) {
            return sw(0x6A80);
        }
        key = index;
        algorithm = data[2];
        hash = null;
        return sw(0x9000);
    }

    private byte[] verify(byte[] data) {
        if (triesLeft == 0) {
            return sw(0x6983);
        }
        if (data.length == 0) {
            return sw(pinVerified ? 0x9000 : 0x63C0 | triesLeft);
        }
        if (Arrays.equals(data, pin)) {
            triesLeft = PIN_TRIES;
            pinVerified = true;
            return sw(0x9000);
        }
        pinVerified = false;
        return sw(0x63C0 | --triesLeft);
    }

    private byte[] hash(byte[] data) {
        // 90 length hash
        if (key < 0) {
            return sw(0x6985);
        }
        if (data.length < 2 || data[0] != (byte) 0x90 || (data[1] & 0xFF) != data.length - 2) {
            return sw(0x6A80);
        }
        hash = Arrays.copyOfRange(data, 2, data.length);
        return sw(0x9000);
    }

    private byte[] sign() {
        if (!pinVerified) {
            return sw(0x6982);
        }
        if (key < 0 || hash == null) {
            return sw(0x6985);
        }
        try {
            Signature signature = Signature.getInstance("NONEwithRSA");
            signature.initSign(keys.get(key));
            signature.update(algorithm == 0x42 ? SHA256_PREFIX : SHA1_PREFIX);
            signature.update(hash);
            byte[] result = signature.sign();
            pinVerified = false;
            hash = null;
            return reply(result, 0x9000);
        } catch (Exception e) {
            return sw(0x6F00);
        }
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 && bytes.length > 1 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static byte[] reply(byte[] data, int sw) {
        byte[] r = Arrays.copyOf(data, data.length + 2);
        r[data.length] = (byte) (sw >> 8);
        r[data.length + 1] = (byte) sw;
        return r;
    }

    private static byte[] sw(int sw) {
        return reply(new byte[0], sw);
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}

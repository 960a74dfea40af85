/*
 * Serializable holder that pairs a certificate path, kept as a list of strings, with a one-byte
 * key reference; the no-argument constructor leaves the list null and the byte 0 until the setters
 * fill them.
 */
package com.tordafen.odisia.android.feitian;

import java.io.Serializable;
import java.util.List;

public class LocalNativeKeyEntry implements Serializable {

    private List<String> certificatePath;
    private byte keyRef;

    public LocalNativeKeyEntry() {
    }

    public LocalNativeKeyEntry(List<String> certificatePath, byte keyRef) {
        this.certificatePath = certificatePath;
        this.keyRef = keyRef;
    }

    public List<String> getCertificatePath() {
        return certificatePath;
    }

    public void setCertificatePath(List<String> certificatePath) {
        this.certificatePath = certificatePath;
    }

    public byte getKeyRef() {
        return keyRef;
    }

    public void setKeyRef(byte keyRef) {
        this.keyRef = keyRef;
    }
}

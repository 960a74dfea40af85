/*
 * Reads BER-TLV lazily over one shared byte array. Each BERTLV decodes only its own tag and
 * length, and builds child or sibling views when asked. limit marks the end of the enclosing
 * value, which is where getSibling stops.
 */
package com.tordafen.token.bertlv;

import java.util.Arrays;

/**
 * One BER-TLV of an encoded array, with access to its inner TLVs and to the TLVs following it
 * inside the same parent.
 */
public class BERTLV {

    private byte[] src;
    private Tag tag;
    private int valueOffset;
    private int length;
    private int limit;

    public BERTLV(byte[] encoded) {
        this(encoded, 0, encoded.length);
    }

    private BERTLV(byte[] src, int offset, int limit) {
        this.src = src;
        this.limit = limit;
        // A one-element array lets Tag move the shared offset past the tag bytes, so the length is
        // read right after them.
        int[] off = new int[] {offset};
        tag = new Tag(src, off);
        // In short form, this byte is the length. In long form, its low seven bits count the
        // length bytes that follow, most significant first; for example, 82 01 2C gives 0x012C =
        // 300.
        int len = src[off[0]++] & 0xff;
        if ((len & 0x80) != 0) {
            int n = len & 0x7f;
            for (len = 0; n > 0; n--)
                len = (len << 8) | (src[off[0]++] & 0xff);
        }
        valueOffset = off[0];
        length = len;
    }

    public Tag tag() {
        return tag;
    }

    public int length() {
        return length;
    }

    public BERTLV getChild() {
        // A zero-length value has no child. Otherwise the first inner TLV starts at the value and
        // is bounded by the value's end.
        return length == 0 ? null : new BERTLV(src, valueOffset, valueOffset + length);
    }

    public BERTLV getLastChild() {
        BERTLV child = getChild();
        for (BERTLV next = child; next != null; next = next.getSibling())
            child = next;
        return child;
    }

    /**
     * Null after the last TLV of the parent.
     */
    public BERTLV getSibling() {
        // The next TLV of the same parent begins right after this value.
        int next = valueOffset + length;
        return next < limit ? new BERTLV(src, next, limit) : null;
    }

    public byte[] valueAsByteArray() {
        return Arrays.copyOfRange(src, valueOffset, valueOffset + length);
    }

    public String valueAsString() {
        // Decodes with the platform default charset.
        return new String(valueAsByteArray());
    }

    /**
     * Unsigned and big-endian: 01 00 gives 256. With more than four bytes, the high bytes are
     * shifted out of the int.
     */
    public int valueAsNumber() {
        int value = 0;
        for (int i = valueOffset; i < valueOffset + length; i++)
            value = (value << 8) | (src[i] & 0xff);
        return value;
    }
}

package com.tordafen.token.bertlv;

/**
 * This class provides basic tag functions for BER-TLV string building and parsing, including both
 * single and constructed (multiple) tags.
 */
public class Tag {
    /**
     * Object constructor, sets default values (Universal, Primitive, Tag = 0)
     */
    public Tag() {
        // The default tag is number 0, class 0 (universal) and primitive.
        tag = 0;
        tagclass = 0;
        constructed = false;
    }

    /**
     * Object constructor from an existing Tag object
     * 
     * @param t source Tag
     */
    public Tag(Tag t) {
        tag = t.tag;
        tagclass = t.tagclass;
        constructed = t.constructed;
    }

    /**
     * Object constructor from tag code, class and primitive/constructed flag values
     * 
     * @param ti tag code
     * @param tc class
     * @param property primitive (false) or constructed (true)
     */
    public Tag(int ti, byte tc, boolean property) {
        tag = ti;
        tagclass = tc;
        constructed = property;
    }

    /**
     * Object constructor from a TLV field
     * 
     * @param source byte array of tag bytes
     * @param offset offset to first tag byte
     */
    public Tag(byte[] source, int[] offset) {
        fromBinary(source, offset);
    }

    /**
     * Object constructor from tag bytes
     * 
     * @param source byte array with only tag bytes and no other data
     */
    public Tag(byte[] source) {
        fromBinary(source, new int[] {0});
    }

    /**
     * Number of bytes toBinary writes. Numbers up to 30 fit in the first byte. Larger ones take
     * one marker byte plus 7 bits per extra byte, so 127, 16383 and 2097151 are the limits for 2,
     * 3 and 4 bytes.
     */
    public int size() {
        if (tag < 31)
            return (1);
        if (tag < 128)
            return (2);
        if (tag < 16384)
            return (3);
        if (tag < 2097152)
            return (4);
        return (5);
    }

    /*--- from binary ---*/
    public void fromBinary(byte[] source, int[] offset) {
        // tag
        tagclass = (byte) ((source[offset[0]] & 0xc0) >>> 6);
        if ((source[offset[0]] & 0x20) == 0x20)
            constructed = true;
        else
            constructed = false;
        tag = 0;
        // Low five bits all set means the number follows in base-128 bytes. Each of those bytes
        // has bit 8 set except the last.
        if ((source[offset[0]] & 0x1f) == 0x1f) {
            do {
                offset[0]++;
                tag = (tag * 128) + (source[offset[0]] & 0x7f);
            } while ((source[offset[0]] & 0x80) == 0x80);
        } else {
            tag = source[offset[0]] & 0x1f;
        }
        offset[0]++;
    }

    public byte[] getBytes() {
        int[] i = new int[] {0};
        byte[] tagBytes = new byte[size()];
        toBinary(tagBytes, i);
        return tagBytes;
    }

    /*--- to binary ---*/
    public void toBinary(byte[] target, int[] offset) {
        target[offset[0]] |= new byte[] {(byte) 0x00, (byte) 0x40, (byte) 0x80, (byte) 0xc0}[tagclass];
        if (constructed)
            target[offset[0]] |= 0x20;
        if (tag < 31) {
            target[offset[0]] |= (byte) tag;
        } else {
            target[offset[0]] |= 0x1f;
            // Writes the high 7-bit groups with the continuation bit set. Example: 200 gives 0x81
            // and then 0x48 from the line below.
            for (int j = size() - 2; j > 0; j--)
                target[++offset[0]] = (byte) (((tag >> (j * 7)) & 0x7f) | 0x80);
            target[++offset[0]] = (byte) (tag & 0x7f);
        }
        offset[0]++;
    }

    public void set(int ti, byte tc, boolean property) {
        tag = ti;
        tagclass = tc;
        constructed = property;
    }

    public void setConstructed(boolean property) {
        constructed = property;
    }

    public int code() {
        return (tag);
    }

    public boolean isConstructed() {
        return (constructed);
    }

    /**
     * Only the number and class count for equality and hashing, so tags that differ only in
     * constructed are equal.
     */
    @Override
    public int hashCode() {
        return tag + tagclass;
    }

    @Override
    public boolean equals(Object object) {
        return (tag == ((Tag) object).tag) && (tagclass == ((Tag) object).tagclass);
    }

    @Override
    public String toString() {
        return "(" + tag + "," + tagclass + "," + constructed + ")";
    }

    private int tag; // actually storing tag#
    private byte tagclass; // actually storing tag class
    private boolean constructed; // primitive = false, constructed = true
}

// Stand-in for the Feitian reader SDK's Utility (com.ftsafe, not served): hex text of bytes.
package com.ftsafe;

public class Utility {
    public static String bytes2HexStr(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}

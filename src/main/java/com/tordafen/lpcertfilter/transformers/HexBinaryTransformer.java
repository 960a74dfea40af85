/*
 * Converts between byte arrays and text for the Simple XML framework's Transform interface. write
 * always emits uppercase hexadecimal. read accepts hexadecimal, or hands the text to
 * Base64BinaryTransformer when it matches a padded Base64 pattern. Text that is neither raises
 * IllegalArgumentException with the text in its message.
 */
package com.tordafen.lpcertfilter.transformers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.transform.Transform;

public class HexBinaryTransformer implements Transform<byte[]> {

	private static final char[] hexCode = "0123456789ABCDEF".toCharArray();
	
	/**
	 * The pattern needs a length that is a multiple of four with at most two trailing '='
	 * characters, so the empty string does not match it.
	 */
	private static final String BASE_64_REGEXP = "^([A-Za-z0-9+/]{4})*"
            + "([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";

	
	@Override
	public byte[] read(String text) throws Exception {
		final int len = text.length();
		
		// Handle either valid hexadecimal values or valid base 64 values
		if (len % 2 != 0) {
			if (!isBase64(text)) {
				throw new IllegalArgumentException("It is not an even-length Hexadecimal, and it is not a valid Base64: " + text);
			}
			return new Base64BinaryTransformer().read(text);
		}
		
		// Convert
		byte[] out = new byte[len / 2];
		
		// Even-length text made only of hex digits is always read as hex, even if it also fits the
		// Base64 pattern: "ABCD" gives the two bytes 0xAB and 0xCD.
		for (int  i = 0; i < len ; i +=2) {
			 int high = hexToBin(text.charAt(i));
			 int low = hexToBin(text.charAt(i + 1));
			// The first pair holding a non-hex character sends the whole text, not only the rest
			// of it, to the Base64 check.
			if ((high == -1) || (low == -1)) {
				// In this case, it can be a valid Base64 content
				if (isBase64(text)) {
					return new Base64BinaryTransformer().read(text);
				} else {
					throw new IllegalArgumentException(
						"contains illegal character for Hexadecimal, and is not a valid Base64: " + text);
				}
			}
			out[i / 2] = (byte) (high * 16 + low);
		}
		System.out.println("It is a valid Hexadecimal: " + text);
		return out;
	}
	
	@Override
	public String write(byte[] buf) throws Exception {
		StringBuilder sb = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			// Masking with 15 undoes sign extension: the byte -1 shifted right by 4 is still -1,
			// and -1 & 15 is 15, so it prints as "FF".
			sb.append(hexCode[(b >> 4) & 15]).append(hexCode[b & 15]);
		}
		return sb.toString();
	}
	
	public boolean isBase64(String text) {
		Pattern pattern = Pattern.compile(BASE_64_REGEXP);
		Matcher matcher = pattern.matcher(text);
		
		if (matcher.matches() == true) {
			System.out.println("It is a Base64: " + text);
			return true;
		} else {
			System.out.println("It is not Base64");
			return false;
		}
	}
	
	private static int hexToBin(final char ch) {
		// '0' - '9'
		if ('0' <= ch && ch <= '9') {
			return ch - '0';
		}
		// 'A' - 'F'
		if ('A' <= ch && ch <= 'F') {
			return ch - 'A' + 10;
		}
		// 'a' - 'f'
		if ('a' <= ch && ch <= 'f') {
			return ch - 'a' + 10;
		}
		return -1;
	}
}

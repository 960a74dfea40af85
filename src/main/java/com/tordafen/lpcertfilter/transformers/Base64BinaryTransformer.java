package com.tordafen.lpcertfilter.transformers;

/**
 * Decodes base 64 text to bytes. Encoding is not done here, so write ignores its argument.
 */
public class Base64BinaryTransformer {

	// Value that marks the '=' padding character in the decode map.
	private static final byte PADDING = 127;

	// Maps each ASCII character to its 6-bit value, to PADDING for '=', or to -1.
	private static final byte[] decodeMap = initDecodeMap();

	/**
	 * Characters mapped to -1, such as whitespace or line breaks, are skipped. A trailing group of
	 * fewer than four values writes nothing.
	 */
	public byte[] read(String text) throws Exception {

		// Build a data array of the right size to hold the decoded text.
		byte[] data = new byte[guessLength(text)];

		int i = 0; // iterates through the provided character sequence.
		int n = 0; // number of values collected in the current base 64 group.
		int pos = 0; // next write position in the data array.
		byte[] chunk = new byte[4];
		int length = text.length();

		while (i < length) {
			// Identify the next character in the sequence..
			char ch = text.charAt(i++);

			// Get the mapping associated with this character.
			byte ptr = decodeMap[ch];

			if (ptr != -1) {
				// Store the character's value (0 to 63, or PADDING for '=').
				chunk[n++] = ptr;
			}

			// Example: "TWE=" gives 19, 22, 4, PADDING. (19<<2)|(22>>4) is 77, and (22<<4)|(4>>2)
			// is 353, which the byte cast cuts to 97, so the result is "Ma".
			if (n == chunk.length) {
				// The first data byte is always present in a group.
				data[pos++] = (byte) ((chunk[0] << 2) | (chunk[1] >> 4));

				if (chunk[2] != PADDING) {
					// The third character is not '=', so a second data byte is present.
					data[pos++] = (byte) ((chunk[1] << 4) | (chunk[2] >> 2));
				}

				// Check to see if the last character is '='.
				if (chunk[3] != PADDING) {
					// The last character is not '=', so the third data byte is present.
					data[pos++] = (byte) ((chunk[2] << 6) | chunk[3]);
				}

				n = 0;
			}
		}

		// guessLength counts characters, so skipped characters can make the array too long.
		if (data.length != pos) {
			// The calculated data array was bigger than the extracted data. Copy
			// the data into a correctly sized array.
			byte[] temp = new byte[pos];
			System.arraycopy(data, 0, temp, 0, pos);
			data = temp;
		}

		return data;
	}

	public String write(byte[] data) throws Exception {
		return "whatever";
	}

	private static char[] initEncodeMap() {
		char[] encodeMap = new char[64];
		int i;

		for (i = 0; i < 26; i++)
			encodeMap[i] = (char) ('A' + i);
		for (i = 26; i < 52; i++)
			encodeMap[i] = (char) ('a' + (i - 26));
		for (i = 52; i < 62; i++)
			encodeMap[i] = (char) ('0' + (i - 52));

		encodeMap[62] = '+';
		encodeMap[63] = '/';

		return encodeMap;
	}

	/**
	 * There are 128 entries, so a char below 128 indexes the table directly.
	 */
	private static byte[] initDecodeMap() {
		byte[] decodeMap = new byte[128];
		int i;

		for (i = 0; i < 128; i++)
			decodeMap[i] = -1;

		for (i = 'A'; i <= 'Z'; i++)
			decodeMap[i] = (byte) (i - 'A');
		for (i = 'a'; i <= 'z'; i++)
			decodeMap[i] = (byte) (i - 'a' + 26);
		for (i = '0'; i <= '9'; i++)
			decodeMap[i] = (byte) (i - '0' + 52);

		decodeMap['+'] = 62;
		decodeMap['/'] = 63;
		decodeMap['='] = PADDING;

		return decodeMap;
	}

	/**
	 * @param text The text that should be decoded.
	 * @return The guessed size of the decoded byte array.
	 */
	private static int guessLength(String text) {
		final int length = text.length();

		// Walks back over trailing '=' until the last real value.
		int end = length - 1;
		for (int i = end; i >= 0; i--) {
			byte ptr = decodeMap[text.charAt(i)];

			if (ptr == PADDING) {
				end--;
			}

			else if (ptr == -1) {
				// A trailing skipped character hides the padding, so only whole groups are
				// counted.
				return text.length() / 4 * 3;
			}

			else
				break;
		}

		end++;

		int numberOfPaddedCharacters = length - end;

		// More than two '=' is not padding, so nothing is subtracted.
		if (numberOfPaddedCharacters > 2) {
			return text.length() / 4 * 3;
		}

		return (text.length() / 4 * 3) - numberOfPaddedCharacters;
	}

}

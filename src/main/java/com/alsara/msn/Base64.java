package com.alsara.msn;

/**
 * Base64 encoder using the standard alphabet, with '=' padding.
 */
public final class Base64 {

	/**
	 * Index is the 6-bit sextet value; the static block fills it A-Z, a-z, 0-9, '+', '/'.
	 */
	private static char[] ALPHABET = new char[64];

	private static byte[] DECODE_TABLE;

	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			ALPHABET[i++] = c;
		for (char c = 'a'; c <= 'z'; c++)
			ALPHABET[i++] = c;
		for (char c = '0'; c <= '9'; c++)
			ALPHABET[i++] = c;
		ALPHABET[i++] = '+';
		ALPHABET[i] = '/';
		// Reverse map covers only 7-bit characters; entries stay -1 for anything outside the
		// alphabet.
		DECODE_TABLE = new byte[128];
		for (i = 0; i < DECODE_TABLE.length; i++)
			DECODE_TABLE[i] = -1;
		for (i = 0; i < 64; i++)
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
	}

	/**
	 * Encodes a raw byte array into its BASE64 character representation.
	 * 
	 * @param source
	 *            The bytes to convert.
	 * @return The BASE64 encoded characters.
	 */
	public static char[] encode(final byte[] source) {
		final int len = source.length;
		// number of output characters that carry data; the rest is '=' padding
		final int len43 = ((len << 2) + 2) / 3;
		// Output length is always a multiple of four; 0 bytes give an empty array.
		final char[] outBuff = new char[((len + 2) / 3) << 2];

		// Input index and output index
		int sIx = 0, dIx = 0;

		// 3 byte batches
		while (sIx < len) {

			// Read up to three bytes, missing ones count as zero
			final int b0 = source[sIx++] & 0xff;
			final int b1 = sIx < len ? source[sIx++] & 0xff : 0;
			final int b2 = sIx < len ? source[sIx++] & 0xff : 0;

			// Split the 24 bits into four sextets
			final int sx0 = b0 >>> 2;
			final int sx1 = ((b0 & 0x3) << 4) | (b1 >>> 4);
			final int sx2 = ((b1 & 0xf) << 2) | (b2 >>> 6);
			final int sx3 = b2 & 0x3f;

			outBuff[dIx++] = ALPHABET[sx0];
			outBuff[dIx++] = ALPHABET[sx1];
			// Indices at or beyond len43 fall in the padded tail of the last group and become '='.
			outBuff[dIx] = dIx < len43 ? ALPHABET[sx2] : '=';
			dIx++;
			outBuff[dIx] = dIx < len43 ? ALPHABET[sx3] : '=';
			dIx++;
		}

		return outBuff;
	}

}

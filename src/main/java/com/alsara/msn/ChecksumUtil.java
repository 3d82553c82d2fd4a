/*
 * The MD5 digest of the id plus a fixed suffix plays two roles: its four little-endian 31-bit
 * words key hashBlocks, and its two big-endian 8-byte halves form the output. The id plus a second
 * suffix becomes padded words, hashBlocks folds them into one long, and that long is XORed into
 * both halves.
 */
package com.alsara.msn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes a 32-hex-digit checksum for a user id from an MD5 digest mixed with a pairwise
 * modular hash of the padded id.
 */
final class ChecksumUtil {
    public static String checksum(final String userId) {
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            final byte[] hash = md5.digest((userId + "CFHUR$52U_{VIX5T") 
                    .getBytes());
            
            final int[] key = toIntWords(hash);
            final int[] words = toPaddedIntWords(userId + "PROD0101{0RM?UBW"); 
            
            final long chk = hashBlocks(key, words);
            final ByteBuffer buf = ByteBuffer.wrap(hash);
            // Each half is padded to 16 hex digits, so the result is always 32 long.
            return String.format("%016x%016x", buf.getLong() ^ chk, buf.getLong() ^ chk);
        } catch (final NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static int[] toIntWords(final byte[] b) {
        final ByteBuffer buf = ByteBuffer.wrap(b).order(
                ByteOrder.LITTLE_ENDIAN);
        final int[] result = new int[buf.remaining() / 4];
        for (int i = 0; i < result.length; ++i) {
            result[i] = buf.getInt() & 0x7FFFFFFF;
        }
        return result;
    }

    private static int[] toPaddedIntWords(final String s) {
        final byte[] sb = s.getBytes();
        // Rounding up to a multiple of 8 gives an even word count, so hashBlocks can read words in
        // pairs; for example 20 bytes become 24, with four '0' pad bytes, giving six words.
        final ByteBuffer buf = ByteBuffer.allocate(
                (int) Math.ceil(sb.length / 8.0) << 3)
                .order(ByteOrder.LITTLE_ENDIAN);
        buf.put(sb);
        while (buf.hasRemaining()) {
            buf.put((byte) '0');
        }
        buf.flip();
        final int[] result = new int[buf.remaining() / 4];
        for (int i = 0; i < result.length; ++i) {
            result[i] = buf.getInt();
        }
        return result;
    }

    private static long hashBlocks(final int[] key, final int[] words) {
        // Mixes the words pairwise into two accumulators modulo 2^31 - 1.
        long x = 0, y = 0;

        for (int i = 0; i < words.length; i += 2) {
            // mixed stays below 2^32 in magnitude and key words below 2^31, so this product and
            // the one for x fit in a long.
            final long mixed = words[i] * 242854337L % 0x7FFFFFFFL + x;
            final long first = (mixed * key[0] + key[1]) % 0x7FFFFFFFL;
            final long second = (words[i + 1] + first) % 0x7FFFFFFFL;
            x = (key[2] * second + key[3]) % 0x7FFFFFFFL;
            y = y + x + first;
        }
        x = (x + key[1]) %0x7FFFFFFFL;
        y = (y + key[3]) %0x7FFFFFFFL;
        ByteBuffer buf = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        // x fills the first four bytes and y the last four, each little-endian; the big-endian
        // read keeps that byte order in the long.
        buf.putInt((int)x);
        buf.putInt((int)y);
        buf.flip();
        buf = buf.order(ByteOrder.BIG_ENDIAN);
        return buf.getLong();

    }

}

package com.quick.gamebooster.data;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding) for AesCipher and Base64OutputStream. Options
 * are the stream's bit flags: 1 encodes, 8 breaks lines; neither changes the alphabet.
 */
public class Base64Codec {

    private static final byte[] ALPHABET;
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        try {
            ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // -9 marks an invalid character, -5 white space that is skipped, -1 the '=' padding.
        java.util.Arrays.fill(DECODE_TABLE, (byte) -9);
        DECODE_TABLE[' '] = DECODE_TABLE['\t'] = DECODE_TABLE['\n'] = DECODE_TABLE['\r'] = -5;
        DECODE_TABLE['='] = -1;
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
    }

    public static byte[] getDecodeTable(int options) {
        return DECODE_TABLE;
    }

    /**
     * Encodes the first numBytes (1 to 3) of source into the four bytes of out, padding with '='.
     */
    public static byte[] encodeChunk(byte[] out, byte[] source, int numBytes, int options) {
        int bits = (source[0] & 0xff) << 16;
        if (numBytes > 1) {
            bits |= (source[1] & 0xff) << 8;
        }
        if (numBytes > 2) {
            bits |= source[2] & 0xff;
        }
        out[0] = ALPHABET[(bits >>> 18) & 63];
        out[1] = ALPHABET[(bits >>> 12) & 63];
        out[2] = numBytes > 1 ? ALPHABET[(bits >>> 6) & 63] : (byte) '=';
        out[3] = numBytes > 2 ? ALPHABET[bits & 63] : (byte) '=';
        return out;
    }

    /**
     * Decodes four Base64 characters at source[srcOffset] into dest and returns how many bytes
     * they held (1 to 3).
     */
    public static int decodeChunk(byte[] source, int srcOffset, byte[] dest, int destOffset, int options) {
        int bits = 0;
        int chars = 0;
        for (int i = 0; i < 4; i++) {
            byte c = source[srcOffset + i];
            if (c == '=') {
                break;
            }
            byte value = DECODE_TABLE[c & 127];
            if (value < 0) {
                throw new IllegalArgumentException("Invalid character in Base64 data.");
            }
            bits |= value << (18 - 6 * i);
            chars++;
        }
        if (chars < 2) {
            throw new IllegalArgumentException("Base64 input not properly padded.");
        }
        int count = chars - 1;
        for (int i = 0; i < count; i++) {
            dest[destOffset + i] = (byte) (bits >>> (16 - 8 * i));
        }
        return count;
    }

    public static String encodeBytes(byte[] source) {
        byte[] encoded = new byte[(source.length + 2) / 3 * 4];
        byte[] chunk = new byte[3];
        byte[] out = new byte[4];
        for (int i = 0, o = 0; i < source.length; i += 3, o += 4) {
            int n = Math.min(3, source.length - i);
            System.arraycopy(source, i, chunk, 0, n);
            System.arraycopy(encodeChunk(out, chunk, n, 0), 0, encoded, o, 4);
        }
        try {
            return new String(encoded, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}

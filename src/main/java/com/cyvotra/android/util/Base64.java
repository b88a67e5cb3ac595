/*
 * Thin wrappers over android.util.Base64 that use NO_WRAP in both directions, so encoded text
 * carries no line breaks.
 */
package com.cyvotra.android.util;

/**
 * Base64 in one line, without wrapping, so the text holds none of the delimiters that the cache
 * stores use.
 */
public final class Base64 {
    public static String encodeBytes(final byte[] source) {
	return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] encodeBytesToBytes(final byte[] source) {
	return android.util.Base64.encode(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(final String s) {
	return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
    }

    public static String decodeAsString(final String s) {
	// Decodes the bytes with the platform default charset; malformed input makes decode throw
	// IllegalArgumentException.
	return new String(decode(s));
    }
}

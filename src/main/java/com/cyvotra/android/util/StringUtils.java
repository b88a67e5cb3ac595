/*
 * Null-tolerant string checks built on trimming.
 */
package com.cyvotra.android.util;

/**
 * String checks.
 */
public final class StringUtils {
    /**
     * Null, empty or only white space.
     */
    public static boolean isEmpty(final String s) {
	return s == null || s.trim().length() == 0;
    }

    /**
     * Empty, or the text "null" that a JSON null reads as.
     */
    public static boolean isNull(final String s) {
	// Case matters: " null " counts, while "NULL" does not.
	return isEmpty(s) || "null".equals(s.trim());
    }
}

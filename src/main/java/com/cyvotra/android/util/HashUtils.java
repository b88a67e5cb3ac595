package com.cyvotra.android.util;

import com.cyvotra.android.error.ErrorHandler;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Some hash/checksum helper functions.
 *
 */
public final class HashUtils {
    /**
     * Shared digest; getMd5Hash retries creating it if static setup failed, and is synchronized
     * because the digest keeps state between its calls.
     */
    static MessageDigest md = null;
    static {
	try {
	    md = MessageDigest.getInstance("MD5");
	} catch (NoSuchAlgorithmException e) {
	    ErrorHandler.handleException(e);
	}
    }
    
    /**
     * Get an MD5 hash for the supplied string.  Should be warned that MD5 is
     * not as secure as it once was considered to be, but it is a popular and
     * standard hashing algorithm to use for generating site keys for web sites.
     */
    public static synchronized String getMd5Hash(final String input) {
	String md5 = input;
	try {
	    if(md == null) {
		md = MessageDigest.getInstance("MD5");
	    }
	    byte[] messageDigest = md.digest(input.getBytes());
	    // Signum 1 keeps the value non-negative, so toString(16) never has a minus sign.
	    BigInteger number = new BigInteger(1, messageDigest);
	    md5 = number.toString(16);

	    // BigInteger drops leading zero bytes; padding restores the fixed 32 hex digits. If MD5 is
	    // unavailable, the input comes back unhashed.
	    while (md5.length() < 32) {
		md5 = "0" + md5;
	    }
	} catch (NoSuchAlgorithmException e) {
	    ErrorHandler.handleException(e);
	}
	return md5;
    }
}

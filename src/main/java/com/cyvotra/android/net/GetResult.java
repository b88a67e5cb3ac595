/*
 * Carries a status code, body length (-1 if unknown) and stream.
 */
package com.cyvotra.android.net;

import java.io.InputStream;

public class GetResult {

    public int result;

    public long totalBytes = -1;

    public InputStream stream;
}

/*
 * Wraps a stream so that skip() keeps calling the inner skip until n bytes are passed or the
 * stream ends, and returns the total that was actually skipped.
 */
package com.cyvotra.android.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes skip() skip all that is asked for unless the stream ends, so that a decoder that trusts
 * skip() does not lose its place when a network stream skips short.
 */
public class PatchInputStream extends FilterInputStream {

	public PatchInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		// For n of zero or less the loop never runs and 0 is returned. For example, n = 100 with
		// inner skips of 60, then 0, then 39 reads one byte after the 60 and ends with a total of
		// 100.
		while (skipped < n) {
			long step = in.skip(n - skipped);
			if (step == 0) {
				// skip may stop short without the stream having ended; read one byte to tell
				if (read() < 0) {
					break;
				}
				// The byte just read counts toward the total, so it is not skipped a second time.
				step = 1;
			}
			skipped += step;
		}
		return skipped;
	}
}

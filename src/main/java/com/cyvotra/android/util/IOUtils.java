/*
 * Reads a whole stream into one string or into lines, decoding as UTF-8 unless another charset is
 * named.
 */
package com.cyvotra.android.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stream helpers. None of them closes the stream.
 */
public final class IOUtils {
    public static String read(final InputStream is) throws IOException {
	return read(is, "UTF-8");
    }

    public static String read(final InputStream is, final String charset) throws IOException {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	byte[] buffer = new byte[4096];
	int count;
	// All bytes are collected before decoding, so a multi-byte character split across two
	// 4096-byte reads still decodes whole.
	while ((count = is.read(buffer)) != -1) {
	    out.write(buffer, 0, count);
	}
	// An unknown charset name throws UnsupportedEncodingException here.
	return out.toString(charset);
    }

    public static String[] readLines(final InputStream is) throws IOException {
	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	List<String> lines = new ArrayList<String>();
	String line;
	// readLine drops the line terminators; an empty stream gives an empty array.
	while ((line = reader.readLine()) != null) {
	    lines.add(line);
	}
	return lines.toArray(new String[lines.size()]);
    }
}

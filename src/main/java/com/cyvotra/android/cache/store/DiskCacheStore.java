/*
 * Writes a whole TTL cache to one file and rebuilds the cache from it. Each entry is one line: its
 * Base64 class name, the class delimiter, then comma-separated Base64 key:value pairs taken from
 * serialize. The file is gzip-compressed by default. restore creates each class by name, calls
 * init and deserialize, and puts the object under its getKey. save keeps the old file as a temp
 * copy until the new one is written. Subclasses choose the directory through getStorePath.
 */
package com.cyvotra.android.cache.store;

import android.content.Context;

import com.cyvotra.android.cache.ICacheable;
import com.cyvotra.android.cache.TTLCache;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class DiskCacheStore<K extends Comparable<K>, T extends IPersistable & ICacheable<K>, C extends TTLCache<K, T>> {

	/**
	 * These delimiters cannot collide with content, because class names, keys and values are all
	 * Base64-encoded and that alphabet has no '|', ':' or ','.
	 */
	private final String classDelimiter = "|";

	private final String valueDelimiter = ":";

	private final String valuePairDelimiter = ",";

	private String filename;

	/**
	 * restore and save must agree on this flag, since a gzip reader cannot read plain text and the
	 * reverse.
	 */
	private boolean compressed = true;

	public DiskCacheStore(String filename) {
		this.filename = filename;
	}

	public void restore(final Context context, final C into) throws Exception {
		String val;
		String[] split;
		T object;
		BufferedReader buffer = null;
		InputStream in = null;
		InputStreamReader reader;
		String[] objectSplit;
		Map<String, String> data = new HashMap<String, String>();

		// The target is emptied first, so a missing or empty file leaves an empty cache, and a
		// failure part-way leaves only the entries read before it.
		into.clear();

		File store = this.getCacheFile(context);
		boolean corrupt = false;

		try {
			if (store != null && store.exists() && store.length() > 0) {
				try {
					in = new FileInputStream(store);

					if (compressed) {
						in = new GZIPInputStream(in);
					}

					reader = new InputStreamReader(in);
					buffer = new BufferedReader(reader);
					val = buffer.readLine();

					// Reading stops at end of file or at the first blank line; save writes no
					// blank lines, because every entry line starts with a non-empty encoded class
					// name.
					while (val != null && val.trim().length() > 0) {
						data.clear();

						// -1 keeps an empty trailing part: a class with no values, or a null value.
						split = val.split("\\" + classDelimiter, -1);

						// The class needs an accessible no-argument constructor; a class that
						// cannot be loaded or created throws, which marks the file corrupt.
						object = (T) Class.forName(new String(Base64.decode(split[0]))).newInstance();
						object.init(context);

						objectSplit = split[1].split("\\" + valuePairDelimiter);

						// A line ending in the class delimiter has no pairs, so deserialize is
						// skipped and the object keeps only what init set.
						if (split[1].length() > 0) {
							for (int i = 0; i < objectSplit.length; i++) {
								// A pair without the value delimiter leaves a single element here,
								// so reading split[1] throws and the file is treated as corrupt.
								split = objectSplit[i].split("\\" + valueDelimiter, -1);
								data.put(new String(Base64.decode(split[0])), new String(Base64.decode(split[1])));
							}

							object.deserialize(context, data);
						}

						// No key is stored in the file; it comes from the restored object, so
						// deserialize must rebuild whatever getKey depends on.
						into.put(object.getKey(), object);

						val = buffer.readLine();
					}

					buffer.close();
				} catch (Exception e) {
					// Any read or parse failure deletes the store file in finally and is rethrown,
					// so the next restore starts from an empty cache.
					corrupt = true;

					throw e;
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}

			if (corrupt) {
				LogSystem.getLogger().warn("Possible cache file corruption, purging cache");

				store.delete();
			}
		}
	}

	/**
	 * Synchronized on this store, so overlapping saves through it cannot rename or delete the same
	 * temp file at once.
	 */
	public synchronized void save(Context context, final C from) throws Exception {
		Set<K> keys = from.keySet();

		OutputStream out = null;
		StringBuilder builder;
		File store = null;
		File current = null;
		Map<String, String> data;
		Set<String> dataKeys;
		T object;

		String storePath = getStorePath(context).getAbsolutePath();

		String file = storePath + System.getProperty("file.separator") + filename;
		String tmpFile = file + "_tmp";

		try {
			current = new File(file);

			// An existing store file is moved to the temp name first, after any stale temp file
			// from an earlier save is deleted.
			if (current.exists()) {
				store = new File(tmpFile);

				if (store.exists() && !store.delete()) {
					throw new IOException("Could not delete temp file [" + tmpFile + "]");
				}

				// The previous file is kept as the temp copy until the new one is written.
				if (!current.renameTo(store)) {
					throw new IOException("Could not rename store file [" + file + "] to temp file [" + tmpFile + "]");
				}
			}

			// Opening the stream creates the current file anew; the previous one is the temp copy.
			out = new FileOutputStream(current);

			if (compressed) {
				out = new GZIPOutputStream(out);
			}

			builder = new StringBuilder();

			for (K k : keys) {
				object = from.get(k);

				// Every T is an IPersistable by its bound, so this test only rejects null entries.
				if (object != null && object instanceof IPersistable) {
					data = object.serialize(context);
					dataKeys = data.keySet();

					// keyOut puts the pair delimiter before every pair but the first.
					int keyOut = 0;

					builder.append(Base64.encodeBytes(object.getClass().getName().getBytes()));
					builder.append(classDelimiter);

					for (String key : dataKeys) {
						if (keyOut > 0) {
							builder.append(valuePairDelimiter);
						}

						String value = data.get(key);

						builder.append(Base64.encodeBytes(key.getBytes()));
						builder.append(valueDelimiter);

						// A null value still writes its key and the value delimiter, with nothing
						// after it.
						if (value != null) {
							builder.append(Base64.encodeBytes(value.getBytes()));
						}

						keyOut++;
					}

					// One entry per line, ended by the platform line separator, which readLine in
					// restore accepts.
					out.write(builder.toString().getBytes());
					out.write(System.getProperty("line.separator").getBytes());
				}

				// Cleared after every key, skipped ones included, so each line holds exactly one
				// entry.
				builder.delete(0, builder.length());
			}

			out.flush();
		} catch (IOException ioe) {
			// Look for a temp file, restore in
			// order to let App retry
			if (store != null && current != null && store.exists()) {
				// The temp copy replaces the current file, missing or partly written, so the
				// previous contents survive a retry.
				store.renameTo(current);
			}

			throw ioe;
		} finally {
			if (out != null) {
				// Closing the gzip stream writes its trailer, so the file is complete only after
				// this close.
				out.close();
			}

			// The temp copy is deleted after every save; when a failure has renamed it back over
			// the current file, it no longer exists here.
			if (store != null && store.exists()) {
				store.delete();
			}
		}
	}

	/**
	 * Builds the same path that save writes to, so restore reads what save produced; whether the
	 * file exists is left to the caller.
	 */
	public final File getCacheFile(Context context) {
		String storePath = getStorePath(context).getAbsolutePath();

		String file = storePath + System.getProperty("file.separator") + filename;

		return new File(file);
	}

	/**
	 * Returns the store path of this store
	 * 
	 * @return the store path
	 */
	public abstract File getStorePath(Context context);
}

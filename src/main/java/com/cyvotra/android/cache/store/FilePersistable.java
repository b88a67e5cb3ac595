/*
 * Persists a string-to-string map as a line-oriented file. save asks the subclass's serialize for
 * the map and writes each entry as encoded key, colon, encoded value and newline. restore reads
 * those lines back, decodes them into a map and hands it to deserialize. Subclasses only decide
 * where the bytes go, through getIn and getOut.
 */
package com.cyvotra.android.cache.store;

import android.content.Context;

import com.cyvotra.android.util.Base64;
import com.cyvotra.android.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class FilePersistable extends AbstractPersistable {

	public boolean restore(Context context) throws Exception {
		boolean restored = true;
		
        InputStream in = null;
        try {
            in = getIn(context);
            
            // A null stream means nothing was stored, so restore reports false without calling
            // deserialize.
            if (in == null) {
                return false;
            }
            
            Map<String, String> data = new HashMap<String, String>();
            String[] fileData = IOUtils.readLines(in);
            
            for (String line : fileData) {
                // A line without a colon leaves lineData with one element, and lineData[1] then
                // throws out of restore.
                String[] lineData = line.split(":");
                data.put(Base64.decodeAsString(lineData[0]), Base64.decodeAsString(lineData[1]));
            }
            
            deserialize(context, data);
        } finally {
            if (in != null) {
                in.close();
            }
        }
		
		return restored;
	}
	
	public boolean save(Context context) throws Exception {
		OutputStream out = null;
        try {
            out = getOut(context);
            Map<String, String> data = serialize(context);
            for (String key : data.keySet()) {
                String value = data.get(key);
                // Entries with null values are skipped, so after a restore those keys are absent
                // rather than mapped to null.
                if (value != null) {
                    out.write(Base64.encodeBytesToBytes(key.getBytes()));
                    out.write(":".getBytes());
                    out.write(Base64.encodeBytesToBytes(value.getBytes()));
                    out.write("\n".getBytes());
                }
            }
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }
		
		return true;
	}
	
	protected abstract InputStream getIn(Context context) throws IOException;
	
	protected abstract OutputStream getOut(Context context) throws IOException;
	
}

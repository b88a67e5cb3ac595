/*
 * Base for downloaders: a subclass opens a source and returns a GetResult, and the public get
 * copies that stream into the caller's OutputStream while reporting progress through the callback.
 * get calls the subclass get and checks the status bits. On success it runs processStream and then
 * closes that stream. Any IOException while copying becomes a single failure code. processStream
 * enforces the size limit while reading and returns its own code in place of the subclass's.
 */
package com.cyvotra.android.net;

import android.content.Context;

import com.cyvotra.android.R;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.IMessageCallback;
import com.cyvotra.android.systems.LogSystem;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Abstract class
 */

public abstract class AbstractDownloader implements IDownloader {

    // default 5Mb
    private long maxDataSizeBytes = 5 * 1024 * 1024;
    /**
     * Used both as the BufferedInputStream size and as the read chunk size, so one read moves at
     * most 4096 bytes.
     */
    private int bufferSize = 4096;

    /**
     * Kept for string resources; subclasses also use it for their own status messages.
     */
    protected Context context;

    private final NumberFormat numberFormat = new DecimalFormat("##0");
    private final NumberFormat bytesFormat = new DecimalFormat("##,##0KB");

    public AbstractDownloader(Context context) {
        this.context = context;
    }

    public final int get(String source, OutputStream out, IMessageCallback callback) {

        int result;
        InputStream s = null;

        try {
            GetResult getResult = get(source, callback);

            // result type bits signal success
            if ((getResult.result & 0x11000000) == 0x01000000) {
                s = getResult.stream;
                if (callback != null) callback.onMessage(context.getString(R.string.downloader_loading));
                result = processStream(s, out, getResult, callback);
            } else {
                if (callback != null) callback.onMessage(context.getString(R.string.downloader_failed));
                result = getResult.result;
            }

        } catch (IOException e) {
            ErrorHandler.handleException(e);
            // A read or write failure while copying returns the same code the subclasses give for
            // a connection failure.
            result = 0x10000011;
        } finally {
            try {
                if (s != null)
                    s.close();
            } catch (IOException e) {
                ErrorHandler.handleException(e);
            }
        }
        return result;
    }

    public abstract GetResult get(final String url, IMessageCallback callback);

    private int processStream(InputStream s, OutputStream out, GetResult result, IMessageCallback callback) throws IOException {

        int readResult = 0x01000001;
        int count;

        InputStream stream = new BufferedInputStream(s, bufferSize);
        byte[] buffer = new byte[bufferSize];

        long bytesRead = 0;

        long total = result.totalBytes;

        while (true) {

            count = stream.read(buffer, 0, buffer.length);

            if (count > 0) {

                LogSystem.getLogger().debug("Read [" + count + "] bytes");

                bytesRead += count;

                if (callback != null) {
                    if (total > 0) {
                        callback.onMessage(getProgressMessage(total, bytesRead));
                    } else {
                        callback.onMessage(getBytesMessage(bytesRead));
                    }
                }

                // size limit exceeded
                if (maxDataSizeBytes > 0 && bytesRead > maxDataSizeBytes) {
                    // The chunk that crosses the limit is never written: with the 5242880-byte
                    // default and full 4096-byte reads, 1280 reads are written and the 1281st
                    // stops the loop.
                    readResult = 0x10001010;
                    break;
                }

                LogSystem.getLogger().debug("Writing [" + count + "] bytes");

                out.write(buffer, 0, count);
            }

            // read returns -1 at end of stream; a count of 0 just loops again.
            if (count < 0) {
                break;
            }

        }

        out.flush();

        return readResult;
    }


    private final String getProgressMessage(long total, long bytesRead) {
        // Example: 500 of 2000 bytes gives 25.0, which "##0" formats as 25, so the message ends in
        // 25%.
        return context.getString(R.string.downloader_loading) + numberFormat.format(((float) bytesRead / (float) total) * 100.0F) + "%";
    }

    private final String getBytesMessage(long bytesRead) {
        // Used when the length is unknown (total of 0 or less): 2560000 bytes is 2500.0, shown as
        // 2,500KB.
        return context.getString(R.string.downloader_loading) + bytesFormat.format((float) bytesRead / 1024F);
    }

    public final long getMaxDataSizeBytes() {
        return maxDataSizeBytes;
    }

    /**
     * A value of zero or less turns off the check in processStream.
     */
    public final void setMaxDataSizeBytes(long maxDataSizeBytes) {
        this.maxDataSizeBytes = maxDataSizeBytes;
    }

}

package com.cyvotra.android.net;

import android.content.Context;

import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.IMessageCallback;
import com.cyvotra.android.systems.LogSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Tries primary first. Secondary is called only when primary reports a failure code other than the
 * size-limit or out-of-memory codes.
 */
public class FallbackDownloader implements IDownloader {

    private IDownloader primary;
    private IDownloader secondary;

    public FallbackDownloader(IDownloader primary, IDownloader secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public int get(String source, OutputStream out, IMessageCallback callback) {

        // Kept if primary throws, and it passes the failure test below, so an exception also leads
        // to the secondary.
        int result = 0x10000100;

        // The primary writes into its own buffer, so the bytes of a failed attempt never reach out.
        ByteArrayOutputStream primaryOut = new ByteArrayOutputStream();

        try {

            //--- try primary ---

            result = primary.get(source, primaryOut, callback);

        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }

        // failed, but not because of size limit or memory
        if ((result & 0x11000000) == 0x10000000 && result != 0x10001010 && result != 0x10000010) {

            // The secondary writes straight to out, with the callback that primary used.
            LogSystem.getLogger().warn("Primary downloader [" + primary.getClass().getSimpleName() + "] failed, falling back to [" + secondary.getClass().getSimpleName()
                    + "]");

            //--- primary failed, try secondary ---

            result = secondary.get(source, out, callback);
        } else {
            try {
                primaryOut.writeTo(out);
            } catch (IOException e) {
                ErrorHandler.handleException(e);
                result = 0x10000011;
            }
        }

        return result;
    }

    @Override
    public GetResult get(String source, IMessageCallback callback) {
        GetResult getResult = new GetResult();
        // Same default as the stream variant, so an exception from primary also falls back.
        getResult.result = 0x10000100;

        try {

            //--- try primary ---

            getResult = primary.get(source, callback);

        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }

        // failed, but not because of size limit or memory
        if ((getResult.result & 0x11000000) == 0x10000000 && getResult.result != 0x10001010 && getResult.result != 0x10000010) {

            LogSystem.getLogger().warn("Primary downloader [" + primary.getClass().getSimpleName() + "] failed, falling back to [" + secondary.getClass().getSimpleName()
                    + "]");

            //--- primary failed, try secondary ---

            getResult = secondary.get(source, callback);
        }

        return getResult;
    }

    @Override
    public void init(Context context) {
        // Both are initialised and destroyed together, since either one may serve a request.
        primary.init(context);
        secondary.init(context);
    }

    @Override
    public void destroy(Context context) {
        primary.destroy(context);
        secondary.destroy(context);
    }
}

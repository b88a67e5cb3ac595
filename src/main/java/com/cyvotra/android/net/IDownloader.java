/*
 * Downloader contract: init and destroy bracket use; get either copies a source into a stream and
 * returns a code, or returns an open stream.
 */
package com.cyvotra.android.net;

import android.content.Context;

import com.cyvotra.android.event.IMessageCallback;

import java.io.OutputStream;

/**
 * Downloader interface
 */

public interface IDownloader {

    public void init(Context context);

    public void destroy(Context context);

    public int get(final String source, final OutputStream out, IMessageCallback callback);

    public GetResult get(final String source, IMessageCallback callback);

}

/*
 * Opens a URL with java.net.URLConnection on a worker thread and returns the open input stream for
 * AbstractDownloader to copy, waiting up to 20 seconds on a latch for the connection. No HTTP
 * status or length is checked. totalBytes stays -1, so progress is shown in kilobytes, and the
 * size limit is enforced only while reading. init and destroy have nothing to set up or release.
 */
package com.cyvotra.android.net;

import android.content.Context;

import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.IMessageCallback;
import com.cyvotra.android.systems.LogSystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Downloader that uses a standard URLConnection
 */

public class URLDownloader extends AbstractDownloader {

	/**
	 * Both timeouts are 20 seconds; the read timeout still applies later, when processStream reads
	 * the body on the caller's thread.
	 */
	private int connectionTimeout = 20 * 1000;
	private int readTimeout = 20 * 1000;
	
	public URLDownloader(Context context) {
		super(context);
	}

	@Override
	public void init(Context context) {
	}

	@Override
	public void destroy(Context context) {
	}

	@Override
	public GetResult get(final String url, IMessageCallback callback) {
		
		GetResult result = new GetResult();

        CountDownLatch countDownLatch = new CountDownLatch(1);

        Thread httpThread = new Thread() {
            @Override
            public void run() {
		
			try {

				LogSystem.getLogger().info("Opening URL [" + url + "]");
				
				URL serviceUrl = new URL(url);

				URLConnection connection = serviceUrl.openConnection();
				connection.setConnectTimeout(connectionTimeout);
				connection.setReadTimeout(readTimeout);
				// For HTTP URLs, URLConnection throws here on error statuses, for example
				// FileNotFoundException on a 404, which is caught below.
				result.stream = connection.getInputStream();
				result.result = 0x01000001;

			} catch (MalformedURLException e) {
				ErrorHandler.handleSimpleWarning("Invalid URL " + url, e);
				result.result = 0x10001001;
			} catch (ConnectTimeoutException e) {
				ErrorHandler.handleSimpleWarning("Connection timeout " + url, e);
				result.result = 0x10001000;
			} catch (FileNotFoundException e) {
				ErrorHandler.handleSimpleWarning("Resource not found " + url, e);
				result.result = 0x10000001;
			} catch (IOException e) {
				ErrorHandler.handleSimpleWarning("Connection failure " + url, e);
				result.result = 0x10000011;
			} finally {
                countDownLatch.countDown();
            }
		
            }
        };
        
        httpThread.start();
        
        try {
            // Same 20-second wait as HttpClientDownloader; on expiry the timeout code replaces
            // whatever the worker has set.
            if (!countDownLatch.await(20L, TimeUnit.SECONDS)) {
                ErrorHandler.handleSimpleWarning("Timeout waiting for data from " + url, null);
                result.result = 0x10001000;
            }
        } catch (InterruptedException e) {
            ErrorHandler.handleSimpleWarning("Timeout waiting for data from " + url, e);
            result.result = 0x10001000;
        }   
		
		return result;
        
	}

}

/*
 * Fetches a URL with Apache HttpClient through a connection manager shared by all instances, and
 * hands back the open response stream for AbstractDownloader to copy. init must run first: it
 * builds the scheme registry, the manager and the request parameters that get uses, and destroy
 * shuts the manager down. get runs the request on a new thread and waits on a latch. Only
 * connecting and reading headers happen off the calling thread; the caller reads the body later.
 * Each kind of failure maps to a status code in the GetResult.
 */
package com.cyvotra.android.net;

import android.content.Context;
import android.net.Proxy;

import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.config.SystemConfig;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.IMessageCallback;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Downloader that uses a apache HttpClient
 */

public class HttpClientDownloader extends AbstractDownloader {

    /**
     * Static, so a later init replaces the manager for every instance, and destroy on any one
     * instance shuts it down for all.
     */
    private static ThreadSafeClientConnManager manager;
    private HttpParams httpParameters;

    public HttpClientDownloader(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {

        httpParameters = new BasicHttpParams();
        httpParameters.setParameter(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        // Both timeouts come from system config in milliseconds, 10000 if unset.
        int connTimeout = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("net.connection.timeout", 10 * 1000);
        int dataTimeout = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("net.data.timeout", 10 * 1000);

        SchemeRegistry registry = new SchemeRegistry();

        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // URLs with the feed scheme are sent as plain HTTP on port 80.
        registry.register(new Scheme("feed", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        manager = new ThreadSafeClientConnManager(httpParameters, registry);

        // Set after the manager is built, but on the same params object that get passes to every
        // DefaultHttpClient, so each request still gets them.
        HttpConnectionParams.setConnectionTimeout(httpParameters, connTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, dataTimeout);

    }

    @Override
    public void destroy(Context context) {

        if (manager != null) {
            manager.shutdown();
        }

    }

    @Override
    public GetResult get(final String url, IMessageCallback callback) {

        // run the request on a worker thread and wait for it

        GetResult result = new GetResult();

        // Counted down in the worker's finally, so it is released on every exit path; fields
        // written before that are visible to the waiting caller.
        CountDownLatch countDownLatch = new CountDownLatch(1);

        Thread httpThread = new Thread() {
            @Override
            public void run() {

                HttpResponse response;

                // Catch order matters: MalformedURLException, ConnectTimeoutException and
                // FileNotFoundException are IOException subtypes and must come before IOException.
                try {

                    // A new client per call, sharing the static manager's pooled connections.
                    HttpClient client = new DefaultHttpClient(manager, httpParameters);

                    // use a default host in case there is an android proxy set
                    if (!StringUtils.isEmpty(Proxy.getDefaultHost())) {
                        HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
                        LogSystem.getLogger().info("Using http proxy [" + proxy.getHostName() + ":" + proxy.getPort() + "]");
                        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    }

                    HttpGet request = new HttpGet(url);

                    // Only a non-empty configured agent replaces the client's default header.
                    String userAgent = SystemConfig.getInstance().getProperty("http.user.agent");
                    if (!StringUtils.isEmpty(userAgent)) {
                        request.setHeader("User-Agent", userAgent);
                    }

                    if (callback != null) {
                        callback.onMessage(context.getString(R.string.downloader_connecting));
                    }

                    if (LogSystem.getLogger().isDebugEnabled()) {
                        LogSystem.getLogger().debug(getClass().getSimpleName() + " Executing http get [" + url + "]");
                    }

                    // Specify RSS MIME type as the Accept: header
                    request.addHeader("Accept", "application/rss+xml,application/rdf+xml,application/atom+xml");

                    response = client.execute(request);

                    int returnCode = response.getStatusLine().getStatusCode();

                    // log the response code
                    LogSystem.getLogger().debug("Got http response [" + returnCode + "]");

                    if (HttpStatus.SC_OK == returnCode) {

                        HttpEntity httpEntity = response.getEntity();

                        long contentLength = httpEntity.getContentLength();

                        // Example: a 6000000-byte body exceeds the 5242880 default and gets the
                        // size-limit code, which FallbackDownloader does not retry with its
                        // secondary; abort releases the connection without reading the body.
                        if (contentLength > getMaxDataSizeBytes()) {
                            result.result = 0x10001010;
                            request.abort();
                            return;
                        }

                        // An empty body fails here. An unknown length, reported as -1, streams
                        // with the size limit checked while reading.
                        if (contentLength == 0) {
                            result.result = 0x10000111;
                            request.abort();
                            return;
                        }

                        // The stream is left open; AbstractDownloader.get closes it after copying.
                        result.result = 0x01000001;

                        // This is -1 when the server sent no length, which makes processStream
                        // report kilobytes instead of a percentage.
                        result.totalBytes = contentLength;

                        result.stream = response.getEntity().getContent();

                        return;

                    } else if (HttpStatus.SC_NOT_FOUND == returnCode) {

                        // A 404 gets the same code as FileNotFoundException below.
                        result.result = 0x10000001;
                        request.abort();

                        return;
                    }

                    // Any other status falls through to the code also used for unknown exceptions.
                    result.result = 0x10000100;
                    request.abort();

                } catch (OutOfMemoryError e) {
                    // Caught separately because it is an Error, not an Exception;
                    // FallbackDownloader does not retry on its code.
                    result.result = 0x10000010;
                    ErrorHandler.handleSimpleWarning("Out of memory loading image from " + url, e);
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
                } catch (Exception e) {
                    ErrorHandler.handleSimpleWarning("Unknown failure " + url, e);
                    result.result = 0x10000100;
                } finally {
                    countDownLatch.countDown();
                }

            }
        };

        httpThread.start();

        try {
            // If the latch is not released within 20 seconds, the caller gets the timeout code,
            // though the worker thread keeps running and may still fill in the result later.
            if (!countDownLatch.await(20L, TimeUnit.SECONDS)) {
                ErrorHandler.handleSimpleWarning("Timeout waiting for data from " + url, null);
                result.result = 0x10001000;
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting is reported with the same timeout code.
            ErrorHandler.handleSimpleWarning("Timeout waiting for data from " + url, e);
            result.result = 0x10001000;
        }

        return result;
    }

}

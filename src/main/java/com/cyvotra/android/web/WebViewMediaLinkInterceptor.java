/*
 * Routes each URL a WebView tries to load to one of four handlers by scheme, so audio, video and
 * map directives and ordinary links are all handled by the app instead of the WebView.
 */
package com.cyvotra.android.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewMediaLinkInterceptor extends WebViewClient {
    public interface MediaLinkInterceptorHandler {
	void handleUrl(final String url);
    }
    
    private MediaLinkInterceptorHandler audioHandler;
    private MediaLinkInterceptorHandler videoHandler;
    private MediaLinkInterceptorHandler mapHandler;
    private MediaLinkInterceptorHandler linkHandler;
    /**
     * Constructor that provides intent handlers for audio, video, maps and other links
     */
    public WebViewMediaLinkInterceptor(final MediaLinkInterceptorHandler audioHandler,
	    final MediaLinkInterceptorHandler videoHandler, final MediaLinkInterceptorHandler mapHandler, 
	    final MediaLinkInterceptorHandler linkHandler) {
	this.audioHandler = audioHandler;
	this.videoHandler = videoHandler;
	this.mapHandler = mapHandler;
	this.linkHandler = linkHandler;
    }
    
    /**
     * Intercept and handle links which are actually custom handled directives.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
	final String testUrl = url.toLowerCase().trim();
	if(testUrl.startsWith("playaudio://")) {
	    audioHandler.handleUrl(url);
	} else if(testUrl.startsWith("playvideo://")) {
	    videoHandler.handleUrl(url);
	} else if(testUrl.startsWith("showmap://")) {
	    mapHandler.handleUrl(url);
	} else {
	    linkHandler.handleUrl(url);
	}
	// Returning true stops the WebView loading any URL itself; the handler for the matched scheme
	// must be non-null.
	return true;
    }
}

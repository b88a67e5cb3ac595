package com.cyvotra.android.util;

import android.webkit.WebView;

/**
 * An interface for implementing workarounds for WebView bugs.
 */
public interface IWebViewFix {
    /**
     * Implementation for working around WebView bugs.
     */
    void fix(WebView view);
}

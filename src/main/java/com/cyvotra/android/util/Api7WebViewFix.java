/*
 * Leaves the WebView unchanged; WebViewFixer uses it before API 11.
 */
package com.cyvotra.android.util;

import android.webkit.WebView;

public class Api7WebViewFix implements IWebViewFix {
    public void fix(WebView view) {
	// no-op
    }
}

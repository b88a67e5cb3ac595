/*
 * Chooses one IWebViewFix at class load by platform level and applies it to each WebView passed to
 * fix.
 */
package com.cyvotra.android.util;

import android.os.Build;
import android.webkit.WebView;

public class WebViewFixer {
    static IWebViewFix fixer;
    
    static {
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    fixer = new Api11WebViewFix();
	} else {
	    fixer = new Api7WebViewFix();
	}
    }
    
    public static void fix(WebView view) {
	fixer.fix(view);
    }
}

/*
 * Switches the WebView to a software layer, so it renders without hardware acceleration.
 */
package com.cyvotra.android.util;

import android.view.View;
import android.webkit.WebView;

public class Api11WebViewFix implements IWebViewFix {
    public void fix(WebView view) {
	view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}

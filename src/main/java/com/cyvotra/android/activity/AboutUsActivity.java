/*
 * Shows the about-us text in a WebView by reading the bundled main.css asset, wrapping it in a
 * style tag and building a minimal HTML page whose body is the first entry of the about_us string
 * array.
 */
package com.cyvotra.android.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.cyvotra.android.R;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.util.IOUtils;
import com.cyvotra.android.util.WebViewFixer;

import java.io.IOException;
import java.io.InputStream;

public class AboutUsActivity extends BaseActivity {

    private WebView webview;
    String [] links = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about_us);
        this.webview = (WebView) findViewById(R.id.webview);

        WebViewFixer.fix(this.webview);

        webview.getSettings().setBuiltInZoomControls(true);

        links = getResources().getStringArray(R.array.about_us);

        InputStream is = null;
        // Starts empty so that a missing or unreadable stylesheet still produces a page, just
        // unstyled, instead of stopping onCreate.
        String style = "";
        try {
            is = getAssets().open("main.css");
            String css = IOUtils.read(is);
            style = "<style>" + css + "</style>";
        } catch (IOException e) {
            ErrorHandler.handleException(e);
        } finally {
            // The stream stays null when open() itself threw, so close is attempted only on a
            // stream that was actually opened.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ErrorHandler.handleException(e);
                }
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("<head>").append(style).append("</head>");
        builder.append("<body>");

        // Only the first array entry is shown, so the about_us array needs at least one element.
        builder.append(this.links[0]);

        builder.append("</body>");
        builder.append("</html>");

        this.webview.loadDataWithBaseURL(null, builder.toString(), "text/html", "UTF-8", null);
    }
}

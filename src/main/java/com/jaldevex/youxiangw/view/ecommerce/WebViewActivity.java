/*
 * Opens a page in an in-app WebView under a title bar, taking both from the intent's "title" and
 * "url" extras.
 */
package com.jaldevex.youxiangw.view.ecommerce;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jaldevex.youxiangw.R;

/** Shows the "title" extra and loads the "url" extra, an ad's page. */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        ((TextView) findViewById(R.id.ec_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        // Links within the page open here, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The page loads only after the client is set, so even its first redirect stays in the
        // app.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

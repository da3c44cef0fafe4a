/*
 * Shows the page whose URL arrives in the launch intent, in a WebView that fills the screen.
 * getLaunchIntent stores the URL under URL_KEY, onCreate creates the view, and initActivityViews
 * loads the URL.
 */
package com.DALLEVAN.gonative.ui.activities.newdis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page (e.g. the terms) inside the app; links open in the same view.
 */
public class WebAcitivity extends BaseActivity {

    private static final String URL_KEY = "URL_KEY";

    private WebView webView;

    public static Intent getLaunchIntent(Context context, String url) {
        return new Intent(context, WebAcitivity.class).putExtra(URL_KEY, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
    }

    @Override
    protected void attachActivityViews() {
    }

    @Override
    protected void initActivityViews() {
        // initActivityViews uses webView, so it must run after onCreate has created the view.
        webView.setWebViewClient(new WebViewClient());
        // An intent built without getLaunchIntent has no URL_KEY extra, and getStringExtra then
        // returns null.
        webView.loadUrl(getIntent().getStringExtra(URL_KEY));
    }
}

/*
 * The web view client for the web activity. It keeps http and https links inside the view. After
 * each page load it clears the cache and shows the page title. It cancels any load that hits an
 * SSL error.
 */
package com.renvifen.mediapack.allvideo;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

class UWWebViewClient extends WebViewClient {
    final UWActivity activity;

    UWWebViewClient(UWActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url){
        // Returns true (handled, not loaded) for any URL that does not start with "http". URLs
        // that do start with it defer to the base class.
        return !url.startsWith("http") || super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // clearCache(true) also removes disk files, so a revisited page is fetched again.
        activity.webView.clearCache(true);
        activity.titleView.setText(activity.webView.getTitle());
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error){
        // cancel stops the load instead of proceeding past the certificate error.
        handler.cancel();
    }
}

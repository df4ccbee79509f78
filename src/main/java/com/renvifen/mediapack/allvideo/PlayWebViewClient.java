package com.renvifen.mediapack.allvideo;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * Closes the loading dialog when a page finishes, rejects bad certificates and swaps some scripts
 * for a local asset.
 */
class PlayWebViewClient extends WebViewClient {

    final PlayActivity activity;

    PlayWebViewClient(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }

    @Override
    public void onReceivedSslError(WebView arg0, SslErrorHandler handler, SslError arg2) {
        // Cancelling stops loading of pages with an invalid certificate.
        handler.cancel();// 拒绝证书无效的网站
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String urlstring = request.getUrl().toString();
        String js = ".js";
        // Scripts whose URL contains jquery, update or play load normally; any other .js URL gets
        // the asset "1.js".
        if (urlstring.contains(js)) {
            if (urlstring.contains("jquery")) {
            } else if (urlstring.contains("update")) {
            } else if (urlstring.contains("play")) {
            } else {
                try {
                    InputStream open = activity.getAssets().open("1.js");
                    // If the asset cannot be opened, the request falls through to default loading.
                    return new WebResourceResponse("text", "utf-8", open);
                } catch (IOException e) {
                }
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        String js = ".js";
        if (url.contains(js)) {
            if (url.contains("jquery")) {
            } else if (url.contains("update")) {
            } else if (url.contains("play")) {
            } else {
                try {
                    InputStream open = activity.getAssets().open("1.js");
                    return new WebResourceResponse("text", "utf-8", open);
                } catch (IOException e) {
                }
            }
        }

        return super.shouldInterceptRequest(view, url);
    }

}

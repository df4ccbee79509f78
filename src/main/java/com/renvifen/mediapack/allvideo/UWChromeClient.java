/*
 * A chrome client for the X5 web view. Both of its overrides only defer to the base class, so
 * full-screen custom views and file-chooser requests get the SDK's default handling.
 */
package com.renvifen.mediapack.allvideo;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

class UWChromeClient extends WebChromeClient {
    final UWActivity activity;

    UWChromeClient(UWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowCustomView(View full, IX5WebChromeClient.CustomViewCallback callback){
        super.onShowCustomView(full, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, @NonNull WebChromeClient.FileChooserParams fileParams){
        // Whatever the base class returns is passed back unchanged as the handled flag.
        return super.onShowFileChooser(webView, callback, fileParams);
    }
}

/*
 * Chrome client installed on the find page's WebView. Both overrides only delegate to the X5 base
 * class, so full-screen custom views and file-chooser requests get the library's default
 * behaviour.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

class FindWebChromeClient extends WebChromeClient {
    final FindFragment fragment;

    FindWebChromeClient(FindFragment findFragment) {
        fragment=findFragment;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
    }

    @Override
    public boolean onShowFileChooser( WebView webView,ValueCallback uploadFile, FileChooserParams fileChooserParams) {
        return super.onShowFileChooser(webView, uploadFile, fileChooserParams);
    }
}

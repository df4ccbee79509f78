/*
 * Web client for the find page. When a page finishes, it re-enables image loading and replaces the
 * loading indicator with the final title. Every link the page tries to follow is opened in
 * UWActivity instead of this WebView, and SSL errors cancel the load.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.content.Intent;
import android.view.View;

import com.renvifen.mediapack.allvideo.UWActivity;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

class FindWebViewClient extends WebViewClient {
    final FindFragment fragment;

    FindWebViewClient(FindFragment findFragment) {
        fragment=findFragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Undoes the image block set in FindFragment.onCreateView, so images load once the
        // document is done.
        fragment.webSettings.setBlockNetworkImage(false);
        if (!fragment.webSettings.getLoadsImagesAutomatically()) {
            fragment.webSettings.setLoadsImagesAutomatically(true);
        }
        super.onPageFinished(view, url);
        fragment.loadingImage.clearAnimation(); //停止动画
        fragment.loadingImage.setVisibility(View.GONE);

        fragment.titleText.setText("发现");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 在 UWActivity 中打开链接
        Intent intent = new Intent(fragment.getActivity(), UWActivity.class);
        intent.putExtra("url", url);
        fragment.getActivity().startActivity(intent);

        // Returning true tells the WebView not to load the URL itself, so the fragment stays on
        // its first page.
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}

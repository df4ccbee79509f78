/*
 * Shows one web page in a Tencent X5 WebView with a title bar and back and close buttons. onCreate
 * reads the url and optional adid extras, reports an ad view when adid is present, and loads the
 * page only if its scheme is http or https. Otherwise it shows a toast and finishes. Back first
 * walks the page history; the cache is cleared on each pause, and the view is torn down in
 * onDestroy.
 */
package com.renvifen.mediapack.allvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UWActivity extends Activity {

    WebView webView;
    TextView closeView;
    TextView backView;
    TextView titleView;

    /**
     * Fire-and-forget view report: UWEmptyCallback receives the response, and loading the page
     * does not wait for it.
     */
    private void reportAdStatistics(String adid) {
        HashMap params = new HashMap();
        params.put("ad_id", adid);
        new ApiGetTask(
                new AppPrefs(),
                this,
                "http://api.service.example/api/v2/ad/statistics?data=",
                params, false, new UWEmptyCallback(this)).execute();
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onBackPressed() {
        // Back moves through the page history first, and closes the Activity only when there is no
        // earlier page.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        closeView = (TextView) findViewById(R.id.web_close);
        backView = (TextView) findViewById(R.id.web_back);
        titleView = (TextView) findViewById(R.id.findtitle);
        backView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);
        // Title width is capped at 5 ems until UWChromeClient updates the text.
        titleView.setMaxEms(5);
        titleView.setText("正在加载...");

        webView = (WebView) findViewById(R.id.web);

        WebSettings wSet = webView.getSettings();
        wSet.setAllowFileAccess(true);
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        wSet.setSupportZoom(true);
        wSet.setBuiltInZoomControls(false);
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);
        wSet.setSupportMultipleWindows(false);
        wSet.setAppCacheEnabled(true);
        wSet.setDomStorageEnabled(true);
        wSet.setJavaScriptEnabled(true);
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);
        wSet.setGeolocationEnabled(true);
        wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        // webkit uA
        String newUa = "Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Mobile Safari/537.36";
        wSet.setUserAgentString(newUa);
        wSet.setPluginState(WebSettings.PluginState.ON_DEMAND);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String adid = intent.getStringExtra("adid");
        // The ad view is reported before the URL check, so a rejected URL still counts as a view.
        if (!TextUtils.isEmpty(adid)) {
            reportAdStatistics(adid);
        }
        webView.setWebChromeClient(new UWChromeClient(this));
        webView.setWebViewClient(new UWWebViewClient(this));
        if (!TextUtils.isEmpty(url) && isWebUrl(url)) {
            webView.loadUrl(url);
        } else {
            AppPrefs.showToast(this, "页面地址错误", Toast.LENGTH_SHORT);
            // finish() does not stop onCreate, so the button listeners below are still attached.
            finish();
        }
        backView.setOnClickListener(new UWBackClickListener(this));
        closeView.setOnClickListener(new UWFinishClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cache, history and child views are cleared before destroy() because the WebView cannot
        // be used after it is destroyed.
        webView.clearCache(true);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the cache on every pause means pages are fetched again after the Activity
        // returns to the foreground.
        webView.clearCache(true);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}

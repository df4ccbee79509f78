/*
 * Shows a web page in an X5 WebView, using a URL read from AppPrefs, with a spinning loading image
 * and a temporary title until FindWebViewClient reports that the page has finished. onCreateView
 * configures the settings, starts the animation, installs both clients and loads the URL. The
 * clients receive this fragment and use its package-visible webSettings, loadingImage and
 * titleText fields. onPause and onResume pair the page-view analytics events, and onDestroyView
 * clears and destroys the WebView.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.mediapack.allvideo.AppPrefs;
import com.renvifen.mediapack.allvideo.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm;
import com.tencent.smtt.sdk.WebSettings.PluginState;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

/**
 * 发现页面
 */
public class FindFragment extends Fragment {
    /**
     * Starts empty and is replaced in onCreateView by the stored URL.
     */
    String url = "";
    WebView webView;
    /**
     * Kept as a field because FindWebViewClient turns image loading back on once the page
     * finishes.
     */
    WebSettings webSettings;
    TextView titleText;
    ImageView loadingImage;
    Animation loadingAnim;

    @SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.webview_layout, container, false);

        titleText = (TextView) root.findViewById(R.id.findtitle);
        webView = (WebView) root.findViewById(R.id.web);
        loadingImage = (ImageView) root.findViewById(R.id.loading_img);
        // Shown from the start; FindWebViewClient.onPageFinished and onPause hide it again.
        loadingImage.setVisibility(View.VISIBLE);

        webSettings = webView.getSettings();

        // 各种分辨率适应
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(false); // 不允许同时开两个窗口
        // 缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Javascript
        webSettings.setJavaScriptEnabled(true);
        // 地理定位
        webSettings.setGeolocationEnabled(true);
        // 默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        String ua = "Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Mobile Safari/537.36";//模拟手机的UA
        webSettings.setUserAgentString(ua);
        webSettings.setPluginState(PluginState.ON_DEMAND);// 支持插件
        // Network images stay blocked until FindWebViewClient.onPageFinished lifts the block.
        webSettings.setBlockNetworkImage(true);

        titleText.setText("正在加载...");

        loadingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        loadingImage.startAnimation(loadingAnim);//开始动画

        url = AppPrefs.getFindUrl(getActivity());

        // The clients are set before loadUrl, so the first page's callbacks reach them.
        webView.setWebViewClient(new FindWebViewClient(this));
        webView.setWebChromeClient(new FindWebChromeClient(this));
        webView.loadUrl(url);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cache and history are cleared before destroy(), because the WebView cannot be used after
        // it is destroyed.
        webView.clearCache(true);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the cache on each pause means resources are fetched again on later loads.
        webView.clearCache(true);

        loadingImage.clearAnimation(); //停止动画
        loadingImage.setVisibility(View.GONE);

        MobclickAgent.onPageEnd("FindFragment");
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("FindFragment");
    }

}

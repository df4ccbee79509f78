/*
 * Startup screen that shows a two-page swipe guide on first launch, and on later launches shows a
 * loading animation and starts network checks. onCreate picks the branch. The guide's second image
 * gets a GuideEnterListener; otherwise checkNetwork fires the version, token and bottom-ad
 * requests, each handed to its own callback holding this activity. Those callbacks and listeners
 * reach back through the package-private final methods such as showUpgradeDialog and
 * scheduleLaunch. The views they touch are bound in onCreate, so that must run before any of them.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;

/**
 * 启动页面
 * 
 * 首次进入，展示用户引导页面
 * 否则检查网络，网络有效则检查版本号、检查token、加载底部广告，否则提示网络不可用
 *
 */
public class IndexActivity extends Activity {
	ViewPager viewPager;
	/**
	 * One guide page per entry: the array length sets how many ImageViews onCreate builds, and
	 * index 1 is the one made clickable.
	 */
	int[] guideImages = { R.drawable.launcher_user_guide2_1,
			R.drawable.launcher_user_guide2_2, };
	ImageView[] guideViews;// guide图片

	RelativeLayout indexLayout;
	ImageView loadingImg;
	/**
	 * Result of the most recent availability check, written at the start of checkNetwork.
	 */
	boolean networkOk;

	File cacheFile;

	/**
	 * 检查网络状态
	 */
	final void checkNetwork() {
		networkOk = AppUtils.isNetworkAvailable(this);
		viewPager.setVisibility(View.GONE);
		indexLayout.setVisibility(View.VISIBLE);
		Animation loadingani = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		loadingImg.startAnimation(loadingani);
		// The three requests start together and none waits for another. With no network, the
		// dialog cannot be cancelled, so RetryClickListener is the only way on.
		if (networkOk) {
			// 检查apk版本号
			checkVersion();
			// 检查token
			checkToken();
			// 加载底部广告
			loadBottomAd();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("网络不可用，请检查网络后再试！");
			builder.setPositiveButton("确定", new RetryClickListener(this));
			builder.setCancelable(false);
			builder.create().show();
		}
	};

	/**
	 * 提示升级的一些信息
	 */
	final void showUpgradeDialog(String content) {
		AppUtils.showDialog(this, "升级提示",
				"版本更新，为获得更好的播放体验请升级到最新版本！", "取消", "升级", false,
				new UpgradeClickListener(this, content));
	}

	final void scheduleLaunch() {
		// Posted through the loading image so LaunchRunnable runs on the UI thread 2000 ms later.
		loadingImg.postDelayed(new LaunchRunnable(this), 2000);
	}

	private void loadBottomAd() {
		new ApiTask(new AppUtils(), this, "http://api.videoapp.example/api/v2/ad/bottom", null, false,
				new BottomAdCallback(this)).execute();
	}

	private void checkVersion() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ver", AppUtils.getVersionCode(this) + "");
		new ApiTask(new AppUtils(), this, "http://api.videoapp.example/api/version?data=", params, false,
				new VersionCallback(this)).execute();
	}

	private void checkToken() {
		String token = AppUtils.getUserProfile(this).token;
		// Without a stored token no check request is sent, and TokenCheckCallback never runs.
		if (!TextUtils.isEmpty(token)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			new ApiTask(new AppUtils(), this, "https://api.videoapp.example/api/user/checktoken?data=", params,
					false, new TokenCheckCallback(this)).execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		viewPager = (ViewPager) findViewById(R.id.guide);
		indexLayout = (RelativeLayout) findViewById(R.id.index_rela);
		loadingImg = (ImageView) findViewById(R.id.loading_img);

		boolean isFirstLaunch = AppUtils.isFirstLaunch(this);
		if (isFirstLaunch) {
			viewPager.setVisibility(View.VISIBLE);
			indexLayout.setVisibility(View.GONE);
			// 实例化引导图
			guideViews = new ImageView[guideImages.length];
			for (int i = 0; i < guideViews.length; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setBackgroundResource(guideImages[i]);
				guideViews[i] = imageView;

				// Only the last of the two pages, index 1, gets the listener that leaves the
				// guide.
				if (i == 1) {
					imageView
							.setOnClickListener(new GuideEnterListener(this));
				}
			}
			GuidePagerAdapter adapter = new GuidePagerAdapter(this);
			viewPager.setAdapter(adapter);
		} else {
			// 非首次进入，直接检查网络
			checkNetwork();
		}
	}
}

/*
 * Runs the launch screen. On the first launch it shows a two-page guide pager, and otherwise it
 * goes straight to checkNetworkAndStart. That method swaps in the animated loading layout and,
 * when online, starts the message service and sends the version, token, bottom-ad and find-URL
 * requests. When offline it shows a dialog that cannot be cancelled. continueLaunch,
 * showUpdateDialog and the Splash* listeners and callbacks carry the flow on to the main screen or
 * to an update prompt.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class Splash extends Activity {

	RelativeLayout indexLayout;
	ImageView loadingImage;
	ViewPager guidePager;
	boolean networkConnected;
	File apkFile;
	int[] guideImages = new int[] {R.drawable.launcher_user_guide2_1,
			R.drawable.launcher_user_guide2_2};
	ImageView[] pageViews;

	/**
	 * Hides the guide pager, shows the loading layout with its animation, then either sends all
	 * startup requests in this order or shows the offline dialog.
	 */
	final void checkNetworkAndStart() {
		networkConnected = AppPrefs.isNetworkConnected(Splash.this);
		guidePager.setVisibility(View.GONE);
		indexLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(Splash.this, R.anim.loading_animation);
		loadingImage.startAnimation(animation);
		if (networkConnected) {
			startMsgService();
			requestVersion();
			checkUserToken();
			requestBottomAd();
			requestFindUrl();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("网络不可用，请检查网络后再试！");
			builder.setPositiveButton("确定", new SplashExitDialogListener(this));
			// The dialog cannot be dismissed with Back, so its button, handled by
			// SplashExitDialogListener, is the only way out.
			builder.setCancelable(false);
			builder.create().show();
		}
	}

	/**
	 * downUrl is captured in SplashUpdateDialogListener, which handles both the cancel and the
	 * upgrade button.
	 */
	final void showUpdateDialog(final String downUrl) {
		String message = "版本更新，为获得更好的播放体验请升级到最新版本！";
		AppPrefs.showConfirmDialog(this, "升级提示", message, "取消", "升级",
				false, new SplashUpdateDialogListener(this, downUrl));
	}

	final void continueLaunch() {
		// Posts SplashToMainTask to run 2000 ms later on the loading image's message queue.
		loadingImage.postDelayed(new SplashToMainTask(this), 2000);
	}

	private void startMsgService() {
		startService(new Intent(this, GetMsgService.class));
	}

	private void requestBottomAd() {
		new ApiGetTask(new AppPrefs(),
				this,
				"http://api.service.example/api/v2/ad/bottom", null, false,
				new SplashConfigCallback(this))
				.execute();
	}

	private void requestFindUrl() {
		new ApiGetTask(new AppPrefs(),
				this,
				"http://api.service.example/api/app/findUrl", null, false,
				new SplashKeyCallback(this))
				.execute();
	}

	private void requestVersion() {
		HashMap params = new HashMap();
		params.put("ver", AppPrefs.getVersionCode(this) + "");
		new ApiGetTask(new AppPrefs(),
				this,
				"https://api.service.example/api/version?data=", params,
				false, new SplashVersionCallback(this)).execute(); // 判断是否有新版本
	}

	/**
	 * The token check is skipped when no token is stored, for example before first sign-in.
	 */
	private void checkUserToken() {
		UserInfo userInfo = AppPrefs.getUserInfo(this);
		String token = userInfo.tokenid;
		if (!TextUtils.isEmpty(token)) {
			HashMap params = new HashMap();
			params.put("token", token);
			new ApiGetTask(new AppPrefs(),
					this,
					"https://api.service.example/api/user/checktoken?data=",
					params, false, new SplashVipCallback(this))
					.execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		guidePager = (ViewPager) findViewById(R.id.guide);
		MobclickAgent.openActivityDurationTrack(false);
		// Disk cache clearing runs on its own thread so onCreate is not blocked.
		new Thread(new ClearDiskCacheTask(this)).start();
		indexLayout = (RelativeLayout) findViewById(R.id.index_rela);
		loadingImage = (ImageView) findViewById(R.id.loading_img);
		boolean isFirst = AppPrefs.isFirstUserIndex(this);
		if(isFirst){
			guidePager.setVisibility(View.VISIBLE);
			indexLayout.setVisibility(View.GONE);
			// One ImageView is built per guide image; only the second page (index 1) gets a click
			// listener, which carries the user on from the guide.
			pageViews = new ImageView[guideImages.length];
			for (int i = 0; i < pageViews.length; i++) {
				ImageView img = new ImageView(this);
				img.setBackgroundResource(guideImages[i]);
				pageViews[i] = img;
				if (i == 1) {
					img.setOnClickListener(new SplashClickListener(this));
				}
			}
			SplashBannerPagerAdapter adapter = new SplashBannerPagerAdapter(this);
			guidePager.setAdapter(adapter);
		} else {
			checkNetworkAndStart();
		}
	}
}

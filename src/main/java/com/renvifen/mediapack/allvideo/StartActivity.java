/*
 * A transparent entry Activity. When the device is online it sends the app version code and the
 * "mi" channel to the status endpoint and leaves the next step to StartCheckCallback. When
 * offline, it opens WelcomeActivity and finishes.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.ssyw.exam2.WelcomeActivity;

import java.util.HashMap;

public class StartActivity extends Activity {

	private final String miChannel = "mi";
	private final String huaweiChannel = "huawei";
	private final String anzhiChannel = "anzhi";
	private final String vivoChannel = "vivo";
	private final String oppoChannel = "oppo";
	private final String meizuChannel = "meizu";
	private final String statusUrl = "http://api.service.example/api/app/android/status?data=";

	/**
	 * finish() removes this screen from the back stack, so Back from WelcomeActivity does not
	 * return here.
	 */
	final void showFallbackPage() {
		startActivity(new Intent(this, WelcomeActivity.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The transparent background is set before super.onCreate, so no default window background
		// is drawn while the check runs.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		super.onCreate(savedInstanceState);
		boolean connected = AppPrefs.isNetworkConnected(this);
		if (connected) {
			HashMap params = new HashMap();
			int version = AppPrefs.getVersionCode(this);
			params.put("version", version + "");
			// Of the channel constants, only the mi value is sent in this request.
			params.put("type", miChannel);
			new ApiGetTask(new AppPrefs(), this,
					statusUrl, params, false, new StartCheckCallback(this))
					.execute();
		} else {
			showFallbackPage();
		}
	}
}

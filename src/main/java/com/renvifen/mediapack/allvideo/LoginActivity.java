/*
 * Screen that signs a user in with a phone number and SMS code, QQ or WeChat, or binds a phone
 * number to the current account when started with type 2. onCreate reads the type from the intent
 * and sets the title and button text to match. onClick sends the QQ and WeChat buttons to their
 * SDKs, and checks the phone number before the code and OK buttons do anything. Each server call
 * runs as an ActiveCodeTask with a callback holding this activity. Those callbacks return through
 * methods such as loginByWeChatCode, onLoginSuccess and downloadHeader; downloadHeader either
 * starts the avatar download or closes the screen with result 99999.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class LoginActivity extends Activity implements View.OnClickListener {
	Button codeButton, okButton;
	EditText phoneInput, codeInput;
	TextView titleText;
	/**
	 * Stays 0 until onCreate reads the intent; 2 selects bind mode and is also sent as the SMS
	 * code type.
	 */
	int type = 0;

	Handler handler = new CountdownHandler(this);
	int countdownSeconds = 60;
	Tencent tencent;

	private void bindPhone(String phone, String validCode) {
		UserInfo profile = AppPrefs.getUserInfo(this);

		HashMap<String, String> params = new HashMap<String, String>();
		// Binding identifies the account by its stored tokenid together with the number and code.
		params.put("token", profile.tokenid);
		params.put("mobile", phone);
		params.put("code", validCode);
		new ActiveCodeTask(new AppPrefs(), this, "https://api.videoapp.example/api/user/mobile", params,
				new BindCodeCallback(this, phone)).execute();
	}

	private void loginByMobile(String phone, String validCode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("code", validCode);
		String parentId = AppPrefs.getShareId(this);
		// parent_id is left out when the stored share id is "0"; any other value is forwarded with
		// the login.
		if (!parentId.equals("0")) {
			params.put("parent_id", parentId);
		}
		new ActiveCodeTask(new AppPrefs(), this, "https://api.videoapp.example/api/login/mobile", params,
				new LoginCallback(this)).execute();
	}

	public void downloadHeader(String url) {
		// Both an empty URL and the literal text "null" count as no avatar; the screen then closes
		// at once with result code 99999 and no download starts.
		if (TextUtils.isEmpty(url) || url.equals("null")) {
			setResult(99999);
			finish();
			return;
		}

		// Always the same fixed file name inside the app's private files directory.
		File file = new File(getFilesDir(), "userheader.png");
		new ApkDownloadTask(new AppPrefs(), this, url, file, false,
				new LoginDoneCallback(this)).execute();
	}

	/**
	 * Records the first login day for task 7; called before the avatar download ends the screen.
	 */
	final void onLoginSuccess() {
		AppPrefs.initTask7Day(this, AppPrefs.getUserInfo(this).id);
	}

	final void loginByWeChatCode(String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		String parentId = AppPrefs.getShareId(this);
		if (!parentId.equals("0")) {
			params.put("parent_id", parentId);
		}
		new ActiveCodeTask(new AppPrefs(), this, "https://api.videoapp.example/api/login/wechat", params,
				new LoginUserCallback(this)).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the QQ SDK's result to the same kind of listener that tencent.login uses.
		Tencent.onActivityResultData(requestCode, resultCode, data, new QqLoginListener(this));
	}

	@Override
	public void onClick(View v) {
		// The QQ and WeChat branches return before the phone checks, so they work with an empty
		// number field.
		if (v.getId() == R.id.qq_login) {
			tencent.login(this, "all", new QqLoginListener(this));
			return;
		} else if (v.getId() == R.id.wx_login) {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// Asks WeChat for the user-info scope; the reply goes to WeChatAuthListener.
			AppPrefs.sendWxRequest(WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID"), req,
					new WeChatAuthListener(this));
			return;
		}
		String phone = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			AppPrefs.showToast(LoginActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT);
		} else {
			// Needs exactly 11 characters, with 1 first and a second digit other than 0:
			// "13800000000" passes, "10800000000" fails on the second digit, and a 10-character
			// entry fails on length.
			if (!(phone.length() == 11
					&& Character.getNumericValue(phone.charAt(0)) == 1
					&& Character.getNumericValue(phone.charAt(1)) != 0)) {
				AppPrefs.showToast(LoginActivity.this, "手机号码格式错误",
						Toast.LENGTH_SHORT);
				return;
			}
			switch (v.getId()) {
			case R.id.button_code:
				HashMap<String, String> params = new HashMap<String, String>();
				// The code request carries the screen mode, so bind mode asks for type 2 and a
				// plain login for type 1.
				params.put("type", String.valueOf(type));
				params.put("mobile", phone);
				new ActiveCodeTask(new AppPrefs(), this,
						"https://api.videoapp.example/api/code", params,
						new SmsCodeCallback(this)).execute();
				break;

			case R.id.button_ok:
				String validCode = codeInput.getText().toString();
				if (TextUtils.isEmpty(validCode)) {
					AppPrefs.showToast(this, "请输入验证码", Toast.LENGTH_SHORT);
				} else {
					// Bind mode sends the code to the binding endpoint with the account token;
					// every other type logs in instead.
					if (type == 2) {
						bindPhone(phone, validCode);
					} else {
						loginByMobile(phone, validCode);
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonecode);

		titleText = (TextView) findViewById(R.id.phone_title);
		phoneInput = (EditText) findViewById(R.id.edit_phonenum);
		codeInput = (EditText) findViewById(R.id.edit_resultnum);
		codeButton = (Button) findViewById(R.id.button_code);
		okButton = (Button) findViewById(R.id.button_ok);

		// Falls back to 1, the login mode, when the caller passes no type.
		type = getIntent().getIntExtra("type", 1);

		if (type == 2) {
			titleText.setText("绑定手机号");
			okButton.setText("立即绑定");
			// Only the third-party login area is hidden in bind mode; the QQ and WeChat click
			// listeners are still attached below.
			findViewById(R.id.third_login).setVisibility(View.GONE);
		} else {
			titleText.setText("手机登录");
			okButton.setText("立即登录");
		}
		codeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.wx_login).setOnClickListener(this);
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Drops queued handler messages with code 0 while the screen is paused; nothing in this
		// class queues them again on resume.
		handler.removeMessages(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}

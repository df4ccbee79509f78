/*
 * Lets the signed-in user share an app link to WeChat chats, WeChat Moments or QQ, and claim VIP
 * cards for five time ranges. A share button sets shareType and asks the server for a share URL.
 * shareToQq or shareToWx then appends an encrypted payload holding the user id and shareType. On
 * success, onShareSuccess reports that same shareType back. On each resume the card list is
 * requested again, and updateRangeIcons and markRangeClaimed keep the five range icons in step
 * with rangeInfoMap, keyed 1 to 5 for week, month, quarter, half year and year.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.a.a.a.a.crypto.BitmapUtil;
import com.renvifen.mediapack.allvideo.model.RangeInfo;
import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends Activity implements View.OnClickListener {

	IWXAPI wxApi;
	UserInfo userInfo;
	LinearLayout numLinear;
	RelativeLayout wxLayout;
	RelativeLayout qqLayout;
	RelativeLayout pyqLayout;
	ImageView num1View;
	ImageView num2View;
	ImageView num3View;

	ImageView weekView;
	ImageView monthView;
	ImageView quarterView;
	ImageView halfView;
	ImageView yearView;

	/**
	 * Created in onCreate and logged out in onDestroy, so QQ sharing only works between those two
	 * callbacks.
	 */
	Tencent tencent;
	/**
	 * 1 = WeChat chat, 2 = Moments, 3 = QQ; onClick sets it before each share, and both the share
	 * payload and onShareSuccess read the latest value.
	 */
	int shareType = 1;
	/**
	 * Keys 1 to 5 map to week, month, quarter, half year and year; onClick checks it for null
	 * before reading any entry.
	 */
	HashMap<Integer, RangeInfo> rangeInfoMap;
	int[] numberDrawables = { R.drawable.num_0, R.drawable.num_1,
			R.drawable.num_2, R.drawable.num_3, R.drawable.num_4,
			R.drawable.num_5, R.drawable.num_6, R.drawable.num_7,
			R.drawable.num_8, R.drawable.num_9 };

	/**
	 * One listener instance is used for shareToQQ and both result paths in onActivityResult, so a
	 * QQ result reaches the same handler wherever it arrives.
	 */
	IUiListener qqListener = new ShareQqListener(this);

	/**
	 * Appends the current millisecond time to the prefix, or uses the time alone when the prefix
	 * is null; "appshare" at time 1234 gives "appshare1234".
	 */
	private String buildTransactionId(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Sends the token and the current shareType to the share-ok endpoint, so it must run before
	 * another share button changes shareType.
	 */
	final void onShareSuccess() {
		HashMap params = new HashMap();
		params.put("token", userInfo.tokenid);
		params.put("type", shareType + "");
		new ActiveCodeTask(new AppPrefs(),
				this,
				"https://api.service.example/api/app/shareok",
				params, new EmptyShareCallback(this)).execute();
	}

	/**
	 * The scene value travels with ShareInfoCallback rather than being stored; QQ passes 0 because
	 * it has no WeChat scene.
	 */
	private void fetchShareUrl(int scene) {
		new ApiGetTask(new AppPrefs(),
				this,
				"http://api.service.example/api/app/shareUrl", null, true,
				new ShareInfoCallback(this, scene)).execute();
	}

	final void shareToQq(String url, String title, String detail) {
		Bundle bundle = new Bundle();
		try {
			JSONObject json = new JSONObject();
			json.put("uid", userInfo.id);
			json.put("type", shareType);
			// The payload is the JSON {uid, type}, encrypted and then URL-encoded. If encoding or
			// JSON building throws, url stays as received and is shared without the data
			// parameter.
			url += "?data="
					+ URLEncoder.encode(
							AppPrefs
									.encryptText(json.toString()),
							"UTF-8");
		} catch (UnsupportedEncodingException e) {
		} catch (JSONException e) {
		}
		// The Bundle keys and req_type 1 follow the Tencent shareToQQ contract for a link share
		// with title, summary and target URL.
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", detail);
		bundle.putString("targetUrl", url);
		tencent.shareToQQ(this, bundle, qqListener);
	}

	final void shareToWx(String url, String title, String detail, int scene) {
		WXWebpageObject webObj = new WXWebpageObject();
		try {
			JSONObject json = new JSONObject();
			json.put("uid", userInfo.id);
			json.put("type", shareType);
			// Same encrypted {uid, type} payload as the QQ path; on an exception webpageUrl is
			// left unset.
			webObj.webpageUrl = url
					+ "?data="
					+ URLEncoder.encode(
							AppPrefs
									.encryptText(json.toString()),
							"UTF-8");
		} catch (UnsupportedEncodingException e) {
		} catch (JSONException e) {
		}
		WXMediaMessage msg = new WXMediaMessage(webObj);
		msg.title = title;
		msg.description = detail;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_01);
		// The app icon is scaled to 150x150 before PNG encoding and used as the message thumbnail.
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
		bitmap.recycle();
		msg.thumbData = BitmapUtil.toPngBytes(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the "appshare" prefix plus the current time, so each request gets
		// a different id.
		req.transaction = buildTransactionId("appshare");
		req.message = msg;
		// The scene picks the WeChat target: WXSceneSession for a chat, WXSceneTimeline for
		// Moments.
		req.scene = scene;
		// 向微信终端发送消息
		AppPrefs.sendWxRequest(wxApi, req,
				new ShareWxResponseListener(this));
	}

	/**
	 * Each range icon has three states: variant 1 when canUse is 0, variant 2 when canUse is 1 and
	 * isUse is 0 (claimable), and variant 3 otherwise. For example, canUse 1 with isUse 1 shows
	 * share_week3 for the week card.
	 */
	void updateRangeIcons(HashMap<Integer, RangeInfo> rangeInfoMap) {
		RangeInfo rangeInfo7 = rangeInfoMap.get(1);
		RangeInfo rangeInfo30 = rangeInfoMap.get(2);
		RangeInfo rangeInfo90 = rangeInfoMap.get(3);
		RangeInfo rangeInfo180 = rangeInfoMap.get(4);
		RangeInfo rangeInfo365 = rangeInfoMap.get(5);
		if (rangeInfo7.canUse == 0) {
			weekView.setImageResource(R.drawable.share_week1);
		} else if (rangeInfo7.canUse == 1 && rangeInfo7.isUse == 0) {
			weekView.setImageResource(R.drawable.share_week2);
		} else {
			weekView.setImageResource(R.drawable.share_week3);
		}

		if (rangeInfo30.canUse == 0) {
			monthView.setImageResource(R.drawable.share_month1);
		} else if (rangeInfo30.canUse == 1 && rangeInfo30.isUse == 0) {
			monthView.setImageResource(R.drawable.share_month2);
		} else {
			monthView.setImageResource(R.drawable.share_month3);
		}

		if (rangeInfo90.canUse == 0) {
			quarterView.setImageResource(R.drawable.share_quarter1);
		} else if (rangeInfo90.canUse == 1 && rangeInfo90.isUse == 0) {
			quarterView.setImageResource(R.drawable.share_quarter2);
		} else {
			quarterView.setImageResource(R.drawable.share_quarter3);
		}

		if (rangeInfo180.canUse == 0) {
			halfView.setImageResource(R.drawable.share_half1);
		} else if (rangeInfo180.canUse == 1 && rangeInfo180.isUse == 0) {
			halfView.setImageResource(R.drawable.share_half2);
		} else {
			halfView.setImageResource(R.drawable.share_half3);
		}

		if (rangeInfo365.canUse == 0) {
			yearView.setImageResource(R.drawable.share_year1);
		} else if (rangeInfo365.canUse == 1 && rangeInfo365.isUse == 0) {
			yearView.setImageResource(R.drawable.share_year2);
		} else {
			yearView.setImageResource(R.drawable.share_year3);
		}
	}

	/**
	 * Sends only the token; ShareCountCallback handles the card list response.
	 */
	private void fetchVipCards() {
		HashMap params = new HashMap();
		params.put(
				"token",
				userInfo.tokenid);
		new ApiGetTask(new AppPrefs(),
				this,
				"https://api.service.example/api/v2/vipcard?data=",
				params, false, new ShareCountCallback(this))
				.execute();
	}

	/**
	 * The range number 1 to 5 is sent as card_id and passed to ShareVipCallback as well, so the
	 * response handler knows which card it was.
	 */
	private void applyVipCard(int range) {
		HashMap params = new HashMap();
		params.put(
				"token",
				userInfo.tokenid);
		params.put(
				"card_id",
				range + "");
		new ActiveCodeTask(new AppPrefs(),
				this,
				"https://api.service.example/api/v2/vipcard/apply",
				params, new ShareVipCallback(this, range)).execute();
	}

	/**
	 * Switches one range to its claimed icon, variant 3. It passes 7, 30, 90, 180 or 365 to
	 * showVipGiftToast, then sets isUse to 1 in the map so onClick will not apply that card again.
	 */
	final void markRangeClaimed(int range) {
		RangeInfo info = null;
		switch (range) {
		case 1:
			info = rangeInfoMap.get(1);
			weekView.setImageResource(R.drawable.share_week3);
			AppPrefs.showVipGiftToast(this, 7);
			break;
		case 2:
			info = rangeInfoMap.get(2);
			monthView.setImageResource(R.drawable.share_month3);
			AppPrefs.showVipGiftToast(this, 30);
			break;
		case 3:
			info = rangeInfoMap.get(3);
			quarterView.setImageResource(R.drawable.share_quarter3);
			AppPrefs.showVipGiftToast(this, 90);
			break;
		case 4:
			info = rangeInfoMap.get(4);
			halfView.setImageResource(R.drawable.share_half3);
			AppPrefs.showVipGiftToast(this, 180);
			break;
		case 5:
			info = rangeInfoMap.get(5);
			yearView.setImageResource(R.drawable.share_year3);
			AppPrefs.showVipGiftToast(this, 365);
			break;
		}
		info.isUse = 1;
		rangeInfoMap.put(range, info);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the Tencent SDK first; the check below only adds handleResultData
		// for the listed QQ codes.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
		// QQ SDK request and share result codes
		if (requestCode == 10100) {
			if (resultCode == 10103
					|| resultCode == 10104
					|| resultCode == 11103) {
				Tencent.handleResultData(data, qqListener);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_num_linear:
			startActivity(new Intent(this, UserLeavelSortActivity.class));
			break;
		// A card is applied only when it is claimable, meaning canUse is 1 and isUse is 0; this is
		// the same condition that gives the variant-2 icon.
		case R.id.share_week:
			if (rangeInfoMap != null && rangeInfoMap.get(1).canUse == 1
					&& rangeInfoMap.get(1).isUse == 0) {
				applyVipCard(1);
			}
			break;
		case R.id.share_month:
			if (rangeInfoMap != null && rangeInfoMap.get(2).canUse == 1
					&& rangeInfoMap.get(2).isUse == 0) {
				applyVipCard(2);
			}
			break;
		case R.id.share_quarter:
			if (rangeInfoMap != null && rangeInfoMap.get(3).canUse == 1
					&& rangeInfoMap.get(3).isUse == 0) {
				applyVipCard(3);
			}
			break;
		case R.id.share_half:
			if (rangeInfoMap != null && rangeInfoMap.get(4).canUse == 1
					&& rangeInfoMap.get(4).isUse == 0) {
				applyVipCard(4);
			}
			break;
		case R.id.share_year:
			if (rangeInfoMap != null && rangeInfoMap.get(5).canUse == 1
					&& rangeInfoMap.get(5).isUse == 0) {
				applyVipCard(5);
			}
			break;
		// shareType is set before the URL request so the later share and its success report use
		// the matching type.
		case R.id.share_wx:
			shareType = 1;
			fetchShareUrl(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.share_qq:
			shareType = 3;
			fetchShareUrl(0);
			break;
		case R.id.share_pyq:
			shareType = 2;
			fetchShareUrl(SendMessageToWX.Req.WXSceneTimeline);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		numLinear = (LinearLayout) findViewById(R.id.share_num_linear);
		wxLayout = (RelativeLayout) findViewById(R.id.share_wx);
		qqLayout = (RelativeLayout) findViewById(R.id.share_qq);
		pyqLayout = (RelativeLayout) findViewById(R.id.share_pyq);
		weekView = (ImageView) findViewById(R.id.share_week);
		monthView = (ImageView) findViewById(R.id.share_month);
		quarterView = (ImageView) findViewById(R.id.share_quarter);
		halfView = (ImageView) findViewById(R.id.share_half);
		yearView = (ImageView) findViewById(R.id.share_year);
		num1View = (ImageView) findViewById(R.id.num_1);
		num2View = (ImageView) findViewById(R.id.num_2);
		num3View = (ImageView) findViewById(R.id.num_3);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		userInfo = AppPrefs.getUserInfo(this);
		numLinear.setOnClickListener(this);
		wxLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		pyqLayout.setOnClickListener(this);

		weekView.setOnClickListener(this);
		monthView.setOnClickListener(this);
		quarterView.setOnClickListener(this);
		halfView.setOnClickListener(this);
		yearView.setOnClickListener(this);
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Logs out of the QQ session before the Activity is torn down.
		if (tencent != null) {
			tencent.logout(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The card list is re-requested on every resume, not just on creation, so state is fetched
		// again after returning from another screen.
		fetchVipCards();
	}
}

/*
 * Keeps the app's local state in private SharedPreferences files and shows its shared toasts,
 * notifications and dialogs. User fields live in "userdata", the system, welfare and service
 * message lists and their unread counters in "msgdata", and per-user task flags in a preferences
 * file named after the user id. A VIP change passes through notifyVipExpiring, which appends a
 * system message, raises its counter through buildXitongItem and saveXitongShow, and posts a
 * notification. A WeChat reply reaches the listener that sendWxRequest last stored in a static
 * field, so that call has to come before handleWxResponse.
 */
package com.renvifen.mediapack.allvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.a.crypto.AesUtil;
import com.renvifen.mediapack.allvideo.model.AssortItem;
import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs {

	/**
	 * Shared by showSingleToast so a new message can cancel the one still on screen; showToast and
	 * showVipGiftToast use their own local toasts instead.
	 */
	static Toast toast;

	public static void saveTjData(Context context, String data) {
		SharedPreferences sp = context.getSharedPreferences("homedata",
				Context.MODE_PRIVATE);
		sp.edit().putString("tjdata", data).commit();
	}

	public static void saveFindUrl(Context context, String data) {
		SharedPreferences sp = context.getSharedPreferences("finddata",
				Context.MODE_PRIVATE);
		sp.edit().putString("findurl", data).commit();
	}

	public static String getFindUrl(Context context) {
		SharedPreferences sp = context.getSharedPreferences("finddata",
				Context.MODE_PRIVATE);
		return sp.getString("findurl", "http://3g.163.com/touch/all");
	}

	public static String getTjData(Context context) {
		SharedPreferences sp = context.getSharedPreferences("homedata",
				Context.MODE_PRIVATE);
		// Returns null until saveTjData has run once.
		return sp.getString("tjdata", null);
	}

	/**
	 * Copies in 1024-byte chunks and decodes with the platform default charset; the stream is left
	 * open, and after an IOException whatever was read so far is returned.
	 */
	public static String readStreamToString(InputStream in) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int read = 0;
		try {
			while ((read = in.read(data)) != -1) {
				bo.write(data, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String(bo.toByteArray());
	}

	public static String encryptText(String text) {
		// Delegates to AesUtil; decryptText calls AesUtil.decrypt on the result.
		String encryptedText = AesUtil.encrypt(text);
		return encryptedText;
	}

	public static String decryptText(String text) {
		String decryptedText = AesUtil.decrypt(text);
		return decryptedText;
	}

	/**
	 * Puts each map entry into one JSON object in HashMap iteration order, encrypts its text and
	 * URL-encodes that as UTF-8; a null or empty map, or a JSON or encoding failure, gives "".
	 */
	public static String buildEncodedParams(HashMap<String, String> data) {
		String params = "";
		if (data != null && (!data.isEmpty())) {
			JSONObject jo = new JSONObject();
			Set<String> keys = data.keySet();
			try {
				for (String key : keys) {
					jo.put(key, data.get(key));
				}
				String paramsString = jo.toString();
				params = URLEncoder.encode(encryptText(paramsString), "UTF-8");
			} catch (JSONException e) {
				params = "";
			} catch (UnsupportedEncodingException e) {
				params = "";
			}
		}
		return params;
	}

	public static String getShareId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sharedata",
				Context.MODE_PRIVATE);
		String shareid = sp.getString("shareid", null);
		// Only the first call, or one after an empty value was stored, reads the APK; the result,
		// including the fallback "0", is cached in "sharedata".
		if (TextUtils.isEmpty(shareid)) {
			shareid = readApkShareId(context);
			sp.edit().putString("shareid", shareid).commit();
		}
		return shareid;
	}

	// The last byte of the APK holds the length of the share id stored just before it.
	@SuppressLint("UseValueOf")
	private static String readApkShareId(Context context) {
		String sourceDir = context.getPackageResourcePath();
		File file = new File(sourceDir);
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			long total = raf.length();
			byte[] idLengthBytes = new byte[1];
			long pos = total - idLengthBytes.length;
			raf.seek(pos);
			raf.readFully(idLengthBytes);

			// The one length byte is parsed as decimal text, so the id is at most 9 bytes long: a
			// final byte '5' means the 5 bytes before it are the id.
			String idLenText = new String(idLengthBytes, "utf-8");
			int nIdLength = Integer.parseInt(idLenText);

			byte[] idStrBytes = new byte[nIdLength];
			pos = total - idLengthBytes.length - idStrBytes.length;
			raf.seek(pos);
			raf.readFully(idStrBytes);
			return new String(idStrBytes, "utf-8");
		} catch (FileNotFoundException e) {
			return "0";
		} catch (IOException e) {
			return "0";
		} catch (NumberFormatException e) {
			return "0";
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void onLoginExpired(Activity activity) {
		// Only "userdata" is cleared; the per-user task files and "msgdata" stay as they were.
		clearUserData(activity);
		String content = "登录已过期，请重新登录";
		showToast(activity, content, Toast.LENGTH_SHORT);
	}

	public static void saveUserInfo(Context context, String id, String nick,
			String weixin, String mobile, String userpic, String tokenid,
			long vipdate, int days, int level) {
		SharedPreferences sp = context.getSharedPreferences("userdata",
				Context.MODE_PRIVATE);
		// A missing nick, or the literal text "null", falls back to the weixin value, and if that
		// is also missing or "null", to the mobile number.
		if (TextUtils.isEmpty(nick) || nick.equals("null")) {
			if (TextUtils.isEmpty(weixin) || weixin.equals("null")) {
				nick = mobile;
			} else {
				nick = weixin;
			}
		}
		Editor editor = sp.edit();
		// vipdate arrives in seconds and is stored in milliseconds, e.g. 86400 is stored as
		// 86400000; getUserInfo returns the stored value unchanged.
		editor.putString("id", id).putString("nick", nick)
				.putString("weixin", weixin).putString("mobile", mobile)
				.putString("userpic", userpic).putString("tokenid", tokenid)
				.putLong("vipdate", vipdate * 1000).putInt("days", days)
				.putInt("level", level).commit();

		// Clearing the day marker first lets notifyVipExpiring warn again after a fresh login,
		// even if a warning was already shown earlier that day.
		resetTodayNotified(context);
		notifyVipExpiring(context, days);
	}

	public static void saveXitongShow(Context context, int shownum) {
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		sp.edit().putInt("xitong_show", shownum).commit();
	}

	public static void saveFuliShow(Context context, int shownum) {
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		sp.edit().putInt("fuli_show", shownum).commit();
	}

	public static void saveKefuShow(Context context, int shownum) {
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		sp.edit().putInt("kefu_show", shownum).commit();
	}

	public static void saveXitongMessage(Context context, int id, String title,
			String content, String des, String url, long created_time,
			boolean isuser, boolean showtime) {
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		// Appends one message to the JSON array kept as text under "xitong"; the list has no
		// length limit, and a JSON error leaves the stored text as it was.
		try {
			JSONArray array;
			String msgstr = sp.getString("xitong", null);
			if (TextUtils.isEmpty(msgstr)) {
				array = new JSONArray();
			} else {
				array = new JSONArray(msgstr);
			}
			JSONObject jo = new JSONObject();
			jo.put("id", id);
			jo.put("title", title);
			jo.put("content", content);
			jo.put("des", des);
			jo.put("created_at", created_time);
			jo.put("isuser", isuser);
			jo.put("showtime", showtime);
			jo.put("url", url);
			array.put(jo);
			sp.edit().putString("xitong", array.toString()).commit();
		} catch (JSONException e) {
		}
	}

	public static void saveFuliMessage(Context context, int id, String title,
			String content, String des, String url, long created_time,
			boolean isuser, boolean showtime) {
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		// Same layout as saveXitongMessage, stored under the "fuli" key.
		try {
			JSONArray array;
			String msgstr = sp.getString("fuli", null);
			if (TextUtils.isEmpty(msgstr)) {
				array = new JSONArray();
			} else {
				array = new JSONArray(msgstr);
			}
			JSONObject jo = new JSONObject();
			jo.put("id", id);
			jo.put("title", title);
			jo.put("content", content);
			jo.put("des", des);
			jo.put("created_at", created_time);
			jo.put("isuser", isuser);
			jo.put("showtime", showtime);
			jo.put("url", url);
			array.put(jo);
			sp.edit().putString("fuli", array.toString()).commit();
		} catch (JSONException e) {
		}
	}

	public static void saveKefuMessage(Context context, int id, String title,
			String content, String des, String url, long created_time,
			boolean isuser, boolean showtime) {
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		// Same layout as saveXitongMessage, stored under the "kefu" key.
		try {
			JSONArray array;
			String msgstr = sp.getString("kefu", null);
			if (TextUtils.isEmpty(msgstr)) {
				array = new JSONArray();
			} else {
				array = new JSONArray(msgstr);
			}
			JSONObject jo = new JSONObject();
			jo.put("id", id);
			jo.put("title", title);
			jo.put("content", content);
			jo.put("des", des);
			jo.put("created_at", created_time);
			jo.put("isuser", isuser);
			jo.put("showtime", showtime);
			jo.put("url", url);
			array.put(jo);
			sp.edit().putString("kefu", array.toString()).commit();
		} catch (JSONException e) {
		}
	}

	/**
	 * The item previews the newest, last appended, message. Its unreadCount carries the counter
	 * "xitong_show", not a message id.
	 */
	@SuppressLint("SimpleDateFormat")
	public static AssortItem buildXitongItem(Context context) {
		AssortItem item = new AssortItem();
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		String msgstr = sp.getString("xitong", null);
		int shownum = sp.getInt("xitong_show", 0);
		if (!TextUtils.isEmpty(msgstr)) {
			JSONArray array = null;
			try {
				array = new JSONArray(msgstr);
			} catch (JSONException e) {
			}
			if (array != null && array.length() > 0) {
				// The subtitle shows the user's own text ("content") for messages the user sent
				// and the short description ("des") for others.
				JSONObject jo = array.optJSONObject(array.length() - 1);
				item.fromUser = jo.optBoolean("isuser");
				if (item.fromUser) {
					item.subtitle = jo.optString("content");
				} else {
					item.subtitle = jo.optString("des");
				}
				// created_at is stored in seconds, so it is scaled to milliseconds before
				// formatting as month-day hour:minute.
				long time = jo.optLong("created_at") * 1000;
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				item.time = sdf.format(new Date(time));
			}
		}
		// Title, icon and counter are set even when no message is stored, so an empty list still
		// gives a row with no subtitle or time.
		item.title = "系统消息";
		item.iconRes = R.drawable.assort_sys;
		item.unreadCount = shownum;
		return item;
	}

	@SuppressLint("SimpleDateFormat")
	public static AssortItem buildFuliItem(Context context) {
		AssortItem item = new AssortItem();
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		String msgstr = sp.getString("fuli", null);
		int shownum = sp.getInt("fuli_show", 0);
		if (!TextUtils.isEmpty(msgstr)) {
			JSONArray array = null;
			try {
				array = new JSONArray(msgstr);
			} catch (JSONException e) {
			}
			if (array != null && array.length() > 0) {
				JSONObject jo = array.optJSONObject(array.length() - 1);
				item.fromUser = jo.optBoolean("isuser");
				if (item.fromUser) {
					item.subtitle = jo.optString("content");
				} else {
					item.subtitle = jo.optString("des");
				}
				long time = jo.optLong("created_at") * 1000;
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				item.time = sdf.format(new Date(time));
			}
		}

		item.title = "福利社";
		item.iconRes = R.drawable.assort_fuli;
		item.unreadCount = shownum;
		return item;
	}

	@SuppressLint("SimpleDateFormat")
	public static AssortItem buildKefuItem(Context context) {
		AssortItem item = new AssortItem();
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		String msgstr = sp.getString("kefu", null);
		int shownum = sp.getInt("kefu_show", 0);
		if (!TextUtils.isEmpty(msgstr)) {
			JSONArray array = null;
			try {
				array = new JSONArray(msgstr);
			} catch (JSONException e) {
			}
			if (array != null && array.length() > 0) {
				JSONObject jo = array.optJSONObject(array.length() - 1);
				item.fromUser = jo.optBoolean("isuser");
				if (item.fromUser) {
					item.subtitle = jo.optString("content");
				} else {
					item.subtitle = jo.optString("des");
				}
				long time = jo.optLong("created_at") * 1000;
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				item.time = sdf.format(new Date(time));
			}
		}

		item.title = "客服";
		item.iconRes = R.drawable.assort_kefu;
		item.unreadCount = shownum;
		return item;
	}

	public static String getXitongContent(Context context) {
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		return sp.getString("xitong", null);
	}

	public static String getFuliContent(Context context) {
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		return sp.getString("fuli", null);
	}

	public static String getKefuContent(Context context) {
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		return sp.getString("kefu", null);
	}

	/**
	 * Replaces the whole system message list and its counter in one commit, unlike
	 * saveXitongMessage, which appends a single entry.
	 */
	public static void saveXitongContent(Context context, String content,
			int shownum) {
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		sp.edit().putString("xitong", content).putInt("xitong_show", shownum)
				.commit();
	}

	public static void saveFuliContent(Context context, String content,
			int shownum) {
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		sp.edit().putString("fuli", content).putInt("fuli_show", shownum)
				.commit();
	}

	public static void saveKefuContent(Context context, String content,
			int shownum) {
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		sp.edit().putString("kefu", content).putInt("kefu_show", shownum)
				.commit();
	}

	public static UserInfo getUserInfo(Context context) {
		UserInfo info = new UserInfo();
		SharedPreferences sp = context.getSharedPreferences("userdata",
				Context.MODE_PRIVATE);
		info.id = sp.getString("id", null);
		info.weixin = sp.getString("weixin", null);
		info.nick = sp.getString("nick", null);
		info.mobile = sp.getString("mobile", null);
		info.userpic = sp.getString("userpic", null);
		info.tokenid = sp.getString("tokenid", null);
		// vipdate is in milliseconds, as saved by saveUserInfo or saveVipDate, and is 0 when
		// nothing was stored.
		info.vipdate = sp.getLong("vipdate", 0);
		info.days = sp.getInt("days", 0);
		info.level = sp.getInt("level", 0);
		return info;
	}

	public static int getVersionCode(Context context) {
		// 100 is returned if the package manager cannot find this app's own package.
		int versionCode = 100;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * Holds the listener of the most recent sendWxRequest; each new request replaces the previous
	 * one.
	 */
	private static WeChatRespListener wxHandler;

	public static void handleWxResponse(BaseResp resp, Activity activity) {
		// Passes the reply to the stored listener and then closes the activity that received it.
		wxHandler.onResp(resp);
		activity.finish();
	}

	public static void sendWxRequest(IWXAPI api, BaseReq req,
			WeChatRespListener handler) {
		wxHandler = handler;
		api.sendReq(req);
	}

	public static void saveUserPic(Context context, String userpic) {
		SharedPreferences sp = context.getSharedPreferences("userdata",
				Context.MODE_PRIVATE);
		sp.edit().putString("userpic", userpic).commit();
	}

	public static void saveNick(Context context, String nick) {
		SharedPreferences sp = context.getSharedPreferences("userdata",
				Context.MODE_PRIVATE);
		sp.edit().putString("nick", nick).commit();
	}

	public static void saveVipDate(Context context, long vipdate, int days) {
		SharedPreferences sp = context.getSharedPreferences("userdata",
				Context.MODE_PRIVATE);
		sp.edit().putLong("vipdate", vipdate * 1000).putInt("days", days)
				.commit();

		notifyVipExpiring(context, days);
	}

	/**
	 * Returns whether the stored day of the year equals today's, and records today either way, so
	 * a second call on the same day returns true.
	 */
	private static boolean checkTodayNotified(Context context) {
		SharedPreferences sp = context.getSharedPreferences("notidata",
				Context.MODE_PRIVATE);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		int lastday = sp.getInt("today", 0);
		boolean shown = lastday == today;
		sp.edit().putInt("today", today).commit();
		return shown;
	}

	private static void resetTodayNotified(Context context) {
		SharedPreferences sp = context.getSharedPreferences("notidata",
				Context.MODE_PRIVATE);
		sp.edit().putInt("today", 0).commit();
	}

	private static void notifyVipExpiring(Context context, int days) {
		// Warns only when 1 to 3 days remain and no warning has been recorded for today; 0 or
		// negative days give no message.
		if (days > 0 && days <= 3 && (!checkTodayNotified(context))) {
			String content = "抱歉，您的VIP即将于" + days + "日后过期，请及时到“领VIP”内领取时长";
			long currentTime = System.currentTimeMillis();
			saveXitongMessage(context, 0, "到期通知", content, content, null,
					currentTime / 1000, false, true);
			// Reads the current system counter through buildXitongItem and stores it plus one,
			// e.g. 2 unread becomes 3.
			int xitongshow = AppPrefs.buildXitongItem(context).unreadCount;
			saveXitongShow(context, xitongshow + 1);
			showSystemNotification(context, content);
		}
	}

	public static void saveMobile(Context context, String mobile) {
		SharedPreferences sp = context.getSharedPreferences("userdata",
				Context.MODE_PRIVATE);
		sp.edit().putString("mobile", mobile).commit();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any active network info counts as connected; its connection state is not checked.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null;
	}

	public static void saveWeixin(Context context, String weixin) {
		SharedPreferences sp = context.getSharedPreferences("userdata",
				Context.MODE_PRIVATE);
		sp.edit().putString("weixin", weixin).commit();
	}

	public static void saveTaskList(Context context, String userid,
			String tasks) {
		// Task data is kept in a preferences file named after the user id, so each user has
		// separate tasks, play time and shown flags.
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		if (tasks == null) {
			sp.edit().remove("task").commit();
		} else {
			sp.edit().putString("task", tasks).commit();
		}
	}

	public static boolean isTaskPending(Context context, String userid,
			int taskid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		String taskstr = sp.getString("task", null);
		// The list holds comma-separated task ids; a task counts as pending unless its id is
		// listed, so an empty list or the text "null" makes every task pending.
		if (TextUtils.isEmpty(taskstr) || taskstr.equals("null")) {
			return true;
		} else {
			String[] tasks = taskstr.split(",");
			for (String task : tasks) {
				// With a stored "3,7", taskid 7 gives false and taskid 5 gives true.
				if (task.equals(String.valueOf(taskid))) {
					return false;
				}
			}
			return true;
		}
	}

	public static void removeTask(Context context, String userid, int taskid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		String taskstr = sp.getString("task", null);
		if (!TextUtils.isEmpty(taskstr) && !taskstr.equals("null")) {
			String[] tasks = taskstr.split(",");
			StringBuffer sb = new StringBuffer();
			// Rebuilds the list without the id: removing 7 from "3,7,9" builds "3,9," and the
			// trailing comma is cut to give "3,9".
			for (String task : tasks) {
				if (!task.equals(String.valueOf(taskid))) {
					sb.append(task + ",");
				}
			}
			if (sb.length() > 0) {
				saveTaskList(context, userid,
						sb.deleteCharAt(sb.length() - 1).toString());
			} else {
				// Removing the last id, e.g. 7 from "7", leaves nothing, so the "task" key is
				// deleted.
				saveTaskList(context, userid, null);
			}
		}
	}

	public static void initTask7Day(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		// -1 marks that no day has been recorded, so only the first call stores the current day of
		// the year.
		int day7 = sp.getInt("task7", -1);
		if (day7 == -1) {
			int today = Calendar.getInstance()
					.get(Calendar.DAY_OF_YEAR);
			sp.edit().putInt("task7", today).commit();
		}
	}

	public static boolean isTask7DayChanged(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		int day7 = sp.getInt("task7", -1);
		int today = Calendar.getInstance()
				.get(Calendar.DAY_OF_YEAR);
		// False before initTask7Day has run and on the recorded day itself; true on any other day
		// of the year.
		return day7 != -1 && day7 != today;
	}

	public static boolean isTask7Shown(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		boolean task7show = sp.getBoolean("task7show", false);
		return task7show;
	}

	public static boolean isTask8Shown(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		boolean task8show = sp.getBoolean("task8show", false);
		return task8show;
	}

	public static boolean isTask9Shown(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		boolean task9show = sp.getBoolean("task9show", false);
		return task9show;
	}

	public static boolean isTask11Shown(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		boolean task11show = sp.getBoolean("task11show", false);
		return task11show;
	}

	public static void markTask7Shown(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("task7show", true).commit();
	}

	public static void markTask8Shown(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("task8show", true).commit();
	}

	public static void markTask9Shown(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("task9show", true).commit();
	}

	public static void markTask11Shown(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("task11show", true).commit();
	}

	public static boolean isFirstUserIndex(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userindexdata",
				Context.MODE_PRIVATE);
		// Defaults to true until markUserIndexOpened has stored false.
		return sp.getBoolean("first", true);
	}

	public static void markUserIndexOpened(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userindexdata",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("first", false).commit();
	}

	public static String getQqKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences("qqgroup",
				Context.MODE_PRIVATE);
		return sp.getString("qqkey", "YOUR_QQ_GROUP_KEY");
	}

	public static void saveQqKey(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("qqgroup",
				Context.MODE_PRIVATE);
		sp.edit().putString("qqkey", key).commit();
	}

	public static void saveLevel(Context context, int level) {
		SharedPreferences sp = context.getSharedPreferences("userdata",
				Context.MODE_PRIVATE);
		sp.edit().putInt("level", level).commit();
	}

	public static void clearMsgData(Context context) {
		SharedPreferences sp = context.getSharedPreferences("msgdata",
				Context.MODE_PRIVATE);
		// Removes every message list together with all unread counters.
		sp.edit().clear().commit();
	}

	@SuppressLint("SimpleDateFormat")
	public static void showVipGiftToast(Context context, int day) {
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		String content = "恭喜您"
				+ sdf.format(new Date(currentTime))
				+ "成功领取VIP" + day + "天";
		// The message time is stored in seconds, the unit that buildXitongItem scales back to
		// milliseconds.
		long time = currentTime / 1000;
		saveXitongMessage(context, 0, "领取通知", content, content, null, time,
				false, true);
		int xitongshow = buildXitongItem(context).unreadCount;
		saveXitongShow(context, xitongshow + 1);
		showSystemNotification(context, content);

		Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		View view = toastView(toast, context, "");
		// Only 1, 3, 7, 30, 90, 180 and 365 days have a matching background; any other value keeps
		// the view's own background.
		switch (day) {
		case 1:
			view.setBackgroundResource(R.drawable.vipday_1);
			break;
		case 3:
			view.setBackgroundResource(R.drawable.vipday_3);
			break;
		case 7:
			view.setBackgroundResource(R.drawable.vipday_7);
			break;
		case 30:
			view.setBackgroundResource(R.drawable.vipday_30);
			break;
		case 90:
			view.setBackgroundResource(R.drawable.vipday_90);
			break;
		case 180:
			view.setBackgroundResource(R.drawable.vipday_180);
			break;
		case 365:
			view.setBackgroundResource(R.drawable.vipday_365);
			break;
		default:
			break;
		}
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Where Toast.makeText gives no view of its own (newer systems, the Robolectric host), a plain
	 * text view takes its place.
	 */
	private static View toastView(Toast toast, Context context, CharSequence text) {
		View view = toast.getView();
		if (view == null) {
			TextView textView = new TextView(context);
			textView.setText(text);
			view = textView;
		}
		return view;
	}

	private static void showSystemNotification(Context context,
			String content) {
		// The notification id is random in 0 to 9998, so a new notification usually adds another
		// entry, but a repeated id replaces the earlier one.
		Random random = new Random();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setSmallIcon(R.drawable.icon_01)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.icon_01)).setContentTitle("系统消息")
				.setContentText(content).setAutoCancel(true);

		// Tapping the notification opens GetVipCardActivity; request code 0 and
		// FLAG_UPDATE_CURRENT make every such notification share one PendingIntent.
		Intent intent = new Intent(context, GetVipCardActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pIntent);

		Notification notification = builder.build();

		notificationManager.notify(random.nextInt(9999), notification);
	}

	public static void showSingleToast(Context context, CharSequence text,
			int duration) {
		// Cancelling the previous shared toast first keeps at most one of these toasts on screen.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, duration);
		View view = toastView(toast, context, text);
		view.setBackgroundResource(R.drawable.toast_back);
		toast.setView(view);
		toast.show();
	}

	public static void showToast(Context context, CharSequence text,
			int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		View view = toastView(toast, context, text);
		view.setBackgroundResource(R.drawable.toast_back);
		toast.setView(view);
		toast.show();
	}

	public static void incrementPlayTime(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		int time = sp.getInt("playtime", 0);
		// Each call adds 2 until the count reaches 184 (182 becomes 184, then it stays), which
		// stays above both thresholds checked below.
		if (time < 184) {
			time += 2;
			sp.edit().putInt("playtime", time).commit();
		}
	}

	public static boolean isPlayTimeAtLeast30(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		int time = sp.getInt("playtime", 0);
		return time >= 30;
	}

	public static boolean isPlayTimeAtLeast180(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(userid,
				Context.MODE_PRIVATE);
		int time = sp.getInt("playtime", 0);
		return time >= 180;
	}

	public static void clearUserData(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userdata",
				Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	public static Dialog showHomeVipDialog(final Context context) {
		UserInfo userinfo = getUserInfo(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.homevip_dialog, null);
		LinearLayout dialog_view = (LinearLayout) v
				.findViewById(R.id.dialog_view);
		ImageView close = (ImageView) v.findViewById(R.id.homevip_close);
		ImageView level = (ImageView) v.findViewById(R.id.level);
		TextView nick = (TextView) v.findViewById(R.id.nick);
		TextView days = (TextView) v.findViewById(R.id.days);
		Button getvipcard = (Button) v.findViewById(R.id.getvipcard);
		nick.setText(userinfo.nick);
		// A vipdate of 0, the default when none is stored, shows the expired text instead of the
		// remaining days.
		if (userinfo.vipdate == 0) {
			days.setText("VIP:已过期");
		} else {
			days.setText("VIP:剩余" + userinfo.days + "天");
		}
		// Levels 1 and 2 share the first badge, and 3 to 6 map to badges 2 to 5; other levels keep
		// the layout's default image.
		switch (userinfo.level) {
		case 1:
			level.setImageResource(R.drawable.user_level1);
			break;
		case 2:
			level.setImageResource(R.drawable.user_level1);
			break;
		case 3:
			level.setImageResource(R.drawable.user_level2);
			break;
		case 4:
			level.setImageResource(R.drawable.user_level3);
			break;
		case 5:
			level.setImageResource(R.drawable.user_level4);
			break;
		case 6:
			level.setImageResource(R.drawable.user_level5);
			break;
		default:
			break;
		}
		nick.setText(userinfo.nick);

		// Both listeners get the dialog so they can close it; the dialog is also returned so the
		// caller can close it.
		final Dialog vipDialog = new Dialog(context, R.style.loading_dialog);
		getvipcard.setOnClickListener(new VipCardClickListener(vipDialog,
				context));
		close.setOnClickListener(new DialogCloseListener(vipDialog));
		vipDialog.setContentView(dialog_view, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		vipDialog.show();
		return vipDialog;
	}

	@SuppressLint("InflateParams")
	public static Dialog showLoadingDialog(final Context context,
			String loadstr) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout dialog_view = (LinearLayout) v
				.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		tipTextView.setText(loadstr);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// The loading dialog cannot be cancelled by the user, so the caller must dismiss the
		// returned dialog when the work ends.
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);

		loadingDialog.setContentView(dialog_view, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loadingDialog.show();
		return loadingDialog;
	}

	@SuppressLint("InflateParams")
	public static void showWxAlertDialog(final Context context, String title,
			String alert) {
		final Dialog wxdialog = new Dialog(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_wxalert, null);
		TextView dialog_title = (TextView) v.findViewById(R.id.dialog_title);
		TextView dialog_msg = (TextView) v.findViewById(R.id.dialog_msg);
		TextView text_ok = (TextView) v.findViewById(R.id.text_ok);

		wxdialog.setContentView(v);
		Window dialogWindow = wxdialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);

		wxdialog.setCancelable(false);
		wxdialog.setCanceledOnTouchOutside(false);

		// A null title or message falls back to default texts; text_ok only dismisses the dialog.
		if (title != null) {
			dialog_title.setText(title);
		} else {
			dialog_title.setText("提示");
		}
		if (alert != null) {
			dialog_msg.setText(alert);
		} else {
			dialog_msg.setText("退出程序");
		}
		text_ok.setOnClickListener(new DismissClickListener(wxdialog));
		wxdialog.show();
	}

	@SuppressLint("InflateParams")
	public static void showConfirmDialog(Context context, String title,
			String content, String positive, String negtive,
			boolean cancelallow, DialogButtonListener dialogListener) {
		Dialog dialog = new Dialog(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_base, null);
		TextView dialog_title = (TextView) v.findViewById(R.id.dialog_title);
		TextView dialog_msg = (TextView) v.findViewById(R.id.dialog_msg);
		TextView text_ok = (TextView) v.findViewById(R.id.text_ok);
		TextView text_cancel = (TextView) v.findViewById(R.id.text_cancel);

		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		if (title != null) {
			dialog_title.setText(title);
		} else {
			dialog_title.setText("提示");
		}
		if (content != null) {
			dialog_msg.setText(content);
		} else {
			dialog_msg.setText("退出程序");
		}
		// Each null argument falls back to a default text, and both buttons get the same
		// cancelallow flag, dialog and listener.
		if (positive != null) {
			text_ok.setText(positive);
		} else {
			text_ok.setText("是");
		}
		if (negtive != null) {
			text_cancel.setText(negtive);
		} else {
			text_cancel.setText("否");
		}
		text_ok.setOnClickListener(new PositiveClickListener(cancelallow,
				dialog, dialogListener));
		text_cancel.setOnClickListener(new NegativeClickListener(cancelallow,
				dialog, dialogListener));
		dialog.show();
	}
}

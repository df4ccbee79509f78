/*
 * Parses the share-page response. On status 1 it rebuilds the range map from the data array and
 * refreshes the range icons. It then saves the level and shows the share count as three digit
 * images. A status other than 1, or bad JSON, shows a data-error toast; a network failure shows a
 * network-error toast.
 */
package com.renvifen.mediapack.allvideo;

import android.annotation.SuppressLint;
import android.widget.Toast;

import com.renvifen.mediapack.allvideo.model.RangeInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享页请求回调 - 解析数据并更新UI
 */
class ShareCountCallback implements HttpCallback {
    final ShareActivity activity;

    ShareCountCallback(ShareActivity activity) {
        this.activity = activity;
    }

    /**
     * The map is keyed by int range ids, and the lint hint to use a SparseArray is suppressed.
     */
    @SuppressLint("UseSparseArrays")
    @Override
    public void onResult(boolean success, String responseData) {
        if (success) {
            try {
                JSONObject json = new JSONObject(responseData);
                int status = json.optInt("status");
                if (status == 1) {
                    JSONArray dataArr = json.optJSONArray("data");
                    // When the array is missing or empty, the previous map and icons are kept as
                    // they were.
                    if (dataArr != null && dataArr.length() > 0) {
                        activity.rangeInfoMap = new HashMap<>();
                        for (int i = 0; i < dataArr.length(); i++) {
                            RangeInfo range = new RangeInfo();
                            JSONObject temp = dataArr.optJSONObject(i);
                            range.id = temp.optInt("id");
                            range.canUse = temp.optInt("can_use");
                            range.isUse = temp.optInt("is_use");
                            // Entries with the same id overwrite earlier ones, so the map holds
                            // the last entry for each id.
                            activity.rangeInfoMap.put(range.id, range);
                        }
                        activity.updateRangeIcons(activity.rangeInfoMap);
                    }
                    // A missing num yields 0, which is shown as 000.
                    int total = json.optInt("num");
                    int level = json.optInt("grade");
                    AppPrefs.saveLevel(activity, level);
                    // The digits are picked by character position in this string, which depends on
                    // the range branches below.
                    String num = String.valueOf(total);
                    int ge = 0;
                    int shi = 0;
                    int bai = 0;
                    // 按个、十、百位拆分数字，超过999时显示999
                    if (total < 10) {
                        bai = 0;
                        shi = 0;
                        ge = total;
                    } else if (total < 100) {
                        bai = 0;
                        shi = Integer.parseInt(num.charAt(0) + "");
                        ge = Integer.parseInt(num.charAt(1) + "");
                    } else if (total > 999) {
                        bai = 9;
                        shi = 9;
                        ge = 9;
                    } else {
                        // Example: 305 gives bai 3, shi 0, ge 5.
                        bai = Integer.parseInt(num.charAt(0) + "");
                        shi = Integer.parseInt(num.charAt(1) + "");
                        ge = Integer.parseInt(num.charAt(2) + "");
                    }
                    // Each digit is 0 to 9 and is used as an index into numberDrawables, which must
                    // hold ten entries.
                    activity.num1View.setImageResource(activity.numberDrawables[bai]);
                    activity.num2View.setImageResource(activity.numberDrawables[shi]);
                    activity.num3View.setImageResource(activity.numberDrawables[ge]);
                } else {
                    AppPrefs.showToast(activity, "数据异常", Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                AppPrefs.showToast(activity, "数据异常", Toast.LENGTH_SHORT);
            }
        } else {
            AppPrefs.showToast(activity, "网络异常", Toast.LENGTH_SHORT);
        }
    }
}

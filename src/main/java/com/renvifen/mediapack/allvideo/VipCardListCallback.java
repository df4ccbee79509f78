/*
 * Turns the server's VIP card list reply into VipCard objects for GetVipCardActivity. With status
 * 1 and a non-empty data array, each card is parsed and the list goes to showTasks. With status 1
 * and no cards, a "nothing to claim" toast is shown and the list is left as it is. Status 2 goes
 * to AppPrefs.onLoginExpired. Other statuses, parse errors and network failures only toast.
 */
package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import com.renvifen.mediapack.allvideo.model.VipCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP 卡券列表响应回调
 */
class VipCardListCallback implements HttpCallback {
    final GetVipCardActivity activity;
    VipCardListCallback(GetVipCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean ok, String result) {
        if (ok) {
            try {
                // 解析获取数据
                JSONObject json = new JSONObject(result);
                int status = json.optInt("status");
                if (status == 1) {
                    JSONArray items = json.optJSONArray("data");
                    // A missing or empty data array returns early, so this callback never calls
                    // showTasks with an empty list.
                    if (items == null || items.length() <= 0) {
                        AppPrefs.showToast(activity, "您没有可免费领取的VIP券", Toast.LENGTH_SHORT);
                        return;
                    }
                    // 遍历卡券列表
                    ArrayList<VipCard> taskVector = new ArrayList<VipCard>();
                    for (int i = 0; i < items.length(); i++) {
                        // getJSONObject throws if an element is not an object, which sends the
                        // whole reply to the data error toast; a field missing inside a card falls
                        // back to optInt's 0 or optString's empty string.
                        JSONObject temp = items.getJSONObject(i);
                        VipCard info = new VipCard();
                        info.setId(temp.optInt("id"));
                        info.setType(temp.optInt("type"));
                        info.setName(temp.optString("name"));
                        info.setDes(temp.optString("des"));
                        info.setDay(temp.optString("day"));
                        info.setUri(temp.optString("uri"));
                        taskVector.add(info);
                    }

                    // 显示卡券列表
                    this.activity.showTasks(taskVector);
                } else if (status == 2) {
                    AppPrefs.onLoginExpired(this.activity);
                } else {
                    // 显示Toast提示
                    AppPrefs.showToast(this.activity, "数据异常", Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                // 显示Toast提示
                AppPrefs.showToast(this.activity, "数据异常", Toast.LENGTH_SHORT);
            }
        } else {
            // 显示Toast提示
            AppPrefs.showToast(this.activity, "网络异常", Toast.LENGTH_SHORT);
        }
    }
}

/*
 * Handles the server reply to claiming one VIP card in GetVipCardActivity. On status 1 it stores
 * the new VIP expiry and remaining days, drops the card from the current user's saved task list
 * and starts the card's removal animation. Every other outcome unchecks the card's RadioButton and
 * clears the adapter's processing flag. It then either reports login expiry or shows a toast.
 */
package com.renvifen.mediapack.allvideo;

import android.widget.RadioButton;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP 领取响应回调
 */
class VipClaimCallback implements HttpCallback {
    private final int cardId;
    /**
     * Position is the card's list row, animated away; day is its VIP days, shown in the gift toast.
     */
    private final int position;
    private final int day;
    private final RadioButton radioButton;
    final GetVipCardActivity activity;
    VipClaimCallback(GetVipCardActivity activity, int cardId, int position, int day, RadioButton rb) {
        this.activity = activity;
        this.cardId = cardId;
        this.position = position;
        this.day = day;
        this.radioButton = rb;
    }

    @Override
    public void onResult(boolean ok, String result) {
        if (ok) {
            try {
                // 解析获取数据
                JSONObject json = new JSONObject(result);
                int status = json.optInt("status");
                if (status == 1) {
                    // 更新VIP日期
                    long deadline = json.optLong("vip_deadline");
                    int lastDay = json.optInt("last_day");
                    AppPrefs.saveVipDate(this.activity, deadline, lastDay);

                    // cardId identifies the card among the stored tasks, while position only
                    // addresses the adapter row that is animated next.
                    AppPrefs.removeTask(this.activity, this.activity.user.id, this.cardId);

                    this.activity.animateTaskCard(this.position, this.day);
                } else if (status == 2) {
                    // processing is reset in every failure branch; the success branch does not
                    // clear it here.
                    this.radioButton.setChecked(false);
                    this.activity.taskAdapter.processing = false;
                    AppPrefs.onLoginExpired(this.activity);
                } else {
                    this.radioButton.setChecked(false);
                    this.activity.taskAdapter.processing = false;
                    // 显示Toast提示
                    AppPrefs.showToast(this.activity, "领取失败", Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                this.radioButton.setChecked(false);
                this.activity.taskAdapter.processing = false;
                // 显示Toast提示
                AppPrefs.showToast(this.activity, "领取失败", Toast.LENGTH_SHORT);
            }
        } else {
            this.radioButton.setChecked(false);
            this.activity.taskAdapter.processing = false;
            // 显示Toast提示
            AppPrefs.showToast(this.activity, "网络异常", Toast.LENGTH_SHORT);
        }
    }
}

/*
 * Merges the message lists returned by the server into local caches for GetMsgService. The xitong,
 * fulishe and kefu arrays are handled the same way, each through its own AppPrefs helpers. For
 * each non-empty array, an empty cache receives the whole array at once. An existing cache
 * receives, one at a time, only the messages whose id it lacks, and its unread count rises by the
 * number added. Nothing is written when the request failed or the status is not 1.
 */
package com.renvifen.mediapack.allvideo;

import android.text.TextUtils;

import com.renvifen.mediapack.allvideo.model.AssortItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessageCallback implements HttpCallback {
    final GetMsgService service;

    MessageCallback(GetMsgService service) {
        this.service = service;
    }

    @Override
    public void onResult(boolean success, String r) {
        try {
            if (success) {
                // This constructor is the only call here that throws; the opt methods return
                // defaults, so a malformed body is caught before any cache is touched.
                JSONObject obj = new JSONObject(r);
                if (obj.optInt("status", 0) == 1) { // 成功获取信息
                    JSONArray sysArr = obj.optJSONArray("xitong"); // 系统消息
                    JSONArray fuliArr = obj.optJSONArray("fulishe"); // 福利社
                    JSONArray serviceArr = obj.optJSONArray("kefu"); // 客服
                    obj.optJSONArray("tuijian"); // 推荐
                    // Save system messages
                    if (sysArr != null && sysArr.length() > 0) {
                        int sysCount = sysArr.length();
                        // Read before this block saves anything; its unreadCount is the base to
                        // which newly added messages are counted.
                        AssortItem sysItem = AppPrefs.buildXitongItem(service);
                        // Get current cache
                        String currentCont = AppPrefs.getXitongContent(service);
                        if (!TextUtils.isEmpty(currentCont)) {
                            // Only messages actually added in this pass are counted, so repeats
                            // already in the cache do not raise the unread total.
                            int newCount = 0;
                            for (int i = 0; i < sysCount; i++) {
                                JSONObject obj2 = sysArr.optJSONObject(i);
                                int id = obj2.optInt("id");
                                // Presence test on the cached JSON text: id 42 is searched for as
                                // "id":42, and the trailing comma keeps it from matching
                                // "id":420,.
                                if (!currentCont.contains("\"id\":" + id + ",")) {
                                    AppPrefs.saveXitongMessage(service, id, obj2.optString("title"), obj2.optString("content"), obj2.optString("des"), obj2.optString("url"), obj2.optLong("created_at"), false, true);
                                    newCount++;
                                }
                            }
                            // Unread total is the new arrivals plus the count already held: 3 new
                            // messages with 2 unread before gives 5.
                            int sysUnread = newCount + sysItem.unreadCount;
                            AppPrefs.saveXitongShow(service, sysUnread);
                        } else {
                            // First fill: the raw array text becomes the cache, stored together
                            // with the array's length.
                            AppPrefs.saveXitongContent(service, sysArr.toString(), sysCount);
                        }
                    }
                    // Save welfare messages
                    if (fuliArr != null && fuliArr.length() > 0) {
                        int fuliCount = fuliArr.length();
                        AssortItem fuliItem = AppPrefs.buildFuliItem(service);
                        // Get current cache
                        String currentCont = AppPrefs.getFuliContent(service);
                        // Same merge as the system block, using the fulishe cache and its helpers.
                        if (!TextUtils.isEmpty(currentCont)) {
                            int newCount = 0;
                            for (int i = 0; i < fuliCount; i++) {
                                JSONObject obj2 = fuliArr.optJSONObject(i);
                                int id = obj2.optInt("id");
                                if (!currentCont.contains("\"id\":" + id + ",")) {
                                    AppPrefs.saveFuliMessage(service, id, obj2.optString("title"), obj2.optString("content"), obj2.optString("des"), obj2.optString("url"), obj2.optLong("created_at"), false, true);
                                    newCount++;
                                }
                            }
                            int fuliUnread = newCount + fuliItem.unreadCount;
                            AppPrefs.saveFuliShow(service, fuliUnread);
                        } else {
                            AppPrefs.saveFuliContent(service, fuliArr.toString(), fuliCount);
                        }
                    }
                    // Save service messages
                    if (serviceArr != null && serviceArr.length() > 0) {
                        int scCount = serviceArr.length();
                        AssortItem scItem = AppPrefs.buildKefuItem(service);
                        // Get current cache
                        String currentCont = AppPrefs.getKefuContent(service);
                        // Same merge again for the kefu array and its cache.
                        if (!TextUtils.isEmpty(currentCont)) {
                            int newCount = 0;
                            for (int i = 0; i < scCount; i++) {
                                JSONObject obj2 = serviceArr.optJSONObject(i);
                                int id = obj2.optInt("id");
                                if (!currentCont.contains("\"id\":" + id + ",")) {
                                    AppPrefs.saveKefuMessage(service, id, obj2.optString("title"), obj2.optString("content"), obj2.optString("des"), obj2.optString("url"), obj2.optLong("created_at"), false, true);
                                    newCount++;
                                }
                            }
                            int scUnread = newCount + scItem.unreadCount;
                            AppPrefs.saveKefuShow(service, scUnread);
                        } else {
                            AppPrefs.saveKefuContent(service, serviceArr.toString(), scCount);
                        }
                    }

                }
            }
        } catch (JSONException e) {
        }
    }
}

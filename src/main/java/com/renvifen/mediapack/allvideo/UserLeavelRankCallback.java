/*
 * Loads one page of the level ranking into the sorting activity. It shows the user's rank, works
 * out the last page index from the total at 20 entries per page, and appends the entries to the
 * shared userList. Page 0 creates the adapter; later pages push the grown list into the existing
 * adapter. Failures and bad JSON are ignored.
 */
package com.renvifen.mediapack.allvideo;

import java.util.ArrayList;

import com.renvifen.mediapack.allvideo.adapter.UserSortAdapter;
import com.renvifen.mediapack.allvideo.model.ItemEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排名数据请求回调
 */
class UserLeavelRankCallback implements HttpCallback {
    final UserLeavelSortActivity activity;

    UserLeavelRankCallback(UserLeavelSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String responseData) {
        try {
            if (success) {
                JSONObject json = new JSONObject(responseData);
                int status = json.optInt("status");
                if (status == 1) {
                    int total = json.optInt("total");
                    int rank = json.optInt("position");
                    activity.rankView.setText("我的当前排名  第" + rank + "名");
                    // lastPage is zero-based. A total of 45 gives 45/20 = 2, so pages 0 to 2. A
                    // total of 40 gives 2, which drops to 1 below, so pages 0 and 1.
                    activity.lastPage = total / 20;
                    if (total % 20 == 0) {
                        activity.lastPage--;
                    }
                    JSONArray array = json.optJSONArray("data");
                    // An empty or missing array leaves the list and the adapter untouched.
                    if (array != null && array.length() > 0) {
                        // The list is created once and kept across pages, so each page appends to
                        // the earlier ones.
                        if(activity.userList == null){
                            activity.userList = new ArrayList<>();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            ItemEntry bean = new ItemEntry();
                            JSONObject temp = array.optJSONObject(i);
                            bean.id = temp.optInt("id");
                            bean.name = temp.optString("nick");
                            bean.url = temp.optString("headpic");
                            bean.grade = temp.optInt("grade");
                            activity.userList.add(bean);
                        }
                        // The scroll listener raises currentPage before calling loadPage. Only
                        // page 0 builds the adapter, and later pages depend on it.
                        if(activity.currentPage == 0){
                            activity.adapter = new UserSortAdapter(activity, activity.userList);
                            activity.listView.setAdapter(activity.adapter);
                        }else{
                            activity.adapter.setItems(activity.userList);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }
}

/*
 * Shows a paged ranking list of users. onCreate loads page 0 through loadPage, and
 * UserLeavelScrollListener is attached to the list to handle scrolling. Each response goes to
 * UserLeavelRankCallback. lastPage and currentPage are the shared paging state those helpers can
 * read through the Activity reference.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.mediapack.allvideo.adapter.UserSortAdapter;
import com.renvifen.mediapack.allvideo.model.ItemEntry;
import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class UserLeavelSortActivity extends Activity {

    UserInfo userInfo;
    ListView listView;
    UserSortAdapter adapter;
    TextView backView;
    TextView rankView;
    ArrayList<ItemEntry> userList;
    int lastPage = 0;
    int currentPage = 0;// 页码，取列表数据时按页码获取

    /**
     * The argument is sent as the "page" request parameter in decimal form, together with the
     * stored token.
     */
    final void loadPage(int offset) {
        HashMap params = new HashMap();
        params.put("token", userInfo.tokenid);
        params.put("page", offset + "");
        new ApiGetTask(
                new AppPrefs(), this,
                "https://api.service.example/api/v2/activity/users?data=",
                params, true, new UserLeavelRankCallback(this)).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userleavelsort);
        backView = (TextView) findViewById(R.id.back);
        rankView = (TextView) findViewById(R.id.mine_sort);
        listView = (ListView) findViewById(R.id.list_usersort);
        // userInfo must be loaded before loadPage, which reads its token.
        userInfo = AppPrefs.getUserInfo(this);

        // The first request uses currentPage, which starts at 0.
        loadPage(currentPage);
        listView.setOnScrollListener(new UserLeavelScrollListener(this));
        backView.setOnClickListener(new UserLeavelBackClickListener(this));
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
    }
}

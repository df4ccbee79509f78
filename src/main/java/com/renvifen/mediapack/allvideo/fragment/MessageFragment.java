/*
 * Shows the message tab: a logged-in user sees a list of three category items built from AppPrefs,
 * anyone else sees an empty placeholder. onResume re-reads UserInfo, toggles the list, clear
 * button and VIP image, and rebuilds the list through loadMessages, which
 * ClearMessageClickListener also calls after zeroing the counters. Tapping an item zeroes that
 * category's counter and opens MessageActivity with its position and title.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.mediapack.allvideo.AppPrefs;
import com.renvifen.mediapack.allvideo.MessageActivity;
import com.renvifen.mediapack.allvideo.R;
import com.renvifen.mediapack.allvideo.adapter.MsgAssortAdapter;
import com.renvifen.mediapack.allvideo.model.AssortItem;
import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 消息界面
 */
public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener {
    ListView messageList;
    LinearLayout emptyLayout;
    MsgAssortAdapter adapter;
    ImageView vipImage;
    /**
     * Read in onCreateView and again on each resume, so it reflects the latest login.
     */
    UserInfo userInfo;

    /**
     * Built by loadMessages; onItemClick indexes it by list position, and it stays null until the
     * first load.
     */
    ArrayList<AssortItem> messages;

    TextView clearButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.message_fragment, container, false);
        this.emptyLayout = (LinearLayout) view.findViewById(R.id.nocontent);
        this.messageList = (ListView) view.findViewById(R.id.msglist);
        this.clearButton = (TextView) view.findViewById(R.id.clear_msg);
        this.vipImage = (ImageView) view.findViewById(R.id.home_vip);

        this.messageList.setOnItemClickListener(this);

        this.userInfo = AppPrefs.getUserInfo(getActivity());

        this.vipImage.setOnClickListener(new MessageVipClickListener(this));
        this.clearButton.setOnClickListener(new ClearMessageClickListener(this));

        return view;
    }

    /** 读取消息列表 */
    final void loadMessages() {
        // A new list and adapter are made on every call, so each call shows the values as
        // currently stored.
        this.messages = new ArrayList<>();

        // Fixed order: index 0 is the Xitong item, 1 the Fuli item and 2 the Kefu item;
        // onItemClick relies on the same order when it zeroes a counter.
        for (int i = 0; i < 3; i++) {
            AssortItem item = null;
            switch (i) {
                case 0:
                    item = AppPrefs.buildXitongItem(this.getActivity());
                    break;
                case 1:
                    item = AppPrefs.buildFuliItem(this.getActivity());
                    break;
                case 2:
                    item = AppPrefs.buildKefuItem(this.getActivity());
                    break;
            }
            // Each i from 0 to 2 matches a case, so the switch assigns item before it is added.
            this.messages.add(item);
        }

        this.adapter = new MsgAssortAdapter(this.getActivity(), messages);
        this.messageList.setAdapter(this.adapter);
    }

    @Override
    public void onItemClick(AdapterView arg0, View v, int position, long arg3) {
        // Positions 0 to 2 line up with the build order in loadMessages; the counter is zeroed
        // before the message screen opens.
        switch (position) {
            case 0:
                AppPrefs.saveXitongShow(this.getActivity(), 0);
                break;
            case 1:
                AppPrefs.saveFuliShow(this.getActivity(), 0);
                break;
            case 2:
                AppPrefs.saveKefuShow(this.getActivity(), 0);
                break;
        }
        Intent intent = new Intent(this.getActivity(), MessageActivity.class);
        intent.putExtra("position", position);
        // The title comes from the list built by the most recent loadMessages call.
        AssortItem item = this.messages.get(position);
        intent.putExtra("title", item.title);
        this.getActivity().startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MsgFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MsgFragment");
        this.userInfo = AppPrefs.getUserInfo(getActivity());

        // Login is judged by an empty id, as in HomeFragment.isLoggedIn.
        if (TextUtils.isEmpty(this.userInfo.id)) {// 没有登录
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.messageList.setVisibility(View.GONE);
            this.clearButton.setVisibility(View.GONE);
            this.vipImage.setVisibility(View.GONE);
            this.clearButton.setVisibility(View.GONE);
        } else {
            this.emptyLayout.setVisibility(View.GONE);
            this.messageList.setVisibility(View.VISIBLE);
            this.clearButton.setVisibility(View.VISIBLE);
            this.vipImage.setVisibility(View.VISIBLE);
            this.clearButton.setVisibility(View.VISIBLE);

            // The list is rebuilt only for a logged-in user, on every resume.
            this.loadMessages();
        }

    }

}

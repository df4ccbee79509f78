package com.renvifen.mediapack.allvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.mediapack.allvideo.adapter.MsgListAdapter;
import com.renvifen.mediapack.allvideo.model.OptionItem;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情：一个分类（0 系统消息，1 福利社，2 客服）的消息列表。
 * The unread count is reset by MessageFragment before it opens this screen.
 */
public class MessageActivity extends Activity implements View.OnClickListener {

    TextView backView;
    TextView titleView;
    ListView listView;
    MsgListAdapter adapter;
    ArrayList<OptionItem> items;
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        backView = (TextView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.msg_title);
        listView = (ListView) findViewById(R.id.list_msg);

        // Any position other than 1 or 2 shows system messages.
        position = getIntent().getIntExtra("position", 0);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        backView.setOnClickListener(this);

        items = loadItems();
        adapter = new MsgListAdapter(this, items, position);
        listView.setAdapter(adapter);
    }

    /** 读取该分类保存的消息，按保存顺序 */
    @SuppressLint("SimpleDateFormat")
    final ArrayList<OptionItem> loadItems() {
        ArrayList<OptionItem> list = new ArrayList<>();
        String content;
        switch (position) {
            case 1:
                content = AppPrefs.getFuliContent(this);
                break;
            case 2:
                content = AppPrefs.getKefuContent(this);
                break;
            default:
                content = AppPrefs.getXitongContent(this);
                break;
        }
        // No saved content, and content that does not parse, both give an empty list.
        if (TextUtils.isEmpty(content)) {
            return list;
        }
        JSONArray array;
        try {
            array = new JSONArray(content);
        } catch (JSONException e) {
            return list;
        }
        // The pattern has no year, so messages from different years can show the same time.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (jo == null) {
                continue;
            }
            OptionItem item = new OptionItem();
            item.fromUser = jo.optBoolean("isuser");
            item.showTime = jo.optBoolean("showtime");
            // created_at is in seconds
            item.time = sdf.format(new Date(jo.optLong("created_at") * 1000));
            item.subtitle = jo.optString("content");
            list.add(item);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // The only click listener here is the back view.
        finish();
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

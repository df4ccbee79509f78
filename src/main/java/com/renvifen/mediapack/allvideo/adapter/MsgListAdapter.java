/*
 * Renders a message thread of OptionItem entries, where every row layout holds both a user-message
 * block and an incoming-message block and getView shows one and hides the other. The constructor
 * picks the incoming-message icon from type, fixes the path of a saved avatar image in the app's
 * files directory, and reads UserInfo once into config. Later changes to that info are not seen by
 * this adapter. Incoming text is parsed as HTML with a MyImageGetter and a CustomTagHandler bound
 * to the row's text view. setItems swaps the list and refreshes, and a null list is treated as
 * empty.
 */
package com.renvifen.mediapack.allvideo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.mediapack.allvideo.AppPrefs;
import com.renvifen.mediapack.allvideo.R;
import com.renvifen.mediapack.allvideo.model.LayoutViewHolder;
import com.renvifen.mediapack.allvideo.model.OptionItem;
import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.renvifen.mediapack.allvideo.view.CustomTagHandler;
import com.renvifen.mediapack.allvideo.view.MyImageGetter;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows one message thread. Items with fromUser set are drawn as the user's own message, the rest
 * as a message from the category given by type.
 */
public class MsgListAdapter extends BaseAdapter {

	/**
	 * Only the path is fixed here; whether the file exists is checked again on every bind.
	 */
	File headerFile;
	Context context;
	ArrayList<OptionItem> items;
	boolean selected = false;
	/**
	 * Starts as the system icon, so a type other than 0, 1 or 2 leaves this value in place.
	 */
	int defaultIcon = R.drawable.assort_sys;
	/**
	 * Besides choosing the icon, a value of 2 makes incoming text selectable.
	 */
	int type = 0;
	UserInfo config;
	
	public MsgListAdapter(Context context, ArrayList<OptionItem> items, int type) {
		this.context = context;
		this.items = items;
		this.type = type;
		
		switch (type) {
		case 0:
			defaultIcon = R.drawable.assort_sys;
			break;
		case 1:
			defaultIcon = R.drawable.assort_fuli;
			break;
		case 2:
			defaultIcon = R.drawable.assort_kefu;
			break;
		default:
			break;
		}
		headerFile = new File(context.getFilesDir(), "userheader.png");
		this.config = AppPrefs.getUserInfo(context);
	}
	
	public void setItems(ArrayList<OptionItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The null check lets setItems(null) empty the list: the count becomes 0, so getView is
		// never asked for a row.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// One layout serves both message kinds, so any recycled row can be reused for either.
		if (convertView == null) {
			LayoutViewHolder holder = new LayoutViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemlayout_msglist, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.msg_time);
			holder.sysContentView = (TextView) convertView.findViewById(R.id.sys_msg_content);
			holder.userContentView = (TextView) convertView.findViewById(R.id.user_msg_content);
			holder.userIconView = (ImageView) convertView.findViewById(R.id.user_img);
			holder.sysIconView = (ImageView) convertView.findViewById(R.id.sys_img);
			holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.sys_msg);
			holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.user_msg);
			convertView.setTag(holder);
		}
		LayoutViewHolder holder = (LayoutViewHolder) convertView.getTag();
		// Both branches set the visibility of both blocks and of the time view, because a recycled
		// row may last have shown the other kind of message.
		if (items.get(position).fromUser) {
			// showTime decides if the time header shows above the user's own message; incoming
			// messages always show it.
			if (items.get(position).showTime) {
				holder.timeView.setVisibility(View.VISIBLE);
				holder.timeView.setText(items.get(position).time);
			} else {
				holder.timeView.setVisibility(View.GONE);
			}
			holder.bottomLayout.setVisibility(View.VISIBLE);
			holder.topLayout.setVisibility(View.GONE);
			
			// 用户头像
			if (TextUtils.isEmpty(config.userpic) || config.userpic.equals("null")) {
				holder.userIconView.setBackgroundResource(R.drawable.user_icon);
			} else if (headerFile.exists()) {
				// The file is decoded again on every bind, with no caching between rows.
				Bitmap bitmap = BitmapFactory.decodeFile(headerFile.getAbsolutePath());
				holder.userIconView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				holder.userIconView.setBackgroundResource(R.drawable.user_icon);
			}
			
			// 准备内容文本
			holder.userContentView.setText(items.get(position).subtitle);
		} else {
			// Incoming messages always show their time, whatever showTime holds.
			holder.timeView.setVisibility(View.VISIBLE);
			holder.bottomLayout.setVisibility(View.GONE);
			holder.topLayout.setVisibility(View.VISIBLE);
			holder.timeView.setText(items.get(position).time);
			holder.sysIconView.setImageResource(defaultIcon);
			// A new image getter and tag handler are made for each bind, so each one is tied to
			// the text view of the row being filled.
			MyImageGetter imageGetter = new MyImageGetter(context, holder.sysContentView);
			String htmltxt = items.get(position).subtitle;
			// The tag handler receives the view's current text colors so styled spans can match
			// them.
			CustomTagHandler taghandler = new CustomTagHandler(context, holder.sysContentView.getTextColors());
			Spanned hText = Html.fromHtml(htmltxt, imageGetter, taghandler);
			holder.sysContentView.setText(hText);
			// Selectability is set both ways, so a recycled view never keeps the setting from an
			// earlier bind.
			if (type == 2) {
				holder.sysContentView.setTextIsSelectable(true);
			} else {
				holder.sysContentView.setTextIsSelectable(false);
			}
		}
		return convertView;
	}
}

/*
 * Lists VipCard entries, each with a radio button that acts as a claim trigger instead of a
 * lasting choice. getView binds the texts, resets the button to unchecked and the icons to the
 * selectable look, then switches to the inactive drawables for card ids 7, 8, 9 and 11 when the
 * matching AppPrefs task check fails for the user's id. Each bind attaches a new
 * VipCardCheckListener holding the position and card id. That listener calls claimReward, which
 * sets processing and hands off to GetVipCardActivity.applyTask, and removeItem later drops the
 * card and clears processing. The context must be a GetVipCardActivity, because claimReward casts
 * it.
 */
package com.renvifen.mediapack.allvideo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvifen.mediapack.allvideo.AppPrefs;
import com.renvifen.mediapack.allvideo.GetVipCardActivity;
import com.renvifen.mediapack.allvideo.R;
import com.renvifen.mediapack.allvideo.model.CardViewHolder;
import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.renvifen.mediapack.allvideo.model.VipCard;

import java.util.ArrayList;

public class VipCardAdapter extends BaseAdapter {

	Context context;
	ArrayList<VipCard> items;
	/**
	 * True from the start of a claim until removeItem runs (or VipClaimCallback sees the claim
	 * fail), so a second card cannot be checked while a claim is in flight.
	 */
	public boolean processing = false;
	/**
	 * Read once at construction; its id is the key for every task check here and in the listener.
	 */
	UserInfo config;
	
	public VipCardAdapter(Context context,ArrayList<VipCard> items) {
		this.context = context;
		this.items = items;
		this.config = AppPrefs.getUserInfo(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			CardViewHolder holder = new CardViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemlayout_getvipcard, null);
			holder.dayView = (TextView) convertView.findViewById(R.id.text_day);
			holder.nameView = (TextView) convertView.findViewById(R.id.title_getvipcard);
			holder.desView = (TextView) convertView.findViewById(R.id.des_getvipcard);
			holder.radioButton = (RadioButton) convertView.findViewById(R.id.button_getvipcard);
			holder.leftIcon = (ImageView)convertView.findViewById(R.id.tag_get);
			holder.rightIcon = (ImageView)convertView.findViewById(R.id.img_right);
			holder.checkIcon = (ImageView)convertView.findViewById(R.id.img_vipcardhas);
			convertView.setTag(holder);
		}
		CardViewHolder holder = (CardViewHolder) convertView.getTag();
		holder.dayView.setText(items.get(position).getDay());
		holder.nameView.setText(items.get(position).getName());
		holder.desView.setText(items.get(position).getDes());

		// This reset runs while the previous listener of a recycled row is still attached. An
		// unchecked event only makes that listener call setChecked(false) again, so no claim
		// starts.
		holder.radioButton.setChecked(false);
		holder.checkIcon.setVisibility(View.INVISIBLE);
		
		// The selectable look is applied first and only overridden below, so a recycled row never
		// keeps the inactive drawables of an earlier card.
		holder.leftIcon.setImageResource(R.drawable.vipcard_quan_select);
		holder.rightIcon.setBackgroundResource(R.drawable.vipcard2_select);
		holder.radioButton.setBackgroundResource(R.drawable.getvipcard_right_select_back);
		
		final RadioButton checkBox = holder.radioButton;
		final int cardid = items.get(position).getId();

		// 任务未完成的卡片显示为未激活状态
		switch (cardid) {
		case 7:
			if (!AppPrefs.isTask7Shown(context, config.id)) {
				holder.leftIcon.setImageResource(R.drawable.vipcard_quan);
				holder.rightIcon.setBackgroundResource(R.drawable.vipcard2);
				holder.radioButton.setBackgroundResource(R.drawable.getvipcard_right_back);
			}
			break;
		case 8:
			if (!AppPrefs.isTask8Shown(context, config.id)) {
				holder.leftIcon.setImageResource(R.drawable.vipcard_quan);
				holder.rightIcon.setBackgroundResource(R.drawable.vipcard2);
				holder.radioButton.setBackgroundResource(R.drawable.getvipcard_right_back);
			}
			break;
		case 9:
			if (!AppPrefs.isTask9Shown(context, config.id)) {
				holder.leftIcon.setImageResource(R.drawable.vipcard_quan);
				holder.rightIcon.setBackgroundResource(R.drawable.vipcard2);
				holder.radioButton.setBackgroundResource(R.drawable.getvipcard_right_back);
			}
			break;
		case 11:
			if (!AppPrefs.isTask11Shown(context, config.id)) {
				holder.leftIcon.setImageResource(R.drawable.vipcard_quan);
				holder.rightIcon.setBackgroundResource(R.drawable.vipcard2);
				holder.radioButton.setBackgroundResource(R.drawable.getvipcard_right_back);
			}
			break;
		// Cards with other ids have no task check and keep the selectable look.
		default:
			break;
		}

		// A new listener is made on each bind, so the position it holds matches this row until the
		// list changes and the rows are bound again.
		CompoundButton.OnCheckedChangeListener listener = new VipCardCheckListener(this, position, cardid, checkBox);
		holder.radioButton.setOnCheckedChangeListener(listener);
		return convertView;
	}
	
	/**
	 * Setting processing before unchecking matters: the unchecked event then reaches the listener
	 * with processing true, so it only unchecks again and cannot start a second claim. The
	 * position, card id, button and day are passed unchanged to the activity.
	 */
	final void claimReward(int position, int cardid, RadioButton radioBtn, int day) {
		processing = true;

		// 关闭激活状态的按钮
		radioBtn.setChecked(false);
		((GetVipCardActivity)context).applyTask(position, cardid, radioBtn, day);
	}
	
	/**
	 * pos must be a valid index, because ArrayList.remove(int) throws otherwise. In this class,
	 * processing returns to false only here, after the list has been refreshed.
	 */
	public void removeItem(int pos) {
		items.remove(pos);
		notifyDataSetChanged();
		processing = false;
	}
}

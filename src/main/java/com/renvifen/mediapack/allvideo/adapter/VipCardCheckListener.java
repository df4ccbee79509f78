/*
 * Handles a card's radio button being checked in the VipCardAdapter list. For a card whose type is
 * 2, it unchecks the button and asks GetVipCardActivity to open the card's uri. For other cards it
 * claims through adapter.claimReward, gated for ids 7, 8, 9 and 11 on the matching AppPrefs task
 * check, and otherwise unchecks the button and shows a short toast. While the adapter's processing
 * flag is set, any check is undone.
 */
package com.renvifen.mediapack.allvideo.adapter;

import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.renvifen.mediapack.allvideo.AppPrefs;
import com.renvifen.mediapack.allvideo.GetVipCardActivity;

class VipCardCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final int cardId;
	private final RadioButton checkBox;
	private final int position;
	final VipCardAdapter adapter;
	
	VipCardCheckListener(VipCardAdapter adapter, int pos, int cardId, RadioButton radioBtn) {
		this.adapter = adapter;
		this.position = pos;
		this.cardId = cardId;
		this.checkBox = radioBtn;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The position was captured at bind time and may be out of range after a removal. For
		// example, with two items left, a listener for position 2 does nothing.
		if (position < adapter.items.size()) {
			// 检查任务是否完成
			if (isChecked && !adapter.processing) {
				if (adapter.items.get(position).getType() == 2) {
					buttonView.setChecked(false);
					((GetVipCardActivity)adapter.context).openLink(adapter.items.get(position).getUri());
					
				} else {
					switch (cardId) {
					case 7:
						if (AppPrefs.isTask7Shown(adapter.context, adapter.config.id)) {
							// The card's day text must be a decimal integer such as "7", or
							// Integer.parseInt throws NumberFormatException.
							adapter.claimReward(position, cardId, checkBox, Integer.parseInt(adapter.items.get(position).getDay()));
						} else {
							checkBox.setChecked(false);
							AppPrefs.showToast(adapter.context, "任务未完成，不可领取", Toast.LENGTH_SHORT);
						}
						break;
					case 8:
						if (AppPrefs.isTask8Shown(adapter.context, adapter.config.id)) {
							adapter.claimReward(position, cardId, checkBox, Integer.parseInt(adapter.items.get(position).getDay()));
						} else {
							checkBox.setChecked(false);
							AppPrefs.showToast(adapter.context, "任务未完成，不可领取", Toast.LENGTH_SHORT);
						}
						break;
					case 9:
						if (AppPrefs.isTask9Shown(adapter.context, adapter.config.id)) {
							adapter.claimReward(position, cardId, checkBox, Integer.parseInt(adapter.items.get(position).getDay()));
						} else {
							checkBox.setChecked(false);
							AppPrefs.showToast(adapter.context, "任务未完成，不可领取", Toast.LENGTH_SHORT);
						}
						break;
					case 11:
						if (AppPrefs.isTask11Shown(adapter.context, adapter.config.id)) {
							adapter.claimReward(position, cardId, checkBox, Integer.parseInt(adapter.items.get(position).getDay()));
						} else {
							checkBox.setChecked(false);
							AppPrefs.showToast(adapter.context, "任务未完成，不可领取", Toast.LENGTH_SHORT);
						}
						break;
					default:
						// Card ids with no task gate are claimed as soon as they are checked.
						adapter.claimReward(position, cardId, checkBox, Integer.parseInt(adapter.items.get(position).getDay()));
						break;
					}
				}
			} else if (adapter.processing) {
				buttonView.setChecked(false);
			}
		}
	}
}

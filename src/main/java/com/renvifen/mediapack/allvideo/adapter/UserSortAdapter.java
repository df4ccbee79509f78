/*
 * Shows a ranked list of ItemEntry users in which the rank comes from the row position, not from
 * the data. The top three rows show medal images and later rows show a 1-based number. Each row
 * also gets the user's name, a level label mapped from grade, and a circular avatar loaded by
 * Glide with a placeholder while it loads. setItems replaces the list reference and calls
 * notifyDataSetChanged so the rows rebind.
 */
package com.renvifen.mediapack.allvideo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvifen.mediapack.allvideo.R;
import com.renvifen.mediapack.allvideo.model.ItemEntry;
import com.renvifen.mediapack.allvideo.model.TitleViewHolder;
import com.renvifen.mediapack.allvideo.view.GlideCircleTransform;

import java.util.ArrayList;

public class UserSortAdapter extends BaseAdapter {

	Context context;
	ArrayList<ItemEntry> items;
	
	public UserSortAdapter(Context context,ArrayList<ItemEntry> items) {
		this.context = context;
		this.items = items;
	}
	
	public void setItems(ArrayList<ItemEntry> items) {
		this.items = items;
		notifyDataSetChanged();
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
			TitleViewHolder holder = new TitleViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemlayout_usersortlist, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.sort_img);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.user_img);
			holder.titleView = (TextView) convertView.findViewById(R.id.usersort_num);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.user_name);
			holder.levelView = (TextView) convertView.findViewById(R.id.user_level);
			convertView.setTag(holder);
		}
		TitleViewHolder holder = (TitleViewHolder) convertView.getTag();
		// Rows 0, 1 and 2 show the level1, level2 and level3 images and hide the number. Positions
		// are never negative, so the default case of the switch below is never reached.
		if (position < 3) {
			switch (position) {
			case 0:
				holder.iconView.setVisibility(View.VISIBLE);
				holder.titleView.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.drawable.level1);
				break;
			case 1:
				holder.iconView.setVisibility(View.VISIBLE);
				holder.titleView.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.drawable.level2);
				break;
			case 2:
				holder.iconView.setVisibility(View.VISIBLE);
				holder.titleView.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.drawable.level3);
				break;
			default:
				break;
			}
		} else {
			holder.iconView.setVisibility(View.GONE);
			holder.titleView.setVisibility(View.VISIBLE);
			// Adds one to get a 1-based rank: position 3 shows "4" and position 7 shows "8".
			holder.titleView.setText((position+1)+"");
		}
		
		holder.subtitleView.setText(items.get(position).name);
		
		int level = items.get(position).grade;
		// Grades 1 and 2, and any grade outside 1 to 6 such as 0 or 7, keep this starting label
		// "青铜".
		String levelStr = "青铜";
		switch (level) {
		case 1:
		case 2:
			levelStr = "青铜";
			break;
		case 3:
			levelStr = "白银";
			break;
		case 4:
			levelStr = "黄金";
			break;
		case 5:
			levelStr = "钻石";
			break;
		case 6:
			levelStr = "王者";
			break;
		default:
			break;
		}
		// The label is shown with the prefix "等级：", for example "等级：白银" for grade 3.
		holder.levelView.setText("等级："+levelStr);
		// user_icon stays visible until the URL loads, and the circle transform crops the avatar
		// to a round shape.
		Glide.with(context)
        .load(items.get(position).url)
        .fitCenter()
        .placeholder(R.drawable.user_icon)
        .transform(new GlideCircleTransform(context))
        .into(holder.avatarView);
		return convertView;
	}
}

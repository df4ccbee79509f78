/*
 * Binds a list of AssortItem entries to rows that each show a cover image, a title, a subtitle, a
 * time and a numeric badge. getView inflates the row layout only when no recycled view is passed
 * in. It caches the looked-up child views in an ItemViewHolder stored as the view's tag, and
 * rebinds every field on each call so a reused row never keeps values from the item it showed
 * before. The cover is loaded through Glide with center cropping, and the list is read straight
 * from the reference passed to the constructor.
 */
package com.renvifen.mediapack.allvideo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvifen.mediapack.allvideo.R;
import com.renvifen.mediapack.allvideo.model.AssortItem;
import com.renvifen.mediapack.allvideo.model.ItemViewHolder;

import java.util.ArrayList;

public class MsgAssortAdapter extends BaseAdapter {

	Context context;
	ArrayList<AssortItem> items;
	boolean selected = false;
	
	public MsgAssortAdapter(Context context,ArrayList<AssortItem> items) {
		this.context = context;
		this.items = items;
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
		// The id is simply the position, so ids are not stable if items are inserted or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means the list has no row to recycle; only then is the layout
		// inflated and its children looked up once.
		if (convertView == null) {
			ItemViewHolder holder = new ItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemlayout_msgassort, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.assort_title);
			holder.descView = (TextView) convertView.findViewById(R.id.msg_hint);
			holder.timeView = (TextView) convertView.findViewById(R.id.msg_time);
			holder.countView = (TextView) convertView.findViewById(R.id.msg_num);
			holder.coverView = (ImageView) convertView.findViewById(R.id.assort_img);
			convertView.setTag(holder);
		}
		ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
		Glide.with(context).load(items.get(position).iconRes).centerCrop().into(holder.coverView);
		holder.nameView.setText(items.get(position).title);
		String subtitle = items.get(position).subtitle;
		// TextUtils.isEmpty is true for null as well as "", so a null subtitle is replaced by ""
		// before reaching setText.
		if (TextUtils.isEmpty(subtitle)) {
			subtitle = "";
		}
		holder.descView.setText(subtitle);
		holder.timeView.setText(items.get(position).time);
		// The item's unreadCount is shown as the badge number; zero hides the badge so an empty
		// category shows no "0".
		final int count = items.get(position).unreadCount;
		// Any non-zero value passes this test, so a negative count such as -2 would show as "-2".
		if (count != 0) {
			holder.countView.setVisibility(View.VISIBLE);
			holder.countView.setText(count+"");
		} else {
			holder.countView.setVisibility(View.GONE);
		}
		return convertView;
	}
}

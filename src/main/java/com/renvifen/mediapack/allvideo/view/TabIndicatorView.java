/*
 * A tab-bar item inflated from the tab_indicator layout, with an icon, a title and a message-count
 * badge. setTabIcon stores the pair of icon ids that setSelect later switches between, and
 * selection also switches the title between the title color resource and grey.
 */
package com.renvifen.mediapack.allvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.mediapack.allvideo.R;

/** 自定义主页tab 
 **/
public class TabIndicatorView extends RelativeLayout {
	private ImageView tab_icon;
	private TextView tab_title,msg_num;
	private int normalIconId,focusIconId;
	Context context;
	public TabIndicatorView(Context context) {
		// Delegates with no attributes, so both constructors inflate the same layout.
		this(context,null);

	}
	public TabIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflates into this view itself, so the lookups below search the inflated children.
		inflate(context, R.layout.tab_indicator, this);
		tab_title = (TextView) findViewById(R.id.tab_indicator_hint);
		msg_num = (TextView) findViewById(R.id.msg_num);
		tab_icon = (ImageView) findViewById(R.id.tab_indicator_icon);

	}
	public void setTabIcon(int normalIconId, int focusIconId) {
		this.normalIconId = normalIconId;
		this.focusIconId = focusIconId;
		tab_icon.setImageResource(normalIconId);
	}
	public void setTitle(String title) {
		tab_title.setText(title);
	}
	public void setSelect(boolean isSelect) {
		if (isSelect) {
			tab_icon.setImageResource(focusIconId);
			tab_title.setTextColor(context.getResources().getColor(R.color.title));
		} else {
			tab_icon.setImageResource(normalIconId);
			tab_title.setTextColor(Color.parseColor("#999999"));
		}
	}
	public void setNum(int num){
		// A zero count hides the badge; any other value, negative ones included, is shown as its
		// decimal text.
		if(num==0)
			msg_num.setVisibility(View.GONE);
		else {
			msg_num.setVisibility(View.VISIBLE);
			msg_num.setText(num+"");
		}
	}
}

/*
 * Plain holder for the views of one card row: two side icons, day, name and description text, a
 * check icon and a RadioButton.
 */
package com.renvifen.mediapack.allvideo.model;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * 卡券项视图组件
 */
public class CardViewHolder {
    public ImageView leftIcon;
    public TextView dayView;
    public TextView nameView;
    public TextView desView;
    public ImageView rightIcon;
    public ImageView checkIcon;
    public RadioButton radioButton;
}

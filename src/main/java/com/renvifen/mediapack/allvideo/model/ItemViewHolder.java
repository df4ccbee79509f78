/*
 * Plain holder for a list row's name, count, time and description text views plus its cover image.
 */
package com.renvifen.mediapack.allvideo.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项视图组件实例
 */
public class ItemViewHolder {
    public TextView nameView;
    public TextView countView;
    public TextView timeView;
    public TextView descView;
    public ImageView coverView;
}

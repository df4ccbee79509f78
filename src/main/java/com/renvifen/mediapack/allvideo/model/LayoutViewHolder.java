/*
 * Plain holder for a row's time label, its top and bottom RelativeLayouts, and separate content
 * text and icon views for user and system messages.
 */
package com.renvifen.mediapack.allvideo.model;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 布局切换视图组件实例
 */
public class LayoutViewHolder {
    public TextView timeView;
    public TextView userContentView;
    public TextView sysContentView;
    public RelativeLayout topLayout;
    public ImageView sysIconView;
    public ImageView userIconView;
    public RelativeLayout bottomLayout;
}

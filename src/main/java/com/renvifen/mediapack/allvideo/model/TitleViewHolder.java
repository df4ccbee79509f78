package com.renvifen.mediapack.allvideo.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 标题视图组件实例
 */
public class TitleViewHolder {
    /**
     * Caches a ranking row's rank, name, level, medal and avatar views for reuse.
     */
    public TextView titleView;
    public TextView subtitleView;
    public TextView levelView;
    public ImageView iconView;
    public ImageView avatarView;
}

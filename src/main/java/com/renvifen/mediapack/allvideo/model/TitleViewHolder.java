package com.renvifen.mediapack.allvideo.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 标题视图组件实例
 */
public class TitleViewHolder {
    /**
     * Caches a title row's text, price and icon views for reuse.
     */
    public TextView titleView;
    public TextView subtitleView;
    public TextView priceView;
    public ImageView iconView;
    public ImageView arrowView;
}

package com.renvifen.mediapack.allvideo.model;

import com.renvifen.mediapack.allvideo.R;

/**
 * 消息分类数据：图标、标题、最后一条消息的预览和时间、未读数
 */
public class AssortItem {
    public boolean fromUser;
    public int iconRes;
    public int unreadCount;
    public String title;
    public String subtitle;
    public String time;
    public AssortItem() {
        // Defaults to the system category icon; fromUser is false and unreadCount is 0 until set.
        this.iconRes = R.drawable.assort_sys;
        this.title = null;
        this.subtitle = null;
        this.time = null;
    }
}

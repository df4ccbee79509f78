package com.renvifen.mediapack.allvideo.model;

import com.renvifen.mediapack.allvideo.R;

/**
 * 视频分类数据
 */
public class AssortItem {
    public boolean selected;
    public int iconRes;
    public int id;
    public String title;
    public String subtitle;
    public String label;
    public AssortItem() {
        // Defaults to the system category icon; selected is false and id is 0 until set.
        this.iconRes = R.drawable.assort_sys;
        this.title = null;
        this.subtitle = null;
        this.label = null;
    }
}

package com.renvifen.mediapack.allvideo.model;

/**
 * 选项数据
 */
public class OptionItem {
    public String title;
    public String subtitle;
    public String detail;
    public boolean enabled;
    public String extra;
    public boolean visible;
    /**
     * Both booleans start false, so a new option is disabled and hidden until set.
     */
    public OptionItem() {
        this.title = null;
        this.subtitle = null;
        this.detail = null;
        this.extra = null;
    }
}

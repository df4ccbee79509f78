package com.renvifen.mediapack.allvideo.model;

/**
 * 一条消息的数据
 */
public class OptionItem {
    public String title;
    public String subtitle;
    public String detail;
    public boolean fromUser;
    public String time;
    public boolean showTime;
    /**
     * Both booleans start false, so a new item is an incoming message without a time header.
     */
    public OptionItem() {
        this.title = null;
        this.subtitle = null;
        this.detail = null;
        this.time = null;
    }
}

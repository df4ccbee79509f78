package com.renvifen.mediapack.allvideo.model;

/**
 * 范围选择数据
 */
public class RangeInfo {
    /**
     * Plain holder; nothing here keeps isUse in step with id and canUse.
     */
    public int id;
    public int canUse;
    public int isUse;
}

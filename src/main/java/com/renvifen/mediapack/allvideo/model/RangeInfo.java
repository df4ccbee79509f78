package com.renvifen.mediapack.allvideo.model;

/**
 * 范围选择数据
 */
public class RangeInfo {
    /**
     * Plain holder; nothing here keeps count in step with start and end.
     */
    public int start;
    public int end;
    public int count;
}

package com.renvifen.mediapack.allvideo.model;

/**
 * 条目数据
 */
public class ItemEntry {
    /**
     * Plain holder for an entry's grade, id, name and url; all fields start empty.
     */
    public int grade;
    public int id;
    public String name;
    public String url;
}

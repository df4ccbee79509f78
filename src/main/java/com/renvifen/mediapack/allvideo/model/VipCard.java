/*
 * Mutable VIP card record that VipCardListCallback fills field by field from JSON; day and uri
 * stay strings, as read with optString.
 */
package com.renvifen.mediapack.allvideo.model;

/**
 * VIP卡券对象
 */
public class VipCard {
    /**
     * Fields are package-private, so code outside this package reaches them only through the
     * accessors below; name, des, day and uri stay null until set.
     */
    int id;
    String name;
    int type;
    String des;
    String day;
    String uri;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getName() {
        return this.name;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDes() {
        return this.des;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDay() {
        return this.day;
    }

    public String getUri() {
        return this.uri;
    }
}

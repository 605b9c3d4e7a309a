package com.obbetia.tvpie.pojo;

import java.util.List;

/**
 * A media with its episodes, as the player takes it in JSON (name, category, picurl, list).
 */
public class MediaInfo {
    private String name;
    private String category;
    private String picurl;
    private List<Segment> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public List<Segment> getList() {
        return list;
    }

    public void setList(List<Segment> list) {
        this.list = list;
    }
}

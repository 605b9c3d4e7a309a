/*
 * Bean holding a title and a URL; its plain getters and setters keep each value exactly as given,
 * null included.
 */
package com.obbetia.tvpie.pojo;

/**
 * One issue of a {@link ZySegmentList}.
 */
public class ZySegmentInfo {
    private String list_title;
    private String url;

    public String getList_title() {
        return list_title;
    }

    public void setList_title(String list_title) {
        this.list_title = list_title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

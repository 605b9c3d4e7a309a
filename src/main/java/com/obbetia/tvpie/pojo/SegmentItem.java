package com.obbetia.tvpie.pojo;

/**
 * One episode of a series from the media server's ListSegment answer (result).
 */
public class SegmentItem {
    private String v_id;
    private String title;
    private String url;

    public String getV_id() {
        return v_id;
    }

    public void setV_id(String v_id) {
        this.v_id = v_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * One episode's id, title and URL, plus a boolean array; MediaInfo holds these in its list.
 */
package com.obbetia.tvpie.pojo;

/**
 * One episode of a {@link MediaInfo}.
 */
public class Segment {
    private String id;
    private String title;
    private String url;
    private boolean[] ary;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * Returns the stored array itself, so changes the caller makes show in this Segment.
     */
    public boolean[] getAry() {
        return ary;
    }

    public void setAry(boolean[] ary) {
        this.ary = ary;
    }
}

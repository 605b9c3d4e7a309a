/*
 * Mutable bean holding fourteen string fields of one media item. Each field has a plain getter and
 * setter with no validation, and toString prints a short summary of the item.
 */
package com.obbetia.tvpie.pojo;

public class SingleMediaItem {
    /**
     * Every field stays null until its setter runs, and nothing here fills in defaults, so readers
     * must handle null.
     */
    private String v_id;
    private String vs_id;
    private String source;
    private String current_segment;
    private String segment;
    private String title;
    private String list_title;
    private String url;
    private String url_type;
    private String collection;
    private String prices;
    private String source_name;
    private String thumb;
    private String category_name;
    /**
     * Prints only v_id, segment, title and url, reading them through the getters. String
     * concatenation prints a null field as the text null, so this cannot throw on unset fields.
     */
    @Override
    public String toString() {
        return "v_id: " + getV_id() +
                        " , segment: " + getSegment() +
                        ", title : " + getTitle() +
                        ", url:" + getUrl();
    }

    /**
     * Accessors keep the underscore names of the fields. Each setter stores the reference it is
     * given, null included, and each getter returns it unchanged.
     */
    public String getV_id() {
        return v_id;
    }

    public void setV_id(String v_id) {
        this.v_id = v_id;
    }

    public String getVs_id() {
        return vs_id;
    }

    public void setVs_id(String vs_id) {
        this.vs_id = vs_id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * current_segment and segment are separate strings, and nothing in this class relates, parses
     * or compares them.
     */
    public String getCurrent_segment() {
        return current_segment;
    }

    public void setCurrent_segment(String current_segment) {
        this.current_segment = current_segment;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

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

    public String getUrl_type() {
        return url_type;
    }

    public void setUrl_type(String url_type) {
        this.url_type = url_type;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getPrices() {
        return prices;
    }

    public void setPrices(String prices) {
        this.prices = prices;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * thumb and category_name share names with fields in MediaStruct, but nothing here copies
     * values between the two classes.
     */
    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }


}

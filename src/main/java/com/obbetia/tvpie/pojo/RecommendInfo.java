/*
 * Five string fields of one catalogue entry, filled through the setters when ServerEngine converts
 * JSON. searchMedia turns each "list" item into one of these, and getMediaInfo keeps only the
 * first entry of the list it gets.
 */
package com.obbetia.tvpie.pojo;

/**
 * A media of the catalogue server (media/{id}, search results).
 */
public class RecommendInfo {
    private String id;
    private String title;
    private String thumb;
    private String category;
    private String url;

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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

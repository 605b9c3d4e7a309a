/*
 * Holds what the player needs for one item: id, name, URL, category, three flags and a map of
 * Resolution values. Each is read and set through accessors, except the map, which has only a
 * setter.
 */
package com.obbetia.tvpie.pojo;

import java.io.Serializable;
import java.util.Map;

/**
 * A play request: one video or live channel with its category and play URLs per source.
 */
public class PlayItem implements Serializable {
    /**
     * A fixed serialization id keeps stored or passed items readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String url;
    private String category;
    private boolean cinema;
    private boolean needParse;
    private boolean addHistory;
    /**
     * Serializing a PlayItem serializes this map and its values too, so both must be serializable;
     * setMap stores the caller's map itself, not a copy.
     */
    private Map<String, Resolution> map;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isCinema() {
        return cinema;
    }

    public void setCinema(boolean cinema) {
        this.cinema = cinema;
    }

    public boolean isNeedParse() {
        return needParse;
    }

    public void setNeedParse(boolean needParse) {
        this.needParse = needParse;
    }

    public boolean isAddHistory() {
        return addHistory;
    }

    public void setAddHistory(boolean addHistory) {
        this.addHistory = addHistory;
    }

    public void setMap(Map<String, Resolution> map) {
        this.map = map;
    }
}

/*
 * A plain Serializable holder of one episode's id, title, URL, flags and per-source resolutions,
 * with no checks on any value. The cinema and resolution fields have setters only, so code can
 * fill them through this class but can't read them back through it.
 */
package com.obbetia.tvpie;

import com.obbetia.tvpie.pojo.Resolution;

import java.io.Serializable;
import java.util.Map;

/**
 * One episode of a {@link MicroMsgMedia}; fastjson maps a MediaInfo segment (id, title, url) onto it.
 */
public class MicroMsgMediaItem implements Serializable {
    /**
     * Fixed, so a serialized item still reads back after this class is recompiled; changing it
     * makes copies serialized with the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String url;
    private boolean needParse;
    private boolean addHistory;
    private boolean cinema;
    /** play URLs keyed by source */
    private Map<String, Resolution> resolution;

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

    public void setCinema(boolean cinema) {
        this.cinema = cinema;
    }

    /**
     * The given map is stored as is, so later changes to that map show in this item.
     */
    public void setResolution(Map<String, Resolution> resolution) {
        this.resolution = resolution;
    }
}

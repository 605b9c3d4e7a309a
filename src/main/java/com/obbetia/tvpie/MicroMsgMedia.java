package com.obbetia.tvpie;

import java.io.Serializable;
import java.util.List;

/**
 * A media pushed to the player: its name, category, poster and episodes. Carried in a Bundle, and
 * mapped by fastjson from a MediaInfo JSON (name, category, list).
 */
public class MicroMsgMedia implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String category;
    private String thumb;
    private int index;
    private long position;
    private boolean cinema;
    private boolean needParse;
    /** an ArrayList: MediaDataHandler casts it */
    private List<MicroMsgMediaItem> list;

    public void setId(String id) {
        this.id = id;
    }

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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public boolean isCinema() {
        return cinema;
    }

    public void setCinema(boolean cinema) {
        this.cinema = cinema;
    }

    public void setNeedParse(boolean needParse) {
        this.needParse = needParse;
    }

    public List<MicroMsgMediaItem> getList() {
        return list;
    }

    public void setList(List<MicroMsgMediaItem> list) {
        this.list = list;
    }
}

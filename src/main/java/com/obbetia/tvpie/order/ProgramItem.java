/*
 * Holds one programme entry as nine strings with getters and setters, and gives it value equality.
 * equals and hashCode read the same nine fields in the same order, so equal items hash alike and
 * can serve as HashMap keys or HashSet members.
 */
package com.obbetia.tvpie.order;

/**
 * One entry of a user's programme list (getUserEpgList): what to play and when it starts
 * ("yyyy-MM-dd HH:mm"). Two entries with the same values are the same programme.
 */
public class ProgramItem {
    private String id;
    private String epgid;
    private String tvname;
    private String pgname;
    private String starttime;
    private String url;
    /** "0" for a live channel, anything else for a video */
    private String type;
    private String room_id;
    private String openId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEpgid() {
        return epgid;
    }

    public void setEpgid(String epgid) {
        this.epgid = epgid;
    }

    public String getTvname() {
        return tvname;
    }

    public void setTvname(String tvname) {
        this.tvname = tvname;
    }

    public String getPgname() {
        return pgname;
    }

    public void setPgname(String pgname) {
        this.pgname = pgname;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Each field is compared with same, so two nulls match and a null never matches a value;
     * instanceof also lets an instance of a ProgramItem subclass compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProgramItem)) {
            return false;
        }
        ProgramItem other = (ProgramItem) o;
        return same(id, other.id) && same(epgid, other.epgid)
                && same(tvname, other.tvname) && same(pgname, other.pgname)
                && same(starttime, other.starttime) && same(url, other.url)
                && same(type, other.type) && same(room_id, other.room_id)
                && same(openId, other.openId);
    }

    @Override
    public int hashCode() {
        // Starts at 17 and folds in each field as h = 31*h + its hash, with a null counting as 0;
        // with id "a" (hash 97), the first step gives 31*17+97 = 624. Overflow wraps, as int
        // arithmetic does.
        int h = 17;
        for (String s : new String[] { id, epgid, tvname, pgname, starttime, url, type, room_id, openId }) {
            h = 31 * h + (s == null ? 0 : s.hashCode());
        }
        return h;
    }

    /**
     * Null-tolerant string equality, used by equals.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

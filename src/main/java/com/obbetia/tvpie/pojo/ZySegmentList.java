package com.obbetia.tvpie.pojo;

import java.util.List;

/**
 * The issue list of a variety show ("zy", recommend/segment/zy).
 */
public class ZySegmentList {
    private List<ZySegmentInfo> list;

    public List<ZySegmentInfo> getList() {
        return list;
    }

    public void setList(List<ZySegmentInfo> list) {
        this.list = list;
    }
}

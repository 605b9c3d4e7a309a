package com.obbetia.tvpie.pojo;

import java.util.List;

/**
 * The issue list of a variety show ("zy", recommend/segment/zy).
 */
public class ZySegmentList {
    private List<ZySegmengInfo> list;

    public List<ZySegmengInfo> getList() {
        return list;
    }

    public void setList(List<ZySegmengInfo> list) {
        this.list = list;
    }
}

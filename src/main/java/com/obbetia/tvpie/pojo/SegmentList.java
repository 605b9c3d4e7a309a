package com.obbetia.tvpie.pojo;

import java.util.List;

/**
 * The episode list of a series (recommend/segment/{category}).
 */
public class SegmentList {
    private List<SegmentInfo> list;

    public List<SegmentInfo> getList() {
        return list;
    }

    public void setList(List<SegmentInfo> list) {
        this.list = list;
    }
}

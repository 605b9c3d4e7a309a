package com.obbetia.tvpie.pojo;

import java.util.List;

/**
 * One page of a catalogue search: the total count and the media found.
 */
public class NewsRecommendList {
    private String total;
    private List<RecommendInfo> list;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setList(List<RecommendInfo> list) {
        this.list = list;
    }
}

package com.obbetia.tvpie.util;

/**
 * 记录接口的名称
 */
public interface InterfaceNameConstants {
    /**
     * 检索视频的根据关键字
     */
    public static final String SEARCH = "search/keyword";//注意:后面不要跟"？"号
    /**
     * 分段返回视频列表:推荐视频页
     */
    public static final String SEGMENT = "recommend/segment";//注意:后面不要跟"？"号
    /**
     * 获取视频的detail信息
     */
    public static final String MEDIA = "media";//注意:后面不要跟"？"号
}

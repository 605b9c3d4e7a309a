/*
 * String codes for media sources: local media is "1" and live broadcast is "-2".
 */
package com.obbetia.tvpie.deservice.api;

public class MediaSource {
    /**
     * 本地媒体资源
     */
    public static final String OTHER = "1";
    /**
     * 直播资源——名字随便  id都取-2
     */
    public static final String LIVE_TELECAST = "-2";
}

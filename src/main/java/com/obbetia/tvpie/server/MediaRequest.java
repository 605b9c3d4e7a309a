/*
 * Fetches the RecommendInfo for a numeric media id from ServerEngine and builds its segment list
 * with AndroidServer.loadSegments. It then serializes the MediaInfo to JSON and parses it back as
 * MicroMsgMedia, so fields carry over by matching JSON property names.
 */
package com.obbetia.tvpie.server;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obbetia.tvpie.MicroMsgMedia;
import com.obbetia.tvpie.pojo.MediaInfo;
import com.obbetia.tvpie.pojo.RecommendInfo;
import com.obbetia.tvpie.pojo.ServerEngine;
import com.obbetia.tvpie.util.JsonConvertUtil;

public final class MediaRequest {

    public static MicroMsgMedia requireByMediaId(int mediaId) {
        Log.d("MediaRequest", "mediaId=" + mediaId);
        RecommendInfo ri = ServerEngine.getInstance().getMediaInfo(String.valueOf(mediaId));
        Log.d("MediaRequest", "RecommendInfo:: " + ri);
        MediaInfo mi = AndroidServer.loadSegments(ri);
        String result = null;
        // When loadSegments gives null (unknown id or missing segment list), result stays null and
        // that null is what gets parsed.
        if (null != mi) {
            result = JsonConvertUtil.beanToJsonStr(mi);
        }
        Log.d("MediaRequest", "**************** result start ******************");
        Log.d("MediaRequest", "--" + result);
        Log.d("MediaRequest", "**************** result end ******************");
        return JSON.parseObject(result,
                MicroMsgMedia.class);
    }
    
}

/*
 * Turns a list of media items into playable sources by running each item's URL through the native
 * video parser in the calling thread. Items that yield no URL at any of the three qualities are
 * dropped. The listener is told about the first playable source as soon as it is parsed, then
 * receives the whole filtered list once the loop ends.
 */
package com.obbetia.tvpie.player.data;

import com.obbetia.plugin.parser.jni.videoinfo;
import com.obbetia.plugin.parser.jni.videoparse;
import com.obbetia.tvpie.pojo.SingleMediaItem;

import java.util.ArrayList;
import java.util.List;

public class VideoDataParse  {
    private VideoDataParseInterface mListener;
    /**
     * Cleared after the first non-empty source is reported and never set back, so a second
     * executeVideoUrlParse call on the same instance skips parseFirstPlayUrlCompleted.
     */
    private boolean isFirstUrl=true;

    public VideoDataParse(VideoDataParseInterface listener) {
        mListener = listener;
    }
/**
 * 视频地址解析
 */

    public void executeVideoUrlParse(List<SingleMediaItem> items){
        // Keeps input order and holds only parsed items; it may end up empty, and the listener is
        // still called with it.
        List<DataSource> dataSourceList = new ArrayList<DataSource>();
        DataSource dataSource = null;
        for (SingleMediaItem item:items) {
            dataSource = parseVideoUrl(item);
            if (dataSource != null) {
                dataSourceList.add(dataSource);
            }

        }
        mListener.parsePlayUrlCompleted(dataSourceList);
    }

    /**
     * Returns null only when all three quality URLs are null; a partial result keeps its missing
     * URLs as null, e.g. only HighUrl set gives a source whose superUrl and normalUrl are null.
     */
    private DataSource parseVideoUrl(SingleMediaItem item) {
        String url = item.getUrl();
        videoparse parser = new videoparse();
        DataSource mDataSource=null;
        videoinfo info = parser.getParse(url);
        if (info.SupreUrl == null && info.HighUrl == null
                && info.NomalUrl == null) {
            mDataSource = null;
        } else {
            mDataSource = new DataSource();
            mDataSource.setSource(item.getSource());
            mDataSource.setSuperUrl(info.SupreUrl);
            mDataSource.setHighUrl(info.HighUrl);
            mDataSource.setNormalUrl(info.NomalUrl);
            // Reported from inside the loop, so the listener can start on the first source while
            // later items are still being parsed.
            if (isFirstUrl){
                isFirstUrl=false;
                mListener.parseFirstPlayUrlCompleted(mDataSource);
            }

        }
        return mDataSource;
    }
}

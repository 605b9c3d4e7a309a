/*
 * Callbacks from VideoDataParse: the first playable source early, then the full filtered list.
 */
package com.obbetia.tvpie.player.data;

import java.util.List;

public interface VideoDataParseInterface {
    void parsePlayUrlCompleted(List<DataSource> list);

    void parseFirstPlayUrlCompleted(DataSource source);
}

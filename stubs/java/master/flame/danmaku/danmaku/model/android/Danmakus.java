/*
 * Stand-in for the danmaku renderer library's (master.flame.danmaku) comment collection: the
 * comments a view holds, safe to add to from any thread while it draws.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus {
    private final List<BaseDanmaku> mItems = new CopyOnWriteArrayList<BaseDanmaku>();

    public void addItem(BaseDanmaku item) {
        mItems.add(item);
    }

    public List<BaseDanmaku> getItems() {
        return mItems;
    }
}

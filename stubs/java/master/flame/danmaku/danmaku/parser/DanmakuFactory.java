/*
 * Stand-in for the danmaku renderer library's (master.flame.danmaku) comment factory. A new
 * comment stays on screen for 3.8 s unless its duration is set.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.Duration;

public class DanmakuFactory {
    public static final long COMMON_DANMAKU_DURATION = 3800;

    public static BaseDanmaku createDanmaku(int type, int viewportWidth, int viewportHeight,
            float viewportScale) {
        BaseDanmaku danmaku = new BaseDanmaku(type);
        danmaku.duration = new Duration(COMMON_DANMAKU_DURATION);
        return danmaku;
    }
}

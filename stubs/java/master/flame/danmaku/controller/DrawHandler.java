/*
 * Stand-in for the danmaku renderer library's (master.flame.danmaku) draw handler: only its
 * Callback, which DanmakuSurfaceView calls once prepared and on every timer tick.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);
    }
}

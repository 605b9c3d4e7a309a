/*
 * Stand-in for the danmaku renderer library's (master.flame.danmaku) timer: the comment timeline
 * position in milliseconds, moved on by DanmakuSurfaceView while it runs.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;

    public void update(long curr) {
        currMillisecond = curr;
    }
}

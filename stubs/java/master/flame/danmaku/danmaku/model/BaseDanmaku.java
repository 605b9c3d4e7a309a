/*
 * Stand-in for the danmaku renderer library's (master.flame.danmaku) comment: its text, style,
 * start time on the timeline and duration. The plain renderer draws text, size and colour.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    public final int type;
    public String text;
    public int padding;
    public int priority;
    public long time;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int borderColor;
    public Duration duration;

    public BaseDanmaku(int type) {
        this.type = type;
    }
}

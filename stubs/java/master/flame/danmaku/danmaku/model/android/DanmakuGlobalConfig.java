/*
 * Stand-in for the danmaku renderer library's (master.flame.danmaku) global style settings. The
 * plain renderer draws text without outline or shadow, so the style is accepted and not used.
 */
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig {
    public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

    public void setDanmakuStyle(int style, float size) {
    }
}

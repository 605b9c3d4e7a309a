/*
 * Stand-in for the danmaku renderer library's (master.flame.danmaku) duration: how long a comment
 * stays on screen, in milliseconds, scaled by a factor.
 */
package master.flame.danmaku.danmaku.model;

public class Duration {
    private final long mInitialDuration;
    public long value;

    public Duration(long initialDuration) {
        mInitialDuration = initialDuration;
        value = initialDuration;
    }

    public void setFactor(float f) {
        value = (long) (mInitialDuration * f);
    }
}

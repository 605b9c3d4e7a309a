/*
 * Stand-in for the danmaku renderer library's (master.flame.danmaku) parser base: turns loaded
 * data into comments once, and carries the timer and displayer of the view it was prepared on.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
    protected IDataSource<?> mDataSource;
    private DanmakuTimer mTimer;
    private IDisplayer mDisplayer;
    private Danmakus mDanmakus;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    public void setTimer(DanmakuTimer timer) {
        mTimer = timer;
    }

    public DanmakuTimer getTimer() {
        return mTimer;
    }

    public void setDisplayer(IDisplayer displayer) {
        mDisplayer = displayer;
    }

    public IDisplayer getDisplayer() {
        return mDisplayer;
    }

    public Danmakus getDanmakus() {
        if (mDanmakus == null) {
            mDanmakus = parse();
        }
        return mDanmakus;
    }

    protected abstract Danmakus parse();
}

/*
 * Stand-in for the danmaku renderer library's (master.flame.danmaku) comment view. A plain View:
 * it keeps every comment added or parsed (getDanmakus), runs a timeline while started, and draws
 * the text of each comment whose time has come, moving right to left over its duration, one line
 * per comment on screen.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Draws the comments in onDraw on the main thread and moves its timer from a main-looper Handler,
 * whereas the library's view is a SurfaceView that draws on a thread of its own.
 */
public class DanmakuSurfaceView extends View {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final DanmakuTimer mTimer = new DanmakuTimer();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback mCallback;
    private Danmakus mDanmakus = new Danmakus();
    private boolean mStarted;
    private long mTimeBase;

    public DanmakuSurfaceView(Context context) {
        super(context);
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    /**
     * The parser (may be null: no comments yet) gets this view's timer and density; the callback
     * hears prepared() on the main thread afterwards.
     */
    public void prepare(BaseDanmakuParser parser) {
        if (parser != null) {
            parser.setTimer(mTimer);
            parser.setDisplayer(new IDisplayer() {
                public float getDensity() {
                    return getResources().getDisplayMetrics().density;
                }
            });
            mDanmakus = parser.getDanmakus();
        }
        mHandler.post(new Runnable() {
            public void run() {
                if (mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    /**
     * This does nothing in this stub; the library's view draws its frame rate on screen when this
     * is true.
     */
    public void showFPS(boolean show) {
    }

    /**
     * This is ignored here; the library's view caches drawn comments as bitmaps when this is
     * enabled.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void start() {
        mTimeBase = SystemClock.uptimeMillis() - mTimer.currMillisecond;
        mStarted = true;
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public void pause() {
        mStarted = false;
        mHandler.removeCallbacks(mTick);
    }

    public void resume() {
        if (!mStarted) {
            start();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void release() {
        pause();
        mDanmakus = new Danmakus();
        postInvalidate();
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        mDanmakus.addItem(danmaku);
        postInvalidate();
    }

    public Danmakus getDanmakus() {
        return mDanmakus;
    }

    private boolean isOnScreen(BaseDanmaku d, long now) {
        return d.time <= now && now < d.time + d.duration.value;
    }

    private Runnable mTick = new Runnable() {
        public void run() {
            mTimer.update(SystemClock.uptimeMillis() - mTimeBase);
            if (mCallback != null) {
                mCallback.updateTimer(mTimer);
            }
            boolean onScreen = false;
            for (BaseDanmaku d : mDanmakus.getItems()) {
                onScreen |= isOnScreen(d, mTimer.currMillisecond);
            }
            if (onScreen) {
                invalidate();
            }
            mHandler.postDelayed(this, onScreen ? 16 : 100);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        long now = mTimer.currMillisecond;
        float y = 0;
        for (BaseDanmaku d : mDanmakus.getItems()) {
            if (!isOnScreen(d, now)) {
                continue;
            }
            mPaint.setTextSize(d.textSize);
            mPaint.setColor(d.textColor);
            float width = mPaint.measureText(d.text);
            float x = getWidth() - (getWidth() + width) * (now - d.time) / d.duration.value;
            y += d.textSize + 2 * d.padding;
            if (y > getHeight()) {
                y = d.textSize + 2 * d.padding;
            }
            canvas.drawText(d.text, x, y - d.padding, mPaint);
        }
    }
}

/*
 * Plays live comments that scroll right to left over the screen, from one instance kept in a
 * static field. The constructor sizes the frame from the display width and adds a
 * DanmakuSurfaceView 100 px shorter than the frame. It prepares that view with an empty parser, so
 * playback starts at once with no comments loaded. add then injects each comment at the current
 * timer position in a random color from a fixed palette, and show, hide, pause, resume and release
 * pass straight through to the surface view.
 */
package com.obbetia.tvpie.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import com.obbetia.tvpie.util.SystemUtils;

import java.io.InputStream;
import java.util.Random;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

/**
 * Full-screen overlay of right-to-left scrolling comments, scaled from a 1920x1080 base.
 */
public class SkyDanmuView extends FrameLayout {

    private Context mContext;
    private DanmakuSurfaceView mDanmakuView;
    private BaseDanmakuParser mParser;
    private static final String TAG = "SkyDanmuView";
    /**
     * Set on the first getView and never cleared in this class, so it keeps the first context even
     * after release.
     */
    private static SkyDanmuView instance;
    private float resolutionDiv;

    /**
     * Seven #rrggbb strings; randomRGB picks one for each comment.
     */
    private String[] mColors = {
            "#f30505",
            "#2d07f1",
            "#f00690",
            "#06bb0a",

            "#20df9e",
            "#e6f40b",
            "#2fced8",
    };

    public static SkyDanmuView getView(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (instance == null) {
            instance = new SkyDanmuView(context);
        }
        return instance;
    }

    private SkyDanmuView(Context context) {
        super(context);
        mContext = context;
        int displayWidth = SystemUtils.getDisplayMetrics(context)[0];
        // Sizes at each supported width: 1920 gives 1920x1080. 1366 gives 1371x771 (1920/1.4 and
        // 1080/1.4, truncated). 1280 gives 1280x720. Any other width scales to that width.
        resolutionDiv = 1920f / displayWidth;
        if (displayWidth == 1920) {
            resolutionDiv = 1.0f;
        }

        if (displayWidth == 1366) {
            resolutionDiv = 1.4f;
        }
        
        if (displayWidth == 1280) {
            resolutionDiv = 1.5f;
        }
        setLayoutParams(new LayoutParams((int) (1920 / resolutionDiv), (int) (1080 / resolutionDiv)));
        mDanmakuView = new DanmakuSurfaceView(context);
        // The surface is 100 px shorter than the frame: at a width of 1280 it is 1280x620 inside a
        // 1280x720 frame.
        mDanmakuView.setLayoutParams(new LayoutParams( (int) (1920 / resolutionDiv),
                (int) (1080 / resolutionDiv - 100)));
        // style 2 with a stroke width of 3
        DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 3);
        if (mDanmakuView != null) {
            // An empty parser: nothing is loaded up front, and every comment arrives through add.
            mParser = createParser(null);
            mDanmakuView.setCallback(new DrawHandler.Callback() {

                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void prepared() {
                    // Playback begins as soon as preparation finishes, with no separate start
                    // call.
                    mDanmakuView.start();
                }
            });
            mDanmakuView.prepare(mParser);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(false);
        }
         addView(mDanmakuView);
    }

    public static BaseDanmakuParser createParser(InputStream stream) {
        // A null stream yields a parser whose parse returns an empty Danmakus.
        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        // A load failure is only printed; the parser is still built from whatever data source the
        // loader holds.
        try {
            loader.load(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }

    public void release() {
        // Releases the surface view, while getView still returns this same instance afterwards.
        mDanmakuView.release();

    }

    public void pause() {
        mDanmakuView.pause();
    }

    public void hide() {
        mDanmakuView.hide();

    }

    public void resume() {
        mDanmakuView.resume();
    }

    public void show() {
        mDanmakuView.show();
    }

    /**
     * Synchronized, so comments added from several threads are built one at a time on this
     * instance.
     */
    public synchronized void add(String content) {
        Log.d(TAG, "content is===>" + content);
        try {
            // The width and height come from the surface view's current layout, so both are zero
            // before it has been laid out.
            BaseDanmaku danmaku =
                    DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, mDanmakuView.getWidth(),
                            mDanmakuView.getHeight(), 1.0f);
            danmaku.text = content;
            danmaku.padding = 5;
            danmaku.priority = 1; // 一定会显示, 一般用于本机发送的弹幕
            // Scheduled 100 ms after the parser's current timer, so the comment enters just after
            // the present moment.
            danmaku.time = mParser.getTimer().currMillisecond + 100;
            // The size follows the displayer density: 2.0 gives 80 x 1.4 = 112, and 1.0 gives 80 x
            // 0.4 = 32.
            danmaku.textSize = 80 * (mParser.getDisplayer().getDensity() - 0.6f);
            danmaku.textColor = Color.parseColor(randomRGB());
            danmaku.textShadowColor = 0;
            danmaku.borderColor = Color.TRANSPARENT;
            // 2,000,000 scaled by the 1/100 factor below, giving 20,000 for the scroll across the
            // screen.
            Duration duration = new Duration(20 * 100 * 1000);
            duration.setFactor(1.0f / 100);
            danmaku.duration = duration;
            mDanmakuView.addDanmaku(danmaku);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private String randomRGB() {
        // A new Random is created on each call, and nextInt(7) gives an index from 0 to 6.
        Random ran = new Random();
        int i = ran.nextInt(mColors.length);
        return mColors[i];
    }
}

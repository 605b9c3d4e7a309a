/*
 * Builds the danmaku overlay through SkyDanmuView.getView, after clearing its static instance so
 * each test gets a fresh one. It then checks that an added comment is drawn as text, and that the
 * overlay's size follows the widthPixels value stored in shared preferences.
 */
package com.obbetia.tvpie.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Job 7 ("dm"): a comment added to the overlay is drawn by its danmaku view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkyDanmuViewTest {

    @Test
    public void addedCommentIsDrawnOnTheDanmakuView() {
        ReflectionHelpers.setStaticField(SkyDanmuView.class, "instance", null);
        SkyDanmuView overlay = SkyDanmuView.getView(RuntimeEnvironment.getApplication());
        // Runs the work the overlay posted while being built, before any comment is added.
        shadowOf(getMainLooper()).idle();
        overlay.add("hello tv");
        // One second of looper time lets the posted work run, so the comment is in place before
        // the view is drawn by hand.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        View danmakuView = overlay.getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        danmakuView.draw(canvas);
        // Exactly one text draw, and it carries the comment's text.
        assertEquals(1, shadowOf(canvas).getTextHistoryCount());
        assertEquals("hello tv", shadowOf(canvas).getDrawnTextEvent(0).text);
    }

    @Test
    public void overlayScalesToADisplayWidthOutsideTheListedOnes() {
        ReflectionHelpers.setStaticField(SkyDanmuView.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app_info", 0).edit().putInt("widthPixels", 1024).commit();
        SkyDanmuView overlay = SkyDanmuView.getView(app);
        assertEquals(1024, overlay.getLayoutParams().width);
        // A width of 1024 gives a height of 576, which is 1024 × 9 / 16: for this width the
        // overlay keeps a 16:9 shape.
        assertEquals(576, overlay.getLayoutParams().height);
    }
}

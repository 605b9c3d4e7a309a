/*
 * Builds the player's overlay views against a set-up Activity in two forms. A view made with only
 * a context shows itself through a PopupWindow, read here from its private mWindow field. A view
 * made with an attribute set and an inflated layout shows and hides by changing its own
 * visibility. Time passes by idling Robolectric's main looper, which runs the views' delayed work
 * such as their auto-hides.
 */
package com.obbetia.tvpie.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.tvpie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The player's overlay views, built in code (in a popup) or inflated from a layout (inline). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerViewsTest {

    private Activity activity;
    private ViewGroup anchor;
    private AttributeSet attrs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The content view is attached to the activity's window, unlike a bare new View, and the
        // tests show that a popup only appears against an attached anchor.
        anchor = (ViewGroup) activity.findViewById(android.R.id.content);
        // An empty attribute set, used only to select the constructors that take one, as inflation
        // does.
        attrs = Robolectric.buildAttributeSet().build();
    }

    private static PopupWindow popupOf(View view) {
        return ReflectionHelpers.getField(view, "mWindow");
    }

    private static int backgroundOf(View view) {
        return ((ColorDrawable) popupOf(view).getBackground()).getColor();
    }

    private void inflateInto(int layout, ViewGroup parent) {
        // Inflates the layout's views as children of parent, which the test built itself;
        // onFinishInflate is therefore not called on parent, and the tests call it by hand.
        LayoutInflater.from(activity).inflate(layout, parent);
    }

    @Test
    public void popupBackgroundsAreTheSemiTransparentColour() {
        int semiTransparent = activity.getResources().getColor(R.color.semi_transparent);
        assertEquals(semiTransparent, backgroundOf(new BackConfirmView(activity)));
        assertEquals(semiTransparent, backgroundOf(new MediaEpisodeInfoView(activity)));
        assertEquals(semiTransparent, backgroundOf(new MediaTitleBar(activity)));
    }

    @Test
    public void inflatedMiniTimeViewShows() {
        MiniTimeView time = new MiniTimeView(activity, attrs);
        inflateInto(R.layout.play_time_pop, time);
        time.onFinishInflate();
        time.setAnchor(anchor);
        time.show();
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void menuAndPickerShowOnceTheirAnchorIsAttached() {
        PlayMenuView menu = new PlayMenuView(activity);
        menu.setAnchor(new View(activity));
        menu.show();
        // An anchor with no window leaves the menu hidden after show; the same call succeeds once
        // the anchor is the attached content view.
        assertFalse(menu.isShowing());
        menu.setAnchor(anchor);
        menu.show();
        assertTrue(popupOf(menu).isShowing());

        SingleItemPickView picker = new SingleItemPickView(activity);
        picker.setAnchor(new View(activity));
        picker.show();
        assertFalse(picker.isShowing());
        picker.setAnchor(anchor);
        picker.show();
        assertTrue(popupOf(picker).isShowing());
    }

    /** Presses Back on the list of an inflated menu or picker, as its key listener gets it. */
    private static void pressBackOn(View view) {
        // The listener is read from the private mKeyListener field and called directly with the
        // list as the source view, as a key press on the list would reach it.
        View.OnKeyListener keys = ReflectionHelpers.getField(view, "mKeyListener");
        View list = view.findViewById(R.id.item_list);
        // Both down and up are sent, as a real key press gives, so the test does not depend on
        // which of the two the listener acts on.
        keys.onKey(list, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(list, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backHidesAnInflatedMenuAndPicker() {
        PlayMenuView menu = new PlayMenuView(activity, attrs);
        inflateInto(R.layout.pop_list, menu);
        menu.onFinishInflate();
        menu.setAnchor(anchor);
        menu.show();
        pressBackOn(menu);
        assertFalse(menu.isShowing());
        assertEquals(View.GONE, menu.getVisibility());

        SingleItemPickView picker = new SingleItemPickView(activity, attrs);
        inflateInto(R.layout.pop_list, picker);
        picker.onFinishInflate();
        picker.setAnchor(anchor);
        picker.show();
        pressBackOn(picker);
        assertFalse(picker.isShowing());
        assertEquals(View.GONE, picker.getVisibility());
    }

    @Test
    public void titleBarAutoHideStopsItsClockAndHidesTheInflatedBar() {
        // A one-element array, so that the lambdas can count calls to the hidden listener.
        final int[] hidden = {0};
        MediaTitleBar bar = new MediaTitleBar(activity);
        bar.setAnchor(anchor);
        bar.setOnHiddenListener(() -> hidden[0]++);
        bar.show();
        // Four seconds of looper time is past the bar's auto-hide, so the bar is no longer
        // showing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(bar.isShowing());
        TextView clock = (TextView) popupOf(bar).getContentView().findViewById(R.id.currentDateTime);
        // Blanking the clock and idling two more seconds checks that nothing writes the time once
        // the bar is hidden.
        clock.setText("");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", clock.getText().toString());
        // The hidden listener ran exactly once for the popup bar; the inline bar's hide below
        // raises the count to 2.
        assertEquals(1, hidden[0]);

        MediaTitleBar inline = new MediaTitleBar(activity, attrs);
        inflateInto(R.layout.title_popup, inline);
        inline.onFinishInflate();
        inline.setAnchor(anchor);
        inline.setOnHiddenListener(() -> hidden[0]++);
        inline.show();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The inflated bar hides by going GONE rather than through a popup.
        assertEquals(View.GONE, inline.getVisibility());
        assertEquals(2, hidden[0]);
    }

    @Test
    public void inflatedVolumeBarHidesThreeSecondsAfterAStep() {
        VolumeView volume = new VolumeView(activity, attrs);
        inflateInto(R.layout.volume_bar, volume);
        volume.onFinishInflate();
        volume.setAnchor(anchor);
        volume.show();
        volume.waveVolume(VolumeView.WAVE_UP);
        // Idles four seconds, past the three-second hide after a volume step that the test's name
        // gives.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(volume.isShowing());
        assertEquals(View.GONE, volume.getVisibility());
    }
}

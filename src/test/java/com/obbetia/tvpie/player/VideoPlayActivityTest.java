/*
 * Tests VideoPlayActivity as the call player starts it. Each test clears the media-data, database,
 * store and call-player singletons and installs a fresh call player as the application's. It
 * records every MediaPlayer created and gives each data source ten minutes of media. deliver
 * pushes media through callMediaPlayer and builds the activity from the started intent. waitFor
 * advances the main looper while background parsing runs, and playing compares the newest player's
 * data source with a parsed URL. The tests cover resuming from history, moving to the next
 * episode, errors, recreation, an unplayable URL, key-driven popup menus, and a second delivery
 * reaching the player already in front.
 */
package com.obbetia.tvpie.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.plugin.parser.jni.videoinfo;
import com.obbetia.plugin.parser.jni.videoparse;
import com.obbetia.stub.device.DeviceTasks;
import com.obbetia.stub.device.ShadowKeyInstrumentation;
import com.obbetia.stub.device.ShadowRunningTasks;
import com.obbetia.stub.parser.VideoParseLib;
import com.obbetia.tvpie.MicroMsgMedia;
import com.obbetia.tvpie.MicroMsgMediaItem;
import com.obbetia.tvpie.MicroMsgPushApplication;
import com.obbetia.tvpie.R;
import com.obbetia.tvpie.ServiceTestApp;
import com.obbetia.tvpie.player.data.DatabaseOperations;
import com.obbetia.tvpie.player.data.MediaDataStore;
import com.obbetia.tvpie.player.handler.MediaDataHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Job 10: media pushed to the video player is parsed, played, remembered and moved on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowKeyInstrumentation.class)
public class VideoPlayActivityTest {
    private static final String EP1 = "http://media.example/show/1";
    private static final String EP2 = "http://media.example/show/2";

    private Application app;
    private CallPlayer callPlayer;
    /**
     * Filled by the create listener in order of creation; player() reads the last entry, so it
     * fails if no player exists yet.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() throws Exception {
        VideoParseLib.load();
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps static fields across tests, so these singletons are cleared to make
        // getInstance build each one afresh on this test's application with no earlier history.
        ReflectionHelpers.setStaticField(MediaDataHandler.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DatabaseOperations.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MediaDataStore.class, "mInstance", null);
        ReflectionHelpers.setStaticField(CallPlayer.class, "mInstance", null);
        callPlayer = CallPlayer.getInstance(app);
        ReflectionHelpers.setStaticField(MicroMsgPushApplication.class, "mCallPlayer", callPlayer);
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        // Every source is 600,000 ms (10 min) long with a 100 ms preparation delay, so an episode
        // reaches its end after about ten minutes of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 100));
    }

    /**
     * Every item is marked to be parsed and added to history; ids run "show-0", "show-1", and so
     * on, while titles count from 1.
     */
    private static MicroMsgMedia media(String... urls) {
        ArrayList<MicroMsgMediaItem> list = new ArrayList<MicroMsgMediaItem>();
        for (int i = 0; i < urls.length; i++) {
            MicroMsgMediaItem item = new MicroMsgMediaItem();
            item.setId("show-" + i);
            item.setTitle("Episode " + (i + 1));
            item.setUrl(urls[i]);
            item.setNeedParse(true);
            item.setAddHistory(true);
            list.add(item);
        }
        MicroMsgMedia media = new MicroMsgMedia();
        media.setName("Show");
        media.setCategory("tv");
        media.setList(list);
        return media;
    }

    private org.robolectric.android.controller.ActivityController<VideoPlayActivity> deliver(MicroMsgMedia media) {
        // Index 0 starts playback at the first item of the list.
        callPlayer.callMediaPlayer(media, 0);
        return Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 400 steps of 50 ms of looper time each (20 s in total), plus a 5 ms real
        // sleep so parsing threads can run.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    private boolean playing(String url) {
        // The data source is null before setDataSource is called, so it is checked for null before
        // being compared with the URL as a Uri source.
        return !players.isEmpty() && shadowOf(player()).getDataSource() != null
                && shadowOf(player()).getDataSource().equals(DataSource.toDataSource(app, Uri.parse(url)))
                && player().isPlaying();
    }

    private static videoinfo parse(String url) {
        return new videoparse().getParse(url);
    }

    private static String toastText() {
        // The toast uses a custom view, so its text is read from the hint_text view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hint_text)).getText().toString();
    }

    private void clickPopupItem(int position) {
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ListView list = (ListView) window.getContentView().findViewById(R.id.item_list);
        // The row is built from the adapter so performItemClick has a real view; idling the looper
        // afterwards runs the click's posted work.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the thread that the player starts to inject the key, then lets the key act. */
    private void simulateKey(String key) throws InterruptedException {
        // Threads missing from this snapshot are the ones simulateKey started; each is joined for
        // up to 5 s before the looper runs the injected key.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        callPlayer.simulateKey(key);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(5000);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void playsParsedUrlResumesFromHistoryAndMovesToNextEpisode() throws Exception {
        MicroMsgMedia media = media(EP1, EP2);
        org.robolectric.android.controller.ActivityController<VideoPlayActivity> first = deliver(media);
        // HighUrl is the URL that plays by default when an item is delivered.
        waitFor(() -> playing(parse(EP1).HighUrl));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        first.pause().stop().destroy();
        MediaDataHandler data = MediaDataHandler.getInstance(app);
        // History is written off the main thread once the activity is destroyed, so the stored
        // position is waited for.
        waitFor(() -> data.getHistoryById("show-0").playPosition >= 60_000);

        VideoPlayActivity activity = deliver(media).get();
        waitFor(() -> playing(parse(EP1).HighUrl));
        int resumed = player().getCurrentPosition();
        // Resuming at 60,000 ms must land within 2 s of it, which allows for the looper time
        // waitFor advances.
        assertTrue("resumed at " + resumed, resumed >= 60_000 && resumed < 62_000);

        // 600 s of looper time runs EP1 past its 10 min end, so EP2 starts; another 600 s ends
        // EP2, the last episode, so the activity closes with the last_episode toast.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(600));
        waitFor(() -> playing(parse(EP2).HighUrl));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(600));
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.last_episode), toastText());
    }

    @Test
    public void afterAPlayErrorTheNextVideoStillMovesOnAtItsEnd() throws Exception {
        // Only EP1's HighUrl fails, 2 s into playback.
        DataSource failing = DataSource.toDataSource(app, Uri.parse(parse(EP1).HighUrl));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600_000, 100);
            if (ds.equals(failing)) {
                info.scheduleErrorAtOffset(2_000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO);
            }
            return info;
        });
        VideoPlayActivity activity = deliver(media(EP1)).get();
        waitFor(() -> playing(parse(EP1).HighUrl));
        // Five seconds past the error, the activity must still be open.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.isFinishing());

        // A new delivery to the running activity, passed as a Bundle with "media" and "index"
        // keys.
        Bundle next = new Bundle();
        next.putSerializable("media", media(EP2));
        next.putInt("index", 0);
        activity.onDataDelivered(next);
        waitFor(() -> playing(parse(EP2).HighUrl));
        // After the earlier error, EP2 must still run to its end and close with the last-episode
        // toast.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(600));
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.last_episode), toastText());
    }

    @Test
    public void aRecreatedPlayerPlaysAgain() throws Exception {
        org.robolectric.android.controller.ActivityController<VideoPlayActivity> controller = deliver(media(EP1));
        waitFor(() -> playing(parse(EP1).HighUrl));
        // The player count before recreate; the recreated activity must create a new player, play
        // EP1 again and have its mPlayer added.
        int created = players.size();
        controller.recreate();
        waitFor(() -> players.size() > created && playing(parse(EP1).HighUrl));
        assertTrue(controller.get().mPlayer.isAdded());
    }

    @Test
    public void unparsableUrlToastsAndCloses() throws Exception {
        // An ftp URL gives nothing playable, so the activity must toast play_no_url and finish.
        VideoPlayActivity activity = deliver(media("ftp://media.example/show/1")).get();
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.play_no_url), toastText());
    }

    @Test
    public void menusSwitchResolutionRatioAndEpisodeAndBackAsksFirst() throws Exception {
        VideoPlayActivity activity = deliver(media(EP1, EP2)).get();
        waitFor(() -> playing(parse(EP1).HighUrl));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        int position = player().getCurrentPosition();

        simulateKey(CallPlayer.KEY_ECHO_MENU);
        // In the menu, row 1 and then row 0 of the next list switch EP1 to its SupreUrl.
        clickPopupItem(1);
        clickPopupItem(0);
        waitFor(() -> playing(parse(EP1).SupreUrl));
        int switched = player().getCurrentPosition();
        // The switch must keep the position: at least where it was, and less than 2 s beyond it.
        assertTrue("switched at " + switched, switched >= position && switched < position + 2_000);

        simulateKey(CallPlayer.KEY_ECHO_MENU);
        clickPopupItem(0);
        // Rows 0 and then 2 pick a 16:9 ratio. The check |16·h − 9·w| ≤ 16 allows rounding; for
        // example w = 1280 and h = 720 gives 0.
        clickPopupItem(2);
        ViewGroup.LayoutParams video = activity.findViewById(R.id.video_player).getLayoutParams();
        assertTrue(video.width > 0 && Math.abs(16 * video.height - 9 * video.width) <= 16);
        // The ratio is stored on a background task.
        waitFor(() -> MediaDataHandler.getInstance(app).getSerializedRatio() == 2);

        // The down key opens the episode list, and row 1 is EP2.
        simulateKey(CallPlayer.KEY_ECHO_DOWN);
        clickPopupItem(1);
        waitFor(() -> playing(parse(EP2).HighUrl));

        // The return key must show the confirm popup with its back_button and pause playback.
        simulateKey(CallPlayer.KEY_ECHO_RETURN);
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        assertTrue(confirm.isShowing());
        assertTrue(confirm.getContentView().findViewById(R.id.back_button) != null);
        assertFalse(player().isPlaying());
    }

    @Test
    @Config(application = ServiceTestApp.class, shadows = {ShadowKeyInstrumentation.class, ShadowRunningTasks.class})
    public void aSecondDeliveryReachesThePlayerInFront() throws Exception {
        // DeviceTasks, together with ShadowRunningTasks, tracks which activity is in front; the
        // app's launch activity is started first.
        DeviceTasks device = new DeviceTasks(app);
        device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        callPlayer.callCommonPlayer(EP1, "a", "A", "tv", true, false);
        // The player's intent is handed to the device, so the player becomes the front activity.
        assertTrue(device.start(shadowOf(app).getNextStartedActivity()));
        Activity player = device.front();
        waitFor(() -> playing(parse(EP1).HighUrl));

        // A second call must reach the player in front: no new activity is started, the front
        // activity stays the same, and it now plays EP2.
        callPlayer.callCommonPlayer(EP2, "b", "B", "tv", true, false);
        waitFor(() -> playing(parse(EP2).HighUrl));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertSame(player, device.front());
    }
}

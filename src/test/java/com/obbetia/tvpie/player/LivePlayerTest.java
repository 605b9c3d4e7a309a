/*
 * Tests the live player end to end against the stub HTTP server and the stub parser library. Setup
 * resets the call player and installs it as the application's, then records every MediaPlayer that
 * Robolectric creates. Each source's parsed URL is given scripted playback errors. A live PlayItem
 * goes through callLivePlayer, and the started intent becomes a LivePlayer activity. The test then
 * waits as playback moves from the first source to the second, until the activity finishes after
 * the last one fails.
 */
package com.obbetia.tvpie.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;

import com.obbetia.plugin.parser.jni.videoparse;
import com.obbetia.stub.http.StubHttpServer;
import com.obbetia.stub.parser.VideoParseLib;
import com.obbetia.tvpie.MicroMsgPushApplication;
import com.obbetia.tvpie.pojo.PlayItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Job 11: a live channel's source list is fetched, parsed and played; an error moves on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LivePlayerTest {
    /** Channel 3001 of stubs/catalogue.json and its two sources. */
    private static final String SOURCE_A = "http://media-api.example/live/3001/a.m3u8";
    private static final String SOURCE_B = "http://media-api.example/live/3001/b.m3u8";

    /**
     * Filled by the create listener in order of creation, so the last entry is always the newest
     * player.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() throws Exception {
        // Loads the stub parser library, which videoparse calls below depend on.
        VideoParseLib.load();
        StubHttpServer.start();
        // Clears the CallPlayer singleton so getInstance builds one on this test's application;
        // that instance is then installed as the application's call player.
        ReflectionHelpers.setStaticField(CallPlayer.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MicroMsgPushApplication.class, "mCallPlayer",
                CallPlayer.getInstance(RuntimeEnvironment.getApplication()));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
    }

    @After
    public void tearDown() {
        StubHttpServer.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 400 steps, each advancing the main looper by 50 ms (20 s of looper time in
        // total) and sleeping 5 ms so fetch and parse threads can run; fails the test if the
        // condition never holds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static DataSource parsed(String sourceUrl) {
        // The data source a player should receive for a source: the SupreUrl the parser gives back
        // for it.
        return DataSource.toDataSource(new videoparse().getParse(sourceUrl).SupreUrl);
    }

    private boolean playing(String sourceUrl) {
        // The newest player, or null when none has been created yet.
        MediaPlayer player = players.isEmpty() ? null : players.get(players.size() - 1);
        return player != null && parsed(sourceUrl).equals(shadowOf(player).getDataSource()) && player.isPlaying();
    }

    @Test
    public void playsFirstParsedSourceAndSwitchesOnError() throws Exception {
        DataSource first = parsed(SOURCE_A);
        DataSource second = parsed(SOURCE_B);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // One hour of media (3,600,000 ms) with a 100 ms preparation delay, so no source ends
            // on its own.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3_600_000, 100);
            if (ds.equals(first)) {
                // The first source fails 2 s into playback and the second fails 5 s in, each with
                // extra MEDIA_ERROR_IO.
                info.scheduleErrorAtOffset(2_000, 1, MediaPlayer.MEDIA_ERROR_IO);
            } else if (ds.equals(second)) {
                info.scheduleErrorAtOffset(5_000, 1, MediaPlayer.MEDIA_ERROR_IO);
            }
            return info;
        });
        PlayItem item = new PlayItem();
        item.setCategory("live");
        item.setId("3001");
        item.setName("City News");
        item.setUrl(SOURCE_A);
        // callLivePlayer only starts an activity intent; the test builds the LivePlayer activity
        // from that intent.
        MicroMsgPushApplication.getCallPlayer().callLivePlayer(item);
        LivePlayer activity = Robolectric.buildActivity(LivePlayer.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        // The order of these waits matters: A must play first, then B only after A's error.
        waitFor(() -> playing(SOURCE_A));
        waitFor(() -> playing(SOURCE_B));
        // The last source fails too: nothing is left to try, so the player closes and is released.
        waitFor(activity::isFinishing);
        MediaPlayer last = players.get(players.size() - 1);
        // The final player must be in state END, meaning it was released when the activity closed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }
}

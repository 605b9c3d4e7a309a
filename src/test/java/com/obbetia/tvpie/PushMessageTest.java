/*
 * Feeds each push message type straight into HandlerMessage.handMsg and checks what the TV side
 * does: which activity starts, what CallPlayer's parsed data holds, which URL the last MediaPlayer
 * plays, which toast or comment text appears, and what the HTTP server records. setUp nulls the
 * app's static singletons so each test builds them with its own Application. It also installs a
 * fresh CallPlayer as the application's call player, and records every MediaPlayer created. Most
 * checks poll with await, which advances the main looper's clock while other threads work. The
 * last two tests drive AppointedLiveMonitor, first through ProcessProgram's callback and then end
 * to end through MicroMsgPushService and the PushServer.
 */
package com.obbetia.tvpie;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.obbetia.comm.Sky;
import com.obbetia.plugin.parser.jni.videoparse;
import com.obbetia.push.inter.MessageData;
import com.obbetia.stub.device.ShadowKeyInstrumentation;
import com.obbetia.stub.http.StubHttpServer;
import com.obbetia.stub.parser.VideoParseLib;
import com.obbetia.stub.push.PushServer;
import com.obbetia.tvpie.de.control.ControlService;
import com.obbetia.tvpie.http.HttpClientUtil;
import com.obbetia.tvpie.order.AppointedLiveMonitor;
import com.obbetia.tvpie.order.ProcessProgram;
import com.obbetia.tvpie.order.ProgramItem;
import com.obbetia.tvpie.player.CallPlayer;
import com.obbetia.tvpie.player.LivePlayer;
import com.obbetia.tvpie.player.VideoPlayActivity;
import com.obbetia.tvpie.player.data.DatabaseOperations;
import com.obbetia.tvpie.player.data.MediaDataStore;
import com.obbetia.tvpie.player.handler.MediaDataHandler;
import com.obbetia.tvpie.server.AndroidServer;
import com.obbetia.tvpie.view.SkyDanmuView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Job 7: each push message type, from HandlerMessage.handMsg to what the TV does with it. A plain
 * Application keeps the app's start jobs out; the player hand-over it sets up is set up here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowKeyInstrumentation.class)
public class PushMessageTest {
    /**
     * The path carries id 1001 and source srca; the film push uses the same id and source, so the
     * history path combines them with the index.
     */
    private static final String FILM = "http://media-api.example/video/1001/srca.mp4";
    private Application app;
    /**
     * Filled in creation order by the create listener set in setUp; playing() looks only at the
     * last entry.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    /**
     * Static so that one push server serves every test; it is started once in startServers.
     */
    private static final PushServer pushServer = new PushServer();

    @BeforeClass
    public static void startServers() throws Exception {
        StubHttpServer.start();
        pushServer.start();
        VideoParseLib.load();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        pushServer.stop();
        StubHttpServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the app's singletons would keep the first test's context: each test makes its own
        for (Class<?> c : new Class<?>[] {CallPlayer.class, MediaDataHandler.class, DatabaseOperations.class}) {
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        }
        ReflectionHelpers.setStaticField(MediaDataStore.class, "mInstance", null);
        ReflectionHelpers.setStaticField(HandlerMessage.class, "handlerMessage", null);
        ReflectionHelpers.setStaticField(SkyDanmuView.class, "instance", null);
        ReflectionHelpers.setStaticField(AppointedLiveMonitor.class, "mAppointedLiveMonitor", null);
        ReflectionHelpers.<List<?>>getStaticField(ProcessRecMessage.class, "programList").clear();
        ReflectionHelpers.setStaticField(MicroMsgPushApplication.class, "mCallPlayer", CallPlayer.getInstance(app));
        // Every data source reports a duration of 3,600,000 ms (one hour) and a preparation delay
        // of 100 ms, which leaves room for the cinema test to start ten minutes in.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 100));
    }

    /**
     * Skips the network: the JSON goes straight to the message handler, as a delivered push would.
     */
    private void push(String json) {
        HandlerMessage.getHandlerMessageInstance(app).handMsg(new MessageData(json));
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        await(what, 10, done);
    }

    /** Idles the main looper (100 ms a step) and lets other threads run until done, at most that long. */
    static void await(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        // The deadline is in real time, while idleFor advances the looper's own clock by 100 ms
        // per step. The condition is checked before the first idle, so a condition that is already
        // true returns at once.
        Instant end = Instant.now().plusSeconds(seconds);
        boolean ok = done.getAsBoolean();
        while (!ok && Instant.now().isBefore(end)) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            ok = done.getAsBoolean();
        }
        assertTrue(what, ok);
    }

    /**
     * Consumes started intents until one appears, then asserts its class, so an unexpected
     * activity fails the test instead of being skipped.
     */
    private Intent started(Class<?> activity) throws InterruptedException {
        Intent[] intent = new Intent[1];
        // A one-element array carries the intent out of the lambda.
        await(activity.getSimpleName() + " started", () -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    private static MicroMsgMedia media() {
        // Passes null because setUp has already made the instance with app.
        return (MicroMsgMedia) CallPlayer.getInstance(null).getParsedData().get("media");
    }

    private static int index() {
        return (Integer) CallPlayer.getInstance(null).getParsedData().get("index");
    }

    /**
     * Compares the DataSource Robolectric builds from the URL with the one set on the newest
     * player, and also requires that player to be playing.
     */
    private boolean playing(String url) {
        MediaPlayer mp = players.isEmpty() ? null : players.get(players.size() - 1);
        return mp != null && mp.isPlaying()
                && DataSource.toDataSource(app, Uri.parse(url)).equals(shadowOf(mp).getDataSource());
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hint_text)).getText().toString();
    }

    /**
     * Each poll scans all recorded histories afresh, so when it succeeds the list holds only that
     * poll's matches and the first one is returned.
     */
    private Map<String, String> history(String uid) throws InterruptedException {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        await("history of " + uid, () -> {
            for (Map<String, String> h : StubHttpServer.histories()) {
                if (uid.equals(h.get("uid"))) {
                    found.add(h);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    @Test
    public void ottFilmPlaysWithASourcePerResolutionAddsHistoryAndRegistersTheProgramme() throws Exception {
        push("{\"type\":\"wx\",\"txtype\":\"txwx\",\"openid\":\"o-film\",\"id\":\"1001\",\"name\":\"Walk\","
                + "\"index\":\"0\",\"source\":\"srca\",\"url\":\"" + FILM + "\"}");
        started(VideoPlayActivity.class);
        MicroMsgMedia media = media();
        assertEquals("Walk", media.getName());
        assertEquals(1, media.getList().size());
        assertEquals(FILM, media.getList().get(0).getUrl());
        // The resolution map is private; its keys srca and srcb show that one source was made for
        // each resolution.
        Map<String, ?> resolution = ReflectionHelpers.getField(media.getList().get(0), "resolution");
        assertEquals(new HashSet<String>(Arrays.asList("srca", "srcb")), resolution.keySet());
        assertEquals(0, index());

        // The path is the id, source and index: 1001, srca and 0.
        assertEquals("1001/srca/0", history("o-film").get("rsPath"));
        List<?>[] programmes = new List<?>[1];
        // Registration happens asynchronously, so the openId's programme list is polled until it
        // is non-empty.
        await("programme registered", () -> !(programmes[0] = new ProcessProgram(app).getProgramList("o-film")).isEmpty());
        assertEquals("1001", ((ProgramItem) programmes[0].get(0)).getId());

        // the same film as a cinema request is titled with its name too
        new ProcessRecMessage(app).processOTTCinema(FILM, "1001", "Walk", "0");
        started(VideoPlayActivity.class);
        assertEquals("Walk", media().getName());
        assertEquals("Walk", media().getList().get(0).getTitle());
    }

    @Test
    public void ottSeriesHasAnItemPerEpisodeAndPlaysTheGivenIndex() throws Exception {
        // Series 2001 has three episodes. Index "1" selects the second one, whose path ends in
        // 2.mp4.
        push("{\"type\":\"wx\",\"id\":\"2001\",\"name\":\"Harbour\",\"index\":\"1\"}");
        Intent intent = started(VideoPlayActivity.class);
        assertEquals(3, media().getList().size());
        assertEquals(1, index());
        Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        // The expected URL is derived by running the same videoparse over the episode URL and
        // taking its HighUrl.
        await("episode 2 plays", () -> playing(new videoparse().getParse("http://media-api.example/video/2001/srca/2.mp4").HighUrl));
    }

    @Test
    public void liveChannelPlaysItsFirstSource() throws Exception {
        push("{\"type\":\"wx\",\"flag\":\"live\",\"id\":\"3001\",\"name\":\"City News\",\"url\":\"http://media-api.example/live/3001\"}");
        Intent intent = started(LivePlayer.class);
        assertEquals("3001", intent.getStringExtra("videoID"));
        assertEquals("City News", intent.getStringExtra("videoName"));
        Robolectric.buildActivity(LivePlayer.class, intent).setup();
        // The expected URL is the first live source, a.m3u8, taken through videoparse as its
        // SupreUrl.
        String first = new videoparse().getParse("http://media-api.example/live/3001/a.m3u8").SupreUrl;
        await("first source plays", () -> playing(first));
    }

    @Test
    public void commonUrlPlays() throws Exception {
        String url = "http://media.example/a.mp4";
        push("{\"type\":\"wx\",\"flag\":\"common\",\"url\":\"" + url + "\",\"name\":\"A\"}");
        Robolectric.buildActivity(VideoPlayActivity.class, started(VideoPlayActivity.class)).setup();
        assertEquals(url, media().getList().get(0).getUrl());
        await("the url plays", () -> playing(new videoparse().getParse(url).HighUrl));
    }

    @Test
    public void cinemaStartsAtTheTimeSinceStartAndItsLockedKeysToast() throws Exception {
        // The format drops the milliseconds, so the elapsed time the app computes is at least
        // 600,000 ms.
        String tenMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Instant.now().toEpochMilli() - 600_000));
        push("{\"type\":\"wx\",\"id\":\"2001\",\"room_id\":\"r1\",\"index\":\"2\",\"name\":\"Harbour\",\"starttime\":\"" + tenMinutesAgo + "\"}");
        Intent intent = started(VideoPlayActivity.class);
        assertTrue(media().isCinema());
        // Here the pushed index "2" ends as parsed index 1 and plays 2.mp4, while the plain series
        // push keeps "1" as 1.
        assertEquals(1, index());
        long position = media().getPosition();
        // The 20 s window above ten minutes covers the time between formatting the start time and
        // building the media.
        assertTrue("position " + position, position >= 600_000 && position < 620_000);
        Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        await("episode 2 plays", () -> playing(new videoparse().getParse("http://media-api.example/video/2001/srca/2.mp4").HighUrl));
        int at = players.get(players.size() - 1).getCurrentPosition();
        // A wider window than the one above, because playback and the await loop move the position
        // on.
        assertTrue("plays at " + at, at >= 600_000 && at < 640_000);

        // An "up" key push in cinema mode is expected to bring only the reminder toast.
        push("{\"type\":\"wx\",\"key\":\"up\"}");
        await("cinema toast", () -> ShadowToast.getLatestToast() != null
                && app.getString(R.string.cinema_style_reminder).equals(toast()));
    }

    @Test
    public void imageIsAnsweredWithItsToast() throws Exception {
        push("{\"type\":\"wx\",\"imgurl\":\"http://media.example/a.png\"}");
        await("toast", () -> ShadowToast.getLatestToast() != null && "暂不支持图片推送".equals(toast()));
    }

    @Test
    public void commentIsDrawnOnTheOverlay() {
        push("{\"type\":\"dm\",\"msg\":\"hello tv\"}");
        // A second of looper time lets the overlay add its comment view before that view is drawn
        // onto a 1280×720 bitmap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        SkyDanmuView.getView(app).getChildAt(0).draw(canvas);
        assertEquals("hello tv", shadowOf(canvas).getDrawnTextEvent(0).text);
    }

    /**
     * Reads the class of the monitor's private runnable, then counts each live thread whose stack
     * holds a frame of that class once, using break.
     */
    private int monitorThreads() {
        String runnable = ReflectionHelpers.getField(AppointedLiveMonitor.getInstance(app), "mMonitorRunnable").getClass().getName();
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(runnable)) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /** The programme list callback: a channel starting this minute counts down and plays; a restart keeps one monitor. */
    @Test
    public void programmeListCallbackPlaysAChannelStartingThisMinuteAndARestartKeepsOneMonitor() throws Exception {
        // Leaves at least 15 s in the current minute, so the minute-precision start time below is
        // still "now" when the monitor checks it.
        while (LocalTime.now().getSecond() > 45) {
            Thread.sleep(500); // the start minute must still be now when the monitor looks
        }
        ProgramItem item = new ProgramItem();
        item.setId("3001");
        item.setTvname("City News");
        item.setType("0");
        item.setUrl("http://media-api.example/live/3001");
        item.setOpenId("o-live");
        item.setStarttime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        // Monitor threads left by other tests form the baseline.
        int others = monitorThreads();
        ProcessProgram program = new ProcessProgram(app);
        program.onLiveProgramGotten(new ArrayList<ProgramItem>(Arrays.asList(item)));
        try {
            assertEquals("3001", started(LivePlayer.class).getStringExtra("videoID"));
            // An empty list acts as a restart; after 1.5 s there must still be just one monitor
            // thread more than the baseline.
            program.onLiveProgramGotten(new ArrayList<ProgramItem>());
            Thread.sleep(1500);
            assertEquals(others + 1, monitorThreads());
        } finally {
            // Runs even on failure, so the monitor thread does not outlive the test.
            AppointedLiveMonitor.getInstance(app).stopMonitor();
        }
    }

    /**
     * Through the push stand-in and the app's own push service: a programme list pushed by
     * "addepg" counts down at its start time and then plays. It starts at the next minute, so
     * this waits up to a minute.
     */
    @Test
    public void programmeListThroughThePushServiceCountsDownAndPlaysAtItsStart() throws Exception {
        // The service uses this uid, which is the user the send command targets below.
        app.getSharedPreferences("app_info", 0).edit().putString("uid", "4242").commit();
        Instant serviceStart = Instant.now();
        Robolectric.buildService(MicroMsgPushService.class).create().startCommand(0, 1);
        try {
            // Truncated to the minute, the next minute lies 0 to 60 s ahead, which is why the
            // countdown wait allows 75 s.
            String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Instant.now().toEpochMilli() + 60_000));
            assertEquals("{\"code\":\"0000\"}", HttpClientUtil.sendPostRequest("http://tvpai.example/tvpaiservice/rest/wx/addUserPlayEpg",
                    "{\"openid\":\"o-epg\",\"id\":\"2001\",\"room_id\":\"r9\",\"media_type\":\"1\",\"tvname\":\"Harbour Lights\","
                    + "\"epgid\":\"2\",\"starttime\":\"" + start + "\"}"));
            // The send is repeated on each poll until the server's reply starts with "sent".
            await("sent", () -> pushServer.command("send 4242 {\"type\":\"addepg\",\"openid\":\"o-epg\"}").startsWith("sent"));

            await("countdown", 75, () -> !shadowOf(app).getShownToasts().isEmpty());
            View countdown = shadowOf(app).getShownToasts().get(0).getView();
            assertEquals("Harbour Lights", ((TextView) countdown.findViewById(R.id.tobe_play_name)).getText().toString().trim());
            // The first countdown toast is expected to show 5.
            assertEquals(String.format(app.getString(R.string.order_alert), 5),
                    ((TextView) countdown.findViewById(R.id.alert_text)).getText().toString());
            started(VideoPlayActivity.class);
            assertEquals(3, media().getList().size());
            assertTrue(media().isCinema());
            assertEquals(1, index());
        } finally {
            // the service's LAN remote starts 5 s and 10 s after it; its HTTP control port stays open
            Sky.netController.cancelReconnectAndLogout();
            Sky.pauseSky();
            // Sleeps whatever remains of 10.5 s after the service start, floored at zero, so both
            // LAN remote starts have happened before deactive.
            Thread.sleep(Math.max(0, 10_500 - (Instant.now().toEpochMilli() - serviceStart.toEpochMilli())));
            ControlService.getService(app).deactive();
            ((fi.iki.elonen.NanoHTTPD) ReflectionHelpers.getField(AndroidServer.instance, "httpd")).stop();
            // Clearing the instance lets the next service start make a new server.
            AndroidServer.instance = null;
        }
    }
}

package com.obbetia.tvpie.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.obbetia.stub.http.StubHttpServer;
import com.obbetia.tvpie.MicroMsgMedia;
import com.obbetia.tvpie.MicroMsgPushApplication;
import com.obbetia.tvpie.player.CallPlayer;
import com.obbetia.tvpie.player.LivePlayer;
import com.obbetia.tvpie.player.VideoPlayActivity;
import com.obbetia.tvpie.pojo.ServerEngine;
import com.obbetia.tvpie.util.SystemUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Job 8: each request to the TV's HTTP port 9898, its JSONP reply and what it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidServerTest {
    /**
     * The success reply wrapped in a call to cb, the callback name passed by the requests that
     * expect a wrapped reply.
     */
    private static final String OK = "cb({\"code\":\"success\"})";
    /**
     * The media URL the tests expect for film id 1001, as StubHttpServer's catalogue gives it.
     */
    private static final String FILM = "http://media-api.example/video/1001/srca.mp4";
    private Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        StubHttpServer.start();
    }

    @AfterClass
    public static void stopServers() {
        StubHttpServer.stop();
    }

    @Before
    public void startHttpControl() {
        app = RuntimeEnvironment.getApplication();
        // what the app's start sets up for the player hand-over, made anew for each test's context
        ReflectionHelpers.setStaticField(CallPlayer.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MicroMsgPushApplication.class, "mCallPlayer", CallPlayer.getInstance(app));
        // Cleared so getInstance builds a new server; if start returns false, the assertion fails
        // with the message "port 9898".
        AndroidServer.instance = null;
        assertTrue("port 9898", AndroidServer.getInstance(app).start());
    }

    @After
    public void stopHttpControl() {
        ((fi.iki.elonen.NanoHTTPD) ReflectionHelpers.getField(AndroidServer.instance, "httpd")).stop();
        AndroidServer.instance = null;
    }

    private static String get(String query) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:9898/?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private Intent started(Class<?> activity) {
        // getNextStartedActivity returns null when nothing was started, so a missing start fails
        // here with a NullPointerException rather than an assertion message.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static MicroMsgMedia media() {
        // Reads the "media" entry that handling the request left in CallPlayer's parsed data;
        // index does the same for "index".
        return (MicroMsgMedia) CallPlayer.getInstance(null).getParsedData().get("media");
    }

    private static int index() {
        return (Integer) CallPlayer.getInstance(null).getParsedData().get("index");
    }

    @Test
    public void liveStartsTheLivePlayerOnTheChannel() throws Exception {
        // Name and URL are URL-encoded, because "City News" holds a space and the URL holds ":"
        // and "/".
        assertEquals(OK, get("type=live&id=3001&name=" + enc("City News") + "&url=" + enc("http://media-api.example/live/3001") + "&callback=cb"));
        Intent intent = started(LivePlayer.class);
        assertEquals("3001", intent.getStringExtra("videoID"));
        assertEquals("City News", intent.getStringExtra("videoName"));
    }

    @Test
    public void commonPlaysTheUrl() throws Exception {
        String url = "http://media.example/a.mp4";
        assertEquals(OK, get("type=common&url=" + enc(url) + "&name=A&callback=cb"));
        started(VideoPlayActivity.class);
        assertEquals(url, media().getList().get(0).getUrl());
        assertEquals("A", media().getName());
    }

    @Test
    public void keyReachesThePlayer() throws Exception {
        List<Integer> keys = new ArrayList<Integer>();
        CallPlayer.getInstance(app).setOnSimulatedListener(new CallPlayer.OnKeySimulatedListener() {
            public void onKeySimulated(int keyCode) {
                keys.add(keyCode);
            }

            public void processDeserviceVolKey(String cmd, String event) {
            }
        });
        assertEquals(OK, get("key=up&callback=cb"));
        // One request with key=up delivers exactly one KEYCODE_DPAD_UP to the listener.
        assertEquals(List.of(KeyEvent.KEYCODE_DPAD_UP), keys);
    }

    @Test
    public void ipAnswersTheMac() throws Exception {
        assertEquals("cb({\"mac\":\"" + SystemUtils.getDeviceMacAddress() + "\"})", get("ip=1&callback=cb"));
        // without a callback the reply is the JSON alone
        assertEquals("{\"mac\":\"" + SystemUtils.getDeviceMacAddress() + "\"}", get("ip=1"));
    }

    @Test
    public void callbackWithUrlPlaysIt() throws Exception {
        String url = "http://media.example/b.mp4";
        assertEquals(OK, get("callback=cb&url=" + enc(url)));
        started(VideoPlayActivity.class);
        // With only a URL given, the URL also serves as the media name, it is the list's only
        // item, and the index is 0.
        assertEquals(url, media().getName());
        assertEquals(1, media().getList().size());
        assertEquals(url, media().getList().get(0).getUrl());
        assertEquals(0, index());
    }

    @Test
    public void callbackWithIdPlaysTheFilmOrTheSeriesEpisode() throws Exception {
        assertEquals(OK, get("callback=cb&id=1001&name=Walk"));
        started(VideoPlayActivity.class);
        assertEquals("Walk", media().getName());
        assertEquals(1, media().getList().size());
        assertEquals(FILM, media().getList().get(0).getUrl());

        // Series 2001 with index=2 yields three episodes; the index is zero-based, so item 2 is
        // the file numbered 3, and the stored index stays 2.
        assertEquals(OK, get("callback=cb&id=2001&name=Harbour&index=2"));
        started(VideoPlayActivity.class);
        assertEquals(3, media().getList().size());
        assertEquals("http://media-api.example/video/2001/srca/3.mp4", media().getList().get(2).getUrl());
        assertEquals(2, index());
    }

    @Test
    public void titleTheCatalogueLacksOrCatalogueDownGivesNoMedia() throws Exception {
        // Calls ServerEngine directly: id 9999 is absent from the catalogue and gives null from
        // both lookups.
        assertNull(ServerEngine.getInstance().getSingleMediaItemList("9999"));
        assertNull(ServerEngine.getInstance().getMediaStruct("9999"));
        StubHttpServer.stop();
        try {
            assertTrue(ServerEngine.getInstance().getSeriesInfo("3", "2001", "srca").isEmpty());
        } finally {
            // Restarted in finally because StubHttpServer is shared by the whole class and the
            // later tests need it running.
            StubHttpServer.start();
        }
    }

    @Test
    public void emptyRequestAndCallbackThatIsNoNameGetTheErrorCode() throws Exception {
        assertEquals("{\"code\":\"error\"}", get(""));
        // A callback that is not a plain name, such as alert(1), gets the bare error JSON without
        // a wrapper, just as an empty query does.
        assertEquals("{\"code\":\"error\"}", get("callback=" + enc("alert(1)")));
    }
}

/*
 * Drives MicroMsgPushService against a PushServer that is started before each test and stopped
 * after it. The test waits for the service's login log line and for heartbeats under the user ID
 * that Connector reports. It then sends a "common" URL message through the server's text command
 * and checks the started VideoPlayActivity and the parsed media. Dropping that user on the server
 * must lead to a second login. Teardown logs out and waits for both ControlService activations, so
 * their delayed work ends inside this test.
 */
package com.obbetia.tvpie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obbetia.comm.Sky;
import com.obbetia.mobile.push.Connector;
import com.obbetia.stub.push.PushServer;
import com.obbetia.tvpie.de.control.ControlService;
import com.obbetia.tvpie.player.VideoPlayActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The push channel as the service starts it, against the push stand-in (run inside the namespace). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceTestApp.class)
public class MicroMsgPushServiceTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own server and
     * its own heartbeat map.
     */
    private final PushServer server = new PushServer();

    @Before
    public void start() throws Exception {
        server.start();
    }

    @After
    public void stop() throws Exception {
        // The client is logged out and its reconnect cancelled before server.stop(), so stopping
        // the server is not followed by new login attempts.
        Sky.netController.cancelReconnectAndLogout();
        Sky.pauseSky();
        server.stop();
        // The service starts the DE provider twice, 5 s and 10 s after its start: let that end
        // here, not in another test.
        waitFor(() -> logs("ControlService", "active,") == 2, 15000);
        ControlService.getService(RuntimeEnvironment.getApplication()).deactive();
    }

    @Test
    public void logsInKeepsHeartbeatPlaysPushedUrlAndLogsInAgainAfterDrop() throws Exception {
        // The arguments are the start flags (0) and the start ID (1).
        Robolectric.buildService(MicroMsgPushService.class).create().startCommand(0, 1);
        // Exactly one login is the baseline that the drop below must raise to two.
        waitFor(() -> logs("MicroMsgPushService", "===>loginPushServerCompleted") == 1, 10000);
        long user = Connector.getConnector().getUserIdForWX();
        waitFor(() -> server.heartbeats.containsKey(user), 5000);

        String url = "http://media.example/movie.mp4";
        // The server answers a delivered send with "sent to user <id>".
        assertEquals("sent to user " + user, server.command("send " + user
                + " {\"type\":\"wx\",\"flag\":\"common\",\"url\":\"" + url + "\",\"name\":\"片名\"}"));
        // peek does not consume the intent, so the following get still returns it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        MicroMsgMedia media = (MicroMsgMedia) MicroMsgPushApplication.getCallPlayer().getParsedData().get("media");
        assertEquals(url, media.getList().get(0).getUrl());
        assertEquals("片名", media.getName());

        // After the drop, only a fresh login by the service raises the count to two.
        server.command("drop " + user);
        waitFor(() -> logs("MicroMsgPushService", "===>loginPushServerCompleted") == 2, 10000);
    }

    private static long logs(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).count();
    }

    /**
     * The condition is checked once more after the deadline, so a condition that becomes true at
     * the last moment still passes.
     */
    private static void waitFor(BooleanSupplier c, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(c.getAsBoolean());
    }
}

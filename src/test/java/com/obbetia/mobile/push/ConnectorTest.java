/*
 * Runs the push Connector against a local PushServer under Robolectric. It logs in with a fixed
 * user id and MAC, then expects a broadcast from the server to arrive as message text. The inner
 * App turns login completions into semaphore permits and message contents into queue entries, and
 * the test waits on both with timeouts.
 */
package com.obbetia.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obbetia.comm.Sky;
import com.obbetia.push.inter.HandMsgListener;
import com.obbetia.push.inter.LoginPushServerListener;
import com.obbetia.push.inter.MessageData;
import com.obbetia.stub.push.PushServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectorTest {
    private static final long USER = 1234567;
    private final PushServer server = new PushServer();
    private final Semaphore logins = new Semaphore(0);
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

    private class App implements HandMsgListener, LoginPushServerListener {
        public void handMsg(MessageData messageData) {
            messages.add(messageData.getMessageContent());
        }

        public String getSystemMac() {
            return "0011223344ab";
        }

        public long getUserIDFromApp() {
            return USER;
        }

        public void loginPushServerCompleted() {
            logins.release();
        }
    }

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stop() throws Exception {
        // The connector is shut down before the server it is connected to is stopped.
        Sky.netController.cancelReconnectAndLogout();
        Sky.pauseSky();
        server.stop();
    }

    // Login, user messages, heartbeat and reconnect go through the service: MicroMsgPushServiceTest.
    @Test
    public void deliversBroadcastText() throws Exception {
        App app = new App();
        Connector c = Connector.getConnector();
        c.setContext(RuntimeEnvironment.getApplication());
        c.setListener(app, app);
        // initConnector precedes startConnector, and both come after the context and listeners are
        // set.
        c.initConnector();
        c.startConnector();
        // The test blocks on the semaphore for up to 10 seconds until App reports that login has
        // completed.
        assertTrue("login", logins.tryAcquire(10, TimeUnit.SECONDS));

        server.command("broadcast to all");
        // The expected content is the command without its leading "broadcast", as handMsg queued
        // it.
        assertEquals("to all", messages.poll(5, TimeUnit.SECONDS));
    }
}

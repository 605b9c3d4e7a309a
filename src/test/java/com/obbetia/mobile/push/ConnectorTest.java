package com.obbetia.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obbetia.comm.Sky;
import com.obbetia.mobile.utils.UdpHeartProcess;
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
        Sky.netController.cancelReconnectAndLogout();
        Sky.pauseSky();
        server.stop();
    }

    @Test
    public void logsInGetsMessagesAndLogsInAgainAfterDrop() throws Exception {
        App app = new App();
        Connector c = Connector.getConnector();
        c.setContext(RuntimeEnvironment.getApplication());
        c.setListener(app, app);
        c.initConnector();
        c.startConnector();
        assertEquals(USER, c.getUserIdForWX());
        assertTrue("login", logins.tryAcquire(10, TimeUnit.SECONDS));

        String wx = "{\"type\":\"wx\",\"flag\":\"common\",\"url\":\"http://media.example/a.mp4\",\"name\":\"片\"}";
        assertEquals("sent to user " + USER, server.command("send " + USER + " " + wx));
        assertEquals(wx, messages.poll(5, TimeUnit.SECONDS));

        new UdpHeartProcess().startThread();
        for (int i = 0; i < 50 && !server.heartbeats.containsKey(USER); i++) {
            Thread.sleep(100);
        }
        assertTrue("heartbeat", server.heartbeats.containsKey(USER));

        server.command("drop " + USER);
        assertTrue("login again", logins.tryAcquire(15, TimeUnit.SECONDS));
        server.command("broadcast to all");
        assertEquals("to all", messages.poll(5, TimeUnit.SECONDS));
    }
}

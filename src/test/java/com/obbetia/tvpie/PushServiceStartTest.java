package com.obbetia.tvpie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.obbetia.comm.Sky;
import com.obbetia.plugin.parser.jni.videoparse;
import com.obbetia.stub.http.StubHttpServer;
import com.obbetia.tvpie.de.control.ControlService;
import com.obbetia.tvpie.server.AndroidServer;
import com.obbetia.tvpie.util.SystemUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The push service's start (MicroMsgPushService.onStartCommand) against the stand-ins: parser
 * library update and bind state. tvpie.stub.update names the folder of the built libvideoparse.so.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceStartTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StubHttpServer.start();
    }

    @AfterClass
    public static void stopServers() {
        StubHttpServer.stop();
    }

    /** The start also runs the push login, the DE remote and port 9898: end them for the tests after. */
    @After
    public void stopWhatTheServiceStarted() throws Exception {
        Sky.netController.cancelReconnectAndLogout();
        Sky.pauseSky();
        // the DE remote comes up twice, 5 s and 10 s after the start
        AppStartTest.await("DE remote", () -> ShadowLog.getLogsForTag("ControlService").stream()
                .filter(l -> l.msg.startsWith("initServices total time")).count() == 2);
        Thread.sleep(200);
        ControlService.getService(null).deactive();
        Field httpd = AndroidServer.class.getSuperclass().getDeclaredField("httpd");
        httpd.setAccessible(true);
        ((fi.iki.elonen.NanoHTTPD) httpd.get(AndroidServer.instance)).stop();
    }

    @Test
    public void loadsTheParserLibraryAndReadsBindState() throws Exception {
        MicroMsgPushApplication app = (MicroMsgPushApplication) RuntimeEnvironment.getApplication();
        SharedPreferences versions = app.getSharedPreferences("version_info", 0);
        // the app's own start authorises this TV while fetching its QR code
        AppStartTest.await("QR code image", () -> new File(app.getQRCodeFilePath()).length() > 0);
        SystemUtils.isBinded = false;

        MicroMsgPushService service = Robolectric.buildService(MicroMsgPushService.class).create().startCommand(0, 1).get();

        // no parser version stored: the library comes down, is copied, loaded and its version kept
        AppStartTest.await("parser library", () -> versions.getString("version", null) != null);
        File lib = new File(app.getFilesDir(), "libvideoparse.so");
        assertTrue(lib.exists());
        assertEquals(videoparse.getIntance().getVersion(), versions.getString("version", null));
        // one bind made for this TV: bound
        AppStartTest.await("bind state", () -> SystemUtils.isBinded);

        // an empty download is copied as an empty library
        File empty = new File(app.getCacheDir(), "empty.so");
        assertTrue(empty.createNewFile());
        assertTrue(CompletableFuture.supplyAsync(() -> MicroMsgPushService.createOrOpenLib(app, empty.getPath()))
                .get(5, TimeUnit.SECONDS));
        assertEquals(0, lib.length());
        // no library to load (the copy failed): the service goes on, its version kept
        assertTrue(lib.delete());
        service.mHandler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(videoparse.getIntance().getVersion(), versions.getString("version", null));
    }
}

package com.obbetia.tvpie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetia.plugin.parser.jni.HttpDownloadUtil;
import com.obbetia.stub.device.ShadowApkSignatureVerifier;
import com.obbetia.stub.http.StubHttpServer;
import com.obbetia.tvpie.http.HttpClientUtil;
import com.obbetia.tvpie.util.HttpUtil;
import com.obbetia.tvpie.util.SystemUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's own start (MicroMsgPushApplication.onCreate) against the server stand-ins. The start
 * test runs first: the download helper made then keeps that test's application as its listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowApkSignatureVerifier.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest {
    private static final String APP = "MicroMsgPushApplication";

    // before the application is created, so its online start reaches the stand-ins
    @BeforeClass
    public static void startServers() throws Exception {
        StubHttpServer.start();
        // the download helper is a static singleton that keeps its first listener; an earlier
        // test class in this sandbox may have made it
        Field downloader = HttpDownloadUtil.class.getDeclaredField("httpDownloadUtil");
        downloader.setAccessible(true);
        downloader.set(null, null);
    }

    @AfterClass
    public static void stopServers() {
        StubHttpServer.stop();
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hint_text)).getText().toString();
    }

    @Test
    public void startsOnlineShowsQrCodeOffersSignedUpgradeOnlyAndFetchesSplashOnce() throws Exception {
        MicroMsgPushApplication app = (MicroMsgPushApplication) RuntimeEnvironment.getApplication();
        ShadowApkSignatureVerifier.signInstalled(app);
        File qr = new File(app.getQRCodeFilePath());
        File apk = new File(SystemUtils.getDownLoadPath(app, "WeiXinMsgPush.apk"));
        File splash = new File(SystemUtils.getDownLoadPath(app, "splash.png"));
        String mac = SystemUtils.getDeviceMacAddress();

        // user ID from the stand-in stored, push service asked for, QR code (token, state,
        // authorize as the TV is unbound, ticket) saved and shown by the home screen
        await("QR code image", () -> qr.length() > 0);
        assertEquals(HttpUtil.sendGetRequest("http://userapi.example/Framework/tvos/index.php?_r=base/user/userAction/getAdminUserId&mac=" + mac),
                "[" + SystemUtils.getUserId(app) + "]");
        assertEquals(MicroMsgPushService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("1", JSON.parseObject(HttpClientUtil.sendGetRequest(
                "http://bind.tvservice.example/service/rest/wx/checkTxWxBindByTv?tv_id=" + mac)).getString("count"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) home.findViewById(R.id.wchatQrcode)).getDrawable();
        int size = app.getResources().getDimensionPixelSize(R.dimen.two_dimonsion_code_border_size);
        assertEquals(size, shown.getBitmap().getWidth());
        assertEquals("http://weixin.portal.example/apk_index_new.html",
                shadowOf((WebView) home.findViewById(R.id.home_page)).getLastLoadedUrl());

        // server 1.1, app 1.0: the package the build signed with the device's key comes down,
        // its signature matches and the dialog names both versions; accepting asks to install it
        await("upgrade dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.upgrade_title), shadowOf(offer).getTitle());
        assertEquals(app.getString(R.string.upgrade_msg, "1.0", "1.1"), shadowOf(offer).getMessage());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        // a new image version: splash.png downloaded and the version kept
        long servedSplash = new File("stubs/update/splash.png").length();
        await("splash image", () -> splash.length() == servedSplash);
        assertEquals("2015-03-01", app.getSharedPreferences("version_info", 0).getString("splash_version", null));

        // the same package unsigned (the build keeps a copy): refused, no second dialog
        String dirs = System.getProperty("tvpie.stub.update");
        System.setProperty("tvpie.stub.update", "target/update-unsigned" + File.pathSeparator + dirs);
        try {
            Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent());
            await("upgrade refusal", () -> logged(APP, "signature does not match"));
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        } finally {
            System.setProperty("tvpie.stub.update", dirs);
        }

        // the same app version on the server and the splash version kept: nothing comes down
        File same = Files.createTempDirectory("update").toFile();
        Files.write(new File(same, "version.properties").toPath(), "version=1.0\n".getBytes());
        System.setProperty("tvpie.stub.update", same + File.pathSeparator + dirs);
        try {
            assertTrue(apk.delete() && splash.delete());
            ShadowLog.clear();
            Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent());
            await("version checks", () -> logged(APP, "if update: false") && logged(APP, "localSplashVersion is===>2015-03-01"));
            Thread.sleep(500);
            assertFalse(apk.exists() || splash.exists());
        } finally {
            System.setProperty("tvpie.stub.update", dirs);
        }

        // the home screen offline: a toast says so; an old push app installed: a warning
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app.getString(R.string.no_network), toastText());
        PackageInfo old = new PackageInfo();
        old.packageName = "com.tianci.micromsgtvservice";
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        shadowOf(app.getPackageManager()).installPackage(old);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(app.getString(R.string.check_installed), ((TextView) home.findViewById(R.id.installed)).getText().toString());
    }

    @Test
    public void thenRecordsACrashWithACauseAndUploadsItAtTheNextStart() throws Exception {
        MicroMsgPushApplication app = (MicroMsgPushApplication) RuntimeEnvironment.getApplication();
        File record = app.getFileStreamPath("micromsg_log.properties");

        // the start made CrashHandler the handler of uncaught exceptions; its recording step is
        // called here directly, as the handler ends the process (System.exit) once it has recorded
        CrashHandler handler = CrashHandler.getInstance();
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        Method recording = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        recording.setAccessible(true);
        assertFalse((Boolean) recording.invoke(handler, new IllegalStateException("no cause")));
        assertFalse(record.exists());
        assertTrue((Boolean) recording.invoke(handler,
                new IllegalStateException("outer", new IllegalArgumentException("the cause"))));
        assertTrue(record.exists());

        // a start whose upload fails keeps the record
        StubHttpServer.stop();
        try {
            app.onCreate();
            await("failed upload", () -> logged("HttpUtil", "IO exception"));
            assertTrue(record.exists());
        } finally {
            StubHttpServer.start();
        }

        // the next start uploads it to the crash report server and deletes it
        app.onCreate();
        await("upload", () -> !record.exists());
        String report = StubHttpServer.crashReports().get(0);
        assertTrue(report.contains("the cause"));
        assertEquals("1.0", JSON.parseObject(report).getString("appVersionName"));

        // a crash while a record waits for upload: the record is kept and the crash goes on to
        // the previous handler
        Files.write(record.toPath(), "EXCEPTION=earlier\n".getBytes());
        Field previous = CrashHandler.class.getDeclaredField("mDefaultHandler");
        previous.setAccessible(true);
        Object kept = previous.get(handler);
        List<Throwable> passedOn = new ArrayList<>();
        previous.set(handler, (Thread.UncaughtExceptionHandler) (t, e) -> passedOn.add(e));
        try {
            Throwable crash = new IllegalStateException("later", new IllegalArgumentException("its cause"));
            handler.uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), passedOn);
            assertEquals("EXCEPTION=earlier\n", new String(Files.readAllBytes(record.toPath())));
        } finally {
            previous.set(handler, kept);
            record.delete();
        }
    }

    @Test
    public void thenStartsThePushServiceWhenTheUserIdReplyHoldsNoNumber() throws Exception {
        MicroMsgPushApplication app = (MicroMsgPushApplication) RuntimeEnvironment.getApplication();
        // the app's own start is over once its QR code is saved
        await("QR code image", () -> new File(app.getQRCodeFilePath()).length() > 0);
        app.getSharedPreferences("app_info", 0).edit().remove("uid").commit();
        shadowOf(app).clearStartedServices();
        // what a worker thread throws is printed here, not recorded (the handler ends the process)
        Thread.UncaughtExceptionHandler crashes = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        StubHttpServer.stop();
        // a user-ID server that answers "[]": no user ID
        HttpServer noId = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        noId.createContext("/", x -> {
            byte[] body = "[]".getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        noId.start();
        try {
            Method start = MicroMsgPushApplication.class.getDeclaredMethod("handleUserIDAndPushService", Context.class, String.class);
            start.setAccessible(true);
            start.invoke(app, app, SystemUtils.getDeviceMacAddress());
            await("push service", () -> shadowOf(app).peekNextStartedService() != null);
            assertEquals("000000", SystemUtils.getUserId(app));
        } finally {
            noId.stop(0);
            Thread.setDefaultUncaughtExceptionHandler(crashes);
            StubHttpServer.start();
        }
    }
}

/*
 * Stand-in for the TV device that runs the app (the app's start): Robolectric is the device.
 */
package com.obbetia.stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.stub.http.StubHttpServer;
import com.obbetia.tvpie.MicroMsgPushApplication;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device run: starts the HTTP(S) stand-in in this process, then lets Robolectric boot the app
 * from its manifest (MicroMsgPushApplication.onCreate) and plays the device's part until Ctrl-C or
 * for the seconds given as the first argument. It keeps the main looper running with the clock
 * moving at real time; starts each service the app asks for through Robolectric's controllers, and
 * each activity in its task as Android would (DeviceTasks: launch mode, task affinity, the tasks
 * reported to ActivityManager); gives the media framework an hour-long stream for every URL; is
 * out of touch mode as a TV is (ShadowTvResources), so a view may take focus before its window is
 * shown and otherwise a window's first focusable view takes it, and lets the app's
 * simulated keys reach the focused window (ShadowKeyInstrumentation); and prints the app's log,
 * each toast's text, each dialog's title and message, each popup window's texts, each media
 * player's state changes (its source, and where playback starts) and the activity in front when it
 * changes. It keeps the app's storage between starts (ShadowDeviceInstrumentation) and hands what
 * the main thread throws to the default uncaught exception handler, as Android does.
 * The launcher opens the app's launcher activity once the app's start has saved its QR code image
 * (at most LAUNCH_WAIT_MS after boot): the home screen reads that image when it is created, and a
 * fresh Robolectric device has none yet. Run by stubs/run.sh.
 */
public class DeviceRun {
    private static final long LAUNCH_WAIT_MS = 20000;
    private static final int MEDIA_DURATION_MS = 60 * 60 * 1000;

    public static void main(String[] args) throws Exception {
        System.setProperty("device.seconds", args.length > 0 ? args[0] : "0");
        // Ctrl-C (or a TERM) is the TV's power button: the device turns off as below
        for (String name : new String[] {"INT", "TERM"}) {
            sun.misc.Signal.handle(new sun.misc.Signal(name), signal -> System.setProperty("device.off", name));
        }
        System.setProperty("robolectric.logging", "stdout");
        StubHttpServer.start();
        say("HTTP(S) stand-in on 127.0.0.1:80 and :443");
        Result result = new JUnitCore().run(Tv.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        StubHttpServer.stop();
        // The app's own threads (push client, servers) would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void say(String text) {
        System.out.println(String.format("[device %tT] ", System.currentTimeMillis()) + text);
    }

    /** The device itself, as Robolectric's single-method JUnit class. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {ShadowDeviceInstrumentation.class, ShadowRunningTasks.class, ShadowTvResources.class,
            ShadowApkSignatureVerifier.class})
    public static class Tv {
        private DeviceTasks tasks;
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        private Activity front;
        private int startId;
        private int toastsShown;
        private int dialogsShown;
        private final Map<ShadowMediaPlayer, ShadowMediaPlayer.State> players = new IdentityHashMap<>();
        private final Set<View> popups = Collections.newSetFromMap(new IdentityHashMap<>());

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            tasks = new DeviceTasks(app);
            new Instrumentation().setInTouchMode(false);   // a TV: remote keys, no touch screen
            ShadowApkSignatureVerifier.signInstalled(app);
            ShadowLog.setCaptureLogsEnabled(false);
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.put(shadow, ShadowMediaPlayer.State.IDLE));
            long seconds = Long.parseLong(System.getProperty("device.seconds"));
            long boot = System.currentTimeMillis();
            long end = seconds > 0 ? boot + seconds * 1000 : Long.MAX_VALUE;
            long last = boot;
            boolean launched = false;
            say("booted " + app.getClass().getSimpleName()
                    + (seconds > 0 ? ", running " + seconds + " s" : ", running until Ctrl-C"));
            while (last < end && System.getProperty("device.off") == null) {
                Thread.sleep(50);
                try {
                    long now = System.currentTimeMillis();
                    long step = now - last;
                    last = now;
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                    if (!launched && (((MicroMsgPushApplication) app).isQRCodeImageExists() || now - boot > LAUNCH_WAIT_MS)) {
                        launched = true;
                        say("launcher opens the app");
                        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                    }
                    Intent intent;
                    while ((intent = shadowOf(app).getNextStartedService()) != null) {
                        startService(intent);
                    }
                    while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                        open(intent);
                    }
                    tasks.closeFinished();
                    show(app);
                } catch (RuntimeException | Error e) {
                    // as on Android, what the main thread throws goes to the default uncaught
                    // exception handler (the app's CrashHandler)
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
            // turning off, the screen goes dark first: the activity in front pauses and stops (the
            // players save their position) and the app's threads get a moment before the end
            say("turning off after " + (last - boot) / 1000 + " s");
            tasks.screenOff();
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }

        @SuppressWarnings("unchecked")
        private void startService(Intent intent) throws ClassNotFoundException {
            if (intent.getComponent() == null) {
                say("no service for " + intent);
                return;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                say("starts service " + name);
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            } else {
                service.withIntent(intent);
            }
            service.startCommand(0, ++startId);
        }

        private void open(Intent intent) throws ClassNotFoundException {
            if (intent != null && "application/vnd.android.package-archive".equals(intent.getType())) {
                say("install request: " + intent.getAction() + " " + intent.getData());
                return;
            }
            if (intent == null || !tasks.start(intent)) {
                say("no activity for " + intent);
            }
        }

        private void show(Application app) {
            List<Toast> toasts = shadowOf(app).getShownToasts();
            for (; toastsShown < toasts.size(); toastsShown++) {
                View view = toasts.get(toastsShown).getView();
                say("toast: " + (view != null ? texts(view) : "\"" + ShadowToast.getTextOfLatestToast() + "\""));
            }
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (; dialogsShown < dialogs.size(); dialogsShown++) {
                Dialog dialog = dialogs.get(dialogsShown);
                if (dialog instanceof AlertDialog) {
                    ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
                    say("dialog: \"" + alert.getTitle() + "\": \"" + alert.getMessage() + "\"");
                } else {
                    say("dialog: \"" + shadowOf(dialog).getTitle() + "\" " + texts(dialog.getWindow().getDecorView()));
                }
            }
            List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            popups.retainAll(windows);
            for (View window : windows) {
                // a popup window's texts once it is laid out
                if (window.getClass().getName().endsWith("PopupDecorView") && window.isLaidOut() && popups.add(window)) {
                    say("popup: " + texts(window));
                }
            }
            players.entrySet().removeIf(player -> {
                ShadowMediaPlayer shadow = player.getKey();
                ShadowMediaPlayer.State state = shadow.getState();
                if (state != player.getValue()) {
                    player.setValue(state);
                    // the source as the app set it, a URI or a path
                    Object source = shadow.getDataSource() == null ? null : ReflectionHelpers.getField(shadow.getDataSource(), "dataSource");
                    say("media " + state + ": " + source + (state == ShadowMediaPlayer.State.STARTED
                            ? String.format(" at %.1f s", shadow.getCurrentPositionRaw() / 1000.0) : ""));
                }
                return state == ShadowMediaPlayer.State.END;
            });
            Activity now = tasks.front();
            if (now != front) {
                front = now;
                say("in front: " + (now == null ? "(none)" : now.getClass().getName()));
            }
        }

        private static String texts(View view) {
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                return text.length() == 0 ? "" : "\"" + text + "\" ";
            }
            StringBuilder sb = new StringBuilder();
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
            return sb.toString();
        }
    }
}

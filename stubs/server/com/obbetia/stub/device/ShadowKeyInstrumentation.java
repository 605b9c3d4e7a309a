/*
 * Stand-in for the device's key injection (Instrumentation.sendKeyDownUpSync), under Robolectric.
 */
package com.obbetia.stub.device;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Collection;

/**
 * The device's key injection, for Robolectric (where Instrumentation.sendKeyDownUpSync does
 * nothing): the key's down and up events go, on the main thread, to dispatchKeyEvent of the
 * resumed activity. Use with @Config(shadows = ShadowKeyInstrumentation.class). The resumed
 * activity comes from the androidx.test lifecycle monitor that Robolectric keeps (its jar is on
 * the test run's class path only, hence reflection).
 */
@Implements(Instrumentation.class)
public class ShadowKeyInstrumentation extends ShadowInstrumentation {

    @Implementation
    protected void sendKeyDownUpSync(final int keyCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (Activity activity : resumedActivities()) {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                }
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Collection<Activity> resumedActivities() {
        try {
            String pkg = "androidx.test.runner.lifecycle.";
            Object monitor = Class.forName(pkg + "ActivityLifecycleMonitorRegistry")
                    .getMethod("getInstance").invoke(null);
            Class stage = Class.forName(pkg + "Stage");
            return (Collection<Activity>) Class.forName(pkg + "ActivityLifecycleMonitor")
                    .getMethod("getActivitiesInStage", stage)
                    .invoke(monitor, Enum.valueOf(stage, "RESUMED"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

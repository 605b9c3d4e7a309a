package com.obbetia.stub.device;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The device's key injection, for Robolectric (where Instrumentation.sendKeyDownUpSync does
 * nothing): the key's down and up events go, on the main thread, to dispatchKeyEvent of the
 * resumed activity. Use with @Config(shadows = ShadowKeyInstrumentation.class).
 */
@Implements(Instrumentation.class)
public class ShadowKeyInstrumentation extends ShadowInstrumentation {

    @Implementation
    protected void sendKeyDownUpSync(final int keyCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance()
                        .getActivitiesInStage(Stage.RESUMED)) {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                }
            }
        });
    }
}

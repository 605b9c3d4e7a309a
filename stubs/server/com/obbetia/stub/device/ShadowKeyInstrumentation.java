/*
 * Stand-in for the device's key injection (Instrumentation.sendKeyDownUpSync), under Robolectric.
 */
package com.obbetia.stub.device;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowUiAutomation;

/**
 * The device's key injection, for Robolectric (where Instrumentation.sendKeyDownUpSync does
 * nothing): the key's down and up events go, on the main thread, to the top-most focusable window
 * as on Android (a focusable popup window before the activity under it; the window's focused view
 * takes them). Use with @Config(shadows = ShadowKeyInstrumentation.class).
 */
@Implements(Instrumentation.class)
public class ShadowKeyInstrumentation extends ShadowInstrumentation {

    @Implementation
    protected void sendKeyDownUpSync(final int keyCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            }
        });
    }
}

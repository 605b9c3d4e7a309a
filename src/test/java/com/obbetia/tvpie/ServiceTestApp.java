package com.obbetia.tvpie;

import com.obbetia.tvpie.de.control.ControlService;
import com.obbetia.tvpie.de.util.CommandProcessorUtil;
import com.obbetia.tvpie.de.util.InfoProcessorUtil;
import com.obbetia.tvpie.de.util.InputProcessorUtil;
import com.obbetia.tvpie.player.CallPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app for tests that start its services themselves: without its online start (user ID, QR
 * code, updates), and with fresh singletons, as in a new process (Robolectric gives each test a new
 * Application but keeps static fields, so a player started through an older context is recorded
 * where the test can't see it).
 */
public class ServiceTestApp extends MicroMsgPushApplication {
    @Override
    public void onCreate() {
        for (Class<?> c : new Class<?>[] {CallPlayer.class, CommandProcessorUtil.class, InputProcessorUtil.class,
                InfoProcessorUtil.class, HandlerMessage.class, ControlService.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    try {
                        f.setAccessible(true);
                        f.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        super.onCreate();
    }

    @Override
    public void initRelatedService() {
    }
}

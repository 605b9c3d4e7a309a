/*
 * Stand-in for the TV's framework configuration (part of the device run): no touch screen.
 */
package com.obbetia.stub.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The framework's resources as a TV overlays them: config_defaultInTouchMode is false (the
 * framework's own value is a phone's), so a view not yet in a window is not in touch mode and can
 * take focus, as on a TV. Every other resource is the framework's. Use with
 * {@code @Config(shadows = ShadowTvResources.class)}.
 */
@Implements(Resources.class)
public class ShadowTvResources extends ShadowResources {
    @RealObject
    private Resources realResources;

    @Implementation
    protected boolean getBoolean(int id) {
        return id != com.android.internal.R.bool.config_defaultInTouchMode
                && reflector(ResourcesReflector.class, realResources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}

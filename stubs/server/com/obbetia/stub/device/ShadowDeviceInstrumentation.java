/*
 * Stand-in for the TV's storage across starts (part of the device run), with its key injection.
 */
package com.obbetia.stub.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Instrumentation;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The device keeps the app's storage as a TV does: before the app's onCreate, its data folder
 * (shared preferences, databases, files) and the external storage become links to "data" and
 * "sdcard" in the folder that the system property tvpie.device.data names (made empty on the
 * first start), so what the app stores is there at the next start, however the run ends (also
 * when the app ends the process itself). Without the property every start is a fresh device. Keys
 * go as ShadowKeyInstrumentation sends them. Use with
 * {@code @Config(shadows = ShadowDeviceInstrumentation.class)}.
 */
@Implements(Instrumentation.class)
public class ShadowDeviceInstrumentation extends ShadowKeyInstrumentation {

    @Implementation
    protected void callApplicationOnCreate(Application app) {
        String kept = System.getProperty("tvpie.device.data");
        if (kept != null) {
            keep(new File(app.getApplicationInfo().dataDir).toPath(), new File(kept, "data").toPath());
            keep(Environment.getExternalStorageDirectory().toPath(), new File(kept, "sdcard").toPath());
        }
        reflector(InstrumentationReflector.class, realObject).callApplicationOnCreate(app);
    }

    /** Makes the fresh device's folder a link to the kept one. */
    private static void keep(Path folder, Path store) {
        try (Stream<Path> fresh = Files.walk(folder)) {
            fresh.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            Files.createDirectories(store);
            Files.createSymbolicLink(folder, store.toAbsolutePath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @ForType(Instrumentation.class)
    interface InstrumentationReflector {
        @Direct
        void callApplicationOnCreate(Application app);
    }
}

package com.obbetia.stub.parser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Loads the native parser stand-in (stubs/native/videoparse.c, built to the path in the system
 * property "videoparse.lib") for tests and runs that do not go through the app's own download.
 * A library path can be bound to one class loader only, and every Robolectric sandbox is its own
 * class loader, so each loader loads its own copy.
 */
public final class VideoParseLib {
    private static boolean sLoaded;

    public static synchronized void load() throws Exception {
        if (!sLoaded) {
            File copy = File.createTempFile("libvideoparse", ".so");
            copy.deleteOnExit();
            Files.copy(new File(System.getProperty("videoparse.lib")).toPath(), copy.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.getAbsolutePath());
            sLoaded = true;
        }
    }
}

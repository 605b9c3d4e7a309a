/*
 * Stand-in for the TV's activity manager (part of the device run): the running tasks it reports.
 */
package com.obbetia.stub.device;

import android.app.ActivityManager;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * ActivityManager.getRunningTasks as Android answers it: at most maxNum tasks, front task first,
 * from the list that the device's DeviceTasks reports (any thread may ask while the main thread
 * reports). Use with @Config(shadows = ShadowRunningTasks.class).
 */
@Implements(ActivityManager.class)
public class ShadowRunningTasks extends ShadowActivityManager {
    private static volatile List<ActivityManager.RunningTaskInfo> running = Collections.emptyList();

    static void report(List<ActivityManager.RunningTaskInfo> tasks) {
        running = Collections.unmodifiableList(tasks);
    }

    @Override
    @Implementation
    protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        List<ActivityManager.RunningTaskInfo> tasks = running;
        return tasks.subList(0, Math.min(maxNum, tasks.size()));
    }
}

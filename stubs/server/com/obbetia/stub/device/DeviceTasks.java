/*
 * Stand-in for the TV's activity manager (part of the device run): its tasks of activities.
 */
package com.obbetia.stub.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The device's tasks, kept as Android keeps them: an activity started with FLAG_ACTIVITY_NEW_TASK
 * goes to the task of its task affinity (a new one when there is none; when the task's root intent
 * is the same, that task only comes to the front); a singleTask activity goes to the task of its
 * affinity, a singleInstance one to a task of its own, and an instance already there gets the
 * intent through onNewIntent, the activities above it finishing; any other start goes on top of
 * the front task. The activity in front pauses and stops as on a screen; when the front activity
 * finishes, the one below it, or the top of the next task, comes back. Each change is reported to
 * ActivityManager.getRunningTasks (ShadowRunningTasks), front task first.
 */
public class DeviceTasks {
    private static final class Task {
        final int id;
        final String affinity;
        /** A singleInstance activity's task: it holds that activity alone. */
        final boolean alone;
        final Intent root;
        /** Its activities, top first. */
        final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();

        Task(int id, String affinity, boolean alone, Intent root) {
            this.id = id;
            this.affinity = affinity;
            this.alone = alone;
            this.root = root;
        }
    }

    private final Context context;
    /** Front first. */
    private final Deque<Task> tasks = new ArrayDeque<>();
    private int ids;

    public DeviceTasks(Context context) {
        this.context = context;
        report();
    }

    /** The activity in front, or null. */
    public Activity front() {
        ActivityController<? extends Activity> top = top();
        return top == null ? null : top.get();
    }

    /** The screen turns off: the activity in front pauses and stops. */
    public void screenOff() {
        ActivityController<? extends Activity> top = top();
        if (top != null) {
            top.pause().stop();
        }
    }

    private ActivityController<? extends Activity> top() {
        return tasks.isEmpty() ? null : tasks.peekFirst().activities.peekFirst();
    }

    /** Starts the activity that the intent names; false when the app has none. */
    @SuppressWarnings("unchecked")
    public boolean start(Intent intent) throws ClassNotFoundException {
        ActivityInfo info = intent.getComponent() == null ? null
                : intent.resolveActivityInfo(context.getPackageManager(), 0);
        if (info == null) {
            return false;
        }
        boolean alone = info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean single = alone || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        Task front = tasks.peekFirst();
        boolean newTask = single || front == null || (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0
                || front.alone;
        Task task = front;
        if (newTask) {
            task = null;
            for (Task t : tasks) {
                if (alone ? t.root.getComponent().getClassName().equals(info.name)
                        : !t.alone && info.taskAffinity.equals(t.affinity)) {
                    task = t;
                    break;
                }
            }
        }
        ActivityController<? extends Activity> current = top();
        ActivityController<? extends Activity> next = null;
        boolean deliver = false;
        if (task == null) {
            task = new Task(++ids, info.taskAffinity, alone, intent);
        } else if (single) {
            for (ActivityController<? extends Activity> c : task.activities) {
                if (c.get().getClass().getName().equals(info.name)) {
                    next = c;
                }
            }
            deliver = next != null;
        } else if (newTask && task.root.filterEquals(intent)) {
            next = task.activities.peekFirst();
        }
        if (current != null && current != next) {
            current.pause();
        }
        if (next == null) {
            next = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent).setup();
            task.activities.push(next);
        } else {
            while (task.activities.peekFirst() != next) {
                ActivityController<? extends Activity> above = task.activities.pop();
                above.get().finish();
                if (above == current) {
                    above.stop();
                }
                above.destroy();
            }
            if (next == current) {
                next.pause();
            } else {
                next.restart();
            }
            if (deliver) {
                next.newIntent(intent);
            }
            next.resume();
        }
        next.windowFocusChanged(true);
        tasks.remove(task);
        tasks.push(task);
        if (current != null && current != next && !current.get().isDestroyed()) {
            current.windowFocusChanged(false);
            current.stop();
        }
        report();
        return true;
    }

    /** Destroys the finished activities; when the front one is among them, what is behind it comes back. */
    public void closeFinished() {
        ActivityController<? extends Activity> top = top();
        boolean changed = false;
        for (Iterator<Task> t = tasks.iterator(); t.hasNext(); ) {
            Task task = t.next();
            for (Iterator<ActivityController<? extends Activity>> i = task.activities.iterator(); i.hasNext(); ) {
                ActivityController<? extends Activity> c = i.next();
                if (c.get().isFinishing()) {
                    if (c == top) {
                        c.pause().stop();
                    }
                    c.destroy();
                    i.remove();
                    changed = true;
                }
            }
            if (task.activities.isEmpty()) {
                t.remove();
            }
        }
        ActivityController<? extends Activity> now = top();
        if (now != null && now != top) {
            now.restart().resume().windowFocusChanged(true);
        }
        if (changed) {
            report();
        }
    }

    private void report() {
        List<ActivityManager.RunningTaskInfo> running = new ArrayList<>();
        for (Task task : tasks) {
            ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
            info.id = task.id;
            info.baseActivity = task.activities.peekLast().get().getComponentName();
            info.topActivity = task.activities.peekFirst().get().getComponentName();
            info.numActivities = task.activities.size();
            running.add(info);
        }
        ShadowRunningTasks.report(running);
    }
}

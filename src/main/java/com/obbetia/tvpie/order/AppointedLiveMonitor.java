/*
 * Watches a list of scheduled programs and, when the first entry's start minute arrives, shows a
 * countdown toast and then switches playback to that program. addLive fills the list after
 * dropping entries that are already past, and startMonitor launches a thread that polls once per
 * second. That thread posts to a Handler, which runs the countdown on the thread that created the
 * instance. When the countdown ends, a worker thread swaps the user's program on the server and
 * passes the item to ProcessRecMessage for live or video playback.
 */
package com.obbetia.tvpie.order;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.tvpie.ProcessRecMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppointedLiveMonitor {

    private static final String TAG = "AppointedLiveMonitor";
    /**
     * Entries are handled in list order. Only the head is examined, so a later entry with an
     * earlier start waits until the entries ahead of it are removed.
     */
    private CopyOnWriteArrayList<ProgramItem> mMonitoredList = new CopyOnWriteArrayList<ProgramItem>();

    private static AppointedLiveMonitor mAppointedLiveMonitor = null;
    private Context mCtx;
    private volatile boolean mIsMonitoring;
    private volatile Thread mMonitorThread;
    private ProcessRecMessage mProcessRecMessage;

    /**
     * Uses a full-seconds pattern so addLive can compare a start minute padded with ":59" against
     * the current time.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private ProcessProgram mProcessProgram;

    private AppointedLiveMonitor(Context context) {
        mCtx = context;
        mProcessRecMessage = new ProcessRecMessage(context);
        mProcessProgram = new ProcessProgram(context);
    }

    /**
     * Creates one shared instance on first use and keeps the first caller's Context, so later
     * Context arguments are ignored.
     */
    public static AppointedLiveMonitor getInstance(Context ctx) {
        if (null == mAppointedLiveMonitor) {
            mAppointedLiveMonitor = new AppointedLiveMonitor(ctx);
        }
        return mAppointedLiveMonitor;
    }

    /**
     * Each pass fires the head entry when its "yyyy-MM-dd HH:mm" start equals the current minute,
     * or discards it when that minute is already behind. At 10:30, a head starting at 10:30 is
     * sent and removed, while a head starting at 10:29 is removed without firing.
     */
    private Runnable mMonitorRunnable = new Runnable() {

        @Override
        public void run() {
            // a restart hands the list to a new thread, so the one it replaced ends here
            while (mIsMonitoring && Thread.currentThread() == mMonitorThread) {
                if (mMonitoredList.size() > 0) {
                    ProgramItem mItem = mMonitoredList.get(0);
                    String startTime = mItem.getStarttime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String sysTime = sdf.format(Calendar.getInstance().getTime());
                    if (startTime.equals(sysTime)) {
                        Message m = Message.obtain();
                        m.what = 1;
                        m.obj = mItem;
                        Log.d("jsmith", "epg id is===>" + mItem.getEpgid());
                        mHandler.sendMessage(m);
                        mMonitoredList.remove(0);
                    }

                    // drop the head entry once its start time has passed
                    boolean isBefore = false;
                    try {
                        // A start time that fails to parse leaves isBefore false, so that entry
                        // stays at the head and blocks every entry behind it.
                        isBefore = sdf.parse(startTime).before(sdf.parse(sysTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (isBefore) {
                        mMonitoredList.remove(0);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this instance.
     * getInstance must therefore first run on a thread with a Looper, normally the main thread,
     * and that is where the countdown and toasts run.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final ProgramItem item = (ProgramItem) msg.obj;
                    // Six seconds with one-second ticks. count starts at 5 and drops by one per
                    // tick, so successive toasts show 5, 4, 3 and onward before onFinish.
                    new CountDownTimer(6000, 1000) {
                        int count = 5;

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // One toast wrapper is created lazily and reused for every countdown.
                            if (null == mOrderAlertToast) {
                                mOrderAlertToast = new OrderAlertToast(mCtx);
                            }
                            mOrderAlertToast.makeText(mCtx, item.getTvname(), count--, 1).show();
                        }

                        @Override
                        public void onFinish() {

                            Log.d(TAG, "===>CountDownTimer onFinish Play Order Video");
                            // The server calls block, so they run on their own thread rather than
                            // on the Handler's thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    // First deletes the program registered under the stored open
                                    // id, then registers the new item with its own open id, room
                                    // and type.
                                    mProcessProgram.delUserPlayProgram(mProcessProgram.getProgramOpenId());
                                    mProcessProgram.addProgram2Server(item.getOpenId(), item.getId(), item.getRoom_id(), String.valueOf(item.getType()));

                                    if ("0".equals(item.getType())) {
                                        Log.d(TAG, "type: Live , url: " + item.getUrl());
                                        mProcessRecMessage.processLiveRec(item.getUrl(),item.getId(), item.getTvname());

                                    } else {
                                        Log.d(TAG, "type: VIDEO , url: " + item.getUrl());
                                        Log.d(TAG, "type: VIDEO, name: " + item.getTvname());
                                        // A null epgid counts as 0 and negatives are clamped to 0,
                                        // then index - 1 is passed on: epgid "3" sends "2" and
                                        // null sends "-1". A non-numeric epgid throws
                                        // NumberFormatException and ends this thread.
                                        int index = Integer.valueOf(item.getEpgid() == null ? "0" : item.getEpgid());
                                        if (index < 0) {
                                            index = 0;
                                        }
                                        mProcessRecMessage.processCinemaOTTRec(item.getId(),
                                                item.getUrl(),item.getTvname(),String.valueOf(index - 1),"0");
                                    }
                                }
                            }.start();
                        }
                    }.start();
                    break;
                default:
                    break;
            }
        }
    };

    private OrderAlertToast mOrderAlertToast;

    /**
     * Swaps in the ProcessProgram used for server calls, loads the new list and restarts polling.
     * Stopping only clears the flag; the old thread exits because startMonitor replaces
     * mMonitorThread.
     */
    public void startMonitorByRecMsg(List<ProgramItem> list, ProcessProgram processProgram) {
        mProcessProgram = processProgram;
        addLive(list);
        if (isMonitoring()) {
            stopMonitor();
        }
        startMonitor();
    }

    public boolean isMonitoring() {
        return mIsMonitoring;
    }

    /**
     * Replaces the monitored list rather than appending to it, and may be called while polling
     * runs.
     */
    public void addLive(List<ProgramItem> liveList) {
        try {
            mMonitoredList.clear();
            mMonitoredList.addAll(liveList);

            for (ProgramItem item : mMonitoredList) {
                boolean isBefore = false;
                try {
                    // past only once its start minute is over, as the monitor matches by minute
                    isBefore = sdf.parse(item.getStarttime() + ":59").before(sdf.parse(sdf.format(Calendar.getInstance().getTime())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (isBefore) {
                    // Removing inside the loop works because the CopyOnWriteArrayList iterator
                    // walks a snapshot.
                    mMonitoredList.remove(item);
                }
            }
        } catch (Exception e) {
            // A null list fails at addAll after the clear and is only logged, which leaves the
            // monitored list empty.
            Log.d(TAG, "liveList is===>" + liveList);
            e.printStackTrace();
        }
    }

    public void startMonitor() {
        mIsMonitoring = true;
        mMonitorThread = new Thread(mMonitorRunnable);
        mMonitorThread.start();
    }

    /**
     * Only clears the flag. The polling thread sees it at its next check, within about a second,
     * and exits.
     */
    public void stopMonitor() {
        mIsMonitoring = false;
    }

    public void clearLives() {
        mMonitoredList.clear();
    }
}

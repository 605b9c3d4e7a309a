/*
 * Receives window messages as an Android Handler and passes them to a ViewAssist, which opens or
 * closes the player's overlay windows. setContext must run before any message arrives, because it
 * supplies both the activity and the ViewAssist. A message whose obj is a Window opens or closes
 * that window, depending on what. With any other obj, only the close-all message is acted on, and
 * its obj carries a Boolean that says whether to finish the activity too.
 */
package com.obbetia.tvpie.player.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obbetia.tvpie.player.data.Window;

public class NotifyHelper extends Handler {
    private Activity mActivity;
    private ViewAssist mViewAssist;

    public void setContext(Activity context) {
        mActivity = context;
        mViewAssist = new ViewAssist(mActivity);
    }

    @Override
    public void handleMessage(Message msg) {
        // For a Window, both the open and close checks run, so one message acts on whichever of
        // the two codes its what field matches.
        final Object winType = msg.obj;
        if ((winType instanceof Window)) {
            if (Window.WINDOW_OPEN == msg.what) {
                handleWinOpen(winType, msg.arg1, msg.arg2);
            }
            if (Window.WINDOW_CLOSE == msg.what) {
                handleWinClose(winType);
            }
        } else {
            if (Window.WINDOW_CLOSE_ALL == msg.what) {
                // The cast expects obj to be a Boolean on close-all messages.
                final Boolean isFinishActivity = (Boolean) msg.obj;
                closeAll(isFinishActivity);
            }
        }
    }

    private void closeAll(final boolean isDismissActivity) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The five media windows are closed in this order on the UI thread, and the
                // activity is finished after them when asked. The back-confirm window is not among
                // them.
                mViewAssist.closeWin(Window.WINDOW_MEDIA_VOLUME);
                mViewAssist.closeWin(Window.WINDOW_MEDIA_TITLE);
                mViewAssist.closeWin(Window.WINDOW_MEDIA_EPISODES);
                mViewAssist.closeWin(Window.WINDOW_MEDIA_RATIO_CLARITY);
                mViewAssist.closeWin(Window.WINDOW_MEDIA_RATIO_CLARITY_VALUE);

                if (isDismissActivity) {
                    mViewAssist.finishActivity();
                }
            }
        });
    }

    private void handleWinClose(Object winType) {
        mViewAssist.closeWin(winType);
    }

    private void handleWinOpen(Object winType, int arg1, int arg2) {
        // Types are compared by reference. arg1 reaches only the volume window, as a direction,
        // and the back-confirm window, as a flag.
        if (winType == Window.WINDOW_MEDIA_TITLE) {
            mViewAssist.showMediaTitle();
        }
        if (winType == Window.WINDOW_MEDIA_EPISODES) {
            mViewAssist.showEpisodeList();
        }
        if (winType == Window.WINDOW_MEDIA_RATIO_CLARITY) {
            mViewAssist.showRatioClarityPickView();

        }
        if (winType == Window.WINDOW_MEDIA_RATIO_CLARITY_VALUE) {
            mViewAssist.showRatioClarityValuePickView();
        }
        if (winType == Window.WINDOW_MEDIA_VOLUME) {
            mViewAssist.showAndAdjustVolume(arg1);
        }
        if (winType == Window.WINDOW_BACK_CONFIRM) {
            mViewAssist.showBackConfirm(arg1);
        }
    }

    /**
     * Delegates to ViewAssist, which counts a window whose helper was never created as not shown.
     */
    public boolean isWindowShowing(Window winType) {
        boolean isShown = mViewAssist.isWindowOpened(winType);
        return isShown;
    }
}

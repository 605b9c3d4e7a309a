/*
 * Shows a floating time label next to the player's progress bar and keeps it updated. The label
 * view is built on the first show, tied to the controller's seek bar, anchored to the activity's
 * content view, and then reused. Updates and closing are posted to the UI thread, so other threads
 * can call them.
 */
package com.obbetia.tvpie.player.handler;

import android.app.Activity;
import android.widget.SeekBar;

import com.obbetia.tvpie.view.MiniTimeView;

final class MiniTimeAssist {
    private MiniTimeView mPlayMiniTimeView;
    private Activity mActivity;
    private MediaDataHandler mDataHandler;

    public MiniTimeAssist(Activity activity, MediaDataHandler handler) {
        mActivity = activity;
        mDataHandler = handler;
    }

    public void showFloatingMiniTime() {
        // The seek bar is reached through the data handler's media handler, player and controller,
        // so all of them must exist by the first show.
        if (mPlayMiniTimeView == null) {
            mPlayMiniTimeView = new MiniTimeView(mActivity);
            SeekBar progressBar = mDataHandler
                    .getMediaHandler().getPlayer().getController().getProgressBar();
            mPlayMiniTimeView.setRelativeView(progressBar);
            mPlayMiniTimeView.setAnchor(mActivity.getWindow().getDecorView().findViewById(android.R.id.content));
        }
        mPlayMiniTimeView.show();
    }

    public boolean isShowing() {
        return mPlayMiniTimeView != null ? mPlayMiniTimeView.isShowing() : false;
    }

    public void updateTime(final int progress, final int duration) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayMiniTimeView.updateMiniTime(progress, duration);
            }
        });

    }

    public void close() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check lets close run even when the label was never shown.
                if (mPlayMiniTimeView != null && mPlayMiniTimeView.isShowing()) {
                    mPlayMiniTimeView.hide();
                }
            }
        });
    }
}

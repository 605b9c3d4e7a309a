/*
 * Shows a progress bar with the current and total time for a VideoView in a popup, and turns the
 * keys the VideoView passes on into seeks and into pause or resume. setVideoView must come before
 * any show, since the window, the bar and the keys all read the player through it. While the popup
 * shows, a handler runnable refreshes the bar each second and a delayed runnable hides it.
 * Dismissing the popup cancels both runnables and clears the showing flag. During a fast seek the
 * bar follows a target position, and the player seeks only when the key is released.
 */
package com.obbetia.tvpie.view;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.tvpie.R;

/**
 * Progress bar with the current and total time, shown in a PopupWindow at the bottom of its
 * VideoView. The VideoView hands it its keys: left and right fast-seek while held (the seek is
 * made on release), centre and enter pause and resume.
 */
public class MediaController {

    /**
     * Each left or right key event, repeats included, moves the seek target by 30 seconds.
     */
    private static final int SEEK_STEP_MS = 30000;
    private static final int SHOW_TIMEOUT_MS = 3000;

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    public interface OnFastSeekListener {
        void onSeekStart(int keyCode);

        void onSeekEnd();
    }

    public interface OnSeekChangedListener {
        void onSeekChanged(SeekBar seekbar, int progress, int duration);
    }

    private final Handler mHandler = new Handler();
    private VideoView mVideoView;
    private PopupWindow mWindow;
    private SeekBar mProgress;
    private TextView mCurrentTime, mTotalTime;
    private boolean mShowing;
    private boolean mFastSeek;
    /**
     * This is the position the bar shows during a fast seek, and it is handed to seekTo when the
     * key is released.
     */
    private int mSeekTarget;
    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;
    private OnFastSeekListener mFastSeekListener;
    private OnSeekChangedListener mSeekChangedListener;

    public MediaController(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.video_controller, null);
        mProgress = root.findViewById(R.id.play_progress);
        mCurrentTime = root.findViewById(R.id.current_time);
        mTotalTime = root.findViewById(R.id.total_time);
        mWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dismissal, through hide() or any other way, is the only place the showing flag is
        // cleared and the pending runnables are removed.
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                mShowing = false;
                mHandler.removeCallbacks(mHideRunnable);
                mHandler.removeCallbacks(mProgressRunnable);
                if (mHiddenListener != null) {
                    mHiddenListener.onHidden();
                }
            }
        });
    }

    void setVideoView(VideoView videoView) {
        mVideoView = videoView;
    }

    public void setOnShownListener(OnShownListener l) {
        mShownListener = l;
    }

    public void setOnHiddenListener(OnHiddenListener l) {
        mHiddenListener = l;
    }

    public void setOnFastSeekListener(OnFastSeekListener l) {
        mFastSeekListener = l;
    }

    public void setOnSeekChangedListener(OnSeekChangedListener l) {
        mSeekChangedListener = l;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public boolean isFastSeek() {
        return mFastSeek;
    }

    public SeekBar getProgressBar() {
        return mProgress;
    }

    /**
     * A timeout of 0 keeps the controller up until hide().
     */
    private void show(int timeout) {
        // The popup can be attached only once the VideoView has a window token; before that, only
        // the timers below are reset.
        if (!mShowing && mVideoView.getWindowToken() != null) {
            mWindow.showAtLocation(mVideoView, Gravity.BOTTOM, 0, 0);
            mShowing = true;
            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
        // Each call restarts the hide countdown, so a key press while the popup shows keeps it up
        // longer.
        mHandler.removeCallbacks(mHideRunnable);
        if (timeout > 0) {
            mHandler.postDelayed(mHideRunnable, timeout);
        }
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
    }

    public void hide() {
        if (mShowing) {
            mWindow.dismiss();
        }
    }

    private Runnable mHideRunnable = new Runnable() {
        public void run() {
            hide();
        }
    };

    /**
     * During a fast seek the bar keeps the seek target rather than being overwritten with the
     * player position; the loop stops rescheduling itself once the popup no longer shows.
     */
    private Runnable mProgressRunnable = new Runnable() {
        public void run() {
            if (!mFastSeek) {
                setProgress(mVideoView.getCurrentPosition());
            }
            if (mShowing) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The bar's range is the duration in milliseconds; the labels drop the remainder, so a
     * position of 75500 ms shows as 01:15.
     */
    private void setProgress(int position) {
        int duration = mVideoView.getDuration();
        mProgress.setMax(duration);
        mProgress.setProgress(position);
        mCurrentTime.setText(DateUtils.formatElapsedTime(position / 1000));
        mTotalTime.setText(DateUtils.formatElapsedTime(duration / 1000));
    }

    boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Only the first press of a seek records the starting position and notifies the
                // listener; repeats build on the stored target.
                if (!mFastSeek) {
                    mFastSeek = true;
                    mSeekTarget = mVideoView.getCurrentPosition();
                    if (mFastSeekListener != null) {
                        mFastSeekListener.onSeekStart(keyCode);
                    }
                }
                int step = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? SEEK_STEP_MS : -SEEK_STEP_MS;
                // The target is clamped to the video: at 10000 ms a left press gives max(0,
                // -20000) = 0, and at 90000 ms of a 100000 ms video a right press gives 100000.
                mSeekTarget = Math.max(0, Math.min(mVideoView.getDuration(), mSeekTarget + step));
                setProgress(mSeekTarget);
                // A timeout of 0 keeps the bar up for the whole hold; the key release then starts
                // the normal timeout.
                show(0);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Repeats of a held centre key are consumed but ignored, so holding the key
                // toggles play only once.
                if (event.getRepeatCount() == 0) {
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                        show(0);
                    } else {
                        mVideoView.start();
                        show(SHOW_TIMEOUT_MS);
                    }
                }
                return true;
        }
        return false;
    }

    boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing a seek key is consumed only if a fast seek began; otherwise the VideoView
        // handles the release.
        if (mFastSeek && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            mVideoView.seekTo(mSeekTarget);
            mFastSeek = false;
            if (mFastSeekListener != null) {
                mFastSeekListener.onSeekEnd();
            }
            if (mSeekChangedListener != null) {
                // The listener gets the final target rather than the player position, since
                // MediaPlayer.seekTo finishes asynchronously.
                mSeekChangedListener.onSeekChanged(mProgress, mSeekTarget, mVideoView.getDuration());
            }
            show(SHOW_TIMEOUT_MS);
            return true;
        }
        return false;
    }
}

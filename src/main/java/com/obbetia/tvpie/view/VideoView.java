/*
 * Wraps one MediaPlayer at a time behind a SurfaceView. setVideoURI releases any earlier player
 * and prepares a new one asynchronously, and the surface callbacks attach or detach its display as
 * the surface comes and goes. The mPrepared flag gates every control and query, so calls made
 * before preparation or after an error are ignored or return fixed values. mPausePressed records a
 * pause made through pause(), so a late prepare won't start playback and the resume can be
 * reported. Key events go to the MediaController first, and key-downs go only once the player is
 * prepared.
 */
package com.obbetia.tvpie.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Video surface on the platform MediaPlayer. A URI starts playing as soon as it is prepared; the
 * attached MediaController gets the keys while something plays. setVideoLayout modes: 0 the
 * video's own size, 2 the whole parent, 3 the largest size of the given aspect ratio.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = VideoView.class.getSimpleName();

    public interface OnVideoPlayStateChangedListener {
        void onVideoResume();

        void onVideoPause(boolean canPause);
    }

    /**
     * Null until a URI is set and again after release or stopPlayback; openVideo replaces it each
     * time.
     */
    private MediaPlayer mMediaPlayer;
    private Uri mUri;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Set by onPrepared and cleared by release and by player errors; every control and getter
     * below checks it before touching the player.
     */
    private boolean mPrepared;
    /**
     * True from a pause() until the next start() or openVideo; it keeps onPrepared from starting
     * playback on its own.
     */
    private boolean mPausePressed;
    private MediaController mMediaController;
    private OnVideoPlayStateChangedListener mStateListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        // Focus lets the view receive the remote-control keys it forwards to the controller.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public void setMediaController(MediaController controller) {
        mMediaController = controller;
        // The controller reads the position and duration back through this view.
        controller.setVideoView(this);
    }

    public void setOnVideoPlayStateChangedListener(OnVideoPlayStateChangedListener l) {
        mStateListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        openVideo();
    }

    private void openVideo() {
        // The previous player is reset and released first, so at most one player is held at a
        // time.
        release();
        mPausePressed = false;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                // The identity check skips a callback from a player that has since been replaced,
                // and a pause made before preparation finished keeps the video paused.
                if (mMediaPlayer == mp && !mPausePressed) {
                    mp.start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // An error clears mPrepared, so later controls do nothing; returning false when no
                // listener handles the error lets MediaPlayer go on to its completion callback.
                mPrepared = false;
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(MediaPlayer mp) {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(mp);
                }
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
                }
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(getContext(), mUri);
            // Without a surface yet, the display is attached later in surfaceCreated.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "Unable to open " + mUri, e);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Cleared even when there is no player, so queries return 0 or -1 afterwards.
        mPrepared = false;
    }

    public void stopPlayback() {
        // stop is called only on a prepared player; the URI is then forgotten, so resume() has
        // nothing to reopen.
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.stop();
        }
        release();
        mUri = null;
    }

    public void start() {
        if (mPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            // onVideoResume fires only when this start follows a pause made through pause().
            if (mPausePressed && mStateListener != null) {
                mStateListener.onVideoResume();
            }
            mPausePressed = false;
        }
    }

    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mPausePressed = true;
            if (mStateListener != null) {
                // canPause() is always true here, because this branch runs only when the player is
                // prepared.
                mStateListener.onVideoPause(canPause());
            }
        }
    }

    /**
     * Opens the last URI again when its player has been released.
     */
    public void resume() {
        if (mMediaPlayer == null && mUri != null) {
            openVideo();
        }
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public boolean isPausePressed() {
        return mPausePressed;
    }

    public int getCurrentPosition() {
        // A position of 0 and a duration of -1 are what callers get before preparation or after an
        // error.
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : -1;
    }

    public boolean canPause() {
        return mPrepared;
    }

    public boolean canSeekForward() {
        return mPrepared;
    }

    public boolean canSeekBackward() {
        return mPrepared;
    }

    /**
     * Mode 3 example: a 1920x1080 parent with ratio 4/3 gives width min(1920, 1440) = 1440 and
     * height 1080, and with ratio 2 it gives width 1920 and height 960. Mode 0 before preparation,
     * and any mode other than 0, 2 or 3, leave the current layout size as it is.
     */
    public void setVideoLayout(int mode, float aspectRatio) {
        View parent = (View) getParent();
        int width = parent != null ? parent.getWidth() : getWidth();
        int height = parent != null ? parent.getHeight() : getHeight();
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (mode == 0 && mPrepared) {
            lp.width = mMediaPlayer.getVideoWidth();
            lp.height = mMediaPlayer.getVideoHeight();
        } else if (mode == 2) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (mode == 3) {
            lp.width = Math.min(width, (int) (height * aspectRatio));
            lp.height = (int) (lp.width / aspectRatio);
        }
        setLayoutParams(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-downs reach the controller only when the player is prepared, so seeking and pausing
        // can't start on an empty player; keys the controller doesn't consume fall back to the
        // View.
        if (mPrepared && mMediaController != null && mMediaController.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-ups are not gated, so a fast seek begun while prepared still ends on release; seekTo
        // itself ignores the call if the player is no longer prepared.
        if (mMediaController != null && mMediaController.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a player created later can be attached in openVideo.
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is detached from the surface being destroyed; its playback state is left as
        // it is.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}

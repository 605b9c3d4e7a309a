/*
 * A fragment that plays a video URL in a VideoView, draws a danmaku surface over it, and reports
 * loading, buffering, errors and controller visibility to one PlayCallback. play() stops the
 * current video and shows loading. It then passes the URL through a one-thread scheduler back to a
 * main-thread Handler, where delayPlay registers this fragment's MediaPlayer listeners and sets
 * the URI. mStartMsec is the shared resume position: pause, stop, onPause, switchResolution and
 * the seek methods write it, onPrepared seeks to it, and a normal completion or an error resets it
 * to 0. Watch positions go into the MediaDataHandler's history, so setDataHandler must run before
 * playback events arrive.
 */
package com.obbetia.tvpie.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.obbetia.tvpie.R;
import com.obbetia.tvpie.order.ProcessProgram;
import com.obbetia.tvpie.player.data.Ratio;
import com.obbetia.tvpie.player.handler.MediaDataHandler;
import com.obbetia.tvpie.view.MediaController;
import com.obbetia.tvpie.view.VideoView;
import com.obbetia.tvpie.view.SkyDanmuView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

/**
 * Receives its own MediaPlayer events, registered in delayPlay, as well as MediaController and
 * VideoView events, and turns them into overlay icon changes, history saves and PlayCallback
 * calls.
 */
public class Player extends Fragment implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener, MediaController.OnShownListener,
        MediaController.OnHiddenListener, MediaController.OnSeekChangedListener, MediaController.OnFastSeekListener,
        VideoView.OnVideoPlayStateChangedListener {

    private static final String TAG = Player.class.getSimpleName();

    /**
     * Receiver of the player's UI requests; it is held in mCallback, and every call to it is
     * skipped while none is set.
     */
    public interface PlayCallback {

        /**
         * Codes passed to showToast: onError sends the ERROR_ values, or -1 for an error it does
         * not map, and switchResolution sends NOTIFICATION_PLAY_SAME_RESOLUTION.
         */
        static int ERROR_FORMAT_UNSUPPORTED = 0x8001;
        static int ERROR_COMMON = 0x8002;
        static int ERROR_LIVE_ERROR = 0x8003;
        static int NOTIFICATION_PLAY_SAME_RESOLUTION = 0x7001;
        static int NOTIFICATION_PLAY_SAME_EPISODE = 0x7002;

        /**
         * Arguments for showStateIcon that choose which overlay icon to show, toggle or hide.
         */
        static int EVENT_TYPE_FAST_FORWARD = 0x6001;
        static int EVENT_TYPE_FAST_BACKWARD = 0x6002;
        static int EVENT_TYPE_PAUSE_PLAY = 0x6003;
        static int EVENT_TYPE_DISMISS_STATE = 0x6004;

        void onBufferFinished();

        void buffering();

        void closeLoading();

        void playNext();

        void showToast(int caseType);

        void showLoading();

        void hideLoading();

        void showMediaTitle(boolean show);
    }

    /**
     * One worker thread, used by play() only to delay handing over the URL.
     */
    private ScheduledExecutorService mExecutorService;
    private PlayCallback mCallback;
    private VideoView mSurfaceScreen;
    /**
     * Created in onAttach, so it runs on that thread's looper; each message it gets carries a URL
     * in obj and starts delayPlay.
     */
    private Handler mSurfaceHandler;
    private MediaDataHandler mDataHandler;
    /**
     * Position in milliseconds that onPrepared seeks to once a video is ready.
     */
    private int mStartMsec;
    private ImageView mCenterStateImg;
    private View mFastForwardImg, mFastBackwardImg;
    private View mSurfaceContainer;
    private MediaController mMediaController;
    private boolean mIsErrOccur;
    /**
     * URL of the latest play() call; switchResolution compares against it, so play() must have run
     * before a switch.
     */
    private String mLastPlayUrl;
    /**
     * Gates the history saves in onCompletion and onPause; onVideoPause and onSeekChanged save
     * regardless of it.
     */
    private boolean mNeedAddHistory = true;
    /**
     * Written only through setBuffering and read only by switchResolution.
     */
    private boolean mBuffering;
    /**
     * While true, onVideoResume and onVideoPause leave the center icon unchanged.
     */
    private boolean mBackPressed;

    /* Real time danmu view */
    private DanmakuSurfaceView mDanmakuView;
    private BaseDanmakuParser mParser;

    int[] mColors = new int[]{android.graphics.Color.RED, android.graphics.Color.WHITE,
            android.graphics.Color.BLUE, Color.GREEN, Color.YELLOW, Color.CYAN, Color.GRAY};


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mExecutorService = Executors.newScheduledThreadPool(1);
        mSurfaceHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String url = (String) msg.obj;
                delayPlay(url);
                // Returning false lets the Handler go on to its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent; the fragment framework attaches the returned view.
        mSurfaceContainer = inflater.inflate(R.layout.play_fragment, null);
        mSurfaceScreen = mSurfaceContainer.findViewById(R.id.video_player);
        mSurfaceScreen.setMediaController(new MediaController(getActivity()));
        mSurfaceScreen.setOnVideoPlayStateChangedListener(this);

        // This controller, with the fragment as its shown, hidden, fast-seek and seek listener, is
        // set on the video view by setMediaController below, after the one passed just above.
        mMediaController = new MediaController(getActivity());
        mMediaController.setOnHiddenListener(this);
        mMediaController.setOnShownListener(this);
        mMediaController.setOnFastSeekListener(this);
        mMediaController.setOnSeekChangedListener(this);

        setMediaController(mMediaController);
        mCenterStateImg = mSurfaceContainer.findViewById(R.id.play_state);
        mFastBackwardImg = mSurfaceContainer.findViewById(R.id.left_state_container);
        mFastForwardImg = mSurfaceContainer.findViewById(R.id.right_state_container);

        // Must follow inflation because it looks the danmaku view up in the same layout.
        createDanmuView(mSurfaceContainer);

        return mSurfaceContainer;
    }

    /**
     * Looks up the danmaku surface, applies the global style and prepares it with a parser.
     */
    private void createDanmuView(View container) {

        mDanmakuView = container.findViewById(R.id.sv_danmaku);

        // default danmaku style
        DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(
                -1, 3.0F);

        // Drawing starts only from prepared(), so the view begins once prepare(mParser) below has
        // finished.
        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void prepared() {
                mDanmakuView.start();
            }
        });

        // An empty timeline: the view is prepared with no comments of its own.
        mParser = SkyDanmuView.createParser(null);
        mDanmakuView.prepare(mParser);
        mDanmakuView.showFPS(false);
        mDanmakuView.enableDanmakuDrawingCache(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns 0 in every case. The new URI is set about 10 ms after the call, on the handler's
     * thread, and the loading request comes before it.
     */
    public int play(String url) {
        Log.d(TAG, "play url  is===>" + url);
        if (mSurfaceScreen != null) {
            mSurfaceScreen.stopPlayback();
        }
        this.mLastPlayUrl = url;
        // onError returns true, so no onCompletion clears the flag of a failed play; a new play
        // clears it.
        mIsErrOccur = false;

        // Posted before the delayed message is sent, so on the shared queue showLoading runs ahead
        // of delayPlay.
        mSurfaceHandler.post(mLoadingRunnable);

        // delay 10 milliseconds
        mExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                // The worker thread does not touch the view; the URL goes back to the handler's
                // thread as a message.
                Message msg = new Message();
                msg.obj = url;
                mSurfaceHandler.sendMessage(msg);

            }
        }, 10000, TimeUnit.MICROSECONDS);

        return 0;
    }

    /**
     * Registers this fragment for prepared, completion, error, seek, buffering and info events
     * before setting the URI, which restores the listeners that switchResolution clears.
     */
    private void delayPlay(String url) {
        mSurfaceScreen.setOnPreparedListener(this);
        mSurfaceScreen.setOnCompletionListener(this);
        mSurfaceScreen.setOnErrorListener(this);
        mSurfaceScreen.setOnSeekCompleteListener(this);
        mSurfaceScreen.setOnBufferingUpdateListener(this);
        mSurfaceScreen.setOnInfoListener(this);

        mSurfaceScreen.setVideoURI(Uri.parse(url));

    }

    /**
     * {@link MediaPlayer.OnSeekCompleteListener#onSeekComplete}
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Hides the fast-seek icons 100 ms after any seek completes, including the seek onPrepared
        // makes to the start position.
        showStateIcon(PlayCallback.EVENT_TYPE_DISMISS_STATE);
    }

    private Runnable mLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCallback != null) {
                mCallback.showLoading();
            }
        }
    };


    /**
     * Closes loading once the video is ready, then resumes at mStartMsec.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        if (mCallback != null) {
            mCallback.closeLoading();
        }

        // The seek only runs if the view reports it can pause. Example: a resolution switch at
        // 90000 ms stores 90000, and the new video seeks there; after a completion the value is 0,
        // so playback starts at the beginning.
        if (mSurfaceScreen != null && mSurfaceScreen.canPause()) {
            mSurfaceScreen.seekTo(mStartMsec);
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see MediaPlayer.OnCompletionListener#onCompletion(MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(TAG, "onCompletion->mIsErrOccur=" + mIsErrOccur);
        // While the error flag is set, a completion only clears the flag: no position is saved and
        // no next item starts.
        if (mIsErrOccur) {
            mIsErrOccur = mIsErrOccur ? false : true;
        } else {
            // The final position goes into history and is saved here, on the calling thread, when
            // allowed. Playback is stopped and the start position reset before the callback moves
            // to the next item.
            mDataHandler.getHistory().playPosition = getCurrentPosition();
            if (mNeedAddHistory) {
                mDataHandler.saveHistory();
            }

            mSurfaceScreen.stopPlayback();
            mStartMsec = 0;
            if (mCallback != null) {
                mCallback.playNext();
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * {@link MediaPlayer.OnErrorListener#onError(MediaPlayer, int, int)}
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError()->what=" + what + ", extra=" + extra);

        if (mCallback != null) {
            mCallback.closeLoading();
        }

        // The flag makes an onCompletion of this play skip the history save and playNext; the next
        // play() clears it. The start position is reset, so a replay begins at 0.
        mIsErrOccur = true;
        mStartMsec = 0;

        // -1 stays for any error that neither check below maps, and is still passed to showToast.
        int errorCode = -1;
        switch (what) {
            // Only MEDIA_ERROR_UNKNOWN is mapped here: an extra of -1001 gives the
            // format-unsupported code, any other extra gives the common code.
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                switch (extra) {
                    case -1001:
                        errorCode = PlayCallback.ERROR_FORMAT_UNSUPPORTED;
                        break;

                    default:
                        errorCode = PlayCallback.ERROR_COMMON;
                        break;
                }
                break;
        }

        // Checked after the switch: server-died with extra 0 becomes the live error, while
        // server-died with another extra keeps -1.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED && extra == 0) {  //直播中断
            errorCode = PlayCallback.ERROR_LIVE_ERROR;
        }

        if (mCallback != null) {
            mCallback.showToast(errorCode);
        }

        return true;
    }

    /**
     * stop, onPause, onCompletion, onSeekChanged and onVideoPause use this handler without a null
     * check, so it must be set before they run.
     */
    public void setDataHandler(MediaDataHandler dataHandler) {
        this.mDataHandler = dataHandler;
    }

    /**
     * Records the position only while playing. When paused, the value saved by pause() stays in
     * mStartMsec. Playback is stopped either way.
     */
    public void stop() {
        if (mSurfaceScreen.isPlaying()) {
            mStartMsec = getCurrentPosition();
            mDataHandler.getHistory().playPosition = mStartMsec;
        }
        mSurfaceScreen.stopPlayback();
    }

    /**
     * Does nothing unless playing, so a second pause keeps the position saved by the first.
     */
    public void pause() {

        if (mSurfaceScreen.isPlaying()) {
            mStartMsec = getCurrentPosition();
            mSurfaceScreen.pause();
        }
    }

    public void setBackPressed(boolean backPressed) {
        mBackPressed = backPressed;
    }

    /**
     * Calls resume and then start on the video view; does nothing before the view exists.
     */
    public void resume() {
        if (mSurfaceScreen != null) {
            mSurfaceScreen.resume();
            mSurfaceScreen.start();
        }
    }

    /**
     * The argument is stored and sought to as a position in milliseconds, not added to the current
     * one.
     */
    public void fastForward(int forwardDiff) {
        if (mSurfaceScreen != null) {
            mStartMsec = forwardDiff;
            mSurfaceScreen.seekTo(mStartMsec);
        }
    }

    /**
     * Like fastForward, the argument is the target position itself.
     */
    public void fastBackward(int backwardDiff) {
        if (mSurfaceScreen != null) {
            mStartMsec = backwardDiff;
            mSurfaceScreen.seekTo(backwardDiff);
        }
    }

    /**
     * Same effect as setStartMsec: the next onPrepared seeks to pos.
     */
    public void setSeekPosition(int pos) {
        this.mStartMsec = pos;
    }

    /**
     * This method and the two getters below return false or 0 until onCreateView has created the
     * video view.
     */
    public boolean isPlaying() {
        return mSurfaceScreen != null ? mSurfaceScreen.isPlaying() : false;
    }

    public int getCurrentPosition() {
        return mSurfaceScreen != null ? mSurfaceScreen.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mSurfaceScreen != null ? mSurfaceScreen.getDuration() : 0;
    }

    public void setStartMsec(int startMsec) {
        this.mStartMsec = startMsec;
    }

    public void hideController() {
        if (mMediaController != null && mMediaController.isShowing()) {
            mMediaController.hide();
        }
    }

    public String getOriginUrl() {
        return mDataHandler.getOriginUrl();
    }

    /**
     * A URL equal to the loaded one only shows a toast. Any other URL replays from the current
     * position through play().
     */
    public void switchResolution(String diffResolutionUrl) {
        if (mLastPlayUrl.equals(diffResolutionUrl)) {
            if (mCallback != null) {
                mCallback.showToast(PlayCallback.NOTIFICATION_PLAY_SAME_RESOLUTION);
            }
        } else {
            if (!mSurfaceScreen.isPlaying() && !mBuffering) {
                showStateIcon(PlayCallback.EVENT_TYPE_PAUSE_PLAY);
            }
            // Taken before the stop, so the new video resumes where this one was.
            mStartMsec = getCurrentPosition();
            if (mSurfaceScreen != null) {
                mSurfaceScreen.stopPlayback();
                mSurfaceScreen.setOnBufferingUpdateListener(null);
                mSurfaceScreen.setOnCompletionListener(null);
                mSurfaceScreen.setOnErrorListener(null);
                mSurfaceScreen.setOnSeekCompleteListener(null);
                mSurfaceScreen.setOnPreparedListener(null);
            }
            play(diffResolutionUrl);
        }
    }

    /**
     * Applies a layout only when the ratio differs from the persisted one and then persists it, so
     * repeating a ratio changes nothing. A code matching none of the four checks is persisted
     * without a layout change. The center icon toggles whenever the video is not playing.
     */
    public void resizeScreen(int ratio) {
        if (!mSurfaceScreen.isPlaying()) {
            showStateIcon(PlayCallback.EVENT_TYPE_PAUSE_PLAY);
        }
        int recordRatio = mDataHandler.getSerializedRatio();
        if (recordRatio != ratio) {
            // The fixed ratios pass 4/3 or 16/9 as the aspect value; full screen and original size
            // pass 0.
            if (Ratio.code(ratio) == Ratio.RATIO_FOUR_TO_THREE) {
                mSurfaceScreen.setVideoLayout(3, 4.0f / 3.0f);
            }
            if (Ratio.code(ratio) == Ratio.RATIO_SIXTEEN_TO_NINE) {
                mSurfaceScreen.setVideoLayout(3, 16.0f / 9.0f);
            }
            if (Ratio.code(ratio) == Ratio.RATIO_FULL_SCREEN) {
                mSurfaceScreen.setVideoLayout(2, 0.0f);
            }
            if (Ratio.code(ratio) == Ratio.RATIO_ORIGINAL_SIZE) {
                mSurfaceScreen.setVideoLayout(0, 0.0f);
            }
            mDataHandler.serializeRatio(ratio);
        }

    }

    /**
     * Replaces any earlier callback, since only one is held.
     */
    public void addCallback(PlayCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Stores the position each time the fragment pauses, so a later onPrepared resumes there; the
     * history save runs on its own thread and only while history is enabled.
     */
    @Override
    public void onPause() {
        super.onPause();
        mStartMsec = getCurrentPosition();
        mDataHandler.getHistory().playPosition = mStartMsec;
        if (mNeedAddHistory) {
            asyncHistory();
        }
    }

    private void setMediaController(MediaController mediaController) {
        mSurfaceScreen.setMediaController(mediaController);
    }

    /**
     * The user id is read on the calling thread, defaulting to an empty string when no openId is
     * stored. The removal through ProcessProgram runs on a new thread, so onStop does not wait for
     * it.
     */
    @Override
    public void onStop() {
        String workUserId = getActivity().getSharedPreferences("app_info", Context.MODE_PRIVATE).getString("openId", "");
        new Thread(){
            public void run(){
                super.run();
                ProcessProgram mProcessProgram = new ProcessProgram(getActivity());
                mProcessProgram.delUserPlayProgram(workUserId);
            }
        }.start();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The thread made in onAttach ends once a hand-off still scheduled has run.
        mExecutorService.shutdown();
    }

    public MediaController getController() {
        return mMediaController;
    }

    /**
     * A buffering start is reported only when the pause key has not been pressed. Returning false
     * leaves the info unhandled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Log.i(TAG, "onInfo()->media buffer starts ...");
                if (!mSurfaceScreen.isPausePressed()) {
                    buffering();
                }
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Log.i(TAG, "onInfo()->media buffer ends ...");
                dismissBuffer();
                break;
        }
        return false;
    }

    private void buffering() {
        if (mCallback != null) {
            mCallback.buffering();
        }
    }

    private void dismissBuffer() {
        if (mCallback != null) {
            mCallback.onBufferFinished();
        }
    }

    /**
     * Reads the controller's seek bar progress, not the player position; 0 when there is no
     * controller.
     */
    public long getCurrentProgress() {
        long progress = 0;
        if (mMediaController != null) {
            progress = mMediaController.getProgressBar().getProgress();
        }
        return progress;
    }

    /**
     * Show icon state such as fast-forward or pause icon
     * according to the event type. {@code stateEventType}:
     * <p> {@link PlayCallback#EVENT_TYPE_PAUSE_PLAY} indicates icon state for playing or pausing video</p>
     * <p> {@link PlayCallback#EVENT_TYPE_FAST_FORWARD} indicates icon state for fast-forwarding video</p>
     * <p> {@link PlayCallback#EVENT_TYPE_FAST_BACKWARD} indicates icon for fast-backwarding video</p>
     *
     * @param stateEventType
     */
    public void showStateIcon(int stateEventType) {
        switch (stateEventType) {
            case PlayCallback.EVENT_TYPE_FAST_FORWARD:
                if (mFastForwardImg.getVisibility() == View.GONE) {
                    mFastForwardImg.setVisibility(View.VISIBLE);
                }
                break;
            case PlayCallback.EVENT_TYPE_FAST_BACKWARD:
                if (mFastBackwardImg.getVisibility() == View.GONE) {
                    mFastBackwardImg.setVisibility(View.VISIBLE);
                }
                break;
            case PlayCallback.EVENT_TYPE_PAUSE_PLAY:
                // Pause/play toggles between GONE and VISIBLE, so an INVISIBLE icon is left as it
                // is.
                if (mCenterStateImg.getVisibility() == View.GONE) {
                    mCenterStateImg.setVisibility(View.VISIBLE);
                } else if (mCenterStateImg.getVisibility() == View.VISIBLE) {
                    mCenterStateImg.setVisibility(View.GONE);
                }
                break;
            case PlayCallback.EVENT_TYPE_DISMISS_STATE:
                // The new Handler uses the calling thread's looper. After 100 ms both side icons
                // are hidden, while the center icon is untouched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFastForwardImg.setVisibility(View.GONE);
                        mFastBackwardImg.setVisibility(View.GONE);
                    }
                }, 100);
                break;
            default:
                break;
        }
    }

    @Override
    public void onShown() {
        if (mCallback != null) {
            mCallback.showMediaTitle(true);
        }
    }

    @Override
    public void onHidden() {
        if (mCallback != null) {
            mCallback.showMediaTitle(false);
        }
    }

    @Override
    public void onVideoResume() {
        // Resume and pause both toggle the same center icon, so with mBackPressed false each event
        // flips it once.
        if (!mBackPressed) {
            showStateIcon(PlayCallback.EVENT_TYPE_PAUSE_PLAY);
        }
    }

    /**
     * While playing, the seek progress value becomes the history position and is saved on a new
     * thread; when not playing nothing is recorded.
     */
    @Override
    public void onSeekChanged(SeekBar seekbar, int progress, int duration) {
        if (isPlaying()) {
            mDataHandler.getHistory().playPosition = progress;
            asyncHistory();
        }
    }

    @Override
    public void onSeekStart(int keyCode) {
        // The icon appears only for the arrow key whose direction the video allows seeking in.
        if (mSurfaceScreen.canSeekForward() && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            showStateIcon(PlayCallback.EVENT_TYPE_FAST_FORWARD);
        }
        if (mSurfaceScreen.canSeekBackward() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            showStateIcon(PlayCallback.EVENT_TYPE_FAST_BACKWARD);
        }
    }

    @Override
    public void onSeekEnd() {
        if (mSurfaceScreen.canSeekForward() || mSurfaceScreen.canSeekBackward()) {
            showStateIcon(PlayCallback.EVENT_TYPE_DISMISS_STATE);
        }
    }

    @Override
    public void onVideoPause(boolean canPause) {
        // Saved on every pause regardless of mNeedAddHistory, unlike onPause and onCompletion.
        mDataHandler.getHistory().playPosition = getCurrentPosition();
        asyncHistory();
        if (canPause && !mBackPressed) {
            showStateIcon(PlayCallback.EVENT_TYPE_PAUSE_PLAY);
        }
    }

    public void setBuffering(boolean isBuffering) {
        mBuffering = isBuffering;
    }

    /**
     * Each call starts its own thread, so callers return before the save finishes.
     */
    private void asyncHistory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDataHandler.saveHistory();
            }
        }).start();

    }

    public void setNeedAddHistory(boolean needAddHistory) {
        mNeedAddHistory = needAddHistory;
    }

    public void hideAllIcon() {
        /* Player Icon */
        Log.d(TAG, "===>hideAllIcon");
        if (mCenterStateImg.getVisibility() == View.VISIBLE) {
            mCenterStateImg.setVisibility(View.GONE);
        }
        if (mFastBackwardImg.getVisibility() == View.VISIBLE) {
            mFastBackwardImg.setVisibility(View.GONE);
        }
        if (mFastForwardImg.getVisibility() == View.VISIBLE) {
            mFastForwardImg.setVisibility(View.GONE);
        }
    }

    public boolean isFastSeeking() {
        return mMediaController.isFastSeek();
    }

}

/*
 * Hosts the Player fragment for full-screen TV playback and connects it to the shared
 * MediaDataHandler, the CallPlayer remote channel and the NotifyHelper overlay windows. Media
 * reaches onDataReceived in one of two ways: on the first resume it is read in the background from
 * CallPlayer's parsed data, and later it can arrive through onDataDelivered. onDataReceived stores
 * the media and episode index in the data handler and posts an EVENT_PARSE_AND_PLAY message to the
 * MediaHandler, which plays through the player wired to it. Overlays and the loading dialog are
 * opened and closed by posting what/obj messages to NotifyHelper. Remote key codes are injected as
 * real key events, and remote volume configs are mapped onto the music stream.
 */
package com.obbetia.tvpie.player;

import android.app.Instrumentation;
import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;

import com.obbetia.tvpie.MicroMsgMedia;
import com.obbetia.tvpie.MicroMsgMediaItem;
import com.obbetia.tvpie.MicroMsgPushApplication;
import com.obbetia.tvpie.R;
import com.obbetia.tvpie.player.data.Window;
import com.obbetia.tvpie.player.handler.MediaDataHandler;
import com.obbetia.tvpie.player.handler.MediaHandler;
import com.obbetia.tvpie.player.handler.NotifyHelper;
import com.obbetia.tvpie.util.ContextAssistant;
import com.obbetia.tvpie.view.LoadingWin;

import java.util.HashMap;
import java.util.List;

public class VideoPlayActivity extends FragmentActivity implements CallPlayer.OnKeySimulatedListener,
        CallPlayer.OnDataDeliveredListener, Player.PlayCallback {

    private final static String TAG = "Player";

    private MediaDataHandler mDataHandler;
    private CallPlayer mCallPlayer;

    protected Player mPlayer;

    /**
     * True from onCreate until the window first gains focus or the activity stops; while true and
     * nothing plays, onResume starts playback from CallPlayer's parsed data.
     */
    private boolean mInFirstCreate;
    private LoadingWin mLoadingDlg;
    private NotifyHelper mNotifyHelper;
    /**
     * Episode index now playing, kept equal to the data handler's current play index; playNext
     * advances it.
     */
    private int mMediaIndex;
    private MicroMsgMedia mMicroMedia;
    /**
     * Taken from the received media; while true, D-pad and Enter keys are swallowed with a
     * reminder toast.
     */
    private boolean isCinema = false;
    /**
     * Start position from the received media; sendToPlay passes it as arg1, while playNext sends
     * 0.
     */
    private long position;

    private AudioManager mAudioMgr;

    private final static String EXTRA_MEDIA = "media";
    private final static String EXTRA_INDEX = "index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInFirstCreate = true;
        // Must run before the transaction below, because it creates or finds mPlayer.
        initDataHandler();
        setContentView(R.layout.player_container);
        // The fragment is added only on a fresh start; after recreation the restored instance that
        // initDataHandler found is already in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, mPlayer).commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initViews();
    }

    private void initDataHandler() {
        // A shared instance, so its episode list and current index outlive this activity; onStop
        // clears them.
        mDataHandler = MediaDataHandler.getInstance(getApplicationContext());
        mNotifyHelper = new NotifyHelper();
        mNotifyHelper.setContext(this);
        mDataHandler.setNotifyHelper(mNotifyHelper);
        // On recreation the fragment manager has already restored the player in super.onCreate.
        mPlayer = (Player) getSupportFragmentManager().findFragmentById(R.id.container);
        if (mPlayer == null) {
            mPlayer = new Player();
        }
        mPlayer.setDataHandler(mDataHandler);
        mPlayer.addCallback(this);
        // Registers the player with the media handler so that parse-and-play messages end up in
        // this fragment.
        mDataHandler.getMediaHandler().setPlayer(mPlayer);
        mCallPlayer = MicroMsgPushApplication.getCallPlayer();
        mCallPlayer.setActivity(this);
    }

    private void initViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The remote listeners are registered only between onResume and onPause, so simulated keys
        // and delivered data never reach a paused activity.
        mCallPlayer.setOnSimulatedListener(this);
        mCallPlayer.setOnDataDeliveredListener(this);
        asyncFirstPlay();
    }

    /**
     * Runs at most once per creation: only while mInFirstCreate holds and the player is idle, so
     * resuming during playback does not restart it.
     */
    private void asyncFirstPlay() {
        if (mInFirstCreate && !mPlayer.isPlaying()) {
            new AsyncTask<Void, Void, Bundle>() {
                @Override
                protected Bundle doInBackground(Void... params) {
                    // Expects the map to hold a MicroMsgMedia under "media" and an Integer under
                    // "index"; the Integer is unboxed into the bundle.
                    HashMap<String, Object> map = mCallPlayer.getParsedData();
                    Bundle datas = new Bundle();
                    datas.putSerializable(EXTRA_MEDIA, (MicroMsgMedia) map.get(EXTRA_MEDIA));
                    datas.putInt(EXTRA_INDEX, (Integer) map.get(EXTRA_INDEX));
                    return datas;
                }

                // The data is handled on the main thread, like a delivered one.
                @Override
                protected void onPostExecute(Bundle datas) {
                    onDataReceived(datas);
                }

            }.execute(null, null);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus ends the first-create phase, so later resumes do not replay the parsed
        // data.
        if (hasFocus && mInFirstCreate) {
            mInFirstCreate = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCallPlayer.setOnSimulatedListener(null);
        mCallPlayer.setOnDataDeliveredListener(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mInFirstCreate = false;
        // Drops the shared episode data and history, so the next start depends on newly received
        // media.
        mDataHandler.resetDataCollections();
        mDataHandler.setHistory(null);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        int what;
        Window obj = Window.WINDOW_MEDIA_RATIO_CLARITY;
        // toggle the ratio/clarity window
        if (mNotifyHelper.isWindowShowing(obj)) {
            what = Window.WINDOW_CLOSE;
        } else {
            what = Window.WINDOW_OPEN;
        }
        // Pending messages of the same kind for this window are dropped first, so fast repeated
        // menu presses leave only the newest toggle queued.
        mNotifyHelper.removeMessages(what, obj);
        Message msg = createMessage(what, obj, 0, 0);
        mNotifyHelper.sendMessage(msg);
        // Returning false leaves no options menu shown; the ratio/clarity window replaces it.
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isKeySupported = true;
        // In cinema mode, D-pad and Enter events are consumed here, key down and key up alike,
        // each showing the reminder, and neither the player nor super sees them.
        if (isCinema) {
            int code = event.getKeyCode();
            switch (code) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    ContextAssistant.showToast(this, R.string.cinema_style_reminder);
                    return isKeySupported;
            }
        }
        // The menu key is always consumed; the toggle happens only on key up, so one press opens
        // or closes the window once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onMenuOpened(-1, null);
            }
        } else if (KeyEvent.KEYCODE_MUTE == event.getKeyCode()) {
            isKeySupported = unsupportedHint(event, R.string.unsupported_mute);
        }
        else if (KeyEvent.KEYCODE_POWER == event.getKeyCode()) {
            isKeySupported = unsupportedHint(event, R.string.unsupported_power);
        } else {
            // All other keys follow the normal path to the focused view and the onKey callbacks
            // below.
            isKeySupported = super.dispatchKeyEvent(event);
        }
        return isKeySupported;

    }

    /**
     * Consumes the down and up events of a blocked key and shows the hint only on up, so one press
     * gives one toast; any other action returns false.
     */
    private boolean unsupportedHint(KeyEvent event, int hint) {
        boolean isKeySupported = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            isKeySupported = true;
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            ContextAssistant.showToast(this, hint);
            isKeySupported = true;
        }
        return isKeySupported;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press of center or Enter returns false without calling super, so the default
        // long-press handling is skipped; every other key goes to super.
        boolean isKeySupported = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                isKeySupported = true;
            default:
                break;
        }
        return !isKeySupported ? super.onKeyLongPress(keyCode, event) : false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is only logged and then passed to super, which leads to onBackPressed.
            case KeyEvent.KEYCODE_BACK:
                Log.i(TAG, "VideoPlayActivity::onKeyDown->key back pressed");
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Overlays are cleared, but super still gets the key, so the system volume still
                // changes.
                mPlayer.hideController();
                dismissAll(false);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Up and down open the episode window and are consumed here.
                showEpisodeWin();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("unused")
    private void adjustVolume(int volumeDirection) {
        Window obj = Window.WINDOW_MEDIA_VOLUME;
        mNotifyHelper.removeMessages(Window.WINDOW_OPEN, obj);
        Message msg = createMessage(Window.WINDOW_OPEN, obj, volumeDirection, 0);
        mNotifyHelper.sendMessage(msg);
    }

    private void showEpisodeWin() {
        Window obj = Window.WINDOW_MEDIA_EPISODES;
        mNotifyHelper.removeMessages(Window.WINDOW_OPEN, obj);
        Message msg = createMessage(Window.WINDOW_OPEN, obj, 0, 0);
        mNotifyHelper.sendMessage(msg);
    }

    private void showBackConfirmWin(boolean cinema) {
        Window obj = Window.WINDOW_BACK_CONFIRM;
        mNotifyHelper.removeMessages(Window.WINDOW_OPEN, obj);
        // arg1 tells the confirm window whether the media is cinema, 1 for cinema and 0 otherwise.
        Message msg = createMessage(Window.WINDOW_OPEN, obj, (cinema ? 1 : 0), 0);
        mNotifyHelper.sendMessage(msg);
    }

    /**
     * Windows and the loading dialog are closed before the new media is stored and played, so none
     * of them refer to the old item.
     */
    private void onDataReceived(Bundle datas) {
        dismissAll(false);
        initVideoDataFromBundle(datas);
        sendToPlay();
    }

    private void sendToPlay() {
        int index = mDataHandler.getCurrentPlayIndex();
        MicroMsgMediaItem item = mDataHandler.getEpisode(index);
        // Removing any queued parse-and-play request ensures only the newest item is parsed.
        mDataHandler.getMediaHandler().removeMessages(MediaHandler.EVENT_PARSE_AND_PLAY);
        Message msg = new Message();
        msg.what = MediaHandler.EVENT_PARSE_AND_PLAY;
        // The long position is narrowed to int for arg1, which keeps values up to
        // Integer.MAX_VALUE unchanged.
        msg.arg1 = (int) position;
        msg.setTarget(mDataHandler.getMediaHandler());
        msg.obj = item;
        msg.sendToTarget();
    }

    private void initVideoDataFromBundle(Bundle bundle) {
        // History is cleared before the new media replaces the old one.
        mDataHandler.setHistory(null);
        mMicroMedia = (MicroMsgMedia) bundle.getSerializable(EXTRA_MEDIA);
        isCinema = mMicroMedia.isCinema();
        position = mMicroMedia.getPosition();
        mDataHandler.setMicroMsgMedia(mMicroMedia);
        // An index that is absent falls back to 0; the handler is updated only when the index
        // differs.
        mMediaIndex = bundle.getInt(EXTRA_INDEX, 0);
        if (mMediaIndex != mDataHandler.getCurrentPlayIndex()) {
            mDataHandler.setCurrentPlayIndex(mMediaIndex);
        }

    }

    @Override
    public void onBackPressed() {
        dismissAll(false);
        // While playing, back opens a confirm window instead of leaving; when idle it closes the
        // activity at once.
        if (mPlayer.isPlaying()) {
            showBackConfirmWin(isCinema);
        } else {
            finish();
        }
    }

    @Override
    public void onKeySimulated(final int keyCode) {
        // Only these keys are injected; any other code is ignored.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MUTE:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Instrumentation.sendKeyDownUpSync throws when called on the main thread, so the
                // key is injected from a new thread. The thread reads the parameter, so a key that
                // follows quickly cannot replace it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Instrumentation instrument = new Instrumentation();
                        instrument.sendKeyDownUpSync(keyCode);
                    }
                }).start();
                break;
        }
    }

    @Override
    public void processDeserviceVolKey(String config, String value
    ) {
        // The AudioManager is looked up once, on the first remote volume request.
        if (mAudioMgr == null) {
            mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (DEServiceConst.SKY_CFG_TV_VOLUME.equals(config)) {
            int maxStreamVolume = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // value is a percentage of the music stream maximum with integer division: a max of 15
            // and value "60" give 15 * 60 / 100 = 9; a value above 100 is clamped to the max; a
            // non-numeric value makes Integer.valueOf throw NumberFormatException.
            int currSound = maxStreamVolume * Integer.valueOf(value) / 100;
            if (currSound > maxStreamVolume) {
                currSound = maxStreamVolume;
            }
            // Setting a volume also records it, so a later unmute returns to the last remote
            // volume.
            DEServiceConst.mCurrentVolBeforeMute = currSound;
            mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, currSound,
                    AudioManager.FLAG_SHOW_UI);
        } else if (DEServiceConst.SKY_CFG_TV_AUDIO_MUTE.equals(config)) {
            // Mute on saves the current music volume before setting 0; mute off restores that
            // saved value.
            if (DEServiceConst.SKY_CFG_TV_ON_MODE.equals(value)) {
                DEServiceConst.mCurrentVolBeforeMute = mAudioMgr
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
            } else if (DEServiceConst.SKY_CFG_TV_OFF_MODE.equals(value)) {
                mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,
                        DEServiceConst.mCurrentVolBeforeMute, AudioManager.FLAG_SHOW_UI);
            } else {
                Log.i(TAG, "===>receive other value is: value= " + value);
            }
        } else {
            Log.i(TAG, "===>receive other config and value is: config= " + config + ", value="
                    + value);
        }
    }

    public void onDataDelivered(Bundle data) {
        onDataReceived(data);
    }

    public void showToast(int notifyType) {
        switch (notifyType) {
            // Info notices only toast; for the three errors, if nothing is playing, all windows
            // close and the close flag asks for the activity to close too.
            case NOTIFICATION_PLAY_SAME_EPISODE:
                ContextAssistant.showToast(this, R.string.play_the_same_episode);
                break;
            case NOTIFICATION_PLAY_SAME_RESOLUTION:
                ContextAssistant.showToast(this, R.string.play_the_same_resolution);
                break;
            case ERROR_COMMON:
                ContextAssistant.showToast(this, R.string.play_no_url);
                if (!mPlayer.isPlaying()) {
                    dismissAll(true);
                }
                break;
            case ERROR_FORMAT_UNSUPPORTED:
                ContextAssistant.showToast(this, R.string.play_err_format_unsupported);
                if (!mPlayer.isPlaying()) {
                    dismissAll(true);
                }
                break;
            case ERROR_LIVE_ERROR:
                ContextAssistant.showToast(this, R.string.live_play_error);
                if (!mPlayer.isPlaying()) {
                    dismissAll(true);
                }
                break;
        }
    }

    @Override
    public void playNext() {
        Log.d(TAG, "playNext()->Play next item");
        List<MicroMsgMediaItem> mediaItemList = mDataHandler.getEpisodes();
        // Advances only while an episode follows: with 3 episodes and index 1, 1 < 2 plays index
        // 2; at index 2 the else branch runs.
        if (mMediaIndex < mediaItemList.size() - 1) {
            dismissAll(false);
            mMediaIndex++;
            mDataHandler.setCurrentPlayIndex(mMediaIndex);
            MicroMsgMediaItem item = mediaItemList.get(mMediaIndex);
            // As in sendToPlay, a queued request is dropped; arg1 stays 0, so the next episode
            // starts without a saved position.
            mDataHandler.getMediaHandler().removeMessages(MediaHandler.EVENT_PARSE_AND_PLAY);
            Message msg = new Message();
            msg.what = MediaHandler.EVENT_PARSE_AND_PLAY;
            msg.setTarget(mDataHandler.getMediaHandler());
            msg.obj = item;
            msg.sendToTarget();
        } else {
            // At the last episode playback stops and the close flag is sent, so the activity is
            // asked to close.
            ContextAssistant.showToast(this, R.string.last_episode);
            mPlayer.stop();
            dismissAll(true);
        }
    }

    @Override
    public void buffering() {
        String loadText = getResources().getString(R.string.buffering);
        preloadingDialog(loadText);
    }

    @Override
    public void hideLoading() {
        closeLoadingDlg();
    }

    @Override
    public void showMediaTitle(boolean show) {
        int what = show ? Window.WINDOW_OPEN : Window.WINDOW_CLOSE;
        Window obj = Window.WINDOW_MEDIA_TITLE;
        Message msg = createMessage(what, obj, 0, 0);
        mNotifyHelper.sendMessage(msg);
    }

    /**
     * Builds an untargeted message; NotifyHelper.sendMessage delivers it, with what as open/close
     * and obj as the Window.
     */
    private Message createMessage(int what, Object obj, int arg1, int arg2) {
        Message msg = new Message();
        msg.obj = obj;
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        return msg;
    }

    private void dismissAll(boolean closeActivity) {
        // The dialog is dropped here directly, besides the close-all message.
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
            mLoadingDlg = null;
        }
        // Only one close-all stays queued, so the newest closeActivity flag, boxed as a Boolean in
        // obj, is the one that applies.
        mNotifyHelper.removeMessages(Window.WINDOW_CLOSE_ALL);
        Message msg = createMessage(Window.WINDOW_CLOSE_ALL, closeActivity, 0, 0);
        mNotifyHelper.sendMessage(msg);
    }

    private void closeLoadingDlg() {
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            mLoadingDlg.dismiss();
        }
    }

    /**
     * Replaces any open loading dialog, so only one is shown at a time.
     */
    private void preloadingDialog(String loadingText) {
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
            mLoadingDlg = null;
        }
        mLoadingDlg = new LoadingWin(VideoPlayActivity.this, loadingText);
        // On dismissal the buffering flag is cleared and the field released, so a later call
        // builds a new dialog.
        mLoadingDlg.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPlayer.setBuffering(false);
                mLoadingDlg = null;
            }
        });
        if (mLoadingDlg != null && !mLoadingDlg.isShowing()) {
            // The dialog is centered over the content view, and the player is marked as buffering
            // until the dialog is dismissed.
            mLoadingDlg.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content),
                    Gravity.CENTER, 0, 0);
            mPlayer.setBuffering(true);
        }
    }

    @Override
    public void onBufferFinished() {
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            mLoadingDlg.dismiss();
        }
    }

    @Override
    public void closeLoading() {
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            mLoadingDlg.dismiss();
        }
    }

    @Override
    public void showLoading() {
        Log.e(TAG, "mDataHandler name==" + mDataHandler.getMicroMediaName());
        // The loading_channel string is filled with the media name from the data handler.
        String loadingText = String.format(getString(R.string.loading_channel),
                mDataHandler.getMicroMediaName());
        preloadingDialog(loadingText);
    }

    /**
     * Keys and state for remote volume configs; mCurrentVolBeforeMute is static, so the saved
     * volume is shared by all instances of this activity.
     */
    static class DEServiceConst {
        static final String SKY_CFG_TV_VOLUME = "SKY_CFG_TV_VOLUME";
        static int mCurrentVolBeforeMute = 0;
        static final String SKY_CFG_TV_AUDIO_MUTE = "SKY_CFG_TV_AUDIO_MUTE";
        static final String SKY_CFG_TV_ON_MODE = "SKY_CFG_TV_ON_MODE";
        static final String SKY_CFG_TV_OFF_MODE = "SKY_CFG_TV_OFF_MODE";
    }

}

/*
 * Plays a live channel full-screen: it fetches the channel's list of source URLs over HTTP, parses
 * a source into a playable address on a worker thread, and plays it on a SurfaceView through
 * MediaPlayer. Worker threads hand results to the main thread through mHandler messages, and
 * urlList and index are the state they share. A playback error moves on to the next source through
 * switchPlaySource, and the player closes once the sources run out. CallPlayer delivers new
 * channels (onDataDelivered) and remote keys (onKeySimulated), and the activity tears down
 * playback on pause, stop or finish.
 */
package com.obbetia.tvpie.player;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obbetia.plugin.parser.jni.videoinfo;
import com.obbetia.plugin.parser.jni.videoparse;
import com.obbetia.tvpie.MicroMsgPushApplication;
import com.obbetia.tvpie.R;
import com.obbetia.tvpie.http.HttpClientUtil;
import com.obbetia.tvpie.util.ContextAssistant;
import com.obbetia.tvpie.view.LoadingWin;
import com.obbetia.tvpie.view.MediaTitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own media player, surface, title bar and CallPlayer listener, so all these callbacks
 * share this object's fields.
 */
public class LivePlayer extends Activity implements MediaPlayer.OnPreparedListener , MediaPlayer.OnCompletionListener ,  MediaPlayer.OnSeekCompleteListener , MediaPlayer.OnErrorListener ,MediaPlayer.OnBufferingUpdateListener , MediaPlayer.OnInfoListener, SurfaceHolder.Callback ,MediaTitleBar.OnShownListener,MediaTitleBar.OnHiddenListener , CallPlayer.OnDataDeliveredListener , CallPlayer.OnKeySimulatedListener{

	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;
	private MediaPlayer mMediaPlayer;        
	private static final String TAG = "LivePlayer";
	//shows the loading window only on the first window focus.
	private boolean mIsFirst;    
	private LoadingWin mLoadingWin;
	/**
	 * Set from the launching intent in onCreate and replaced by onDataDelivered when a new channel
	 * arrives.
	 */
	private String videoId;
	private String videoName;
	private String videoUrl;
	private CountDownTimer mCountDownTimer;
	// Filled by the fetch threads and cleared and read on the main thread.
	private List<String> urlList = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Position in urlList of the source now in use: set to 0 by each fetch and by onDataDelivered,
	 * and raised by switchPlaySource.
	 */
	private int index;
	private MediaTitleBar mMediaTitleBar;
	/**
	 * The error class that onError last mapped from the MediaPlayer extra code.
	 */
	private int stateCode;	
	//screen size;
	private int screenWidth;
	private int screenHeight;
	private float screenDensity;
	private CallPlayer mCallPlayer;
	private AudioManager mAudioMgr;
	/**
	 * Non-null only while the back confirmation popup exists, because its dismiss listener clears
	 * it.
	 */
	private PopupWindow mBackPlayWin;
	private ImageButton mBackViewBtn;
	/**
	 * Reads the channel id, URL and name, builds the loading window without showing it, sizes the
	 * surface and starts the source fetch that will lead to playback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.i(TAG,"===>onCreate");
		super.onCreate(savedInstanceState);
		index = 0;
		mIsFirst = true;
		// The CallPlayer instance comes from the application; its listeners are attached in
		// onResume.
		mCallPlayer = MicroMsgPushApplication.getCallPlayer();
		mCallPlayer.setActivity(this);
		
		setContentView(R.layout.live_play);

		Intent intent = getIntent();
		videoId = intent.getStringExtra("videoID");
		videoUrl = intent.getStringExtra("videoUrl");
		videoName = intent.getStringExtra("videoName");
		String loadingText = String.format(getString(R.string.loading_channel), videoName);
		Log.d(TAG, "loadingText===>" + loadingText);

		mLoadingWin = new LoadingWin(LivePlayer.this,loadingText);
		
		//get screen size;
		DisplayMetrics dm = ContextAssistant.getMetrics(LivePlayer.this);
		screenDensity = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Log.d(TAG,"screen width:" + screenWidth + ", height : " + screenHeight);
		mSurfaceView = findViewById(R.id.surfaceView);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// The fixed buffer size and the layout size both use the display's pixel size, so the
		// video fills the screen.
		mSurfaceHolder.setFixedSize(screenWidth, screenHeight);
		mSurfaceView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenHeight));
		
		// Clearing first means the fetched entries start at position 0, which the fetch thread
		// plays.
		urlList.clear();
		getLiveUrlList(videoId);

	}
	
	/**
	 * The popup waits for the first focus because showing it needs the content view attached to a
	 * window. Later focus changes leave it alone.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "===>onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		if (mIsFirst && hasFocus && mLoadingWin != null) {
			Log.d(TAG, "mLoadingWin is===>" + mLoadingWin);
			mLoadingWin.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content),
					Gravity.CENTER, 0, 0);
			mLoadingWin.update();
			mIsFirst = false;
		}
	}
	/**
	 * Re-registers on every resume, so remote keys and delivered channels reach this activity.
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, "===>onResume");
		super.onResume();
		mCallPlayer.setOnSimulatedListener(this);
		mCallPlayer.setOnDataDeliveredListener(this);
	}

	/**
	 * Playback never continues in the background; the media player is released on every pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mLoadingWin != null) {
			mLoadingWin.dismiss();
		}
		stopPlay();
	}
	
	/**
	 * Leaving the screen ends the activity instead of keeping it stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();	
		finish();
	}
	
	/**
	 * Every finish path, such as the back popup, completion or running out of sources, releases
	 * the media player before the activity closes.
	 */
	@Override
	public void finish() {
		stopPlay();
		super.finish();
	}

	private void playUrlList(List<String> list){
		if(list != null && list.size() == 0){
			
		}
		
	}
	
	//play a live url ;
	public void play(String url) {

		// Reuses one MediaPlayer and creates it on first use. Setup exceptions are only printed,
		// so a bad URL here does not trigger a source switch.
		Log.i(TAG, "play url:" + url + ", play name:" + videoName);
		if (mMediaPlayer == null) {
			Log.i(TAG, "mMediaPlayer == null");
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnBufferingUpdateListener(this);		
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
		}

		try {
			// reset returns the player to its idle state, which setDataSource requires even when a
			// stream was playing.
			mMediaPlayer.reset();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			// Returns at once; onPrepared starts playback, or onError reports the failure.
			mMediaPlayer.prepareAsync();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the loading window is still up, it arms a single 10000 ms timer whose finish tries the
	 * next source.
	 */
	private void startPopWinTimer() {
		Log.i(TAG, "===>startPopWinTimer");

		Log.d(TAG, "mLoadingWin is===>" + mLoadingWin.isShowing());
		if (mLoadingWin.isShowing()) {
			mCountDownTimer = new CountDownTimer(10000, 10000) {

				@Override
				public void onTick(long millisUntilFinished) {
					Log.i(TAG, "===>onTick");
				}

				@Override
				public void onFinish() {

					switchPlaySource();		
				}
			};
			mCountDownTimer.start();
		}

	}
	//switch a source as it's cannot play now .
	private void switchPlaySource() {
		// Worked example with three sources: errors move index from 0 to 1, then to 2, and a third
		// error finds 2 + 1 not below 3 and closes the player.
		Log.i(TAG, "===>switchPlaySource");

		ContextAssistant.showToast(LivePlayer.this, "正在切换播放源");

		Log.i(TAG, "urlList->size===>" + urlList.size());
		Log.d(TAG, "index is===>" + index);
		// Source 0 was already tried by getLiveUrlList, so each switch moves index on to the next
		// source before parsing. With no source left to try, the player closes.
		if (urlList.size() > 1) {
			Log.d(TAG, "===>switchPlaySource 333333333");
			if (index + 1 < urlList.size()) {
				index++;
				getParseVideoinfo(urlList.get(index));
				// Parsing runs off the main thread; the result goes to handler case 2, which reads
				// only msg.obj.
				new Thread(){
					public void run() {
						super.run();
						videoinfo info= getParseVideoinfo(urlList.get(index));
						Message msg = Message.obtain();
						msg.what=2;
						msg.arg1 = index;
						msg.obj = info;
						mHandler.sendMessage(msg);
					};
				}.start();

			} else {
				finishCurrentPlayer();
			}
		}else if(urlList.size() == 1){
			finishCurrentPlayer();
		}else if(urlList.size() == 0){
			Log.i(TAG, "===>url list is empty");
			// With no sources known yet, it starts a new fetch for the same channel.
			new AsyncTask<String,Void,Void>(){

				@Override
				protected Void doInBackground(String... params) {
					getLiveUrlList(videoId);
					return null;
				}
				// onPreExecute runs on the main thread and picks from the list as it stands: index
				// 0 is skipped to 1, the chosen index is advanced after use, and an out-of-range
				// index closes the player.
				protected void onPreExecute() {
					super.onPreExecute();
					Log.i(TAG, "urlList size:" + urlList.size());
					if (index < urlList.size()) {
							if(index == 0){
								index++;
								}
							play(urlList.get(index++));
						} else {
							finishCurrentPlayer();
						}
				};
			}.execute("");
		}
	}

	/**
	 * The title bar is created and anchored once and then reused. Each call shows it for 5000 ms,
	 * and onTitleBarShown fills in the name.
	 */
	private void showTitleWin(){
		Log.i(TAG, "===>showTitleWin");
		if(mMediaTitleBar == null){
			mMediaTitleBar = new MediaTitleBar(this);
			mMediaTitleBar.setAnchor(getWindow().getDecorView().findViewById(
					android.R.id.content));
			mMediaTitleBar.setOnShownListener(this);	
			mMediaTitleBar.setOnHiddenListener(this);
		}		
		mMediaTitleBar.show(5000);		
	}
	/**
	 * Runs the HTTP request, the JSON parse and the first source parse on a new thread, then posts
	 * handler message 2 so that playback starts on the main thread.
	 */
	private void getLiveUrlList(final String videoID) {
		Log.i(TAG, "===>getLiveUrlList");	
		// A null id starts nothing, so no message is posted and the loading window stays up.
		if (videoID != null) {
			new Thread() {
				videoinfo info =null;
				public void run() {
					super.run();
					String url1 = "http://media-api.example/Framework/tvos/index.php?_r=aggregation/Api/ShowSource&_s=YOUR_SOURCE_KEY&ids=";
					String url2 = "&topCate=00061&fields=&ws";				
					// The channel id goes between the two fixed parts of the request URL.
					String fullUrl = url1 + videoID + url2;	
					String result = HttpClientUtil.sendGetRequest(fullUrl);
					try {
						// Drops the first and last characters, so a reply wrapped in one outer
						// pair such as [ ... ] parses as the object inside.
						result = result.substring(1,result.length() - 1);
						Map<String,JSONArray> map = JSON.parseObject(result, Map.class);
						JSONArray chUrls = map.get("ch_urls");
						Log.d(TAG, "chUrls is===>" + chUrls);
						// Each entry's ch_url is appended in reply order, so the first entry
						// becomes source 0.
						for (int i = 0; i < chUrls.size(); i++) {							
							urlList.add(chUrls.getJSONObject(i).getString("ch_url"));
						}
						if(urlList!= null && urlList.size() > 0)
						{
							info= getParseVideoinfo(urlList.get(0));
							Log.d(TAG, "info parse url is===>" + info.ParsedUrl);
							Log.d(TAG, "info is===>" + info.toString());
							Message msg=Message.obtain();
							msg.what=2;
							msg.arg1=0;
							msg.obj=info;
							// index is reset before the message is sent, so later switches count
							// on from source 0.
							index=0;
							mHandler.sendMessage(msg);
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
						// No answer, or a malformed one or one without ch_urls (JSONException,
						// NullPointerException): nothing can be played from it, so the player closes.
						runOnUiThread(new Runnable() {
							public void run() {
								finishCurrentPlayer();
							}
						});
					}		
				}
			}.start();
		}
	}
	//This function is used for parser url 
	public videoinfo getParseVideoinfo(String url){
		// Builds a new parser for each call and parses on the caller's thread; results reach play
		// through handler message 2.
		videoparse parser = new videoparse();
		videoinfo info = parser.getParse(url);
		return info;
	}

	/**
	 * Built on the main thread as a field of the activity, so handleMessage runs there and can
	 * touch views and the player.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Plays the first fetched source unparsed.
			case 0:
				play(urlList.get(0));
				break;
			// Re-creates the loading window only when one exists and is hidden, then plays the URL
			// from the intent.
			case 1:
				if (mLoadingWin != null && !mLoadingWin.isShowing()) {
					String loadingText = String.format(getString(R.string.loading_channel), videoName);
					Log.d(TAG, "loadingText===>" + loadingText);

					mLoadingWin = new LoadingWin(LivePlayer.this,loadingText);
					mLoadingWin.showAtLocation((View) getWindow().getDecorView().findViewById(
							android.R.id.content), Gravity.CENTER, 0, 0);
					play(videoUrl);
				}
				break;
			// Prefers SupreUrl over ParsedUrl; when both are null nothing is played.
			case 2:
						Log.d(TAG, "videoName===>" + videoName);	
						videoinfo info = (videoinfo) msg.obj;
						 
						if(info.SupreUrl != null){
							play(info.SupreUrl);
							}
						else if(info.ParsedUrl != null){
							play(info.ParsedUrl);
							} 
						break;
			// New channel: hides the title bar, empties the old sources, starts a new fetch, shows
			// a loading window and stops the current stream.
			case 3:
				if(mMediaTitleBar != null  && mMediaTitleBar.isShowing()){
					mMediaTitleBar.hide(); 
				}
				if(urlList != null)
				   urlList.clear();
				Log.d(TAG, "videoName===>" + videoName);				
				getLiveUrlList(videoId);
				if (mLoadingWin != null && !mLoadingWin.isShowing()) {
					String loadingText = String.format(getString(R.string.loading_channel), videoName);
					Log.d(TAG, "loadingText 33333===>" + loadingText);

					mLoadingWin = new LoadingWin(LivePlayer.this,loadingText);
					mLoadingWin.showAtLocation((View) getWindow().getDecorView().findViewById(
							android.R.id.content), Gravity.CENTER, 0, 0);
				}
				// The fetch thread's message 2 is queued on this same handler, so it cannot be
				// handled before this stopPlay returns, and play then builds a fresh player.
				stopPlay();
				break;
			}
		}

	};

	/**
	 * May be called off the main thread, so it only stores the new channel and leaves the work to
	 * handler case 3.
	 */
	@Override
	public void onDataDelivered(Bundle data) {
		index = 0;
		Log.i(TAG, "===>onDataDelivered");
		videoId = data.getString("videoID");
		videoUrl = data.getString("videoUrl");
		videoName = data.getString("videoName");
		Message msg=Message.obtain();
		msg.obj=videoId;
		msg.what=3;
		mHandler.sendMessage(msg);
	}

	/**
	 * Creates the player early if none exists, with the same listeners as play. The display is
	 * attached only in play.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	 Log.i(TAG, "===>surfaceCreated");
		if(mMediaPlayer == null ){
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnBufferingUpdateListener(this);		
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Returning false marks info events as not handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * Only MEDIA_ERROR_UNKNOWN maps the extra code and switches source; any other what value is
	 * only logged.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onError()->" +"what="+what +", extra="+extra);
		if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN){
			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_IO: 
			    stateCode = Player.PlayCallback.ERROR_LIVE_ERROR;
			    break;
			default:
				stateCode = Player.PlayCallback.ERROR_COMMON;
				break;
			// An extra value of -1001 is recorded as ERROR_FORMAT_UNSUPPORTED.
			case -1001: 
				stateCode = Player.PlayCallback.ERROR_FORMAT_UNSUPPORTED;
				break;
		}
		switchPlaySource();
		}	
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	/**
	 * A finished live stream ends the activity.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
		mp.release();
	}

	/**
	 * Once preparation succeeds it shows the title bar, removes the loading window and starts
	 * playback.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i(TAG, "===>onPrepared");
		showTitleWin();
		if (mLoadingWin.isShowing()) {
			mLoadingWin.dismiss();
		}
		mp.start();

	}

	@Override
	public void onTitleBarHidden() {
	}

	/**
	 * Sets the title on each showing, so a channel name changed by onDataDelivered appears.
	 */
	@Override
	public void onTitleBarShown() {
		mMediaTitleBar.setTitle(videoName);
	}
	/**
	 * Called when no source is left: it shows a toast, removes the loading window, stops playback
	 * and closes the activity.
	 */
	private void finishCurrentPlayer() {
		Log.i(TAG, "===>finishCurrentPlayer");
		ContextAssistant.showToast(LivePlayer.this,
				"视频源不存在");
		if( mLoadingWin != null && mLoadingWin.isShowing()){
			mLoadingWin.dismiss();	
		}          
		stopPlay();
		// With no loading window, handler cases 1 and 3 skip re-showing it.
		mLoadingWin = null;
		finish();
	}

	/**
	 * Nulling the field makes play and surfaceCreated build a new MediaPlayer.
	 */
	private void stopPlay() {
		Log.i(TAG, "===>stopPlay");
		// Safe to call repeatedly, since the player is released and nulled here. onPause and finish
		// both call it.
		if(mMediaPlayer != null){
			// stop is called only while playing; reset and release follow in every case.
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}	
	}
	/**
	 * Built and shown only when no popup exists; pressing back again while it is open does nothing
	 * here.
	 */
	private void showBackConfirmWin(){
		
		if (mBackPlayWin == null) {
			LayoutInflater inflater = 
					(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.back_popup, null);
			layout.setFocusable(true);

			mBackViewBtn = layout.findViewById(R.id.back_button);
			// A full-screen, focusable popup, so keys go to its button rather than to the
			// activity.
			mBackPlayWin  = new PopupWindow(layout,ContextAssistant.getMetrics(this).widthPixels,
					ContextAssistant.getMetrics(this).heightPixels, true);
				
			mBackPlayWin.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.semi_transparent)));
			mBackPlayWin.setAnimationStyle(R.style.translateStyle);
			mBackPlayWin.update();
			mBackPlayWin.setFocusable(true);

			mBackPlayWin.setOutsideTouchable(false);

			// Clearing the field lets the next back press build a new popup.
			mBackPlayWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					mBackPlayWin  = null;
				}
			});

			mBackViewBtn.requestFocus();	
			// Confirming stops playback before the popup closes and the activity finishes.
			mBackViewBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					stopPlay();
					mBackPlayWin.dismiss();
					finish();
				}
			});

			if(!mBackPlayWin.isShowing()) {
				mBackViewBtn.requestFocus();
				mBackPlayWin.showAtLocation((View) getWindow().getDecorView().findViewById(
						android.R.id.content), Gravity.CENTER, 0, 0);
			}
		}
	}
	/**
	 * Back opens the confirmation popup, and every key is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showBackConfirmWin();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void processDeserviceVolKey(String config, String value) {
		
	}

	/**
	 * Maps keys sent through CallPlayer onto local actions.
	 */
	@Override
	public void onKeySimulated(final int keyCode) {
		switch (keyCode) {
		// Home is not injected; it goes straight to onKeyDown, which passes it to the superclass.
		case KeyEvent.KEYCODE_HOME:
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_ENTER:
			// injects the key on a worker thread, as sendKeyDownUpSync must not run on the main thread
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Instrumentation instrument = new Instrumentation();
					
					// The parameter, so a key that follows quickly cannot replace it.
					instrument.sendKeyDownUpSync(keyCode);
				}
			}).start();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (mAudioMgr == null) {
				mAudioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			}
			int max = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currSound = mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			int dest;
			// Steps up by one and stops at the maximum: with a maximum of 15, 7 becomes 8 and 15
			// stays 15.
			if ((currSound + 1) <= max) {
				dest = currSound + 1;
			}else {
				dest = max;
			}
			mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, dest, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (mAudioMgr == null) {
				
				mAudioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			}
			int currSound2 = mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			int dest2;
			// Steps down by one and never goes below zero: 5 becomes 4, and 1 or 0 becomes 0.
			if ((currSound2 - 1) > 0 ) {
				dest2 = currSound2 - 1;
			} else {
				dest2 = 0;
			}
			mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, dest2, AudioManager.FLAG_SHOW_UI);
			break;
		default:
			break;
		}
	}

}

/*
 * Shows the music-stream volume as a SeekBar and changes it one step at a time, in one of two
 * modes. When inflated from XML, this FrameLayout is itself shown or hidden. When built in code,
 * an inflated volume_bar layout sits in a PopupWindow placed against an anchor view. setAnchor
 * must run before show, since in code mode it builds the window content and finds the bar. Each
 * waveVolume call changes the stream, moves the bar and restarts a three-second CountDownTimer,
 * whose finish posts a message to mHandler, which calls hide.
 */
package com.obbetia.tvpie.view;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.obbetia.tvpie.R;
import com.obbetia.tvpie.util.ContextAssistant;

public final class VolumeView extends FrameLayout {
	private  static final String TAG = VolumeView.class.getSimpleName() ;
	private Context mContext ;
	private AudioManager mAudioMgr ;
	private PopupWindow mWindow ;
	private View mAnchor ;
	private View mRoot ;
	private boolean mShowing ;
	private SeekBar mVolumeBar ;
	private int mAnimation ;
	private static final int VOLUME_WIN_OUT = 1 ;
	/**
	 * Set only by the XML constructor; in the code constructor it still holds its default false.
	 */
	private boolean mFromXml ;
	
	
	/********for self-defined view inflon layout xml*********/
	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context ;
		// In XML mode the bar is a child of this view, so onFinishInflate searches this view for
		// it.
		mRoot = this;
		mFromXml = true ;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate() ;
		if(mRoot != null)
		{
			initVolumeViews(mRoot);
		}
	}
	/***************************************************/
	
	public VolumeView(Context context)
	{
		super(context) ;

		// mFromXml is always false at this point, so every view built in code gets the popup set
		// up.
		mContext = context ;
		/**use popwindow to attach volume-view*/
		if(!mFromXml)
			initFloatingWindow() ;
	}
	
	private void initFloatingWindow() {
		mWindow = new PopupWindow() ;
		mWindow.setBackgroundDrawable(null);
		mAnimation = R.style.popupStyle ;
		mWindow.setFocusable(false);
		mWindow.setOutsideTouchable(false);
		// Clears mShowing however the popup is dismissed, not only through hide.
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mShowing = false ;
			}
		});
	}
	
	private View makeRootView()
	{
		return LayoutInflater.from(mContext).inflate(R.layout.volume_bar,null);
	}
	
	public boolean isShowing()
	{
		return mShowing ;
	}
	
	public void setAnchor(View anchor) {
		mAnchor = anchor ;
		if(!mFromXml)
		{
			// The popup holds mRoot, not this FrameLayout, and each call inflates a fresh root and
			// finds the bar in it again.
			removeAllViews() ;
			mRoot = makeRootView() ;
			mWindow.setContentView(mRoot);

			int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels ;
			// For example, a 1920-pixel-wide screen gives a 384-pixel window; the height is
			// measured from the inflated root.
			int winWidth = screenWidth/5 ; //volume-view size with 1/5 of the width of screen-size
			mWindow.setWidth(winWidth);
			int winHeight = ContextAssistant.getViewHeight(mRoot) ;
			mWindow.setHeight(winHeight);
			initVolumeViews(mRoot);
		}
		
	}
	
	public void show()
	{
		// Does nothing when already showing, or when the anchor has no window token because it is
		// not attached to a window.
		if(mShowing||mAnchor==null||mAnchor.getWindowToken()==null)
			return ;
		
		if(mFromXml)
			this.setVisibility(View.VISIBLE);
		else {
			/**use popwindow,locate the volume-view near the top of the anchor*/
			int[] location = new int[2];
			mAnchor.getLocationOnScreen(location);
			Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(), location[1]
			                               + mAnchor.getHeight());
			mWindow.setAnimationStyle(mAnimation);
			
			// x is half the difference between the anchor and window widths, so an anchor of 1000
			// and a window of 200 give 400; y is the anchor's top on screen plus 20 pixels.
			int xPos = (anchorRect.right-anchorRect.left-mWindow.getWidth())/2;
			mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, xPos, anchorRect.top+20);
		}

		mShowing = true ;
		// Drops any auto-hide message already queued, so it cannot close the view that was just
		// shown.
		mHandler.removeMessages(VOLUME_WIN_OUT);
	}
	
	public void hide()
	{
		if(mAnchor==null||!mShowing)
			return ;
		// dismiss can throw IllegalArgumentException when the window is already gone; this is
		// logged and mShowing is still cleared.
		try {
			mHandler.removeMessages(VOLUME_WIN_OUT);
			
			if(mFromXml)
				this.setVisibility(View.GONE);
			else
				mWindow.dismiss();
		}
		catch (IllegalArgumentException ex) {
			Log.d(TAG, "volume window already removed");
		}
		mShowing = false ;
	}
	
	private void initVolumeViews(View root) {
		mVolumeBar = root.findViewById(R.id.volume_adjust);
		if(mAudioMgr==null)
			mAudioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = getMaxVolume();
		// The bar's range becomes 0 to the stream maximum, with the thumb at the current volume.
		mVolumeBar.setMax(maxVolume);
		int currVolume = getCurrVolume() ;
		mVolumeBar.setProgress(currVolume);
	}
	
	private int getMaxVolume()
	{
		return mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ;
	}
	private int getCurrVolume()
	{
		return mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) ;
	}
	
	/**use a timer count-down task to close this view auto*/
	private CountDownTask mTimeCounter ;
	private class CountDownTask extends CountDownTimer
	{

		public CountDownTask(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i(TAG, "onTick->tick ...");
		}

		@Override
		public void onFinish() {
			mHandler.sendEmptyMessage(VOLUME_WIN_OUT);
		}
	}
	
	
	/**do wave volume*/
	public static final int WAVE_UP = 0x9001 ;
	public static final int WAVE_DOWN = 0x9002 ;
	
	public void waveVolume(int direction)
	{
		if(mAudioMgr==null)
			mAudioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// A direction other than WAVE_UP or WAVE_DOWN leaves step at 0, so the bar moves to zero
		// while the stream volume stays the same.
		int step = 0 ;
		if(WAVE_UP == direction)
			step = plusVolume() ;
		else if(WAVE_DOWN == direction)
			step = minusVolume() ;
		
		mVolumeBar.setProgress(step);
		
		if(mTimeCounter == null)
			mTimeCounter = new CountDownTask(3000, 1000);
		mTimeCounter.cancel();
		mTimeCounter.start();
	}
	
	private int plusVolume() {
		int max = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currSound = mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Clamped at the stream maximum; with a max of 15, a volume of 15 stays 15.
		if (currSound+1 <= max) {
			currSound = currSound + 1;
		} else {
			currSound = max;
		}
		// FLAG_PLAY_SOUND plays the volume feedback sound as the level changes.
		mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, currSound, AudioManager.FLAG_PLAY_SOUND);
		return currSound;
	}

	private int minusVolume() {
		int currSound = mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A volume of 1 or 0 both become 0, so the value never drops below zero.
		if (currSound-1 > 0) {
			currSound = currSound - 1;
		} else {
			currSound = 0;
		}
		mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, currSound, AudioManager.FLAG_PLAY_SOUND);
		return currSound;
	}
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds this view;
	 * the timer's onFinish reaches hide through it.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			int msgId = msg.what ;
			switch (msgId) {
			case VOLUME_WIN_OUT:
				hide();
				break;

			default:
				break;
			}
		}
	};
}

package com.obbetia.tvpie.de.util;

import android.util.Log;

import com.obbetia.tvpie.deservice.temp.SkyMediaItem;
import com.obbetia.tvpie.deservice.temp.SkyMediaType;

public class PlayerInfoUtil {
	
	private static String TAG = "PlayerInfoUtil";
	public static SkyMediaItem item = new SkyMediaItem();
	private static PlayerInfoUtil instance = null;
	private boolean hasGet = false;
	
	private boolean seekSwitch = true;
	private boolean isUpdating = false;
	private boolean needUpdate = false;

	private String curTotalTime = null;
	
	private PlayerInfoUtil(){
		
	}
	
	public static PlayerInfoUtil getInstance() {
		if(instance == null) {
			instance = new PlayerInfoUtil();
		}
		
		return instance;
	}

	public synchronized void setSeekSwitch(boolean b) {
		seekSwitch = b;
	}
	
	/**
	 * Each call starts a new thread. If an earlier loop is still running, that loop goes on (even
	 * when stopUpdate came just before) and the new thread starts none. getMediaItem runs only
	 * until hasGet is set, and stopUpdate clears hasGet again.
	 */
	public void startUpdate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The loop holds the lock except while it waits, so a loop's start and end are
				// seen whole.
				synchronized (PlayerInfoUtil.this) {
					Log.i(TAG, "startUpdate, isUpdating = " + isUpdating+", hasGet = "+hasGet);
					if(isUpdating == false) {
						isUpdating = true;
						if(hasGet == false) {
							getMediaItem();
						}
						
						updatePosition();
						isUpdating = false;
					} else {
						needUpdate = true;
					}
				}
			}
		}).start();
	}
	
	/**
	 * The loop in updatePosition sees needUpdate false on its next one-second wake and returns.
	 */
	public synchronized void stopUpdate() {
		needUpdate = false;
		hasGet = false;
		curTotalTime = null;
	}
	
	public boolean getMediaItem() {
		boolean res = false;
		
		return res;
	}
	
	// update play time
	public synchronized void updatePosition() {
		
		// This blocks the calling thread, checking once per second, until stopUpdate or
		// setSeekSwitch(false) clears a condition.
		needUpdate = true;
		Log.e(TAG, "|updatePos, need = "+needUpdate+", seek = "+seekSwitch);
		while(needUpdate && seekSwitch) {
			try {
				wait(1000);
			} catch(InterruptedException e) {
				Log.e(TAG, "getPlayPosition, Exception = "+e.getMessage());
			}
		}
		
		return ;
	}

	private static SkyMediaType convPlayType(int playType) {
		Log.i(TAG, "before conv type = "+playType);
		SkyMediaType ret = SkyMediaType.MEDIA_ONLINE_MOVIE;
		return ret;
	}
}

/*
 * Routes play requests to one of two player screens and relays remote-control keys to whichever
 * screen registered a listener. Live items go to LivePlayer and other media to VideoPlayActivity.
 * Before either starts, the other player is finished if it is in front and is also the activity
 * last passed to setActivity. When the target player is already in front, the request goes to the
 * OnDataDeliveredListener as a Bundle instead of starting a new activity. VideoPlayActivity gets
 * its media through the static map read by getParsedData, which is filled just before that
 * activity is started.
 */
package com.obbetia.tvpie.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.obbetia.tvpie.MicroMsgMedia;
import com.obbetia.tvpie.MicroMsgMediaItem;
import com.obbetia.tvpie.pojo.PlayItem;
import com.obbetia.tvpie.util.ContextAssistant;

import java.util.ArrayList;
import java.util.HashMap;

public final class CallPlayer {
	private final static String TAG = CallPlayer.class.getSimpleName();
	public final static String KEY_ECHO_OK = "ok";
	public final static String KEY_ECHO_LEFT = "left";
	public final static String KEY_ECHO_RIGHT = "right";
	public final static String KEY_ECHO_UP = "up";
	public final static String KEY_ECHO_DOWN = "down";
	public final static String KEY_ECHO_RETURN = "return";
	public final static String KEY_ECHO_HOME = "home";
	public final static String KEY_ECHO_MENU = "menu";
	public final static String KEY_ECHO_PLUS = "plus";
	public final static String KEY_ECHO_MINUS = "minus";
	public final static String KEY_ECHO_MUTE = "mute";
	public final static String KEY_ECHO_POWER = "power";
	
	private Context context;
	private Activity mCurrentActivity;
	/**
	 * Parallel to mKeyCodes: the key name at index i maps to the key code at the same index, so
	 * both arrays must keep the same order and length when a key is added.
	 */
	private String[] mEchoKeys = {
		KEY_ECHO_OK,
		KEY_ECHO_LEFT,
		KEY_ECHO_RIGHT,
		KEY_ECHO_UP,
		KEY_ECHO_DOWN,
		KEY_ECHO_RETURN,
		KEY_ECHO_HOME,
		KEY_ECHO_MENU,
		KEY_ECHO_PLUS,
		KEY_ECHO_MINUS,
		KEY_ECHO_MUTE,
		KEY_ECHO_POWER,
	};
	private int[] mKeyCodes = {
		KeyEvent.KEYCODE_ENTER,
		KeyEvent.KEYCODE_DPAD_LEFT,
		KeyEvent.KEYCODE_DPAD_RIGHT,
		KeyEvent.KEYCODE_DPAD_UP,
		KeyEvent.KEYCODE_DPAD_DOWN,
		KeyEvent.KEYCODE_BACK,
		KeyEvent.KEYCODE_HOME,
		KeyEvent.KEYCODE_MENU,
		KeyEvent.KEYCODE_VOLUME_UP,
		KeyEvent.KEYCODE_VOLUME_DOWN,
		KeyEvent.KEYCODE_MUTE,
		KeyEvent.KEYCODE_POWER,
	};
	private Intent mActivityIntent;
	/**
	 * Static, and shared with VideoPlayActivity through getParsedData; it holds the media and
	 * index for the next launch and stays null until callMediaPlayer first takes the launch path.
	 */
	private static HashMap<String, Object> mData;
	private OnKeySimulatedListener mKeySimulateListener;
	private OnDataDeliveredListener mOnDataDeliveredListener;

	private static CallPlayer mInstance;

	private CallPlayer(Context context) {
		this.context = context;
	}

	/**
	 * The context given on the first call is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static CallPlayer getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CallPlayer(context);
		}
		return mInstance;
	}

	public void callPlayWithUrl(String url, String name, boolean needParse) {
	}

	/**
	 * Only items whose category is exactly "live" are handled; a null item or any other category
	 * returns without effect. If LivePlayer is in front, the item goes to the delivery listener
	 * and is dropped when none is set; otherwise LivePlayer starts in a new task with url, id and
	 * name as extras.
	 */
	public void callLivePlayer( PlayItem item){
		if (item == null || !"live".equals(item.getCategory())) {
			return;
		}
		// The video player is finished only when it is both in front and the activity recorded by
		// setActivity.
		if (ContextAssistant.isInFront(context, VideoPlayActivity.class)) {
			boolean isInstance = VideoPlayActivity.class.isInstance(mCurrentActivity);
			Log.i(TAG, String.format("callCommonPlayer->is VideoPlayActivity: %b", isInstance));
			if (isInstance) {
				mCurrentActivity.finish();
			}
		}
		if (ContextAssistant.isInFront(context, LivePlayer.class)) {
			if (mOnDataDeliveredListener != null) {
				Bundle bundle = new Bundle();
				bundle.putString("videoUrl", item.getUrl());
				bundle.putString("videoID",item.getId());
				bundle.putString("videoName",item.getName());
				mOnDataDeliveredListener.onDataDelivered(bundle);
			}
		} else {
			Log.d(TAG, "category is===>" + item.getCategory());
			Intent intent = new Intent();
			intent.putExtra("videoUrl", item.getUrl());
			intent.putExtra("videoID", item.getId());
			intent.putExtra("videoName", item.getName());
			intent.setClass(context, LivePlayer.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Accepts only the "dy" category and wraps the item as a one-entry media, so callMediaPlayer
	 * starts at index 0 of that list.
	 */
	public void callPlay(PlayItem item){
		if (item == null || !"dy".equals(item.getCategory())) {
			return;
		}
		ArrayList<MicroMsgMediaItem> list = new ArrayList<MicroMsgMediaItem>();
		MicroMsgMediaItem mediaItem = new MicroMsgMediaItem();
		mediaItem.setId(item.getId());
		mediaItem.setTitle(item.getName());
		mediaItem.setUrl(item.getUrl());
		mediaItem.setNeedParse(item.isNeedParse());
		mediaItem.setAddHistory(item.isAddHistory());
		mediaItem.setCinema(item.isCinema());
		list.add(mediaItem);
		
		MicroMsgMedia media = new MicroMsgMedia();
		media.setCategory(item.getCategory());
		media.setName(item.getName());
		media.setList(list);
		media.setThumb(null);
		
		callMediaPlayer(media, 0);
	}
	
	/**
	 * Plays "live" items in LivePlayer, everything else in VideoPlayActivity.
	 */
	public void callCommonPlayer(String url, String ID ,String name, String category, boolean needParse, boolean addHistory) {
		Log.d(TAG, "category:" + category + ", url: " + url + ", name: " + name);
		// category must be non-null here, since equals is called on it.
		if (category.equals("live")) {
			if (ContextAssistant.isInFront(context, VideoPlayActivity.class)) {
				boolean isInstance = VideoPlayActivity.class.isInstance(mCurrentActivity);
				Log.i(TAG, String.format("callCommonPlayer->is VideoPlayActivity: %b", isInstance));
				if (isInstance) {
					mCurrentActivity.finish();
				}
			}
			if (ContextAssistant.isInFront(context, LivePlayer.class)) {
				if (mOnDataDeliveredListener != null) {
					Bundle bundle = new Bundle();
					bundle.putString("videoUrl", url);
					bundle.putString("videoID",ID);
					bundle.putString("videoName",name);
					mOnDataDeliveredListener.onDataDelivered(bundle);
				}
			} else {
				Log.d(TAG, "category is===>" + category);
				Intent intent = new Intent();
				intent.putExtra("videoUrl", url);
				intent.putExtra("videoID", ID);
				intent.putExtra("videoName", name);
				intent.setClass(context, LivePlayer.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} else {
			// Non-live content is wrapped as a single-item media as in callPlay, except that the
			// cinema flag is not set here.
			ArrayList<MicroMsgMediaItem> list = new ArrayList<MicroMsgMediaItem>();
			MicroMsgMediaItem mediaItem = new MicroMsgMediaItem();
			mediaItem.setId(ID);
			mediaItem.setTitle(name);
			mediaItem.setUrl(url);
			mediaItem.setNeedParse(needParse);
			mediaItem.setAddHistory(addHistory);
			list.add(mediaItem);
			MicroMsgMedia media = new MicroMsgMedia();
			media.setCategory(category);
			media.setName(name);
			media.setList(list);
			media.setThumb(null);

			callMediaPlayer(media, 0);
		}
	}

	public void callImagePlayer(String url, String musicName, String type) {
		mHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Created during construction, so it is bound to the looper of the thread that first called
	 * getInstance, and the toast is shown on that thread rather than the caller's.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ContextAssistant.showToast(context, "暂不支持图片推送");
		}
	};

	/**
	 * index selects where to start within the media's item list; callPlay and callCommonPlayer
	 * both pass 0 for their one-item lists.
	 */
	public void callMediaPlayer(MicroMsgMedia media, int index) {
		// A media without items (an id the catalogue lacks) has nothing to play.
		if (media.getList() == null || media.getList().isEmpty()) {
			return;
		}
		if (ContextAssistant.isInFront(context, LivePlayer.class)) {
			boolean isInstance = LivePlayer.class.isInstance(mCurrentActivity);
			Log.i(TAG, String.format("callCommonPlayer->is LivePlayer: %b", isInstance));
			if (isInstance) {
				mCurrentActivity.finish();
			}
		}
		if (ContextAssistant.isInFront(context, VideoPlayActivity.class)) {
			// With the video player already showing, media and index are handed over in place;
			// without a registered listener the request is dropped.
			if (mOnDataDeliveredListener != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("media", media);
				bundle.putInt("index", index);
				mOnDataDeliveredListener.onDataDelivered(bundle);
			}
		} else {
			HashMap<String, Object> data = new HashMap<String, Object>(2);
			data.put("media", media);
			data.put("index", index);
			// Stored before startActivity so the new VideoPlayActivity can read it through
			// getParsedData.
			setParsedData(data);
			// The intent is built once and reused for every later launch; it carries no extras
			// because the data travels through mData.
			if (mActivityIntent == null) {
				mActivityIntent = new Intent();
				mActivityIntent.setClass(context, VideoPlayActivity.class);
				mActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(mActivityIntent);
		}
	}

	/**
	 * Copies only the media and index entries into the shared map after clearing what the previous
	 * launch left; the same map object is reused, so a caller holding an earlier getParsedData
	 * result sees the new values.
	 */
	private void setParsedData(HashMap<String, Object> data) {
		if (mData == null) {
			mData = new HashMap<String, Object>();
		}
		mData.clear();
		mData.put("media", data.get("media"));
		mData.put("index", data.get("index"));
	}

	public HashMap<String, Object> getParsedData() {
		return mData;
	}

	/**
	 * Looks the name up in mEchoKeys and forwards the matching code; a name not in the list
	 * forwards -1. Example: "down" sits at index 4, so KEYCODE_DPAD_DOWN is sent. With no listener
	 * set nothing happens.
	 */
	public void simulateKey(String key) {
		int keyCode = -1;
		for (int i = 0; i < mEchoKeys.length; i++) {
			if (key.equals(mEchoKeys[i])) {
				keyCode = mKeyCodes[i];
				break;
			}
		}
		if (mKeySimulateListener != null) {
			mKeySimulateListener.onKeySimulated(keyCode);
		}
	}

	/**
	 * Passes command and event through unchanged to the registered key listener, or does nothing
	 * without one.
	 */
	public void simulateDeserviceVolKey(String cmd, String event){
		if (mKeySimulateListener != null) {
			mKeySimulateListener.processDeserviceVolKey(cmd, event);
		}
	}
	public void setOnSimulatedListener(OnKeySimulatedListener listener) {
		mKeySimulateListener = listener;
	}

	public void setOnDataDeliveredListener(OnDataDeliveredListener listener) {
		this.mOnDataDeliveredListener = listener;
	}

	/**
	 * Records the activity that the play methods may finish when switching between players.
	 */
	public void setActivity(Activity activity) {
		mCurrentActivity = activity;
	}

	public interface OnKeySimulatedListener {
		void onKeySimulated(int keyCode);
		void processDeserviceVolKey(String cmd, String event);
	}

	public interface OnDataDeliveredListener {
		void onDataDelivered(Bundle bundle);
	}
}

/*
 * Handles playback requests on the Android message loop. EVENT_PARSE_AND_PLAY stops current
 * playback and resolves the item's URL through the native parser into super, high and normal URLs.
 * It stores them and plays the first non-empty one in the order high, normal, super, or shows a
 * toast and finishes the activity when none exists. EVENT_PARSE_URL only refreshes the stored
 * resolution map. setDataHandler and setPlayer must both be called before messages arrive, since
 * handleMessage uses both.
 */
package com.obbetia.tvpie.player.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.plugin.parser.jni.videoinfo;
import com.obbetia.plugin.parser.jni.videoparse;
import com.obbetia.tvpie.MicroMsgMediaItem;
import com.obbetia.tvpie.R;
import com.obbetia.tvpie.player.Player;
import com.obbetia.tvpie.player.data.Record;
import com.obbetia.tvpie.util.ContextAssistant;

import java.util.HashMap;

public final class MediaHandler extends Handler {

	private static final String TAG = MediaHandler.class.getSimpleName();

	public static final int EVENT_PARSE_AND_PLAY = 0x4001;
	public static final int EVENT_PARSE_URL = 0x4002;

	private MediaDataHandler mDataHandler;
	private Player mPlayer;
	private long seekTime = 0;

	private Context mContext;

	public MediaHandler(Context context) {
		mContext = context;
	}

	public void setDataHandler(MediaDataHandler handler) {
		mDataHandler = handler;
	}

	public void setPlayer(Player player) {
		mPlayer = player;
	}

	public Player getPlayer() {
		return mPlayer;
	}

	public void setSeekTime(long time) {
		seekTime = time;
	}

	@Override
	public void handleMessage(Message msg) {
		final int what = msg.what;
		switch (what) {
		case EVENT_PARSE_AND_PLAY:
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.setSeekPosition(0);
			}
			mPlayer.hideAllIcon();
			MicroMsgMediaItem item = (MicroMsgMediaItem) msg.obj;
			// Items needing neither parsing nor history play their URL directly, skipping
			// resolution lookup and history, and the player is told not to add history.
			if (!item.isNeedParse() && !item.isAddHistory()) {
				mPlayer.setNeedAddHistory(item.isAddHistory());
				mPlayer.play(item.getUrl());
			} else {
				// arg1 carries an explicit start offset in milliseconds, and 0 means none, so the
				// start comes from saved history instead; a fresh Message, as EpisodeListAssist
				// sends, has arg1 0.
				if (msg.arg1 == 0) {
					setSeekPosition(item);
				} else {
					mPlayer.setStartMsec(msg.arg1);
				}
				makeMediaItemHistory(item);
				final String url = item.getUrl();
				// The unparsed URL is kept so that EpisodeListAssist can detect a reselection of
				// the same episode.
				mDataHandler.setOriginUrl(url);

				mDataHandler.initResolutionPair(parseVideoResUrl(url));

				final String resolutionHighKey = mDataHandler
						.getResolutionKey(R.string.resolution_high);
				final String resolutionHigh = mDataHandler
						.getResolution(resolutionHighKey);
				// Each successful play leaves the switch with break; e.g. a map with only normal
				// and super URLs plays normal.
				if (!TextUtils.isEmpty(resolutionHigh)) {
					playParsedResolution(resolutionHighKey, resolutionHigh);
					break;
				}

				final String resolutionNormalKey = mDataHandler
						.getResolutionKey(R.string.resolution_normal);
				final String resolutionNormal = mDataHandler
						.getResolution(resolutionNormalKey);
				if (!TextUtils.isEmpty(resolutionNormal)) {
					playParsedResolution(resolutionNormalKey, resolutionNormal);
					break;
				}

				final String resolutionSuperKey = mDataHandler
						.getResolutionKey(R.string.resolution_super);
				final String resolutionSuper = mDataHandler
						.getResolution(resolutionSuperKey);
				if (!TextUtils.isEmpty(resolutionSuper)) {
					playParsedResolution(resolutionSuperKey, resolutionSuper);
				} else {
					Log.i(TAG, "Play no url");
					// Empty resolution means nothing is playing; the title bar then shows no
					// clarity.
					mDataHandler.setCurrentResolution("");
					ContextAssistant.showToast(mContext, R.string.play_no_url);
					mPlayer.getActivity().finish();
				}
			}

			break;
		case EVENT_PARSE_URL:
			MicroMsgMediaItem item1 = (MicroMsgMediaItem) msg.obj;
			mDataHandler.initResolutionPair(parseVideoResUrl(item1.getUrl()));
			break;
		}
	}

	/**
	 * Restores the saved position only when the record's index equals the current play index, so a
	 * record from another episode is ignored; the long position is cast to int.
	 */
	private void setSeekPosition(MicroMsgMediaItem item) {
		Record re = mDataHandler.getHistoryById(item.getId());
		if (re != null) {
			if (re.index == mDataHandler.getCurrentPlayIndex()) {
				mPlayer.setStartMsec((int) re.playPosition);
			}
		}
	}

	private void makeMediaItemHistory(MicroMsgMediaItem mediaItem) {
		mDataHandler.getHistory().mediaItemUrl = mediaItem.getUrl();
		mDataHandler.getHistory().mediaItemId = mediaItem.getId();
		mDataHandler.getHistory().mediaItemTitle = mediaItem.getTitle();
	}

	private void playParsedResolution(String resolutionKey,
			String resolutionValue) {
		mDataHandler.setCurrentResolution(resolutionKey);
		mPlayer.play(resolutionValue);
	}

	public void resizeScreen(int position) {
		mPlayer.resizeScreen(position);
	}

	public void switchResolution(String videoRes) {
		mPlayer.switchResolution(videoRes);
	}

	/**
	 * Keys come from getResolutionKey, so they match the lookups in handleMessage. Null parser
	 * URLs are stored as null values, which TextUtils.isEmpty treats as empty.
	 */
	private HashMap<String, String> parseVideoResUrl(String originUrl) {
		HashMap<String, String> resolutionMap = new HashMap<String, String>();
		videoparse parser = new videoparse();
		videoinfo info = parser.getParse(originUrl);
		resolutionMap.put(
				mDataHandler.getResolutionKey(R.string.resolution_super),
				info.SupreUrl);
		resolutionMap.put(
				mDataHandler.getResolutionKey(R.string.resolution_high),
				info.HighUrl);
		resolutionMap.put(
				mDataHandler.getResolutionKey(R.string.resolution_normal),
				info.NomalUrl);
		return resolutionMap;
	}

}

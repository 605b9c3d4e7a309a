/*
 * Shows the episode picker over the activity content and turns a pick into a playback request. The
 * view is created once but refilled from MediaDataHandler on every show, so name, list and
 * highlighted index follow the latest data. On selection the current position is saved to history
 * and any pending parse-and-play message is removed. Unless the chosen episode's URL equals the
 * origin URL now playing, a new EVENT_PARSE_AND_PLAY message carrying the item is sent to
 * MediaHandler.
 */
package com.obbetia.tvpie.player.handler;

import android.app.Activity;
import android.os.Message;

import com.obbetia.tvpie.MicroMsgMediaItem;
import com.obbetia.tvpie.R;
import com.obbetia.tvpie.util.ContextAssistant;
import com.obbetia.tvpie.view.MediaEpisodeInfoView;

final class EpisodeListAssist implements
		MediaEpisodeInfoView.EpisodeSelectedListener {

	private Activity mActivity;
	private MediaDataHandler mDataHandler;
	private MediaEpisodeInfoView mMediaEpisodeInfoView;

	public EpisodeListAssist(Activity activity, MediaDataHandler dataHandler) {
		mActivity = activity;
		mDataHandler = dataHandler;
	}

	public void showEpisodesList() {
		if (mMediaEpisodeInfoView == null) {
			mMediaEpisodeInfoView = new MediaEpisodeInfoView(mActivity);
			mMediaEpisodeInfoView
					.setAnchorView(mActivity.getWindow().getDecorView()
							.findViewById(android.R.id.content));
		}
		mMediaEpisodeInfoView.setEpisodeSelectedListener(this);
		mMediaEpisodeInfoView.setMediaName(mDataHandler.getMicroMediaName());
		mMediaEpisodeInfoView.setEpisodeList(mDataHandler.getEpisodes());
		mMediaEpisodeInfoView.setPlayIndex(mDataHandler.getCurrentPlayIndex());
		mMediaEpisodeInfoView
				.setSelectedEpisode(mDataHandler.getCurrentPlayIndex());
		mMediaEpisodeInfoView.show();
	}

	@Override
	public void onEpisodeSelected(int position) {
		//发记录到数据库
		mDataHandler.getHistory().playPosition=mDataHandler.getMediaHandler().getPlayer().getCurrentPosition();
		mDataHandler.saveHistory();
		
		MicroMsgMediaItem item = mDataHandler.getEpisode(position);
		// The pending request is dropped even when the same episode is picked, so only the toast
		// follows in that case.
		mDataHandler.getMediaHandler().removeMessages(
				MediaHandler.EVENT_PARSE_AND_PLAY);
		if (item.getUrl().equals(mDataHandler.getOriginUrl())) {
			ContextAssistant.showToast(mActivity,
					R.string.play_the_same_episode);
		} else {

			Message msg = new Message();
			msg.what = MediaHandler.EVENT_PARSE_AND_PLAY;
			msg.setTarget(mDataHandler.getMediaHandler());
			msg.obj = item;
			msg.sendToTarget();
			if (mMediaEpisodeInfoView != null) {
				mMediaEpisodeInfoView.hide();
			}
			// The index only changes when playback actually switches episode.
			mDataHandler.setCurrentPlayIndex(position);
		}
	}

	public void close() {
		if (mMediaEpisodeInfoView != null && mMediaEpisodeInfoView.isShowing()) {
			mMediaEpisodeInfoView.hide();
		}
	}

	public boolean isShowing() {
		return mMediaEpisodeInfoView != null ? mMediaEpisodeInfoView
				.isShowing() : false;
	}

}

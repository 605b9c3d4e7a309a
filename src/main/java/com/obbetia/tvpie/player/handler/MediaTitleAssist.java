/*
 * Shows a title bar over the activity content describing what is playing. The bar is created once
 * and this object listens to it. On each show the text is rebuilt from the media name, current
 * episode title and current resolution, and on hide it is cleared, so the title always reflects
 * the state at the moment the bar appears.
 */
package com.obbetia.tvpie.player.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.obbetia.tvpie.R;
import com.obbetia.tvpie.view.MediaTitleBar;

final class MediaTitleAssist implements 
		MediaTitleBar.OnHiddenListener, MediaTitleBar.OnShownListener {

	private Activity mActivity;
	private MediaDataHandler mDataHandler;
	private MediaTitleBar mMediaTitleBar;

	public MediaTitleAssist(Activity activity, MediaDataHandler dataHandler) {
		mActivity = activity;
		mDataHandler = dataHandler;
	}

	public void showMediaTitle() {
		if (mMediaTitleBar == null) {
			mMediaTitleBar = new MediaTitleBar(mActivity);
			View anchor = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
			mMediaTitleBar.setAnchor(anchor);
			mMediaTitleBar.setOnShownListener(this);
			mMediaTitleBar.setOnHiddenListener(this);
		}
		mMediaTitleBar.show();
	}

	@Override
	public void onTitleBarShown() {
		int index = mDataHandler.getCurrentPlayIndex();
		// Reads the episode at the current play index, so an index outside the episode list throws
		// here.
		String currEpisodeTitle = mDataHandler.getEpisode(index).getTitle();
		String mediaName = mDataHandler.getMicroMediaName();
		// Blanks the episode title when it equals the media name, so the name is not repeated in
		// the formatted title.
		if(mediaName.equals(currEpisodeTitle)){
			currEpisodeTitle = "";
		}		
		
		String currResolution = mDataHandler.getCurrentResolution();
		Log.i("title", String.format("当前清晰度:%s", currResolution));
		// getString formats like String.format, which would print a null resolution as "null";
		// null is turned into an empty string first.
		currResolution =TextUtils.isEmpty(currResolution) ? "" : currResolution;
		String titleText = mActivity.getString(R.string.curr_play_title,
				mediaName, currEpisodeTitle, currResolution);
		mMediaTitleBar.setTitle(titleText);	
	}

	@Override
	public void onTitleBarHidden() {
		// Cleared so that stale text never shows before the next onTitleBarShown rebuilds it.
		mMediaTitleBar.setTitle("");
	}

	public void close() {
		if(mMediaTitleBar != null && mMediaTitleBar.isShowing()) {
			mMediaTitleBar.hide();
		}
	}

	public boolean isShowing() {
		return mMediaTitleBar != null ? mMediaTitleBar.isShowing() : false;
	}

}

/*
 * Shows a confirm dialog over the activity content when back is pressed during playback, pausing
 * the player while it is up unless the caller asks otherwise. Confirming stops the player, hides
 * the dialog and finishes the activity. Hiding without confirming resumes the player if it is not
 * playing. mHasBackConfirmed is set by the confirm click and read, then cleared, by the hidden
 * listener, which tells the two ways of closing apart.
 */
package com.obbetia.tvpie.player.handler;

import android.app.Activity;
import android.view.View;

import com.obbetia.tvpie.player.Player;
import com.obbetia.tvpie.view.BackConfirmView;

final class BackConfirmAssist{
	
	private Activity mActivity;
	private MediaDataHandler mDataHandler;
	private BackConfirmView mBackConfirmView;
	private boolean mHasBackConfirmed;
	
	public BackConfirmAssist(Activity activity, MediaDataHandler dataHandler){
		mActivity = activity;
		mDataHandler = dataHandler;
	}

	private View.OnClickListener mBackBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Set before hide() so that the hidden listener sees the confirmation and does not
			// resume playback.
			mHasBackConfirmed = true;
			mDataHandler.getMediaHandler().getPlayer().stop();
			mBackConfirmView.hide();			
			mActivity.finish();

		}
	};
	
	public void showBackConfirmWin(int flag){
		final Player player = mDataHandler.getMediaHandler().getPlayer();
		if(null == mBackConfirmView){
			mBackConfirmView = new BackConfirmView(mActivity);
			mBackConfirmView.setAnchor(mActivity.getWindow().getDecorView().findViewById(android.R.id.content));
			mBackConfirmView.setOnBackPressListener(this.mBackBtnListener);
			// Built only once, so it keeps the player captured on the first call of
			// showBackConfirmWin.
			BackConfirmView.OnHiddenListener  hidden = new BackConfirmView.OnHiddenListener() {

				@Override
				public void onHidden() {
						if (!mHasBackConfirmed) {
							if (!player.isPlaying()) {
								player.resume();
							}
						}
					// Cleared whether or not back was confirmed, ready for the next back press.
					player.setBackPressed(false);
					mHasBackConfirmed = false;
				}
			};
			mBackConfirmView.setOnHiddenListener(hidden);
		}
		// Does nothing when the dialog is already up, so a repeated back press neither pauses
		// again nor re-marks the player.
		if(!mBackConfirmView.isShowing()){
			mBackConfirmView.show();
			player.setBackPressed(true);
			// a flag of 1 keeps playback running behind the dialog
			if(flag != 1) {
				player.pause();
			}
		}
	}

	
}

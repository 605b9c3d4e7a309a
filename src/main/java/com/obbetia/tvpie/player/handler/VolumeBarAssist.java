/*
 * Shows a volume bar over the activity content and forwards volume steps to it. The bar is created
 * on the first show and then reused.
 */
package com.obbetia.tvpie.player.handler;

import android.app.Activity;

import com.obbetia.tvpie.view.VolumeView;

final class VolumeBarAssist {

    private VolumeView mVolumeBar;
    private Activity mActivity;
    private MediaDataHandler mDataHandler;

    public VolumeBarAssist(Activity activity, MediaDataHandler handler) {
        mActivity = activity;
        mDataHandler = handler;
    }

    public void showVolumeWin() {
        if (mVolumeBar == null) {
            mVolumeBar = new VolumeView(mActivity);
            mVolumeBar.setAnchor(mActivity.getWindow().getDecorView().findViewById(android.R.id.content));
        }
        // The bar is shown only when hidden, so repeated adjustments keep the one bar on screen.
        if (!mVolumeBar.isShowing()) {
            mVolumeBar.show();
        }
    }

    public void adjustVolume(int adjustDirection) {
        // Requires showVolumeWin first, since the bar exists only after it.
        mVolumeBar.waveVolume(adjustDirection);
    }

    public void close() {
        if (mVolumeBar != null && mVolumeBar.isShowing()) {
            mVolumeBar.hide();
        }
    }

    public boolean isShowing() {
        return mVolumeBar != null ? mVolumeBar.isShowing() : false;
    }
}

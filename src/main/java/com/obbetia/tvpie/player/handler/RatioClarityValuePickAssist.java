/*
 * Shows a single-choice list of either aspect-ratio or clarity values and applies the user's pick.
 * The data handler's ratio/clarity flag, stored earlier when the menu was clicked, decides which
 * list and map fill the view and how a picked position is handled. The picker view is created
 * once, anchored to the content view with this object as its pick listener, and reused after that.
 */
package com.obbetia.tvpie.player.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.obbetia.tvpie.player.data.RatioResolutionHandler;
import com.obbetia.tvpie.view.SingleItemPickView;

import java.util.List;
import java.util.Map;

final class RatioClarityValuePickAssist implements SingleItemPickView.RatioClarityPickListener {
    private SingleItemPickView mSinglePickWindow;
    private Activity mActivity;
    private MediaDataHandler mDataHandler;

    public RatioClarityValuePickAssist(Activity activity, MediaDataHandler handler) {
        mActivity = activity;
        mDataHandler = handler;
    }

    public void showRatioClarityValueView() {
        if (mSinglePickWindow == null) {
            mSinglePickWindow = new SingleItemPickView(mActivity);
            mSinglePickWindow.setOnRatioClarityPickListener(this);
            mSinglePickWindow.setAnchor(mActivity.getWindow().getDecorView().findViewById(android.R.id.content));
        }

        // If the flag matches neither mode, both stay null and the view is given null data.
        List<String> entry = null;
        Map<String, String> entryMap = null;

        if (mDataHandler.getRatioClarityFlag() == RatioResolutionHandler.FLAG_RATIO) {
            entry = mDataHandler.getRatioEntryList();
            entryMap = mDataHandler.getRatioMap();
        }
        if (mDataHandler.getRatioClarityFlag() == RatioResolutionHandler.FLAG_CLARITY) {
            entry = mDataHandler.getResolutionList();
            entryMap = mDataHandler.getResolutionMap();
        }

        mSinglePickWindow.setContentData(entry, entryMap);
        mSinglePickWindow.show();
    }

    @Override
    public void onRatioClarityPick(int position) {
        // In ratio mode, position 1 only hides the list and returns. Any other position is passed
        // to resizeScreen unchanged.
        if (mDataHandler.getRatioClarityFlag() == RatioResolutionHandler.FLAG_RATIO) {
            if (position == 1) {
                if (mSinglePickWindow != null) {
                    mSinglePickWindow.hide();
                }
                return;
            }
            mDataHandler.getMediaHandler().resizeScreen(position);
        }

        if (mDataHandler.getRatioClarityFlag() == RatioResolutionHandler.FLAG_CLARITY) {
            // In clarity mode, the position maps to a key and the key maps to the value to switch
            // to. An empty key skips to the final hide, while an empty value hides the list and
            // returns without switching.
            String clarityKey = mDataHandler.getResolution(position);
            if (!TextUtils.isEmpty(clarityKey)) {
                String videoRes = mDataHandler.getResolution(clarityKey);
                if(mSinglePickWindow != null){
                    mSinglePickWindow.hide();
                }
                if (videoRes == null || "".equals(videoRes)) {
                    return;
                }
                // The switch happens before the key is recorded as current, and only for a
                // non-empty value.
                mDataHandler.getMediaHandler().switchResolution(videoRes);
                mDataHandler.setCurrentResolution(clarityKey);
            }
        }

        // Reached after a resize, after a switch, or after an empty clarity key, so the list is
        // hidden in each of these cases.
        if (mSinglePickWindow != null) {
            mSinglePickWindow.hide();
        }
    }

    public void close() {
        if (mSinglePickWindow != null && mSinglePickWindow.isShowing()) {
            mSinglePickWindow.hide();
        }
    }

    public boolean isShowing() {
        return mSinglePickWindow != null ? mSinglePickWindow.isShowing() : false;
    }
}

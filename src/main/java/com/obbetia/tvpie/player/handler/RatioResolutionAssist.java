/*
 * Shows the playback menu with ratio, clarity and a third entry, and prepares data for the value
 * picker that follows. Showing works as a toggle: a visible menu is hidden, otherwise it is filled
 * with the data handler's keys and current values and shown. A click stores the clicked position
 * as the ratio/clarity flag and hides the menu. For ratio or clarity it then fills in any missing
 * list or map and tells the data handler to notify, and the value picker later reads that flag.
 */
package com.obbetia.tvpie.player.handler;

import android.app.Activity;
import android.os.Message;

import com.obbetia.tvpie.R;
import com.obbetia.tvpie.util.ContextAssistant;
import com.obbetia.tvpie.view.PlayMenuView;

import java.util.Map;

final class RatioResolutionAssist implements PlayMenuView.RatioClarityClickListener {
    private PlayMenuView mRatioClarityPickView;
    private Activity mActivity;
    private MediaDataHandler mDataHandler;

    public RatioResolutionAssist(Activity activity, MediaDataHandler handler) {
        mActivity = activity;
        mDataHandler = handler;
    }

    public void showRatioClarityView() {
        if (mRatioClarityPickView != null && mRatioClarityPickView.isShowing()) {
            mRatioClarityPickView.hide();
        } else {
            String[] ratioClarityTags = mDataHandler.getRatioResolutionKeys();
            Map<String, String> ratioResolutionMap = mDataHandler.getCurrentRatioResolution();

            // The menu is created once with this object as its click listener, but its content is
            // reset on every show.
            if (mRatioClarityPickView == null) {
                mRatioClarityPickView = new PlayMenuView(mActivity);
                mRatioClarityPickView.setAnchor(mActivity.getWindow().getDecorView().findViewById(android.R.id.content));
                mRatioClarityPickView.setOnRatioClarityListener(this);
            }
            mRatioClarityPickView.setContentData(ratioClarityTags, ratioResolutionMap);
            mRatioClarityPickView.show();
        }

    }

    @Override
    public void onRatioClarityClick(int position) {
        // The flag is stored before the branches run, so a click on position 2 also overwrites it.
        mDataHandler.setRatioClarityFlag(position);
        if (position == 0) { //点击比例按钮
            if (mRatioClarityPickView != null) {
                mRatioClarityPickView.hide();
            }
            getRatioCorrespondence();
            mDataHandler.notifyRatioClarity();
        } else if (position == 1) {  //点击清晰度按钮
            if (mRatioClarityPickView != null) {
                mRatioClarityPickView.hide();
            }
            getResolutionCorrespondence();
            mDataHandler.notifyRatioClarity();
        } else if (position == 2) { //点击点播按钮
            if (mRatioClarityPickView != null) {
                mRatioClarityPickView.hide();
            }
            ContextAssistant.showToast(mActivity, R.string.func_developing);
        }
    }

    /**
     * The list and the map are each built only when empty, so repeated clicks reuse the earlier
     * data.
     */
    private void getRatioCorrespondence() {
        if (mDataHandler.isRatioListEmpty()) {
            mDataHandler.initRatioEntryList();
        }
        if (mDataHandler.isRatioMapEmpty()) {
            mDataHandler.initRatioMap();
        }
    }

    private void getResolutionCorrespondence() {
        if (mDataHandler.isResolutionListEmpty()) {
            mDataHandler.initResolutionList();
        }
        // The clarity map is not built here. Instead, a parse-url message carrying the current
        // episode is queued to the media handler, so it need not be handled before
        // notifyRatioClarity runs.
        if (mDataHandler.isResolutionMapEmpty()) {
            Message msg = new Message();
            msg.what = MediaHandler.EVENT_PARSE_URL;
            msg.obj = mDataHandler.getEpisode(mDataHandler.getCurrentPlayIndex());
            mDataHandler.getMediaHandler().sendMessage(msg);
        }
    }

    public void close() {
        if (mRatioClarityPickView != null && mRatioClarityPickView.isShowing()) {
            mRatioClarityPickView.hide();
        }
    }

    public boolean isShowing() {
        return mRatioClarityPickView != null ? mRatioClarityPickView.isShowing() : false;
    }
}

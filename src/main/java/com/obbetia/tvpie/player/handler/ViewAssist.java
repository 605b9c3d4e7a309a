/*
 * Owns the player's overlay windows: each helper is created on first use, and show, close and
 * is-open requests are passed to it. All helpers share the activity and the MediaDataHandler
 * obtained for it, so the windows read and write the same playback data. A static getInstance
 * keeps one shared instance. The package-private constructor also lets code in this package, such
 * as NotifyHelper, make its own. Closing and querying touch only helpers that were already
 * created, so a window that was never shown counts as closed.
 */
package com.obbetia.tvpie.player.handler;

import android.app.Activity;

import com.obbetia.tvpie.player.data.Window;

public final class ViewAssist {
    private Activity mActivity;
    private MediaDataHandler mDataHandler;

    /**
     * The cached instance keeps the activity from its first call, and later calls with a different
     * activity still get that same instance.
     */
    private static ViewAssist mControl;

    private MediaTitleAssist mMediaTitleAssistant;
    private EpisodeListAssist mEpisodeListAssistant;
    private RatioResolutionAssist mRatioClarityPickAssistant;
    private RatioClarityValuePickAssist mRatioClarityValuePickAssistant;
    private MiniTimeAssist mMiniTimeAssistant;
    private VolumeBarAssist mVolumeAssistant;
    private BackConfirmAssist mBackAssistant;

    ViewAssist(Activity context) {
        mActivity = context;
        mDataHandler = MediaDataHandler.getInstance(context);
    }

    public static ViewAssist getInstance(Activity context) {
        if (mControl == null) {
            mControl = new ViewAssist(context);
        }
        return mControl;
    }


    /**
     * 显示片名菜单
     */
    public void showMediaTitle() {
        if (mMediaTitleAssistant == null) {
            mMediaTitleAssistant = new MediaTitleAssist(mActivity, mDataHandler);
        }
        mMediaTitleAssistant.showMediaTitle();
    }

    /**
     * 显示分集列表
     */
    public void showEpisodeList() {
        if (mEpisodeListAssistant == null) {
            mEpisodeListAssistant = new EpisodeListAssist(mActivity, mDataHandler);
        }
        mEpisodeListAssistant.showEpisodesList();
    }

    /**
     * 显示比例清晰度点播选择界面
     */
    public void showRatioClarityPickView() {
        if (mRatioClarityPickAssistant == null) {
            mRatioClarityPickAssistant = new RatioResolutionAssist(mActivity, mDataHandler);
        }
        mRatioClarityPickAssistant.showRatioClarityView();
    }

    /**
     * 显示比例/清晰度选项选择界面
     */
    public void showRatioClarityValuePickView() {
        if (mRatioClarityValuePickAssistant == null) {
            mRatioClarityValuePickAssistant = new RatioClarityValuePickAssist(mActivity, mDataHandler);
        }
        mRatioClarityValuePickAssistant.showRatioClarityValueView();
    }

    /**
     * 显示进度条旁的迷你时间
     */
    public void showMiniTime(int progress, int duration) {
        // The null checks after creation always pass. What matters is that the label is shown only
        // when hidden, and updated only once it reports showing.
        if (mMiniTimeAssistant == null) {
            mMiniTimeAssistant = new MiniTimeAssist(mActivity, mDataHandler);
        }
        if (mMiniTimeAssistant != null && !mMiniTimeAssistant.isShowing()) {
            mMiniTimeAssistant.showFloatingMiniTime();
        }
        if (mMiniTimeAssistant != null && mMiniTimeAssistant.isShowing()) {
            mMiniTimeAssistant.updateTime(progress, duration);
        }
    }

    /**
     * 关闭窗口
     */
    public void closeWin(Object winType) {
        // Each type is matched by reference and closed only if its helper exists. Back-confirm and
        // mini-time are not handled here, so closing them does nothing.
        if (winType == Window.WINDOW_MEDIA_TITLE && mMediaTitleAssistant != null) {
            mMediaTitleAssistant.close();
        }
        if (winType == Window.WINDOW_MEDIA_EPISODES && mEpisodeListAssistant != null) {
            mEpisodeListAssistant.close();
        }
        if (winType == Window.WINDOW_MEDIA_RATIO_CLARITY && mRatioClarityPickAssistant != null) {
            mRatioClarityPickAssistant.close();
        }
        if (winType == Window.WINDOW_MEDIA_RATIO_CLARITY_VALUE && mRatioClarityValuePickAssistant != null) {
            mRatioClarityValuePickAssistant.close();
        }
        if (winType == Window.WINDOW_MEDIA_VOLUME && mVolumeAssistant != null) {
            mVolumeAssistant.close();
        }
    }


    /**
     * 显示音量调节窗口
     */
    public void showAndAdjustVolume(int adjustDirection) {
        if (mVolumeAssistant == null) {
            mVolumeAssistant = new VolumeBarAssist(mActivity, mDataHandler);
        }
        // Showing must come first, because adjustVolume uses the volume view that showVolumeWin
        // creates.
        mVolumeAssistant.showVolumeWin();
        mVolumeAssistant.adjustVolume(adjustDirection);
    }

    /**
     * 显示返回确认窗口
     */
    public void showBackConfirm(int cinemaFlag) {
        if (mBackAssistant == null) {
            mBackAssistant = new BackConfirmAssist(mActivity, mDataHandler);
        }
        // cinemaFlag is passed through unchanged to the back-confirm helper.
        mBackAssistant.showBackConfirmWin(cinemaFlag);
    }


    public boolean isWindowOpened(Window winType) {
        // Types are checked in order. The result is false for a type whose helper does not exist
        // yet, and for back-confirm or mini-time.
        return (winType == Window.WINDOW_MEDIA_RATIO_CLARITY && mRatioClarityPickAssistant != null) ?
                mRatioClarityPickAssistant.isShowing() :
                (winType == Window.WINDOW_MEDIA_TITLE && mMediaTitleAssistant != null) ?
                        mMediaTitleAssistant.isShowing() :
                        (winType == Window.WINDOW_MEDIA_EPISODES && mEpisodeListAssistant != null) ?
                                mEpisodeListAssistant.isShowing() :
                                (winType == Window.WINDOW_MEDIA_RATIO_CLARITY_VALUE && mRatioClarityValuePickAssistant != null) ?
                                        mRatioClarityValuePickAssistant.isShowing() :
                                        (winType == Window.WINDOW_MEDIA_VOLUME && mVolumeAssistant != null) ?
                                                mVolumeAssistant.isShowing() :
                                                false;
    }

    public void finishActivity(){
        // Finishes the activity held since construction.
        mActivity.finish();
    }

}

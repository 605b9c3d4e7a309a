/*
 * Shows a small label with a playback time that floats just above a SeekBar and follows the thumb
 * as progress changes. In popup mode, built from code, setAnchor inflates the label into a
 * non-focusable transparent PopupWindow and setRelativeView supplies the SeekBar whose screen
 * position and width drive placement; in XML mode the view only toggles its visibility. show
 * places the popup once over the current progress, and updateMiniTime rewrites the text and moves
 * the open popup with PopupWindow.update. The SeekBar's screen position is read once and cached,
 * so both methods work from where the bar was first measured.
 */
package com.obbetia.tvpie.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.tvpie.R;
import com.obbetia.tvpie.util.ContextAssistant;
import com.obbetia.tvpie.util.PlayUtil;

public class MiniTimeView extends FrameLayout {
    private static final String TAG = MiniTimeView.class.getSimpleName();

    private Context mContext;
    private View mAnchor;
    private SeekBar mRelativeView;
    private TextView mPlayTimeText;

    private View mRoot;
    private boolean mInflated;

    private PopupWindow mWindow;
    private int mAnimation;
    private boolean mShowing;

    private OnHiddenListener mOnHiddenListener;
    private OnShownListener mOnShownListener;
    
    private Drawable mThumbDrawable;
    /**
     * Screen x and y of the SeekBar, filled on first use by show or updateMiniTime and not
     * refreshed afterwards.
     */
    private int[] mSeekBarPosition;

    public MiniTimeView(Context context) {
        super(context);
        mContext = context;
        if (!mInflated) {
            initFloatingWindow();
        }
    }

    public MiniTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRoot = this;
        mInflated = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mRoot != null) {
            initTimeView(mRoot);
        }
    }

    private void initTimeView(View rootView) {
        // Only the thumb's intrinsic width is used, to centre the label on the thumb in
        // updateMiniTime.
        mThumbDrawable = mContext.getResources().getDrawable(R.drawable.seekbar_thumb_icon);
        mPlayTimeText = rootView.findViewById(R.id.pop_time);
    }

    private void initFloatingWindow() {
        mWindow = new PopupWindow();
        mWindow.setFocusable(false);
        mWindow.setOutsideTouchable(false);
        mWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
        mAnimation = android.R.style.Animation;
    }

    public void setRelativeView(View view) {
        // The view must be a SeekBar or the cast throws ClassCastException; in popup mode it must
        // be set before show or updateMiniTime.
        mRelativeView = (SeekBar) view;
    }

    public void setAnchor(View view) {
        mAnchor = view;
        if (!mInflated) {
            mRoot = makeSeekTimeView();
            mWindow.setContentView(mRoot);
            int width = ContextAssistant.getViewWidth(mRoot);
            // The popup size is fixed to the measured size of the inflated label.
            int height = ContextAssistant.getViewHeight(mRoot);
            mWindow.setWidth(width);
            mWindow.setHeight(height);
            initTimeView(mRoot);
        }
    }

    protected View makeSeekTimeView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.play_time_pop, null);
    }

    public void setCurrentTime(String timeText) {
        mPlayTimeText.setText(timeText);
    }

    private int getThumbWidth() {
        return mThumbDrawable.getIntrinsicWidth();
    }

    private int getThumbHeight() {
        return mThumbDrawable.getIntrinsicHeight();
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
            if (mInflated) {
                setVisibility(View.VISIBLE);
            } else {
                mWindow.setAnimationStyle(mAnimation);
                if (mSeekBarPosition == null) {
                    mSeekBarPosition = new int[2];
                    mRelativeView.getLocationOnScreen(mSeekBarPosition);
                }
                // The popup's start point is half a seek bar width left of the bar and one bar
                // height above it.
                int bgX = mSeekBarPosition[0] - ContextAssistant.getViewWidth(mRelativeView) / 2;
                int bgY = mSeekBarPosition[1] - ContextAssistant.getViewHeight(mRelativeView);
                
                Rect anchorRect = new Rect(bgX, bgY, bgX + mRelativeView.getWidth(), mSeekBarPosition[1]);
                // usable track width: seek bar width less a fixed 22px
                int seekBarSize = mRelativeView.getWidth() - 22;
                // Pixels per progress unit over the usable track; e.g. a 522px bar with max 1000
                // gives 500/1000 = 0.5, so progress 250 moves the popup 125px right of its start
                // point.
                float thumbPos = seekBarSize * 1f / mRelativeView.getMax();
                int currentX = (int) (mRelativeView.getProgress() * thumbPos);
                int x = anchorRect.left + currentX;
                int y = anchorRect.top;
                mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, x, y);
            }
            mShowing = true;
            if (mOnShownListener != null) {
                mOnShownListener.onMiniTimeShown();
            }
        }
    }
    
    public void setOnShownListener(OnShownListener l) {
        mOnShownListener = l;
    }

    /**
     * A dismiss failure on an already removed window is only logged; mShowing is still cleared and
     * the hidden listener called.
     */
    public void hide() {
        if (mAnchor == null) {
            return;
        }

        if (mShowing) {
            try {
                if (mInflated) {
                    setVisibility(View.GONE);
                } else {
                    mWindow.dismiss();
                }
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "MiniTimeView already removed");
            }
            mShowing = false;
            if (mOnHiddenListener != null) {
                mOnHiddenListener.onMiniTimeHidden();
            }
        }
    }
    
    public void setOnHiddenListener(OnHiddenListener l) {
        mOnHiddenListener = l;
    }
    
    /**
     * Needs popup mode with setRelativeView and setAnchor done first, since it moves mWindow and
     * reads the SeekBar; max comes from the caller rather than the bar, and unlike show the label
     * is centred on the thumb.
     */
    public void updateMiniTime(int progress, int max) {
        mPlayTimeText.setText(PlayUtil.timeChangeToString(progress));
        
        if (mSeekBarPosition == null) {
            mSeekBarPosition = new int[2];
            mRelativeView.getLocationOnScreen(mSeekBarPosition);
        }
        int seekBarWidth = mRelativeView.getWidth();
        int seekBarSize = seekBarWidth - 22;
        int currentX =  (int) (progress * (seekBarSize * 1f / max));
        // Example: bar at x 100, 522px wide, max 1000 and progress 500 give currentX 250; with an
        // 80px label and a 20px thumb, x = 100 + 250 - 40 + 10 = 320.
        int x = mSeekBarPosition[0] + currentX - mPlayTimeText.getWidth() / 2 
                + getThumbWidth() / 2;
        // The label's bottom edge sits on the bar's top edge.
        int y = mSeekBarPosition[1] - mPlayTimeText.getHeight();
        // Moves and resizes the open popup without showing it again; the size is measured from
        // mRoot on each call.
        mWindow.update(x, y, ContextAssistant.getViewWidth(mRoot), ContextAssistant.getViewHeight(mRoot));
    }

    public interface OnHiddenListener {
        void onMiniTimeHidden();
    }

    public interface OnShownListener {
        void onMiniTimeShown();
    }
}

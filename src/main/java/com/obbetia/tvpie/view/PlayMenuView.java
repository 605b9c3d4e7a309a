/*
 * Shows a list of ratio and clarity choices in one of two ways. It can be a focusable PopupWindow
 * pinned to the left of an anchor's window, or, when inflated from XML, this view itself switched
 * between VISIBLE and GONE. The one-argument constructor picks the popup mode and builds the
 * window, and setAnchor must then run to inflate and wire the list before setContentData, which
 * refills the shared tag array and map in place and resizes the window. Item clicks go to the
 * registered RatioClarityClickListener, and BACK or MENU pressed on the list hides the menu.
 * Dismissing the popup blanks the tags and map, so content has to be set again before each new
 * showing.
 */
package com.obbetia.tvpie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obbetia.tvpie.R;
import com.obbetia.tvpie.player.TwoInfoItemAdapter;
import com.obbetia.tvpie.util.ContextAssistant;

import java.util.HashMap;
import java.util.Map;

public class PlayMenuView extends FrameLayout {

    private final static String TAG = PlayMenuView.class.getSimpleName();
    private Context mContext;
    /**
     * Set by show and cleared by hide and by the dismiss listener; show does nothing while it is
     * true.
     */
    private boolean mShowing;
    private PopupWindow mWindow;
    private View mAnchor;
    private int mAnimation;
    private View mRoot;
    /**
     * True only for the XML constructor; it selects visibility toggling instead of the popup
     * window, and in that mode mWindow stays null.
     */
    private boolean mInflated;

    public PlayMenuView(Context context) {
        super(context);
        mContext = context;
        // mInflated still has its default false here, so this constructor always builds the popup
        // window.
        if (!mInflated) {
            initFloatingWindow();
        }
    }

    public PlayMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The view itself is the root, so onFinishInflate finds the list among its own inflated
        // children.
        mRoot = this;
        mInflated = true;
    }

    public void initFloatingWindow() {
        mWindow = new PopupWindow();
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(false);
        // The semi_transparent color resource is loaded as a drawable and used as the popup
        // background.
        mWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.semi_transparent));
        mWindow.setOnDismissListener(mDismissListener);
        mAnimation = R.style.translateStyle;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public interface RatioClarityClickListener {
        void onRatioClarityClick(int position);
    }

    private HashMap<String, String> mRatioClarityMap = new HashMap<String, String>();
    /**
     * Holds exactly three tags and is refilled in place, never replaced, because the adapter and
     * getRatioAndClarityTagArray hand out this same object.
     */
    private String[] mRatioClarityTags = new String[3];
    private ListView mLeftRatioClarityList;
    private RatioClarityClickListener mRatioClarityListener;
    private TwoInfoItemAdapter mMenuAdapter;

    private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            mShowing = false;
            // Blanks every tag and empties the map, so the list has no choices until
            // setContentData runs again; this fires only in popup mode.
            for (int i = 0; i < mRatioClarityTags.length; i++) {
                mRatioClarityTags[i] = "";
            }
            mRatioClarityMap.clear();
            mMenuAdapter.notifyDataSetInvalidated();
            mLeftRatioClarityList.invalidate();
        }

    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the XML constructor has set mRoot by now, so popup-mode views skip this and wire
        // the list in setAnchor instead.
        if (mRoot != null) {
            initPickView(mRoot);
        }
    }

    public void setAnchor(View view) {
        mAnchor = view;
        if (!mInflated) {
            // Inflates a fresh list layout on every call and makes it the window content, so
            // calling setAnchor again replaces the list and adapter.
            mRoot = makeRootView();
            mWindow.setContentView(mRoot);
            mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            initPickView(mRoot);
        }
    }

    /**
     * Show the menu on screen.
     */
    public void show() {
        if (!mShowing && mAnchor != null) {
            // A null token means the anchor is not attached to a window yet; the call then does
            // nothing and mShowing stays false, so show can be retried later.
            if (mAnchor.getWindowToken() != null) {
                if (mInflated) {
                    setVisibility(VISIBLE);
                } else {
                    mWindow.setAnimationStyle(mAnimation);
                    mWindow.showAtLocation(mAnchor, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
                }
                mShowing = true;
            }
        }
    }

    /**
     * Remove the menu from the screen.
     */
    public void hide() {
        if (mAnchor == null) {
            return;
        }
        if (mShowing) {
            // dismiss can throw IllegalArgumentException when the window is already detached; that
            // is only logged, and mShowing is still reset below.
            try {
                if (mInflated) {
                    setVisibility(GONE);
                } else {
                    mWindow.dismiss();
                }
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "MediaController already removed");
            }
            mShowing = false;
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    protected View makeRootView() {
        return LayoutInflater.from(mContext).inflate(R.layout.pop_list, null);
    }

    protected void initPickView(View root) {
        mLeftRatioClarityList = root.findViewById(R.id.item_list);

        // Passes the field objects themselves, which setContentData and the dismiss listener later
        // refill in place.
        mMenuAdapter = new TwoInfoItemAdapter(mContext, mRatioClarityTags, mRatioClarityMap);
        mLeftRatioClarityList.setAdapter(mMenuAdapter);
        mLeftRatioClarityList.setOnItemClickListener(mRatioClarityClickListener);
        mLeftRatioClarityList.setOnKeyListener(mKeyListener);
    }

    private AdapterView.OnItemClickListener mRatioClarityClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Disabled rows are ignored; position is the row index in the list.
            if (mRatioClarityListener != null && view.isEnabled()) {
                mRatioClarityListener.onRatioClarityClick(position);
            }
        }
    };

    /**
     * Returns the live array, not a copy, so its contents change on the next refill or dismissal.
     */
    public String[] getRatioAndClarityTagArray() {
        return mRatioClarityTags;
    }

    private void setRatioClarityTagsAndMap(String[] ratioClarityTags, Map<String, String> ratioClarityMap) {
        for (int i = 0; i < mRatioClarityTags.length; i++) {
            mRatioClarityTags[i] = "";
        }

        mRatioClarityMap.clear();
        mLeftRatioClarityList.invalidate();
        // Copies exactly three tags: a shorter input array makes System.arraycopy throw
        // IndexOutOfBoundsException, and extra entries are ignored.
        System.arraycopy(ratioClarityTags, 0, mRatioClarityTags, 0, mRatioClarityTags.length);
        mRatioClarityMap.putAll(ratioClarityMap);
        mMenuAdapter.notifyDataSetChanged();
        mLeftRatioClarityList.invalidate();
    }

    public void setContentData(String[] ratioClarityTags, Map<String, String> clarityMap) {
        setRatioClarityTagsAndMap(ratioClarityTags, clarityMap);

        // The popup width is the list's width from ContextAssistant plus item_horizontal_padding,
        // and the height stays WRAP_CONTENT; mWindow exists only in popup mode.
        int width = ContextAssistant.getViewWidth(mLeftRatioClarityList)
                + mContext.getResources().getDimensionPixelSize(R.dimen.item_horizontal_padding);
        int height = ContextAssistant.getViewHeight(mLeftRatioClarityList)
                * mRatioClarityTags.length;
        mWindow.setWidth(width);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Applies the new size to a window that may already be showing.
        mWindow.update();
    }

    public void setOnRatioClarityListener(RatioClarityClickListener ratioClarityListener) {
        mRatioClarityListener = ratioClarityListener;
    }

    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isKeyIntercepted = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:
                    // BACK and MENU are consumed on both press and release; any other key returns
                    // false so the list keeps its own navigation.
                    isKeyIntercepted = true;
                    break;
            }

            if (isKeyIntercepted) {
                // Hides on the release, that is any non-DOWN action, after the press has already
                // been swallowed.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    if (mShowing) {
                        hide();
                    }
                }
            } else {
                return false;
            }
            return true;
        }
    };
}

/*
 * Shows a centered list of single choices, either in a focusable PopupWindow or, when inflated
 * from XML, as this view switched between VISIBLE and GONE. In popup mode the one-argument
 * constructor builds the window, and setAnchor inflates the list, sizes the window and wires the
 * adapter and listeners. setContentData must come after that: it copies the caller's list and map
 * into this view's own collections, notifies the adapter and resizes the window. A click reports
 * its row position to the RatioClarityPickListener, BACK hides the picker, and dismissing the
 * popup empties both collections.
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
import com.obbetia.tvpie.player.SingleInfoAdapter;
import com.obbetia.tvpie.util.ContextAssistant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleItemPickView extends FrameLayout {
    private static final String TAG = SingleItemPickView.class.getSimpleName();
    private Context mContext;
    private boolean mShowing;
    private PopupWindow mWindow;
    private View mAnchor;
    private int mAnimation;
    private View mRoot;
    /**
     * True only for the XML constructor; then mWindow is never created and show and hide toggle
     * visibility instead.
     */
    private boolean mInflated;
    private ListView mRatioClarityListView;
    /**
     * Owned collections handed to the adapter; they are cleared and refilled rather than replaced,
     * so the adapter keeps pointing at the current data.
     */
    private ArrayList<String> mEntryList = new ArrayList<String>();
    private HashMap<String, String> mEntryMap = new HashMap<String, String>();
    private SingleInfoAdapter mSingleInfoAdapter;
    private RatioClarityPickListener mRatioClarityListener;

    public SingleItemPickView(Context context) {
        super(context);
        mContext = context;
        // mInflated still has its default false here, so this constructor always builds the popup
        // window.
        if (!mInflated) {
            initWindow();
        }
    }

    public SingleItemPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The view itself is the root, so onFinishInflate finds the list among its inflated
        // children.
        mRoot = this;
        mInflated = true;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void initWindow() {
        mWindow = new PopupWindow();
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(false);
        mWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.semi_transparent));
        mWindow.setOnDismissListener(mDismissListener);
        // Applied to the window each time show opens it.
        mAnimation = R.style.popupStyle;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the XML constructor has set mRoot by now; popup-mode views wire the list in
        // setAnchor.
        if (mRoot != null) {
            initSubViews(mRoot);
        }
    }

    public void setAnchor(View view) {
        mAnchor = view;
        if (!mInflated) {
            // Inflates a new list layout on every call and sizes the window from ContextAssistant
            // measurements of it; setContentData later replaces both width and height.
            mRoot = makeRootView();
            mWindow.setContentView(mRoot);
            mWindow.setWidth(ContextAssistant.getViewWidth(mRoot));
            mWindow.setHeight(ContextAssistant.getViewHeight(mRoot));
            initSubViews(mRoot);
        }

    }

    protected void initSubViews(View root) {
        mRatioClarityListView = root.findViewById(R.id.item_list);
        mSingleInfoAdapter = new SingleInfoAdapter(mContext, mEntryList, mEntryMap);
        mRatioClarityListView.setAdapter(mSingleInfoAdapter);
        mRatioClarityListView.setOnItemClickListener(mOnClaritySelectedListener);
        mRatioClarityListView.setOnKeyListener(mKeyListener);
    }

    protected View makeRootView() {
        return LayoutInflater.from(mContext).inflate(R.layout.pop_list, null);
    }

    public void show() {
        if (!mShowing && mAnchor != null) {
            // Without a window token the anchor is not attached, so nothing is shown and mShowing
            // stays false.
            if (mAnchor.getWindowToken() != null) {
                if (mInflated) {
                    setVisibility(VISIBLE);
                } else {
                    mWindow.setAnimationStyle(mAnimation);
                    // Gravity.CENTER with zero offsets places the popup in the middle of the
                    // window holding the anchor.
                    mWindow.showAtLocation(mAnchor, Gravity.CENTER, 0, 0);
                }
                mShowing = true;
            }
        }
    }

    public void hide() {
        if (mAnchor == null) {
            return;
        }

        if (mShowing) {
            // A window that is already detached makes dismiss throw IllegalArgumentException; it
            // is logged and the state is reset anyway.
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

    private void setEntryList(List<String> entryList) {
        mEntryList.clear();
        // Copies the elements, so later changes to the caller's list do not reach the adapter; a
        // null argument makes addAll throw NullPointerException.
        mEntryList.addAll(entryList);
    }

    private void setEntryMap(Map<String, String> entryMap) {
        mEntryMap.clear();
        mEntryMap.putAll(entryMap);
    }

    public void setContentData(List<String> entry, Map<String, String> entryMap) {
        setEntryList(entry);
        setEntryMap(entryMap);
        // Notified only after both collections are refilled, so the redraw sees a matching list
        // and map.
        mSingleInfoAdapter.notifyDataSetChanged();
        mRatioClarityListView.invalidate();

        // The width is the list's ContextAssistant width plus item_horizontal_padding, and the
        // height stays WRAP_CONTENT; mWindow exists only in popup mode.
        int width = ContextAssistant.getViewWidth(mRatioClarityListView)
                + mContext.getResources().getDimensionPixelSize(R.dimen.item_horizontal_padding);
        int height = ContextAssistant.getViewHeight(mRatioClarityListView) * entry.size();
        mWindow.setWidth(width);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.update();
    }

    public interface RatioClarityPickListener {
        void onRatioClarityPick(int position);
    }

    public void setOnRatioClarityPickListener(RatioClarityPickListener pickListener) {
        mRatioClarityListener = pickListener;
    }

    private AdapterView.OnItemClickListener mOnClaritySelectedListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reports the row index for any row, enabled or not.
            if (mRatioClarityListener != null) {
                mRatioClarityListener.onRatioClarityPick(position);
            }
        }
    };



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
       return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }



    private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Empties both collections, so a reopened popup shows nothing until setContentData
            // runs; this fires only in popup mode.
            mShowing = false;
            mEntryList.clear();
            mEntryMap.clear();
            mSingleInfoAdapter.notifyDataSetInvalidated();
            mRatioClarityListView.invalidate();
        }

    };

    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isKeyIntercepted = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    isKeyIntercepted = true;
                    break;
            }

            // Only BACK is intercepted: the press hides the picker, and the release that follows
            // is consumed too because mShowing is then false.
            if (isKeyIntercepted) {
                if (mShowing) {
                    hide();
                }
            } else {
                return false;
            }
            return true;
        }
    };
}

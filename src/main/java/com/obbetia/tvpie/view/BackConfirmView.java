/*
 * A back-confirmation overlay that works in two modes. When inflated from XML it shows and hides
 * itself by changing its own visibility. When created in code it places the back_popup layout in a
 * focusable, full-screen PopupWindow. In code mode, setAnchor must run before show, because it
 * inflates the content, sizes the window to the display and finds the back button. show also needs
 * the anchor attached to a window. setOnBackPressListener works only after the button has been
 * found by onFinishInflate or setAnchor. Dismissing the popup clears the showing flag and notifies
 * the OnHiddenListener.
 */
package com.obbetia.tvpie.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.obbetia.tvpie.R;

public class BackConfirmView extends FrameLayout{
	
	private static final String TAG = BackConfirmView.class.getSimpleName();
	private Context mContext;
	private ImageButton mBtnBack;
    
    private boolean mShowing;
    private PopupWindow mWindow;
    private View mAnchor,mRoot;
    private int mAnimation;
    private boolean mFromXml;
    
    private OnHiddenListener mHiddenListener;
    
    public interface OnHiddenListener{
        public void onHidden();
    }
    
	public BackConfirmView(Context context) {
		super(context);
    	mContext = context;
    	if(!mFromXml)
    		initFloatingWindow();
	}
	public BackConfirmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In XML mode the view itself is the root, so onFinishInflate looks up the back button
		// inside its own children.
		mFromXml = true;
		mRoot = this;
	}
	
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	if (mRoot != null)
    		initBackViews(mRoot);
    }
    
	private void initFloatingWindow(){
		mWindow = new PopupWindow();
        mWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.semi_transparent)));
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(false);
        // Dismissal can come from outside hide, so the flag is reset and the listener is notified
        // here instead of in hide.
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                mShowing = false;
                if(mHiddenListener != null){
                	mHiddenListener.onHidden();
                }
            }
        });
		mAnimation = R.style.translateStyle;
	}
	
	public boolean isShowing() {
		return mShowing;
	}
	
	public void show() {
		// A missing anchor, or one not yet attached to a window, makes show do nothing. This
		// avoids showing a popup with no window token.
		if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
			
			if(mFromXml)
				this.setVisibility(View.VISIBLE);
			else{
	            mWindow.setAnimationStyle(mAnimation);
	            mWindow.showAtLocation(mAnchor, Gravity.CENTER, 0, 0);
			}
            mShowing = true;
		}
	}
	
    public void hide() {
        if (mAnchor == null || !mShowing)
            return;
        try {
        	if(mFromXml){
        		this.setVisibility(View.GONE);
        	}else{
        		if(mWindow != null)
        			mWindow.dismiss();
        	}
        	mShowing = false;
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "back confirm window dismissed");
        }
    }
    
    public void setAnchor(View view) {
        mAnchor = view;

        if (!mFromXml) {
        	// Any previous content is discarded and the popup layout is inflated again, so calling
        	// setAnchor again rebuilds the window content.
        	removeAllViews();
        	mRoot = makeRootView();
        	mWindow.setContentView(mRoot);
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            mWindow.setWidth(width);
            int height = dm.heightPixels;
            mWindow.setHeight(height);
            initBackViews(mRoot);
        }
    }
    
    public void initBackViews(View view) {
    	mBtnBack = view.findViewById(R.id.back_button);
    }
    
    public void setOnBackPressListener(OnClickListener keyListener){
    	mBtnBack.setOnClickListener(keyListener);
    }
    
    private View makeRootView() {
    	LayoutInflater inflate = LayoutInflater.from(mContext);
        return inflate.inflate(R.layout.back_popup, null);
    }
    
    public void setOnHiddenListener(OnHiddenListener hiddenListener){
    	mHiddenListener = hiddenListener;
    }
}

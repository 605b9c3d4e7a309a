/*
 * Provides a title bar across the top of the screen showing a video title and a clock that updates
 * every second while visible. A code-built instance shows itself in a non-focusable PopupWindow
 * placed at the anchor's screen position, while an XML-inflated one just toggles its own
 * visibility. One Handler drives both the clock, reposted every second, and the auto-hide after a
 * timeout; show starts them and hide cancels both before hiding. In popup mode setAnchor must run
 * first, since it builds the text views that setTitle and the clock write to.
 */
package com.obbetia.tvpie.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.tvpie.R;
import com.obbetia.tvpie.util.ContextAssistant;
import com.obbetia.tvpie.util.PlayUtil;

/**
 * @description :展示在整个屏幕最上面的标题栏。
 */
public class MediaTitleBar extends FrameLayout {

	private static final String TAG = MediaTitleBar.class.getSimpleName();
	private TextView mVideoTitleText;
	private TextView mDateTimeText;
	private Context mContext;
	// mShowing: 顶呗控制是否显示的一个标志
	private boolean mShowing;
	private PopupWindow mWindow;
	private OnShownListener mOnShownListener;
	private OnHiddenListener mOnHiddenListener;
	private View mAnchor;
	private View mRoot;

	private boolean mInflated;
	// 标题栏自动隐藏默认的延时执行好事
	private int mDefaultTimeout = 3000;
	private int mAnimation;

	/**
	 * Message codes for mHandler: TOP_OUT hides the bar, TIME_TICK refreshes the clock and
	 * schedules the next tick.
	 */
	private static final int TOP_OUT = 1;
	private static final int TIME_TICK = 2;

	public MediaTitleBar(Context c) {
		super(c);
		mContext = c;
		// Always true here, since mInflated has its default false; the popup is made now and
		// filled in setAnchor.
		if (!mInflated) {
			initFloatingWindow();
		}
	}

	public MediaTitleBar(Context c, AttributeSet attrs) {
		super(c, attrs);
		// The bar itself is the root; its text views are looked up in onFinishInflate.
		mRoot = this;
		mInflated = true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (mRoot != null) {
			initTopTitleBar(mRoot);
		}
	}

	@SuppressWarnings("deprecation")
	private void initFloatingWindow() {
		mWindow = new PopupWindow();
		mWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.semi_transparent)));
		mAnimation = R.style.topInOutStyle;
		mWindow.setFocusable(false);
		mWindow.setOutsideTouchable(false);
	}

	/**
	 * 设置锚定View，也就是顶呗依附的View,mAnchor会设置到WindowManager.layout的token
	 * 
	 * @param view
	 */
	public void setAnchor(View view) {
		mAnchor = view;
		if (!mInflated) {
			// Earlier content is cleared and a fresh root from title_popup becomes the popup
			// content, screen-wide and as tall as ContextAssistant reports for that root.
			removeAllViews();
			mRoot = makeRootView();
			mWindow.setContentView(mRoot);
			mWindow.setWidth(mContext.getResources().getDisplayMetrics().widthPixels);
			mWindow.setHeight(ContextAssistant.getViewHeight(mRoot));

			initTopTitleBar(mRoot);
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Show the controller on screen. It will go away automatically after 3
	 * seconds of inactivity.
	 */
	public void show() {
		show(mDefaultTimeout);
	}

	/**
	 * Show the controller on screen. It will go away automatically after
	 * 'timeout' milliseconds of inactivity.
	 * 
	 * @param timeout
	 *            The timeout in milliseconds. Use 0 to show the controller
	 *            until hide() is called.
	 */
	public void show(int timeout) {
		// Ignored while already showing or before the anchor is attached to a window.
		if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
			if (mInflated) {
				setVisibility(View.VISIBLE);
			} else {
				int[] location = new int[2];
				mAnchor.getLocationOnScreen(location);
				// Only the anchor's top-left screen point is used, so the bar's top-left corner
				// lands on it.
				Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(),
						location[1] + mAnchor.getHeight());
				mWindow.setAnimationStyle(mAnimation);
				mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.top);
			}
			mShowing = true;
			// Starts the clock loop at once, so the time is filled in on first display.
			mHandler.sendEmptyMessage(TIME_TICK);
			if (mOnShownListener != null) {
				mOnShownListener.onTitleBarShown();
			}

			// A timeout of 0 schedules no TOP_OUT, so the bar stays until hide is called;
			// otherwise an older TOP_OUT is dropped and the countdown restarts, e.g. show() hides
			// after 3000 ms.
			if (timeout != 0) {
				mHandler.removeMessages(TOP_OUT);
				mHandler.sendEmptyMessageDelayed(TOP_OUT, timeout);
			}
		}
	}

	/**
	 * 隐藏顶呗
	 */
	public void hide() {
		if (mAnchor == null) {
			return;
		}

		if (mShowing) {
			try {
				// The clock and any pending auto-hide are stopped first so neither runs after the bar
				// is hidden.
				mHandler.removeMessages(TIME_TICK);
				mHandler.removeMessages(TOP_OUT);
				if (mInflated) {
					setVisibility(View.GONE);
				} else {
					mWindow.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				// The bar still ends up marked hidden and the listener is told, even if the window
				// was already gone.
				Log.d(TAG, "TopTitleBar already removed");
			}
			mShowing = false;
			if (mOnHiddenListener != null) {
				mOnHiddenListener.onTitleBarHidden();
			}
		}
	}

	/**
	 * @description 初始化菜单栏布局
	 */
	private void initTopTitleBar(View root) {
		mVideoTitleText = root.findViewById(R.id.videoTitle);
		mDateTimeText = root.findViewById(R.id.currentDateTime);
	}

	/**
	 * @description 顶呗popupwindow的根View生成
	 */
	private View makeRootView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.title_popup, null);
	}

	/**
	 * 设置顶呗标题
	 * 
	 * @param string
	 */
	public void setTitle(String string) {
		// Needs initTopTitleBar to have run, through setAnchor in popup mode or onFinishInflate in
		// XML mode.
		mVideoTitleText.setText(string);
	}

	/**
	 * 显示系统当前时间
	 */
	private void setSystemTime(long mSystemTime) {
		String timeString = PlayUtil.formatDate2Time(System.currentTimeMillis());
		mDateTimeText.setText(timeString);
	}

	/**
	 * Built without an explicit looper, so messages are handled on the looper of the thread that
	 * constructed the view.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case TOP_OUT:
				hide();
				break;
			// Each tick reposts itself, so the loop runs until hide removes TIME_TICK.
			case TIME_TICK:
				setSystemTime(System.currentTimeMillis());
				// 相隔1000mm更新一次精确到秒的系统时间
				sendEmptyMessageDelayed(TIME_TICK, 1000);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * @ 注册顶呗显示时的监听器，自定义的接口
	 */
	public void setOnShownListener(OnShownListener onShownListener) {
		this.mOnShownListener = onShownListener;
	}

	/**
	 * 与框架自身提供的监听器区分开来，自定义的顶呗显示监听器
	 * 
	 */
	public interface OnShownListener {
		void onTitleBarShown();
	}

	/**
	 * @ 注册顶呗隐藏时的监听器
	 */
	public void setOnHiddenListener(OnHiddenListener onHiddenListener) {
		this.mOnHiddenListener = onHiddenListener;
	}

	/**
	 * 与框架自身提供的监听器区分开来，自定义的顶呗隐藏监听器
	 * 
	 */
	public interface OnHiddenListener {
		void onTitleBarHidden();
	}
}

/*
 * Shows a list of episodes either as a focusable popup window anchored to a view or, when inflated
 * from XML, as an ordinary child view whose visibility is toggled. The constructor used decides
 * the mode: code-built instances create a PopupWindow and build their content in setAnchorView,
 * while XML-built ones wire the list in onFinishInflate. Both paths end in initEpisodeViews, which
 * binds the shared mEpisodeList to an EpisodeAdapter, so setEpisodeList, setPlayIndex and the
 * other setters only work after that point. show and hide keep mShowing in step and notify the
 * shown and hidden listeners, and a tapped row is forwarded by position to the
 * EpisodeSelectedListener.
 */
package com.obbetia.tvpie.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obbetia.tvpie.MicroMsgMediaItem;
import com.obbetia.tvpie.R;
import com.obbetia.tvpie.player.EpisodeAdapter;
import com.obbetia.tvpie.util.ContextAssistant;

import java.util.ArrayList;
import java.util.List;

public class MediaEpisodeInfoView extends FrameLayout {
	private static final String TAG = MediaEpisodeInfoView.class.getSimpleName();

	private Context mContext;
	private View mAnchor;

	private ListView mMediaEpisodeList;
	/**
	 * Created once and never replaced; the adapter is built over this same instance, so
	 * setEpisodeList refills it in place rather than swapping it.
	 */
	private List<MicroMsgMediaItem> mEpisodeList = new ArrayList<MicroMsgMediaItem>();
	private EpisodeAdapter mEpisodeAdapter;
	private EpisodeSelectedListener mEpisodeListener;

	/**
	 * True only after the XML constructor; it makes show, hide and setAnchorView toggle visibility
	 * instead of using the popup.
	 */
	private boolean mInflated;

	private PopupWindow mWindow;
	private View mRoot;
	private int mAnimation;
	private boolean mShowing;
	private int mHeight, mWidth;

	private OnHiddenListener mHiddenListener;
	private OnShownListener mShownListener;

	public MediaEpisodeInfoView(Context context) {
		super(context);
		mContext = context;
		// mInflated still has its default false in this constructor, so the popup is always
		// created here; its content waits for setAnchorView.
		if (!mInflated) {
			initFloatingWindow();
		}
	}

	public MediaEpisodeInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mRoot = this;
		// The view itself is the root, so onFinishInflate finds the list among its own inflated
		// children.
		mInflated = true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (mRoot != null) {
			initEpisodeViews(mRoot);
		}
	}

	private void initFloatingWindow() {
		mWindow = new PopupWindow();
		mWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.semi_transparent)));
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(false);
		mWindow.setOnDismissListener(mOnDismissListener);
		// PopupWindow keeps a single dismiss listener, so this registration is the one in effect;
		// it clears mShowing whenever the window closes, including through the back key in
		// dispatchKeyEvent.
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				mShowing = false;
			}
		});

		mAnimation = R.style.translateStyle;
	}

	public void setAnchorView(View view) {
		mAnchor = view;

		if (!mInflated) {
			mRoot = makeRootView();
			mWindow.setContentView(mRoot);
			// Width follows the inflated layout as reported by ContextAssistant; setEpisodeList
			// later sets it to the episode_max_width dimension.
			mWindow.setWidth(ContextAssistant.getViewWidth(mRoot));
			mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			initEpisodeViews(mRoot);
		}
	}

	/**
	 * Show the episode list on screen.
	 */
	public void show() {
		// Nothing happens until the anchor is attached to a window, and mShowing stays false so a
		// later call can try again; a call while already showing is ignored.
		if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
			if (mInflated) {
				setVisibility(View.VISIBLE);
			} else {
				mWindow.setAnimationStyle(mAnimation);
				// The popup is placed against the left edge and centred vertically, whatever the
				// anchor's own position.
				mWindow.showAtLocation(mAnchor, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
			}
			mShowing = true;
			if (mShownListener != null) {
				mShownListener.onMediaEpisodeShown();
			}
		}
	}

	/**
	 * Remove the controller from the screen.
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
				Log.d(TAG, "MediaController already removed");
			}
			mShowing = false;
			if (mHiddenListener != null) {
				mHiddenListener.onMediaEpisodeHidden();
			}
		}
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		mHiddenListener = l;
	}

	public void setOnShownListener(OnShownListener l) {
		mShownListener = l;
	}

	private void initEpisodeViews(View rootView) {
		mMediaEpisodeList = rootView.findViewById(R.id.item_list);
		mEpisodeAdapter = new EpisodeAdapter(mContext, mEpisodeList);
		mMediaEpisodeList.setAdapter(mEpisodeAdapter);
		mMediaEpisodeList.setOnItemClickListener(mEpisodeItemClickListener);
	}

	protected View makeRootView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		return inflater.inflate(R.layout.pop_list, null);
	}

	/**
	 * Requires initEpisodeViews to have run, through setAnchorView in popup mode or inflation in
	 * XML mode, since the adapter and ListView are used directly.
	 */
	public void setEpisodeList(List<MicroMsgMediaItem> episodeList) {
		mEpisodeList.clear();
		mEpisodeList.addAll(episodeList);
		mEpisodeAdapter.notifyDataSetChanged();
		mMediaEpisodeList.invalidate();

		// mHeight is the smaller of showCount rows and the screen height less two rows, plus 15;
		// e.g. 20 episodes with 60px rows on a 1080px screen gives showCount 14, 840 against 960,
		// so mHeight is 855.
		int showCount = 14;
		if (mEpisodeList.size() <= showCount) {
			showCount = mEpisodeList.size();
		}
		int max_height = mContext.getResources().getDimensionPixelSize(R.dimen.episode_max_height);
		int totalHeight = getResources().getDisplayMetrics().heightPixels - max_height * 2;
		mHeight = (totalHeight > max_height * showCount ? max_height * showCount : totalHeight) + 15;

		mWidth = mContext.getResources().getDimensionPixelSize(R.dimen.episode_max_width);

		if (mWindow != null) {
			mWindow.setWidth(mWidth);
			mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Returns the same list the adapter displays, not a copy.
	 */
	public List<MicroMsgMediaItem> getEpisodeList() {
		return mEpisodeList;
	}

	/**
	 * @ 设置当前正在播放的播放
	 */
	public void setPlayIndex(int playIndex) {
		mEpisodeAdapter.setPlayIndex(playIndex);
		mMediaEpisodeList.invalidate();
	}

	/**
	 * @ 设置媒体名称
	 */
	public void setMediaName(String mediaName) {
		mEpisodeAdapter.setMediaName(mediaName);
		mMediaEpisodeList.invalidate();
	}

	/**
	 * @ 设置播放列表显示选择播放对话框被选中的集数
	 */
	public void setSelectedEpisode(int episode) {
		// Takes a list position and only moves the ListView selection; the playing marker set
		// through setPlayIndex is left as it is.
		mMediaEpisodeList.setSelection(episode);
	}

	/**
	 * 设置播放列表选择监听
	 * 
	 */
	public void setEpisodeSelectedListener(EpisodeSelectedListener episodeListener) {
		this.mEpisodeListener = episodeListener;
	}

	/**
	 * 播放列表选则播放结果监听器
	 * 
	 */
	public interface EpisodeSelectedListener {
		public void onEpisodeSelected(int position);
	}

	private PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
		public void onDismiss() {
			mMediaEpisodeList.setOnItemClickListener(null);
		}
	};

	private AdapterView.OnItemClickListener mEpisodeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the row position is passed on; the listener maps it back to the episode list
			// itself.
			if (mEpisodeListener != null) {
				mEpisodeListener.onEpisodeSelected(position);
			}

		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Menu and Home close the list and are consumed here
		final boolean isMenuOrHome = keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME;
		// Back on its first press, with no repeat, closes the popup directly and is consumed; the
		// window's dismiss listener then clears mShowing.
		if (event.getRepeatCount() == 0 && !isMenuOrHome && keyCode == KeyEvent.KEYCODE_BACK && mWindow != null
				&& mShowing) {
			mWindow.dismiss();
			return true;
		}
		// Consumed even when the list is already hidden, so these keys never reach
		// super.dispatchKeyEvent through this view.
		if (isMenuOrHome) {
			if (mShowing) {
				hide();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public boolean isShowing() {
		return mShowing;
	}
	
	public interface OnHiddenListener {

		public void onMediaEpisodeHidden();
	}

	public interface OnShownListener {

		public void onMediaEpisodeShown();
	}
}

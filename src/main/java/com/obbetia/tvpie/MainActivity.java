/*
 * Full-screen launcher screen that shows a web home page and a QR code image, and warns when an
 * older push service package is still installed or no network is available. onCreate sets up the
 * views, saves the screen size in pixels to the "app_info" preferences and loads the web page;
 * onPostCreate then draws the QR code if the application reports the file exists. Each onResume
 * repeats the installed-package and network checks, and onNewIntent asks the application to
 * restart its related services.
 */
package com.obbetia.tvpie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.tvpie.util.ContextAssistant;

import java.util.List;

public class MainActivity extends Activity {

	private static final String TAG = MainActivity.class.getSimpleName();
	private static final String OLD_PUSH_SERVICE_1 = "com.tianci.micromsgtvservice";
	private static final String OLD_PUSH_SERVICE_2 = "com.obbetia.tvos.micromsgpushservice";
	private final String WLAN = "cat /sys/class/net/wlan0/address";
	private final String ETH = "cat /sys/class/net/eth0/address";
	private MicroMsgPushApplication mApplication;
	private boolean mIsFirst;
	private TextView mInstalledWarning;
	private ImageView mChatQrcodeImage, mPieQrcodeImage;
	private String qrcodeImageFile;
	private boolean isQrcodeImageExist;
	private HandlerMessage mHandlerMessage;
	private WebView mHomeWebView;
	private static final String HOME_PAGE_URL = "http://weixin.portal.example/apk_index_new.html";
	private AlertDialog mUpdateConfirmDialog = null;

	/**
	 * Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or a
	 * null info array both give false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;

	}

	/**
	 * The id is saved as a decimal string under "uid" in the same preferences file used for openId
	 * and roomId.
	 */
	public static void saveUserID(Context context, long id) {
		SharedPreferences pushInfo = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
		pushInfo.edit().putString("uid", String.valueOf(id)).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView below, or Android throws when the
		// window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Log.i(TAG, String
				.format("onCreate->screen info: %s", getWidthAndHeightDp()));
		mIsFirst = true;
		mApplication = (MicroMsgPushApplication) getApplication();
		setContentView(R.layout.activity_main);
		mInstalledWarning = findViewById(R.id.installed);
		mChatQrcodeImage = findViewById(R.id.wchatQrcode);
		mPieQrcodeImage = findViewById(R.id.pieQrcode);

		saveDisplayMetrics();
		initWebView();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Sizes are read here because views have been laid out once the window gains focus; in
		// onCreate both would still be 0.
		Log.d(TAG, "mChatQrcodeImage is===>" + mChatQrcodeImage.getWidth()
				+ "X" + mChatQrcodeImage.getHeight());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Done in onPostCreate, after onCreate has found mChatQrcodeImage; if the file is missing,
		// the image keeps its layout default.
		if (mApplication.isQRCodeImageExists()) {
			String sQRCodePath = mApplication.getQRCodeFilePath();
			mChatQrcodeImage.setImageBitmap(BitmapFactory
					.decodeFile(sQRCodePath));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The old-package warning takes priority, so the no-network toast is shown only when no
		// old push service is found.
		if (checkIsInstalled()) {
			ContextAssistant.showToast(this, R.string.check_installed);
			mInstalledWarning.setText(R.string.check_installed);
		} else if (!ContextAssistant.accessNetworkState(this)) {
			ContextAssistant.showToast(this, R.string.no_network);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mApplication.initRelatedService();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint("DefaultLocale")
	private String getWidthAndHeightDp() {
		DisplayMetrics dm = ContextAssistant.getMetrics(this);
		Log.d(TAG,
				"display width:" + dm.widthPixels + ", height:" + dm.heightPixels + ", density:" + dm.density
						+ ", dpi:" + dm.densityDpi);
		// Converts pixels to dp by dividing by density and truncating: 1920 px at density 1.5
		// gives 1280 dp, and 1366 px at 2.0 gives 683.
		int w_dp = (int) (dm.widthPixels / dm.density);
		int h_dp = (int) (dm.heightPixels / dm.density);
		return String.format("widthxheight: %ddpx%ddp", w_dp, h_dp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initWebView() {
		mHomeWebView = findViewById(R.id.home_page);
		mHomeWebView.getSettings().setLoadWithOverviewMode(true);
		// JavaScript is turned on so the remote home page can run its scripts; overview mode zooms
		// out to fit the page width.
		mHomeWebView.getSettings().setJavaScriptEnabled(true);
		mHomeWebView.loadUrl(HOME_PAGE_URL);
	}

	// Whether one of the old push service packages is still installed
	private boolean checkIsInstalled() {
		PackageManager pm = getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			String packageName = packageInfo.applicationInfo.packageName;
			if (OLD_PUSH_SERVICE_1.equals(packageName) || OLD_PUSH_SERVICE_2.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	public void saveDisplayMetrics() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		// Uses the default display's metrics, so the stored values are the window's usable size in
		// pixels, not dp.
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int W = mDisplayMetrics.widthPixels;
		int H = mDisplayMetrics.heightPixels;
		SharedPreferences appInfo = getSharedPreferences("app_info", Context.MODE_PRIVATE);
		// Each value is written in its own editor with its own synchronous commit, so the width is
		// saved even if storing the height fails.
		appInfo.edit().putInt("widthPixels", W).commit();
		appInfo.edit().putInt("heightPixels", H).commit();
	}

}

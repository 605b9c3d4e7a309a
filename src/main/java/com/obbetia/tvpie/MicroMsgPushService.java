/*
 * Runs as a started Android service that, on every start command, brings up several background
 * jobs: a push connector with a heartbeat, device registration, a control service, an embedded
 * HTTP server, a bind-state query and, when online, a full-screen overlay view. It also keeps a
 * native parser library current: a worker thread compares the version saved in preferences with
 * the one the server reports, downloads the library into the cache directory when they differ, and
 * posts to mHandler, which copies it into the files directory and loads it. The loaded library's
 * version is written back to the "version_info" preferences, and the next check compares against
 * it. Fields such as registerTV, deviceServer, server, isServerStart and localVersion are written
 * from worker threads.
 */
package com.obbetia.tvpie;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.obbetia.mobile.push.Connector;
import com.obbetia.mobile.utils.UdpHeartProcess;
import com.obbetia.plugin.parser.jni.HttpDownloadUtil;
import com.obbetia.plugin.parser.jni.videoparse;
import com.obbetia.push.inter.LoginPushServerListener;
import com.obbetia.tvpie.de.control.CommonDEServiceApi;
import com.obbetia.tvpie.de.control.ControlService;
import com.obbetia.tvpie.http.HttpClientUtil;
import com.obbetia.tvpie.register.RegisterTV2Server;
import com.obbetia.tvpie.server.AndroidServer;
import com.obbetia.tvpie.server.NanoHTTPD;
import com.obbetia.tvpie.util.HttpUtil;
import com.obbetia.tvpie.util.SystemUtils;
import com.obbetia.tvpie.view.SkyDanmuView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

public class MicroMsgPushService extends Service implements
		LoginPushServerListener {

	/**
	 * Static, so it keeps its value across service instances in the same process; once the overlay
	 * has been added it stops onStartCommand from adding a second view.
	 */
	public static boolean isAddWindowManage = false;
	private static final String TAG = "MicroMsgPushService";
	private HttpDownloadUtil mHttpDownloadUtil;
	private static final String LIB_VIDEO_PARSER_NAME =  "libvideoparse.so";
	private String localVersion;

	private HandlerMessage mHandlerMessage;
	private long mUserID;
	private RegisterTV2Server registerTV;
	private boolean isRegistered = false;

	private DanmakuSurfaceView mDanmakuView;
	private SkyDanmuView mSkyDanmuView;

	private String SO_URL = "http://update01.tvcloud.example/nj_apk/libvideoparse.so";
	private String checkUrl = "http://update01.tvcloud.example/nj_apk/libparse_version.properties";
	private String serverVersion;
	private boolean isServerStart = false;

	private NanoHTTPD server;
	private ControlService deviceServer;

	/**
	 * Created with no explicit Looper, so it runs on the thread that builds the service, and the
	 * worker threads' messages run load() there. what 0 means a fresh download is in the cache
	 * directory and must first be copied into the files directory; any other value loads the copy
	 * already there.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String targetPath = new StringBuilder(getCacheDir().getAbsolutePath())
				.append(File.separator).append(LIB_VIDEO_PARSER_NAME).toString();
				// The copy's boolean result is ignored, so load() runs whether or not the copy
				// succeeded; a failed load is caught and logged there.
				createOrOpenLib(getApplicationContext(), targetPath);
				load();
				break;
			case 1:
				load();
				break;
			default:
				load();
				break;
			}
		};
	};
	private void downLoadLibParse() {
		Thread downloadParseLibThread = new Thread() {
			@Override
			public void run() {
				Log.i(TAG, "===>download database run");
				try {
					String downloadPath = new StringBuilder(getCacheDir().getAbsolutePath())
							.append(File.separator).append(LIB_VIDEO_PARSER_NAME).toString();
					// On IOException no message is posted, so on this start the library is neither
					// copied nor loaded.
					mHttpDownloadUtil.downloadFile(SO_URL, downloadPath, false);
					android.os.Message msg = android.os.Message.obtain();
					msg.what = 0;
					mHandler.sendMessage(msg);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		};
		downloadParseLibThread.start();
	}

	private void load() {
		// Always loads from the files directory, where createOrOpenLib writes, and never from the
		// cache download path.
		File soFile = new File(getFilesDir(), LIB_VIDEO_PARSER_NAME);
		// Passing false for ownerOnly marks the file executable for every user, not only the
		// owner.
		soFile.setExecutable(true, false);
		try {
			Thread.sleep(500);
			System.load(soFile.getAbsolutePath());
			// If System.load throws UnsatisfiedLinkError, the catch below runs, and the saved
			// version keeps its previous value.
			localVersion = videoparse.getIntance().getVersion();
			Log.d(TAG, "localVersion is===>" + localVersion);
			SharedPreferences versionInfo = getSharedPreferences(
					"version_info", Context.MODE_PRIVATE);
			// commit() writes synchronously, so the new version is stored before the method
			// returns.
			versionInfo.edit().putString("version", localVersion).commit();;
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}

	}

	private void checkParseLibVersion() {
		Thread checkThread = new Thread() {
			public void run() {
				super.run();
				serverVersion = HttpUtil.getVersion(checkUrl);
				SharedPreferences versionInfo = getSharedPreferences(
						"version_info", Context.MODE_PRIVATE);
				localVersion = versionInfo.getString("version", "");
				Log.i(TAG, "parse lib version===>local version: "
						+ localVersion + ", server Version: " + serverVersion);
				// Any difference, including a null server version, since equals(null) is false,
				// triggers a download. A match sends what 1, which loads the existing copy without
				// copying it again.
				if (!localVersion.equals(serverVersion)) {
					downLoadLibParse();
				} else {
					android.os.Message msg = android.os.Message.obtain();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			};
		};
		checkThread.start();
	}

	/**
	 * mHttpDownloadUtil and mHandlerMessage are set first because initPushServer and the download
	 * path of checkParseLibVersion use them. Several later steps start their own threads, so this
	 * method returns without waiting for them.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "===>MicroMsgPushService onStartCommand");
		mHttpDownloadUtil = HttpDownloadUtil.getInstance(null);
		mHandlerMessage = HandlerMessage.getHandlerMessageInstance(this);
		initPushServer();
		checkParseLibVersion();
		register2Server();
		startDeservice();
		startFINDSP();
        startHttpServer();
        
		accessBindState();
		if (SystemUtils.isConnectionInternet(this) && !isAddWindowManage) {
			createDanmuView();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Copies the file at path into the app's private files directory under LIB_VIDEO_PARSER_NAME,
	 * replacing any older copy. Returns false if the source is missing, a read or write fails, or
	 * a stream fails to close; otherwise it returns true.
	 */
	public static boolean createOrOpenLib(Context context, String path) {
		FileOutputStream fos = null;
		FileInputStream fin = null;
		String libPath = new StringBuilder(context.getFilesDir().getAbsolutePath())
				.append(File.separator).append(LIB_VIDEO_PARSER_NAME).toString();
		try {
			File destLibFile = new File(libPath);
			if (destLibFile.exists()) {
				destLibFile.delete();
			}
			fos = context.openFileOutput(LIB_VIDEO_PARSER_NAME, Context.MODE_PRIVATE);
		    if (fos == null) {
               Log.e(TAG, "FileOutputStream object null");
		    }
			fin = new FileInputStream(path);
			byte[] fileByte = new byte[2048];
			int readed = 0;
			// read returns -1 only at the end of the stream. Each write uses the count just read,
			// so a final partial chunk of 500 bytes writes 500 bytes, not 2048.
			while ((readed = fin.read(fileByte)) != -1) {
				fos.write(fileByte, 0, readed);
			}
			fos.flush();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "File " + LIB_VIDEO_PARSER_NAME + " is not found!", e);
			return false;
		} catch (IOException e) {
			Log.e(TAG, "Write " + LIB_VIDEO_PARSER_NAME + " error!", e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "FileOutputStream close error!", e);
					return false;
				}
			}
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					Log.e(TAG, "FileIutputStream close error!", e);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The thread starts only when online; isRegistered records the result of registerDEService.
	 */
	private void register2Server() {
		Thread t = new Thread() {
			public void run() {
				super.run();
				// Long.valueOf throws NumberFormatException if the stored user id is not numeric,
				// which ends this thread without registering.
				registerTV = new RegisterTV2Server(MicroMsgPushService.this,
						Long.valueOf(SystemUtils
								.getUserId(MicroMsgPushService.this)));
				isRegistered = registerTV.registerDEService();
			}
		};
		if (SystemUtils.isConnectionInternet(this)) {
			t.start();
		}
	}

	private void startDeservice() {
		Thread startDeservice = new Thread() {
			@Override
			public void run() {
				try {
					// Waits five seconds before starting the DE service; if interrupted, it logs
					// and goes on at once.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					Log.e("DeService", "InterruptedException = " + e.getMessage());
				}

				CommonDEServiceApi api = new CommonDEServiceApi(
						MicroMsgPushService.this);
				api.startDeService();

				// Gets the shared ControlService, then calls init() before active().
				deviceServer = ControlService
						.getService(MicroMsgPushService.this);
				deviceServer.init();
				deviceServer.active();
			}
		};
		startDeservice.start();
	}

	private void startFINDSP() {
	}

	private void startHttpServer() {
		new Thread() {
			public void run() {
				super.run();
				try {
					server = AndroidServer.getInstance(MicroMsgPushService.this);
					Log.i(TAG, "server = " + server);
					// Retries every 30 seconds until start() returns true; an exception leaves the
					// loop, and no further attempt is made.
					do {
						isServerStart = server.start();
						if (!isServerStart) {
							Thread.sleep(30000);
						}
					} while (!isServerStart);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("server start异常:" + e);
				}
			}
		}.start();
	}

	private void accessBindState() {
		new Thread(new Runnable() {
			@SuppressWarnings("rawtypes")
			public void run() {
				String accessBindUrl = "http://bind.tvservice.example/service/rest/wx/checkTxWxBindByTv?tv_id=";
				String response = HttpClientUtil
						.sendGetRequest(accessBindUrl
								+ SystemUtils.getDeviceMacAddress());
				Log.d(TAG, "accessBind state response is===>" + response);
				if (response != null) {
					try {
						Map map = JSON.parseObject(response, Map.class);
						// count is compared as text, so both a number 0 and a string "0" mean not
						// bound. Any other value, including a missing count, which String.valueOf
						// turns into "null", marks the TV as bound. A null response leaves
						// isBinded as it was.
						if (!"0".equals(String.valueOf(map.get("count")))) {
							SystemUtils.isBinded = true;
						} else {
							SystemUtils.isBinded = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}).start();
	}

	/**
	 * create danmu view
	 */
	private void createDanmuView() {
		Log.d(TAG, "===>createDanmuView");
		mSkyDanmuView = SkyDanmuView.getView(this);
		mSkyDanmuView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		WindowManager mWindowManager = (WindowManager) getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = -1;
		wmParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touchable, so keys and touches pass through the overlay to the
		// windows beneath it.
		wmParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.gravity = Gravity.FILL;
		wmParams.x = 0;
		wmParams.y = 0;

		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		mWindowManager.addView(mSkyDanmuView, wmParams);
		// Set only after addView returns, so a throwing addView leaves it false.
		isAddWindowManage = true;
	}

	private void initPushServer() {
		Log.d(TAG, "===>initPushServer");
		Connector.getConnector().setContext(getApplicationContext());
		// The same Connector singleton gets its context and listeners, then is initialised, then
		// started, in that order.
		Connector.getConnector().setListener(mHandlerMessage, this);
		Connector.getConnector().initConnector();
		Connector.getConnector().startConnector();
		Log.d(TAG,
				"push user id is===>"
						+ Connector.getConnector().getUserIdForWX());
		// start heartbeat with server
		UdpHeartProcess udpHeartProcess = new UdpHeartProcess();
		udpHeartProcess.startThread();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind; the service runs only as a started service.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "===>MicroMsgPushService onDestroy");
	}

	@Override
	public void loginPushServerCompleted() {
		Log.d(TAG, "===>loginPushServerCompleted");
	}

}

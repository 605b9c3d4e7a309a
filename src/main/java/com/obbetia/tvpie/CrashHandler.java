/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * one. On a crash it writes device build fields, the app version and the stack traces of the cause
 * chain to a UTF-8 Properties file in app-private storage, then kills the process. reportException
 * later uploads that file on a new thread when network access is reported, and deletes it once
 * HttpUtil reports success. init must run first, because every path reads mContext.
 */
package com.obbetia.tvpie;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.obbetia.tvpie.pojo.ExceptionInfo;
import com.obbetia.tvpie.util.ContextAssistant;
import com.obbetia.tvpie.util.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 
 * 作用：异常处理类，并存储异常。
 * 日志文件保存在本地配置文件中，包括2大部分信息，一部分是手机硬件信息，一部分是异常信息。
 * 在上传异常信息的时候，会先判断是否有网络，上传成功以后，直接删除该文件。
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "exception";

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static CrashHandler INSTANCE = new CrashHandler();
	// 程序的Context对象
	private Context mContext;

	/**
	 * One record slot: while this file exists, uncaughtException records nothing new, so at most
	 * one crash waits for upload.
	 */
	private static final String EXCEPTION_RECORD_FILE = "micromsg_log.properties";

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
		// The previous default is captured before being replaced, so uncaughtException can hand
		// unrecorded crashes back to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File errLog = mContext.getFileStreamPath(EXCEPTION_RECORD_FILE);

		Log.e(TAG, "uncaughtException->exception name:" + ex);
		// If an earlier record is still waiting, it is kept and this crash goes unrecorded.
		// Crashes that go unrecorded reach the previous handler. Otherwise, or if there is
		// none, the process pauses 3 s, is killed and exits with status 1.
		if ((errLog.exists() || !handleException(ex)) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			Log.i(TAG, "uncaughtException->kill process");
			try {
				// The 3 s sleep runs on the crashing thread before killProcess; System.exit(1)
				// runs only if killProcess returns.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e(TAG, "error : ", e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息并写入文件.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		boolean result = false;

		// Only exceptions that have a cause are recorded; one without a cause returns false and
		// goes to the previous handler if there is one.
		if (ex != null && ex.getCause() != null) {
			File f = mContext.getFileStreamPath(EXCEPTION_RECORD_FILE);
			Log.i(TAG, String.format("handleException->error file exists:%b",
					f.exists()));
			// Deleting first keeps the append-mode write below from adding a second record to an
			// old file.
			if (f.exists()) {
				f.delete();
			}

			result = writeExceptionDetails(ex);
			Log.i(TAG,
					String.format("record exception result:%b", result));
		}
		return result;
	}

	private boolean writeExceptionDetails(Throwable ex) {
		boolean succ = false;
		FileOutputStream errOs = null;
		OutputStreamWriter osw = null;

		try {
			// MODE_APPEND creates the file when it is missing, so after the delete above the
			// record starts out empty.
			errOs = mContext.openFileOutput(EXCEPTION_RECORD_FILE,
					Context.MODE_APPEND);
			osw = new OutputStreamWriter(errOs, "UTF-8");

			ContentValues valuePairs = new ContentValues();

			// 收集设备参数信息
			ContentValues ctValue = collectDevInfos();
			// putAll overwrites equal keys, but the three sources use distinct names: the build
			// fields, APP_VERSION and APP_VERSION_NAME, and EXCEPTION.
			valuePairs.putAll(ctValue);

			// 收集软件版本信息
			ctValue = getVersionCodeAndName();
			valuePairs.putAll(ctValue);

			ctValue = getExceptionInfo(ex);
			valuePairs.putAll(ctValue);

			// 将所有信息写文件
			boolean written = writeInfos(osw, valuePairs);

			errOs.flush();
			osw.flush();

			// succ becomes true only when writeInfos stored the properties; an IOException from
			// opening or flushing leaves it false.
			succ = written;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "error log file not found!", e);
		} catch (IOException e) {
			Log.e(TAG, "info write error!", e);
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (errOs != null) {
					errOs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return succ;
	}

	private ContentValues getExceptionInfo(Throwable ex) {
		ContentValues exceptionInfo = null;
		if (ex != null) {
			exceptionInfo = new ContentValues();
			Log.e(TAG, "uncaughtException: ", ex);
			StringWriter errorWriter = new StringWriter();
			// Printing starts at the cause, not ex itself. Example: a RuntimeException wrapping an
			// IOException that wraps an EOFException writes the IOException trace, whose Caused by
			// section already holds the EOFException, then the EOFException trace again.
			Throwable cause = ex.getCause();

			PrintWriter writer = null;
			try {
				writer = new PrintWriter(errorWriter);
				while (cause != null) {
					cause.printStackTrace(writer);
					cause = cause.getCause();
				}
				// exception info.
				String result = errorWriter.getBuffer().toString();

				errorWriter.flush();
				writer.flush();

				exceptionInfo.put("EXCEPTION", result);
			} finally {
				if (writer != null) {
					writer.close();
				}
				if (errorWriter != null) {
					try {
						errorWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return exceptionInfo;
	}

	/**
	 * Each value becomes text by string concatenation, so a null is written as "null";
	 * Properties.store escapes keys and values, so packageExceptionObj can read them back with
	 * load.
	 */
	private boolean writeInfos(Writer writer, final ContentValues keyValuePairs) {
		boolean result = false;
		Properties props = new Properties();
		ContentValues infos = new ContentValues(keyValuePairs);

		Log.i(TAG,
				String.format("writeInfos->valuepair size: %d", infos.size()));
		Set<Map.Entry<String, Object>> entrySet = infos.valueSet();
		Log.i(TAG, String.format("writeInfos->entry set size: %d",
				entrySet.size()));

		Iterator<Map.Entry<String, Object>> it = entrySet.iterator();
		try {
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				String key = entry.getKey();
				Object value = entry.getValue();

				props.setProperty(key, "" + value);
			}
			props.store(writer, null);
			writer.flush();

			result = true;
		} catch (IOException e) {
			Log.e(TAG, "info write error!", e);
		}
		return result;
	}

	/**
	 * 收集设备参数信息
	 */
	private ContentValues collectDevInfos() {
		ContentValues infoMap = new ContentValues();
		infoMap.put("PRODUCT", Build.PRODUCT);
		Log.i(TAG, "collectDevInfos->PRODUCT:" + Build.PRODUCT);
		infoMap.put("CPU_ABI", Build.CPU_ABI);
		Log.i(TAG, "collectDevInfos->CPU_ABI:" + Build.CPU_ABI);
		infoMap.put("TAGS", Build.TAGS);
		Log.i(TAG, "collectDevInfos->TAGS:" + Build.TAGS);
		// Build.VERSION_CODES.BASE is the constant 1 on every device, so only SDK_INT below tells
		// platform levels apart.
		infoMap.put("VERSION_CODES.BASE", Build.VERSION_CODES.BASE);
		Log.i(TAG, "collectDevInfos->VERSION_CODES_BASE:" + Build.VERSION_CODES.BASE);
		infoMap.put("MODEL", Build.MODEL);
		Log.i(TAG, "collectDevInfos->MODEL:" + Build.MODEL);
		infoMap.put("SDK_INT", Build.VERSION.SDK_INT);
		Log.i(TAG, "collectDevInfos->VERSION_SDK_INT:" + Build.VERSION.SDK_INT);
		// 系统版本号
		infoMap.put("VERSION.RELEASE", Build.VERSION.RELEASE);
		Log.i(TAG, "collectDevInfos->VERSION_RELEASE:" + Build.VERSION.RELEASE);
		infoMap.put("DEVICE", Build.DEVICE);
		Log.i(TAG, "collectDevInfos->DEVICE:" + Build.DEVICE);

		infoMap.put("DISPLAY", Build.DISPLAY);
		Log.i(TAG, "collectDevInfos->DISPLAY:" + Build.DISPLAY);

		infoMap.put("BRAND", Build.BRAND);
		Log.i(TAG, "collectDevInfos->BRAND:" + Build.BRAND);
		infoMap.put("BOARD", Build.BOARD);
		Log.i(TAG, "collectDevInfos->BOARD:" + Build.BOARD);
		infoMap.put("FINGERPRINT", Build.FINGERPRINT);
		Log.i(TAG, "collectDevInfos->FINGERPRINT:" + Build.FINGERPRINT);
		infoMap.put("ID", Build.ID);
		Log.i(TAG, "collectDevInfos->ID:" + Build.ID);
		infoMap.put("MANUFACTURER", Build.MANUFACTURER);
		Log.i(TAG, "collectDevInfos->MANUFACTURER:" + Build.MANUFACTURER);
		infoMap.put("USER", Build.USER);
		Log.i(TAG, "collectDevInfos->USER:" + Build.USER);

		return infoMap;
	}

	/**
	 * 获取APP版本,包括name和code
	 */
	private ContentValues getVersionCodeAndName() {
		PackageManager pm = mContext.getPackageManager();

		ContentValues result = null;
		try {
			PackageInfo pkgInfo = pm
					.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			result = new ContentValues();
			result.put("APP_VERSION", pkgInfo.versionCode);
			result.put("APP_VERSION_NAME", pkgInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "package info name not found", e);
		}

		return result;
	}

	void reportException() {
		final File errFile = mContext.getFileStreamPath(EXCEPTION_RECORD_FILE);
		// Does nothing unless a record exists and ContextAssistant.accessNetworkState reports
		// true; the upload and delete run off the calling thread.
		if (errFile.exists() && ContextAssistant.accessNetworkState(mContext)) {
			Log.i(TAG, "reportException->report exception");
			new Thread(new Runnable() {
				@Override
				public void run() {
					ExceptionInfo info = packageExceptionObj(EXCEPTION_RECORD_FILE);
					Log.i(TAG,
							String.format("packaged exception info:%s", "" + info));

					boolean ret = HttpUtil.uploadException(info);
					// The file is deleted only after a reported success, so after a failed upload
					// it stays for the next reportException, and new crashes are not recorded
					// until then.
					if (ret) {
						Log.i(TAG, String.format("file deleted:%b",
								errFile.delete()));
					}
				}
			}).start();
		}
	}

	private ExceptionInfo packageExceptionObj(String fileName) {
		ExceptionInfo exInfo = new ExceptionInfo();

		Properties props = new Properties();

		FileInputStream fis = null;
		InputStreamReader isr = null;
		try {
			fis = mContext.openFileInput(fileName);
			isr = new InputStreamReader(fis, "UTF-8");

			// If opening or loading throws an IOException, the ExceptionInfo is returned as
			// constructed, without any properties filled in.
			props.load(isr);
			exInfo.fillInProps(props);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (isr != null) {
					isr.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return exInfo;
	}
}

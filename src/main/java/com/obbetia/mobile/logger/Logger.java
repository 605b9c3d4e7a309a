package com.obbetia.mobile.logger;

import android.util.Log;

/** Log of the push client. */
public class Logger {
	private static final String TAG = "PushClient";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}

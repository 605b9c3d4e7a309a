package com.obbetia.mobile.push;

import android.content.Context;

import com.obbetia.comm.Sky;
import com.obbetia.comm.SkyFactory;
import com.obbetia.push.inter.HandMsgListener;
import com.obbetia.push.inter.LoginPushServerListener;

/**
 * The app's entry to the push client: holds the app's listeners and runs the Sky that logs in,
 * keeps the connection and delivers the messages.
 */
public class Connector {
	private static Connector connector;
	private Context mContext;
	private HandMsgListener handMsgListener;
	private LoginPushServerListener loginListener;
	private Sky sky;
	private long userId;

	private Connector() {
	}

	public static synchronized Connector getConnector() {
		if (connector == null) {
			connector = new Connector();
		}
		return connector;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setListener(HandMsgListener handMsgListener, LoginPushServerListener loginListener) {
		this.handMsgListener = handMsgListener;
		this.loginListener = loginListener;
	}

	public HandMsgListener getHandMsgListener() {
		return handMsgListener;
	}

	public LoginPushServerListener getLoginListener() {
		return loginListener;
	}

	public synchronized void initConnector() {
		if (sky == null) {
			sky = SkyFactory.createSky();
		}
		userId = handMsgListener.getUserIDFromApp();
	}

	/** Logs in (or, when running, logs in again); off the caller's thread, for the DNS lookup. */
	public void startConnector() {
		new Thread("PushConnector") {
			public void run() {
				synchronized (Connector.this) {
					sky.refreshComm();
				}
			}
		}.start();
	}

	public long getUserIdForWX() {
		return userId;
	}
}

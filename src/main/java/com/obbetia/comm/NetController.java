package com.obbetia.comm;

import com.obbetia.mobile.logger.Logger;
import com.obbetia.mobile.push.PushEngine;

/**
 * The connection's life: logout, and a new login RECONNECT_DELAY after a connection is lost or a
 * login fails (at once after logout(true)), started on a timer tick.
 */
public class NetController {
	private static final long RECONNECT_DELAY = 3000;
	private volatile boolean reconnecting = false;
	private volatile long reconnectTime = 0;

	public void onTimer() {
		if (reconnecting && System.currentTimeMillis() >= reconnectTime) {
			reconnecting = false;
			Logger.i("gqw-p, reconnecting");
			Sky.loginController.startLogin();
		}
	}

	public void clearRuntimeState() {
		reconnecting = false;
		reconnectTime = 0;
	}

	/** Closes the connection; with reconnect, logs in again on the next tick. */
	public void logout(boolean reconnect) {
		Logger.i("gqw-p, logout, reconnect " + reconnect);
		Sky.loginController.reset();
		Sky.commEngine.close();
		reconnectTime = System.currentTimeMillis();
		reconnecting = reconnect;
	}

	/** The connection ended or the login failed: close it and log in again later. */
	void connectionLost() {
		Sky.loginController.reset();
		Sky.commEngine.close();
		reconnectTime = System.currentTimeMillis() + RECONNECT_DELAY;
		reconnecting = true;
	}

	/** Sends a statistics line to the server while logged in. */
	public void sendStat(String stat) {
		if (Sky.loginController.isLoginFinished()) {
			Sky.commEngine.send(PushEngine.CMD_STAT, Sky.pushEngine.statBody(stat));
		}
	}

	public boolean isReconnecting() {
		return reconnecting;
	}

	public void stopReconnect() {
		reconnecting = false;
	}

	public void cancelReconnectAndLogout() {
		stopReconnect();
		logout(false);
	}
}

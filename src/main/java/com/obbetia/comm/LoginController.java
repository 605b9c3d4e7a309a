package com.obbetia.comm;

import com.obbetia.mobile.logger.Logger;
import com.obbetia.mobile.push.Connector;
import com.obbetia.mobile.push.PushEngine;
import com.obbetia.push.inter.HandMsgListener;

import tordelio.GetKeyResp;

/**
 * The login, one step per timer tick: connect and send LOGIN with the app's user ID and MAC,
 * then wait for GetKeyResp. Reply code 0 finishes the login and tells the login listener; another
 * code, no answer within LOGIN_TIMEOUT or a failed connect leaves it to the net controller to
 * try again later.
 */
public class LoginController {
	private static final long LOGIN_TIMEOUT = 10000;
	private volatile boolean logining = false;
	private volatile boolean loginFinished = false;
	private volatile boolean loginSent = false;
	private volatile long loginSentTime = 0;
	private volatile GetKeyResp loginResp = null;

	public void onTimer() {
		if (!logining) {
			return;
		}
		GetKeyResp resp = loginResp;
		if (resp != null) {
			if (resp.cReplyCode == 0) {
				Logger.i("gqw-p, login finished");
				logining = false;
				loginFinished = true;
				Connector.getConnector().getLoginListener().loginPushServerCompleted();
			} else {
				Logger.i("gqw-p, login refused, reply code " + resp.cReplyCode);
				Sky.netController.connectionLost();
			}
		} else if (!loginSent) {
			HandMsgListener app = Connector.getConnector().getHandMsgListener();
			long userId = app.getUserIDFromApp();
			String mac = app.getSystemMac();
			if (Sky.commEngine.connect()
					&& Sky.commEngine.send(PushEngine.CMD_LOGIN, Sky.pushEngine.loginBody(userId, mac))) {
				Logger.i("gqw-p, login sent, user " + userId + ", mac " + mac);
				loginSentTime = System.currentTimeMillis();
				loginSent = true;
			} else {
				Sky.netController.connectionLost();
			}
		} else if (System.currentTimeMillis() - loginSentTime > LOGIN_TIMEOUT) {
			Logger.i("gqw-p, login timed out");
			Sky.netController.connectionLost();
		}
	}

	/** Called on the socket's reader thread; the next tick handles the answer. */
	public void onLoginResp(GetKeyResp resp) {
		loginResp = resp;
	}

	public void startLogin() {
		reset();
		logining = true;
	}

	/** No further login steps; an answer still to come is ignored. */
	public void stopTimer() {
		logining = false;
	}

	/** Gives up a login in progress, closing its connection; a finished login stays. */
	public void stopLogin() {
		stopTimer();
		if (!loginFinished) {
			Sky.commEngine.close();
		}
	}

	void reset() {
		logining = false;
		loginFinished = false;
		loginSent = false;
		loginResp = null;
	}

	public boolean isLoginFinished() {
		return loginFinished;
	}

	public boolean isLogining() {
		return logining;
	}
}

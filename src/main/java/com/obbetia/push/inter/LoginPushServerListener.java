package com.obbetia.push.inter;

/** Told when the push server has accepted the login. */
public interface LoginPushServerListener {
	void loginPushServerCompleted();
}

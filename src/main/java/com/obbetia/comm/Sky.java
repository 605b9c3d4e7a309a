/*
 * Sky creates one instance each of the message, network and login controllers, the push engine, a
 * CommEngine built on that push engine, and the DNS lookup, and publishes them through static
 * fields. A low-priority thread calls the login, message and network onTimer methods in that
 * order, then waits skyWaitTime ms, repeating while the static paused flag is false. refreshComm
 * starts a fresh login and thread when paused; when running, it updates the push socket URL and
 * calls netController.logout(true). pauseSky, stopLogin and destroy set the flag, so the loop ends
 * after its current pass.
 */
package com.obbetia.comm;

import com.obbetia.mobile.logger.Logger;
import com.obbetia.mobile.push.PushEngine;

public class Sky implements Runnable {
	/**
	 * Starts true, so no loop runs until startSkyThread clears it; being static, it is shared with
	 * the static pauseSky and isSkyRunning.
	 */
	private static boolean isSkyPaused = true;
	private Thread SkyTimer = null;
	public static CommEngine commEngine = null;
	public static NetController netController = null;
	public static LoginController loginController = null;
	public static MsgController msgController = null;
	public static PushEngine pushEngine = null;
	public static GetServerIpFromDNS dnsServer = null;
	private int[] lock = new int[] {};
	public static int[] loginLock = new int[] {};

	private Object skyLock = new Object();

	public static int skyWaitTime = 500;

	Sky() {
		msgController = new MsgController();
		netController = new NetController();
		loginController = new LoginController();
		pushEngine = new PushEngine();
		commEngine = new CommEngine(pushEngine);
		dnsServer = new GetServerIpFromDNS();
	}

	@Override
	public void run() {
		// Holding skyLock keeps a replacement thread of this instance out of the loop until the
		// previous run has returned.
		synchronized (skyLock) {
			// An exception from any onTimer call ends this thread and marks it paused, so the next
			// refreshComm starts it again.
			try {
				while (!isSkyPaused) {
					loginController.onTimer();
					msgController.onTimer();
					netController.onTimer();
					synchronized (lock) {
						try {
							// Nothing in this class calls notify on lock, so each pass waits the
							// full skyWaitTime unless the thread is interrupted.
							lock.wait(skyWaitTime);
						} catch (InterruptedException e) {
							// startSkyThread interrupts a thread it replaces: end here.
							return;
						}
					}
				}
			} catch (Exception e) {
				isSkyPaused = true;
			}
		}
	}

	public void refreshComm() {
		if (isSkyPaused) {
			Logger.i("gqw-p, refreshComm true");
			netController.clearRuntimeState();
			commEngine.setPushSocketURL(dnsServer.getC2sUrl());
			loginController.startLogin();
			startSkyThread();
		} else {
			commEngine.setPushSocketURL(dnsServer.getC2sUrl());
			netController.logout(true);
			Logger.i("gqw-p, refreshComm false");
		}
	}

	public void startSkyThread() {
		if (SkyTimer == null || (SkyTimer != null && !SkyTimer.isAlive())) {
			isSkyPaused = false;
			SkyTimer = new Thread(this);
			SkyTimer.setPriority(Thread.MIN_PRIORITY);
			SkyTimer.start();
		} else {
			if (SkyTimer != null) {
				try {
					// Waits up to 3 s for the loop to see a pause, then interrupts it; the new
					// thread still blocks on skyLock until the old run returns.
					SkyTimer.join(3000);
					SkyTimer.interrupt();
					SkyTimer = null;
				} catch (Exception e) {
				}
				isSkyPaused = false;
				SkyTimer = new Thread(this);
				SkyTimer.setPriority(Thread.MIN_PRIORITY);
				SkyTimer.start();
			}

		}
	}

	public void destroy() {
		if (SkyTimer != null) {
			isSkyPaused = true;

			try {
				// The flag is checked only between passes, so the thread may still be alive after
				// 2 s; the reference is dropped either way.
				SkyTimer.join(2000);
			} catch (InterruptedException e) {
			}
			SkyTimer = null;
		}
	}

	public void stop() {
		loginController.stopTimer();
		netController.logout(false);
	}

	public void stopLogin() {
		loginController.stopLogin();
		pauseSky();
	}

	public static void pauseSky() {
		isSkyPaused = true;
	}

	public static boolean isSkyRunning() {
		return !isSkyPaused;
	}

	public void sendStat(String stat) {
		netController.sendStat(stat);
	}

	public boolean isReconnecting() {
		return netController.isReconnecting();
	}

	public void stopReconnect() {
		netController.stopReconnect();
	}

	public void cancelReconnectAndLogout() {
		Logger.i("gqw-p,sky::cancelReconnectAndLogout");
		loginController.stopTimer();
		netController.cancelReconnectAndLogout();
	}

	/**
	 * Only codes 10 to 14, 40 to 42 and 60 give true; every other value, negative ones included,
	 * gives false.
	 */
	public boolean isNetError(int errorType) {
		boolean hasError = false;
		switch (errorType) {
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 40:
		case 41:
		case 42:
		case 60:
			hasError = true;
		}
		return hasError;
	}

	public boolean isLoginFinished(){
		return loginController.isLoginFinished();
	}

	public boolean isLogining(){
		return loginController.isLogining();
	}
	
	/**
	 * A finished login takes precedence over one in progress; when there is neither, 20 is
	 * returned.
	 */
	public short getSelfOnlineState(){
		if (isLoginFinished()) {
			return 10;
		} else if (isLogining()) {
			return 80;
		} else {
			return 20;
		}
	}
}

/*
 * Heartbeat service built on SRTDEService, registered as its own listener. It answers each
 * "alivecheck" with "yes" and, on its first activation, starts one thread that sends alivecheck
 * every 3 seconds and counts the rounds with no reply. After checkNum missed rounds in a row the
 * listener gets onInterrupted once, and a later reply brings onRecovered. Deactivation sends
 * "@bye", and a received bye is passed on as onDisConnected.
 */
package com.obbetia.tvpie.deservice;

import android.util.Log;

public class SRTDEAliveService extends SRTDEService implements SRTDEService.SRTDEServiceListener , Runnable{

	private static final String TAG = "TCDE_A";
	private Thread checkThread = null;
	/**
	 * Written by onProcessData on the receiving side and read by the check thread, so it is
	 * volatile.
	 */
	volatile boolean replied = true;
	SRTAliveListener deadListener = null;
	private boolean interrupted;
	private String target = null;
	private boolean needCheck = true;
	/**
	 * Missed rounds before onInterrupted; with the default of 10 and the 3 s sleep, that is about
	 * 30 s without a "yes".
	 */
	private int checkNum = 10;
	
	public SRTDEAliveService(SRTAliveListener _deadListener) {
		
		super("AliveService");
		setListener(this);
		this.deadListener = _deadListener;
	}
	
	public void setCheckNum(int num) {
		checkNum = num;
	}

	public void disableCheck() {
		needCheck = false;
	}
	
	public void alivecheck() {
		SRTDEBCData dataBuf = new SRTDEBCData();
		dataBuf.addValue("value", "alivecheck");
		sendData(dataBuf.toByteArray());
	}
	
	private void sendByeBye() {
		SRTDEBCData dataBuf = new SRTDEBCData();
		dataBuf.addValue("value", "@bye");
		sendData(dataBuf.toByteArray());
	}
	
	@Override
	public void onProcessData(String target, byte[] data, int dataLen) {
		SRTDEBCData dataBuf = new SRTDEBCData(data, dataLen);
		String value = dataBuf.getStringValue("value");
		if(value != null) {
			if(value.equals("alivecheck")) {
				SRTDEBCData sendData = new SRTDEBCData();
				sendData.addValue("value", "yes");
				// The reply goes back to the peer that asked, not to every target.
				sendData(target, sendData.toByteArray());
			} else if(value.equals("yes")) {
				replied = true;
			}
		}
	}

	@Override
	public void onServiceActived(SRTDEService service, String targetName) {
		Log.i(TAG, "onServiceActived, Alive Service actived");
		if(deadListener != null) {
			deadListener.onAlive(targetName);
		}
		
		target = targetName;
		
		Log.i(TAG, "onServiceActived, checkThread = "+checkThread+", need = "+needCheck);
		// This check allows only one check thread at a time; run clears checkThread when it exits,
		// so a later activation can start another. disableCheck has to come before activation to
		// prevent the thread.
		if(checkThread == null && needCheck) {
			checkThread = new Thread(this);
			checkThread.setName("AliveThread");
			checkThread.start();
		}
	}

	@Override
	public void onServiceDeactived(SRTDEService service, String targetName) {
		sendByeBye();
	}

	@Override
	public void run() {
		replied = true;
		interrupted = false;
		int retryTimes = 0;

		// Each round first judges the reply to the previous probe. With checkNum 3 and no replies,
		// retryTimes goes 1, 2, 3, and at 3 onInterrupted fires once. The next "yes" triggers
		// onRecovered and resets the count; the first round counts nothing because replied starts
		// true.
		while(super.isActive()) {
			Log.i(TAG, "while, replied = "+replied+", retryTimes = "+retryTimes);
			if(replied==false) {
				retryTimes += 1;
			} else {
				if(interrupted == true) {
					if(deadListener != null) {
						deadListener.onRecovered(target);
					}
					interrupted = false;
				}
				retryTimes = 0;
			}
			if(!interrupted && retryTimes>=checkNum) {
				if(deadListener != null) {
					deadListener.onInterrupted();
				}
				interrupted = true;
			}
			
			// Cleared just before probing, so only a "yes" that arrives during the following sleep
			// counts for this round.
			replied  = false;
			alivecheck();
			try {
				Thread.sleep(3000);
			} catch(InterruptedException e) {

			}
		}
		checkThread = null;
		Log.i(TAG, "break, set checkThread null");
	}
	
	@Override
	public void onReceiveBye(String targetNickName) {
		deadListener.onDisConnected(targetNickName);
	}


	
	public interface SRTAliveListener {
		public void onDead();
		public void onAlive(String target);
		public void onInterrupted();
		public void onRecovered(String target);
		public void onDisConnected(String targetNickName);
	}
}

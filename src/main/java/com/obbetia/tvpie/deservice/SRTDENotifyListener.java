package com.obbetia.tvpie.deservice;

/**
 * Takes an info the TV pushes to the connected phone.
 */
public interface SRTDENotifyListener {
	public void onNotifyInfo(String attribute, String value);
}

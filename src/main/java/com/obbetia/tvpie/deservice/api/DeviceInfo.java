/*
 * Exposes a getMac accessor that, as written, returns null.
 */
package com.obbetia.tvpie.deservice.api;

public class DeviceInfo {
	
	public String getMac() {
		return null;
	}
}

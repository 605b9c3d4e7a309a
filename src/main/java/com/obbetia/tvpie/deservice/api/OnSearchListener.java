/*
 * Callback for a device search: DeviceSearched is handed each found Device, and end signals the
 * finish.
 */
package com.obbetia.tvpie.deservice.api;

public interface OnSearchListener {
	
    void DeviceSearched(Device device);

    void end();
}

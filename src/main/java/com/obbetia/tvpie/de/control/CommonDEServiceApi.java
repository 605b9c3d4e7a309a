/*
 * Starts the control service after a delay on a background thread, and takes device-search
 * callbacks, which are only logged or ignored.
 */
package com.obbetia.tvpie.de.control;

import android.content.Context;
import android.util.Log;

import com.obbetia.tvpie.deservice.SRTDEUDPServiceClient;
import com.obbetia.tvpie.deservice.api.Device;
import com.obbetia.tvpie.deservice.api.OnSearchListener;

public class CommonDEServiceApi implements OnSearchListener {

    private static final String TAG = "CommonDEServiceApi";
    private Context mContext;
    private ControlService deviceServer;
    public SRTDEUDPServiceClient client;

    public CommonDEServiceApi(Context context) {
        mContext = context;
    }

    /**
     * Returns at once. The ControlService singleton is fetched and a UDP client created on the
     * calling thread, while active() runs 5 seconds later on a new thread. ControlService.init is
     * not called here, so the version code stays 0 unless init ran earlier.
     */
    public void startDeService() {
        
        deviceServer = ControlService.getService(mContext);

        client = new SRTDEUDPServiceClient();

        new Thread() {
            public void run() {
                try {
                    Thread.sleep( 5 * 1000 );
                } catch (InterruptedException e) {
                    Log.e("renrui", "InterruptedException = " + e.getMessage());
                }
                deviceServer.active();
                // This second 5-second wait comes after activation and only delays the end of the
                // thread.
                try {
                    Thread.sleep( 5 * 1000 );
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            };
        }.start();
        
    }

    @Override
    public void DeviceSearched(Device device) {
    }

    @Override
    public void end() {
        Log.i(TAG, "DeviceSearched:end");
    }

}

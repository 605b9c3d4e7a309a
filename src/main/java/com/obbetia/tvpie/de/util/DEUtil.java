/*
 * Static helpers for the DE service. notifyInfo pushes an attribute and its value to the info
 * listener obtained from ControlService, and parseInt converts strings with a fallback value.
 */
package com.obbetia.tvpie.de.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.tvpie.de.control.ControlService;
import com.obbetia.tvpie.deservice.SRTDEInfoService;

public class DEUtil {

    private static String TAG = "DEUtil";
    /**
     * Fetched on the first notifyInfo call and kept for later calls.
     */
    private static SRTDEInfoService listener = null;
   
    public static void notifyInfo(final String attribute,  String value, Context context) {
        initNotifyListener(context);
        if (listener == null || TextUtils.isEmpty(attribute)) {
            Log.e(TAG, "listener or attribute is null");
            return;
        }
        // Each call posts on a new thread, so callers never block on the listener, and separate
        // notifications may arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "notifyInfo, attr = " + attribute + ", size = " + value.length());
                listener.notifyInfo(attribute, value);
            }
        }).start();
    }

    private static void initNotifyListener(Context context) {
        if(listener == null) {
            listener = (SRTDEInfoService) ControlService.getService(context).getNotifyListener();
        }
    }

    /**
     * Returns -1 for null or malformed input, which cannot be told apart from a parsed "-1".
     */
    public static int parseInt(String v) {
        int val = -1;
        try {
            val = Integer.parseInt(v);
        } catch (Exception e) {
            Log.e(TAG, "Exception = " + e.getMessage());
        }
        return val;
    }

    public static Object getEnvData(String key) {
       return "";
    }

    public static String convEnum(String ENUM_SKYCFGDATATYPE, int index) {
        
        return "";
    }


}

/*
 * Answers info queries from the remote side. onQueryInfo maps the attribute string to a
 * SkyDEServiceInfoEnum and returns a string from InfoProcessorUtil, or null when there is nothing
 * to give. Info pushed through onReceiveInfo is only logged.
 */
package com.obbetia.tvpie.de.control;

import android.content.Context;
import android.util.Log;

import com.obbetia.tvpie.de.util.EnumUtil;
import com.obbetia.tvpie.de.util.InfoProcessorUtil;
import com.obbetia.tvpie.deservice.SRTDEInfoService;
import com.obbetia.tvpie.deservice.SRTDEService;
import com.obbetia.tvpie.deservice.SkyDEServiceDefs;

/**
 * Bound to SRTDEInfoService by ControlService.initServices and rebuilt on each activation.
 */
public class InfoProcessor implements SRTDEInfoService.SRTDEInfoListener { 
    private final static String TAG = "InfoProcessor";
    private InfoProcessorUtil util;
    public InfoProcessor(Context context) {
        util = InfoProcessorUtil.getInstance(context);
    }

    @Override
    public void onServiceActived(SRTDEService service, String targetName) {
        Log.i(TAG, "onServiceActived(), targetName = "  + targetName);
    }

    @Override
    public void onServiceDeactived(SRTDEService service, String targetName) {
    }

    @Override
    public void onReceiveInfo(String attribute, String value) {
        Log.i(TAG, "attribute = " + attribute + ", value = " + value);
    }

    @Override
    public String onQueryInfo(String attribute) {
        Log.i(TAG, "===>onQueryInfo");
        // Stays null for an unrecognised attribute, for the two program-list cases, which only
        // log, and for enum values without a case.
        String result = null;
        SkyDEServiceDefs.SkyDEServiceInfoEnum event  = EnumUtil.getInfoEnum(attribute);
        if (event != null) {
            switch (event) {
                case SKY_INFO_ALL_PROGRAMS:
                    Log.e(TAG, "SKY_INFO_ALL_PROGRAMS 末实现");
                    break;
                case SKY_INFO_CURRENT_PROGRAMS:
                    Log.e(TAG, "SKY_INFO_ALL_PROGRAMS 末实现");
                    break;
                case SKY_INFO_FAMILY_ID:
                    // FAMILY_ID always answers the fixed text "family info".
                    result = "family info";
                    break;
                case SKY_INFO_ALL_USERINFO:
                    result = util.getUserList();
                    break;
                case SKY_INFO_MEDIA_DATA:
                    result = util.getMediaData();
                    break;
                case SKY_INFO_ENTRYPOINT:
                    result = util.getEntryPoint();
                    break;
                case SKY_SYSTEM_SETTING:
                    // getSystemSetting is called twice, once for the log and once for the result,
                    // so the logged and returned values can differ if the settings change in
                    // between.
                    Log.d(TAG, "result getSystemSetting is===>"+ util.getSystemSetting());
                    result = util.getSystemSetting();
                    break;
                case SKY_INFO_QUERY_TV_CHANNEL:
                    result = util.getCurrentChannel();
                    break;
                case SKY_INFO_APP_LIST:
                    // The app list is requested with a null argument.
                    result = util.getInstalledApp(null);
                    break;
                default:
                    break;
            }

        }
        Log.d(TAG, "result is ===>" + result);
        return result;
    }
}

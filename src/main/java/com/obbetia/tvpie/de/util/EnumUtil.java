/*
 * Maps strings to SkyDEServiceDefs enum constants by exact, case-sensitive name. Each lookup
 * catches the exception Enum.valueOf throws for an unknown or null name, logs it and returns null.
 * Callers such as SensorProcessor must therefore check the result for null.
 */
package com.obbetia.tvpie.de.util;

import android.util.Log;

import com.obbetia.tvpie.deservice.SkyDEServiceDefs;

public class EnumUtil {
    private static final String TAG = "EnumUtil";
    public static SkyDEServiceDefs.SkyDEServiceCommandEnum getCommandEnum(String cmdStr) {
        SkyDEServiceDefs.SkyDEServiceCommandEnum cmd = null;
        try {
            // Names are looked up only within the requested enum, so a valid name from another
            // enum also yields null here.
            cmd = Enum.valueOf(SkyDEServiceDefs.SkyDEServiceCommandEnum.class, cmdStr);
        } catch (Exception e) {
           Log.i(TAG, "gqw, " + e.getMessage());
        }
        return cmd;
    }
    
    public static SkyDEServiceDefs.SkyDEServiceInfoEnum getInfoEnum(String infoStr) {
        SkyDEServiceDefs.SkyDEServiceInfoEnum info = null;
        try {
            info = Enum.valueOf(SkyDEServiceDefs.SkyDEServiceInfoEnum.class, infoStr);
        } catch (Exception e) {
           Log.i(TAG, "gqw, " + e.getMessage());
        }
        return info;
    }
    
    public static SkyDEServiceDefs.SkyDEServiceInputEnum getInputEnum(String trackStr) {
        SkyDEServiceDefs.SkyDEServiceInputEnum track = null;
        try {
            track = Enum.valueOf(SkyDEServiceDefs.SkyDEServiceInputEnum.class, trackStr);
        } catch (Exception e) {
           Log.i(TAG, "gqw, " + e.getMessage());
        }
        return track;
    }
    
    public static SkyDEServiceDefs.SkyDEServiceSensorsEnum getSensorEnum(String sensorStr) {
        SkyDEServiceDefs.SkyDEServiceSensorsEnum sensor = null;
        try {
            sensor = Enum.valueOf(SkyDEServiceDefs.SkyDEServiceSensorsEnum.class, sensorStr);
        } catch (Exception e) {
           Log.i(TAG, "gqw, " + e.getMessage());
        }
        return sensor;
    }
}

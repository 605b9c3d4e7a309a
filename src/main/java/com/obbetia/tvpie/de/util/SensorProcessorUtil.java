/*
 * Singleton handler for sensor events from the remote side. Every handler is empty except
 * onAccuracyChanged, which parses a non-null, non-empty params as an int only to log a parse
 * failure; the parsed number is discarded. getArrays packs the three angles in azimuth, pitch,
 * roll order.
 */
package com.obbetia.tvpie.de.util;

import android.util.Log;

/**
 * 处理重力事件帮助类
 *
 */
public class SensorProcessorUtil {
	
	private static final String TAG = "SensorProcessorUtil";
	
	private static SensorProcessorUtil instance = null;

	private SensorProcessorUtil() {
		
	}
	
	public static SensorProcessorUtil getInstance() {
		if(instance == null) {
			instance = new SensorProcessorUtil();
		}
		
		return instance;
	}
	
	public void init() {
	
	}
	
	public void cleanup() {
	
	}
	
	public void onSensorChanged(String params) {
	
	}
	
	public void onAccuracyChanged(String params) {
		// Null or empty params is skipped silently; text such as "high" is caught and logged
		// instead of thrown.
		if(params!=null && !params.equals("")) {
			try {
				Integer.parseInt(params);
			} catch(Exception e) {
				Log.e(TAG, "onAccuracyChanged(), Exception = "+e.getMessage());
			}
		}
	}

	public void onPositionChanged(float azimuth, float pitch, float roll) {


		
	}
	
	public void onSensorChanged(int sensorType, float azimuth, float pitch, float roll) {

		
	}
	
	private float[] getArrays(float azimuth, float pitch, float roll) {
		float[] arrays = new float[3];
		arrays[0] = azimuth;
		arrays[1] = pitch;
		arrays[2] = roll;

		return arrays;
	}
}

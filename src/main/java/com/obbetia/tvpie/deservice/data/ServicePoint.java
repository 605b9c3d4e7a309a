/*
 * Service endpoint with a description, name and version, converted to and from JSON. The spName
 * field carries the string that Device parses into name, type and IP.
 */
package com.obbetia.tvpie.deservice.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicePoint {
	
	public String spDesc;
	//设备名
	public String spName;
	//版本
	public int version;
	
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		// Each field sits in its own try so that a failure on one still lets the others be
		// written.
		try {
			json.put("spDesc", spDesc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			json.put("spName", spName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			json.put("version", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Never returns null. Invalid JSON or missing keys leave fields at their defaults: null for
	 * the strings and 0 for version.
	 */
	public static ServicePoint createFromString(String jstr) {
		ServicePoint sp = new ServicePoint();
		
		JSONObject json = null;
		try {
			json = new JSONObject(jstr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(json != null) {
			try {
				sp.spDesc = json.getString("spDesc");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				sp.spName = json.getString("spName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// getInt also accepts a numeric string such as "2", which it converts.
			try {
				sp.version = json.getInt("version");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sp;
	}

}

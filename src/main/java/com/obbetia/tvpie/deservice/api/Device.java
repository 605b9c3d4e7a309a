/*
 * Represents a discovered device, built from a ServicePoint whose spName packs the display name,
 * type and IP. The constructor runs init, which parses that string into the three fields.
 * createDevice and toString convert to and from JSON that holds the point under the key "point".
 */
package com.obbetia.tvpie.deservice.api;

import com.obbetia.tvpie.deservice.data.ServicePoint;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {

    private String mName;
    private String mType;
    private String mIp;
    private ServicePoint mPoint;

    public Device(ServicePoint point) {
        this.mPoint = point;
        String tvName = point.spName;
        init(tvName);
    }

    // tvName is either "ip" or "name|type|ip"
    public void init(String tvName) {
        System.out.println("tv name: "+tvName);
        // The -1 limit keeps trailing empty fields, so "TV||" still splits into three parts.
        String[] content = tvName.split("\\|", -1);
        if (content.length == 1) {
            mIp = content[0];
        }

        // Empty parts leave the field unchanged. For example, "TV||host" sets mName "TV" and mIp
        // "host" and leaves mType null. Splits with two or four or more parts set nothing.
        if (content.length == 3) {
            if (!content[0].equals("")) {
                mName = content[0];
            }

            if (!content[1].equals("")) {
                mType = content[1];
            }

            if (!content[2].equals("")) {
                mIp = content[2];
            }
        }
    }

    public ServicePoint getPoint() {
        return mPoint;
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getIp() {
        return mIp;
    }

    /**
     * Returns null when jdata is not valid JSON or has no "point" string. Otherwise the point is
     * parsed by ServicePoint.createFromString.
     */
    public static Device createDevice(String jdata) {
        Device device = null; 
        JSONObject jobject = null;
        try {
            jobject = new JSONObject(jdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jobject != null) {
        	String point = null;
        	try {
        		point = jobject.getString("point");
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	
        	if(point != null)
        		device = new Device(ServicePoint.createFromString(point));
        }
        return device;
    }

    /**
     * Produces the format that createDevice reads back.
     */
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("point", mPoint.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}

/*
 * Describes an installed app (name, package, main activity, version, icon) and converts it to and
 * from SkyData. The string constructor reads the keys that toSkyData writes. The icon travels as
 * bytes through FormatTools, so it is decoded on read and re-encoded on every write.
 */
package com.obbetia.tvpie.deservice.data;

import android.graphics.drawable.Drawable;

import com.obbetia.tvpie.deservice.temp.SkyData;
import com.obbetia.tvpie.deservice.utils.FormatTools;

public class DEAppInfo {
	public String appName;
	public String packageName;
	public String mainActivity;
	public String versionName;
	public Drawable appIcon;
	
	public DEAppInfo() {}

	public DEAppInfo(String data){
		SkyData sd = new SkyData(data);
		appName = sd.getString("appName");
		packageName = sd.getString("packageName");
		mainActivity = sd.getString("mainActivity");
		versionName = sd.getString("versionName");
		// The icon is optional: if there are no bytes, appIcon stays null.
		byte[] bytes = sd.getBytes("appIcon");
		if(bytes != null)
			appIcon = FormatTools.getInstance().Bytes2Drawable(bytes);
	}

	public SkyData toSkyData(){
		SkyData sd = new SkyData();
		sd.add("appName", appName);
		sd.add("packageName", packageName);
		sd.add("mainActivity", mainActivity);
		sd.add("versionName", versionName);
		// The "appIcon" key is written only when there is an icon, which matches the null check in
		// the parsing constructor.
		if(appIcon != null){
			byte[] bytes = FormatTools.getInstance().Drawable2Bytes(appIcon);
			sd.add("appIcon", bytes);
		}
		return sd;
	}

	@Override
	public String toString() {
		String str =
				"DEAppInfo [appName=" + appName + ", packageName="
						+ packageName + ", mainActivity=" + mainActivity
						+ ", versionName=" + versionName + ", appIcon=";
		// Prints the icon's encoded byte count instead of its content, and re-encodes the Drawable
		// on each call.
		if(appIcon != null){
			byte[] bytes = FormatTools.getInstance().Drawable2Bytes(appIcon);
			str += bytes.length;
			str += "]";
		}else{
			str += "null]";
		}

		return str;
	}

}

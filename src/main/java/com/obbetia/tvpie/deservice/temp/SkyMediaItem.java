package com.obbetia.tvpie.deservice.temp;

import com.obbetia.tvpie.deservice.utils.StringToEnumUtil;

/**
 * A media item pushed from the phone, in and out as SkyData text. Type and parse status travel
 * by constant name; a missing or unknown name reads back as null.
 */
public class SkyMediaItem {
	public SkyMediaType type;
	public String id;
	public String url;
	public String name;
	public SkyMediaParseStatus parseStatus;

	public SkyMediaItem() {}

	public SkyMediaItem(String data) {
		SkyData sd = new SkyData(data);
		type = StringToEnumUtil.valueOf(SkyMediaType.class, sd.getString("type"));
		id = sd.getString("id");
		url = sd.getString("url");
		name = sd.getString("name");
		parseStatus = StringToEnumUtil.valueOf(SkyMediaParseStatus.class, sd.getString("parseStatus"));
	}

	@Override
	public String toString() {
		SkyData sd = new SkyData();
		if (type != null)
			sd.add("type", type.toString());
		sd.add("id", id);
		sd.add("url", url);
		sd.add("name", name);
		if (parseStatus != null)
			sd.add("parseStatus", parseStatus.toString());
		return sd.toString();
	}
}

package com.obbetia.tvpie.deservice.temp;

import android.net.Uri;
import android.util.Base64;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Key/value text: "key:value&key:value", each key and value percent-encoded, so the text holds
 * no ';' or '=' and travels whole as one value of a service's data. A nested SkyData goes in as
 * its text, a byte array as Base64, a string list as its encoded items joined by ','.
 * A missing key reads as null (string, bytes), 0 (numbers) or an empty list.
 */
public class SkyData {

	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public SkyData() {

	}

	public SkyData(String data) {
		if (data == null || data.length() == 0)
			return;
		String[] pairs = data.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int split = pairs[i].indexOf(':');
			if (split > 0) {
				values.put(Uri.decode(pairs[i].substring(0, split)),
						Uri.decode(pairs[i].substring(split + 1)));
			}
		}
	}

	// A null value leaves the key out.
	public void add(String key, String value) {
		if (value != null)
			values.put(key, value);
	}

	public void add(String key, int value) {
		values.put(key, String.valueOf(value));
	}

	public void add(String key, float value) {
		values.put(key, String.valueOf(value));
	}

	public void add(String key, byte[] value) {
		if (value != null)
			values.put(key, Base64.encodeToString(value, Base64.NO_WRAP));
	}

	public void add(String key, List<String> value) {
		String result = "";
		for (int i = 0; i < value.size(); i++) {
			if (i > 0)
				result += ",";
			result += Uri.encode(value.get(i));
		}
		values.put(key, result);
	}

	public String getString(String key) {
		return values.get(key);
	}

	public int getInt(String key) {
		String value = values.get(key);
		return value == null ? 0 : Integer.parseInt(value);
	}

	public float getFloat(String key) {
		String value = values.get(key);
		return value == null ? 0 : Float.parseFloat(value);
	}

	public byte[] getBytes(String key) {
		String value = values.get(key);
		return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
	}

	public List<String> getStringList(String key) {
		List<String> list = new ArrayList<String>();
		String value = values.get(key);
		if (value != null && value.length() > 0) {
			String[] items = value.split(",", -1);
			for (int i = 0; i < items.length; i++)
				list.add(Uri.decode(items[i]));
		}
		return list;
	}

	@Override
	public String toString() {
		String result = "";
		for (String key : values.keySet()) {
			if (result.length() > 0)
				result += "&";
			result += Uri.encode(key) + ":" + Uri.encode(values.get(key));
		}
		return result;
	}
}

/*
 * A key/value message carried as text: "@str:" followed by key=value; pairs, with values held as
 * bytes in the platform default charset. toString and toByteArray encode the map, and the
 * byte-array constructor decodes it. Getters return "", 0 or false for absent keys.
 */
package com.obbetia.tvpie.deservice;

import java.util.HashMap;

public class SRTDEBCData {

	final String StringPrefix = "@str:";

	private HashMap<String, byte[]> values = new HashMap<String, byte[]>();

	public SRTDEBCData() {

	}

	public SRTDEBCData(byte[] data, final int dataLen) {
		
		// The decoded text is cut to its first dataLen characters before parsing.
		String rawData = new String(data).substring(0, dataLen);
		parserString(rawData);
	}

	private void parserString(String dataBuf) {
		// The first five characters are dropped without checking that they match the prefix; text
		// shorter than that throws StringIndexOutOfBoundsException.
		dataBuf = dataBuf.substring(StringPrefix.length());

		values = new HashMap<String, byte[]>();

		if (dataBuf != null) {
			String[] valuePairs = dataBuf.split(";");
			for (int i = 0; i < valuePairs.length; i++) {
				if (valuePairs[i].length() > 0) {
					// Only pairs with exactly one "=" are kept: "a=b=c" gives three parts and "a="
					// gives one, so both are dropped. A repeated key keeps its last value, and
					// values holding ";" or "=" cannot round-trip.
					String[] temp = valuePairs[i].split("=");
					if (temp != null && temp.length == 2) {
						values.put(temp[0], temp[1].getBytes());
					}
				}
			}
		}
	}

	public String getStringValue(String key) {
		if (!hasValue(key)) {
			return "";
		}
		return new String(values.get(key));
	}

	public boolean hasValue(String key) {
		return values.containsKey(key);
	}

	public void removeValue(String key) {
		values.remove(key);
	}

	public int getIntValue(String key) {
		if (!hasValue(key)) {
			return 0;
		}
		// A present but non-numeric value throws NumberFormatException; the float and double
		// getters behave the same way.
		return Integer.parseInt(getStringValue(key));
	}

	public boolean getBooleanValue(String key) {
		if (!hasValue(key)) {
			return false;
		}
		return getStringValue(key).equals("true");
	}

	public float getFloatValue(String key) {
		if (!hasValue(key)) {
			return 0;
		}

		return Float.parseFloat(getStringValue(key));
	}

	public double getDoubleValue(String key) {
		if (!hasValue(key)) {
			return 0;
		}

		return Double.parseDouble(getStringValue(key));
	}

	public void addValue(String key, String value) {
		values.put(key, value.getBytes());
	}

	public void addValue(String key, int value) {
		values.put(key, String.valueOf(value).getBytes());
	}

	public void addValue(String key, boolean value) {
		values.put(key, String.valueOf(value).getBytes());
	}

	public void addValue(String key, float value) {
		values.put(key, String.valueOf(value).getBytes());
	}

	public void addValue(String key, double value) {
		values.put(key, String.valueOf(value).getBytes());
	}

	public String toString() {
		String result = "";
		String[] keys = new String[values.size()];
		values.keySet().toArray(keys);

		result += StringPrefix;
		for (int i = 0; i < keys.length; i++) {
			result += keys[i] + "=" + new String(values.get(keys[i])) + ";";
		}

		return result;
	}

	public byte[] toByteArray() {
		return toString().getBytes();
	}
}

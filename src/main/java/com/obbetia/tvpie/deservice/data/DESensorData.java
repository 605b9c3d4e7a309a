/*
 * Sensor reading (type, accuracy, values) that serializes through SkyData. The float values are
 * carried as a list of strings so that the string constructor can rebuild them with
 * Float.parseFloat.
 */
package com.obbetia.tvpie.deservice.data;

import com.obbetia.tvpie.deservice.temp.SkyData;

import java.util.ArrayList;
import java.util.List;

public class DESensorData {
	
	//sensor type
	public int sensorType = 1;
	/**
	 * Both type and accuracy default to 1, which the single-argument constructor also uses.
	 */
	public int accuracy = 1;
	public float values[];
	
	public DESensorData(int type , int accuracy , float[] value) {
		this.sensorType = type;
		this.accuracy = accuracy;
		this.values = value;
	}
	
	public DESensorData(String data) {
		SkyData sd = new SkyData(data);
		sensorType = sd.getInt("sensorType");
		accuracy = sd.getInt("accuracy");
		List<String> v = sd.getStringList("values");
		// The array length follows the list length, so an empty list gives an empty array.
		values = new float[v.size()];
		for(int i = 0 ; i < v.size() ; i++) values[i] = Float.parseFloat(v.get(i));
	}
	
	public DESensorData(float[] value) {
		this(1 , 1 , value);
	}
	
	@Override
	public String toString() {
		SkyData sd = new SkyData();
		List<String> vs = new ArrayList<String>();
		// String.valueOf output can be parsed back by Float.parseFloat, so 3.4f round-trips as
		// "3.4".
		for(int i = 0 ; i < values.length ; i++) vs.add(String.valueOf(values[i]));
		
		sd.add("sensorType", sensorType);
		sd.add("accuracy", accuracy);
		sd.add("values", vs);
		return sd.toString();
	}
	
	/**
	 * Demo round trip: it serializes a reading, parses it back and prints values 0 and 2 with the
	 * type.
	 */
	public static void main(String[] args) {
		DESensorData right = new DESensorData(2 , 3 , new float[]{1.1f,2.2f,3.4f});
		String rs = right.toString();
		DESensorData left = new DESensorData(rs);
		
		System.out.println(rs);
		System.out.println(left.values[0]+", "+left.values[2]+", "+left.sensorType);
	}	
}

/*
 * Touch event holding a press state and matching arrays of x and y coordinates. It serializes
 * through SkyData as "x-values" and "y-values" string lists. Both the parsing paths and toString
 * walk the arrays by the x length, so the y data must have at least as many entries.
 */
package com.obbetia.tvpie.deservice.data;

import com.obbetia.tvpie.deservice.temp.SkyData;

import java.util.ArrayList;
import java.util.List;

public class DETouchData {
	public int press;
	public float xArrays[];
	public float yArrays[];
	
	public DETouchData(String data) {
		SkyData sd = new SkyData(data);
		press = sd.getInt("press");
		List<String> xa = sd.getStringList("x-values");
		List<String> ya = sd.getStringList("y-values");
		
		// The arrays are sized separately, but only the first xa.size() entries of each are
		// filled.
		xArrays = new float[xa.size()];
		yArrays = new float[ya.size()];
		
		// The index runs over xa, so a shorter ya list throws IndexOutOfBoundsException.
		for(int i = 0 ; i < xa.size() ; i++) {
			xArrays[i] = Float.parseFloat(xa.get(i));
			yArrays[i] = Float.parseFloat(ya.get(i));
		}
		
	}
	
	public DETouchData(float[] xs , float[] ys , int press) {
		this.xArrays = xs;
		this.yArrays = ys;
		this.press = press;
	}
	
	@Override
	public String toString() {
		SkyData sd = new SkyData();
		List<String> vs = new ArrayList<String>();
		List<String> vs2 = new ArrayList<String>();
		// Reads yArrays at every x index, which needs yArrays.length >= xArrays.length.
		for(int i = 0 ; i < xArrays.length ; i++) {
			vs.add(String.valueOf(xArrays[i]));
			vs2.add(String.valueOf(yArrays[i]));
		}
		sd.add("press", press);
		sd.add("x-values", vs);
		sd.add("y-values", vs2);
		return sd.toString();
	}
	
	/**
	 * Parses into this instance's own fields and then returns a new instance that shares the same
	 * arrays.
	 */
	public DETouchData des(String data) {
		SkyData sd = new SkyData(data);
		press = sd.getInt("press");
		List<String> xa = sd.getStringList("x-values");
		List<String> ya = sd.getStringList("y-values");
		
		xArrays = new float[xa.size()];
		yArrays = new float[ya.size()];
		
		for(int i = 0 ; i < xa.size() ; i++) {
			xArrays[i] = Float.parseFloat(xa.get(i));
			yArrays[i] = Float.parseFloat(ya.get(i));
		}
		return new DETouchData(xArrays, yArrays, press);
	}
	
	public static void main(String[] args) {
		float[] x = {1.1f,2.2f,3.4f};
		float[] y = {1.5f,2.5f,3.5f};
		DETouchData right = new DETouchData(x , y , 0);
		String rs = right.toString();
		DETouchData left = new DETouchData(rs);
		
		System.out.println(rs);
		System.out.println(left.xArrays+", "+left.yArrays+", "+left.press);
	}
}

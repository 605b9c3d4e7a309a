/*
 * A pointer movement given as an x/y float pair, serialized through SkyData under the keys "x" and
 * "y".
 */
package com.obbetia.tvpie.deservice.data;

import com.obbetia.tvpie.deservice.temp.SkyData;

public class DEMoveData {
	public float x;
	public float y;
	
	public DEMoveData(float ax , float ay) {
		x = ax;
		y = ay;
	}

	public DEMoveData(String data) {
		SkyData sd = new SkyData(data);
		x = sd.getFloat("x");
		y = sd.getFloat("y");
	}
	
	@Override
	public String toString() {
		SkyData sd = new SkyData();
		sd.add("x", x);
		sd.add("y", y);
		return sd.toString();
	}
	
	/**
	 * Demo: the int 12 widens to the float 12.0.
	 */
	public static void main(String[] args) {
		DEMoveData d = new DEMoveData(12, 1.4f);
		System.out.println("x = "+d.x+", y = "+d.y);
	}
}

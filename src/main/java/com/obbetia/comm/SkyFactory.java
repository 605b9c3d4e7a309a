package com.obbetia.comm;

/** Creates the Sky for code outside this package (its constructor is package-private). */
public class SkyFactory {
	public static Sky createSky() {
		return new Sky();
	}
}

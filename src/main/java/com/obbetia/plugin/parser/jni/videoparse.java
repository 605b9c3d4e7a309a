/*
 * Wraps a native parser that turns an input URL into a videoinfo, reports its version and stops
 * parsing; getIntance lazily creates one shared instance under a class lock.
 */
package com.obbetia.plugin.parser.jni;

public class videoparse {
	static videoparse parseBody = null;

	public native videoinfo getParse(String inputUrl);

	public native String getVersion();

	public native void stopParse();

	public static videoparse getIntance() {
		if (parseBody == null) {
			synchronized (videoparse.class) {
				if (parseBody == null) {
					parseBody = new videoparse();
				}
			}
		}
		return parseBody;
	}

}

package com.obbetia.tvpie;

public class AppConstant {
	/**
	 * 1-TV设备 2-OTT盒子 3-手机 4-linux dongle 5-天瓷
	 */
	public static String TV = "1";
	public static String OTT_STB = "2";
	public static String MOBILE_PHONE = "3";
	public static String LINUX_DONGLE = "4";
	public static String TIANCI_DONGLE = "5";
}

package com.obbetia.tvpie.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * 播放时间工具类
 */
public class PlayUtil {

	/**
	 * The clock time of a moment, to the second: "HH:mm:ss".
	 */
	public static String formatDate2Time(long millis) {
		return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * A play position in milliseconds as "HH:mm:ss".
	 */
	public static String timeChangeToString(int millis) {
		int totalSeconds = millis / 1000;
		int hours = totalSeconds / 3600;
		int minutes = totalSeconds / 60 % 60;
		int seconds = totalSeconds % 60;
		return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
	}
}

/*
 * Names overlay windows by integer code, next to action codes for opening and closing them, and
 * maps a window code back to its shared constant.
 */
package com.obbetia.tvpie.player.data;

public final class Window {
	
	/**
	 * Action codes go in a message's what field, as notifyRatioClarity does, and are separate from
	 * the window codes below.
	 */
	public static final int WINDOW_OPEN = 0x1;
	public static final int WINDOW_CLOSE = 0x2;
	public static final int WINDOW_CLOSE_ALL = 0x3;
	private final int code;
	
	public static final Window WINDOW_MEDIA_TITLE = new Window(0x1000);
	public static final Window WINDOW_MEDIA_EPISODES = new Window(0x1001);
	public static final Window WINDOW_MEDIA_RATIO_CLARITY = new Window(0x1002);
	public static final Window WINDOW_MEDIA_RATIO_CLARITY_VALUE = new Window(0x1003);
	public static final Window WINDOW_MEDIA_VOLUME = new Window(0x1004);
	public static final Window WINDOW_BACK_CONFIRM = new Window(0x1005);
	
	/**
	 * Order must follow the codes from 0x1000 upward, since code() indexes by offset.
	 */
	private static Window[] wins = new Window[]{WINDOW_MEDIA_TITLE, WINDOW_MEDIA_EPISODES, WINDOW_MEDIA_RATIO_CLARITY, WINDOW_MEDIA_RATIO_CLARITY_VALUE, WINDOW_MEDIA_VOLUME, WINDOW_BACK_CONFIRM};

	/**
	 * Indexes by offset from 0x1000, e.g. 0x1002 gives index 2, WINDOW_MEDIA_RATIO_CLARITY; a code
	 * outside 0x1000 to 0x1005 throws ArrayIndexOutOfBoundsException.
	 */
	public static Window code(int code){
		return wins[code - 0x1000];
	}
	
	public Window(int code){
		this.code = code;
	}
	
	public int getCode(){
		return code;
	}
	
}

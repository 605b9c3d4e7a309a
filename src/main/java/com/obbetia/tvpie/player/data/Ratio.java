package com.obbetia.tvpie.player.data;

public final class Ratio {

	public static final Ratio RATIO_ORIGINAL_SIZE = new Ratio(0);
	public static final Ratio RATIO_FOUR_TO_THREE = new Ratio(1);
	public static final Ratio RATIO_SIXTEEN_TO_NINE = new Ratio(2);
	public static final Ratio RATIO_FULL_SCREEN = new Ratio(3);

	/**
	 * ratio code can be added to this array
	 */
	private static final Ratio[] RATIO_VALUES = {
			RATIO_ORIGINAL_SIZE,
			RATIO_FOUR_TO_THREE,
			RATIO_SIXTEEN_TO_NINE,
			RATIO_FULL_SCREEN
	};

	// this is to put the ratio code
	private final int ratioCode;
	
	public Ratio(int ratioCode) {
		this.ratioCode = ratioCode;
	}
	
	public int getRatioCode() {
		return ratioCode;
	}
	
	/**
	 * Codes outside 0..3 throw ArrayIndexOutOfBoundsException. The shared constants are returned,
	 * so == comparison works, but new Ratio(n) is never == to them.
	 */
	public static Ratio code(int code) {
		return RATIO_VALUES[code];
	}
}

package com.landalin.utilities;

public class Mathematic {

	/** The value rounded half up to the given number of decimal places. */
	public static float roundPlus(float value, int places) {
		float scale = (float) Math.pow(10, places);
		// 1.25 at 1 place gives 1.3, and -1.25 gives -1.2, since Math.round rounds halves up.
		return Math.round(value * scale) / scale;
	}
}

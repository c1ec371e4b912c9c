package com.landalin.UI;

import android.content.Context;

/**
 * The colours that the screens read for one colour theme. Every theme shares the dark background
 * and the white text; each has its own title colour and the light tint of it. Index 5 is the
 * default theme.
 */
public class ColorTheme {

	/** Title bar colour and its lighter tint, one pair a theme. */
	private static final int[][] THEMES = {
		{0xFFC62828, 0xFFF44336},
		{0xFFBF360C, 0xFFFF5722},
		{0xFF1B5E20, 0xFF43A047},
		{0xFF0D47A1, 0xFF2196F3},
		{0xFF4A148C, 0xFF9C27B0},
		{0xFF00695C, 0xFF009688}};

	public int theme;
	public int backColor, titleBackColor, titleTxtColor, lightColor, softLightColor, itemTxtColor;

	public ColorTheme(Context context, int index) {
		setTheme(context, index);
	}

	public void setTheme(Context context, int index) {
		theme = index;
		// The background, both text colours and softLightColor are the same in every theme; only
		// the two colours below depend on the index.
		backColor = 0xFF202830;
		// index must be 0 to 5; any other value throws ArrayIndexOutOfBoundsException.
		titleBackColor = THEMES[index][0];
		titleTxtColor = 0xFFFFFFFF;
		lightColor = THEMES[index][1];
		softLightColor = 0xFF56626C;
		itemTxtColor = 0xFFFFFFFF;
	}
}

/*
 * Draws a title bar of fixed size at the canvas origin, with its text centred in both directions;
 * the text can be changed and read back between draws.
 */
package com.landalin.UI;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The bar across the top of a screen: its text centred on a filled rectangle.
 */
public class Title {
	private String text;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint backPaint = new Paint();
	private final int width, height;

	public Title(String text, Typeface face, float textSize, int textColor, int backColor, int width, int height) {
		this.text = text;
		this.width = width;
		this.height = height;
		textPaint.setTypeface(face);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		backPaint.setColor(backColor);
	}

	public void Draw(Canvas canvas) {
		canvas.drawRect(0, 0, width, height, backPaint);
		// Subtracting the mean of the ascent (negative) and the descent centres the glyphs
		// vertically; height 100, ascent -30 and descent 10 give a baseline of 60.
		float y = height / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
		canvas.drawText(text, width / 2f, y, textPaint);
	}

	public void setTitle(String text) {
		this.text = text;
	}

	public String getTitle() {
		return text;
	}

	public int getHeight() {
		return height;
	}
}

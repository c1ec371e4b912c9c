/*
 * Collects a non-negative whole number from taps on a pad drawn over the screen. The constructor
 * fixes the pad's geometry, splitting its height into six rows: the typed number, four rows of
 * keys, and the Cancel and Done row. setKeys and setButtons then build the buttons, and they must
 * run before setResult, okClicked, cancelClicked or Show, which use those buttons. Taps go through
 * setResult, which edits a string of digits, and getValue parses that string; Show draws only
 * while the pad is opened.
 */
package com.landalin.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * A number pad drawn over the screen: the number typed so far, the keys 1 to 9, 0 and backspace,
 * and the Cancel and Done buttons. It shows only while open.
 */
public class IntNumpad {
	private final RectF pad;
	private final float rowHeight, keyWidth;
	private final int gap, radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ColorTheme theme;
	private final Button[] keys = new Button[10];
	private Button backspace, cancel, done;
	/**
	 * Digits typed so far; they may start with zeros, which getValue parses away, so "05" reads as
	 * 5.
	 */
	private final StringBuilder digits = new StringBuilder();
	private long limit = Long.MAX_VALUE;
	/**
	 * The default of 18 digits keeps any typed string below Long.MAX_VALUE, so Long.parseLong in
	 * setResult and getValue stays in range.
	 */
	private int digLimit = 18, screenWidth, screenHeight;
	private boolean opened;

	/**
	 * @param gap the space around each key
	 * @param radius the corner radius of the pad
	 */
	public IntNumpad(Context context, Typeface face, float textSize, int centerX, int centerY, int width, int height,
			int gap, int radius, ColorTheme theme) {
		pad = new RectF(centerX - width / 2f, centerY - height / 2f, centerX + width / 2f, centerY + height / 2f);
		rowHeight = height / 6f;
		keyWidth = width / 3f;
		this.gap = gap;
		this.radius = radius;
		this.theme = theme;
		paint.setTypeface(face);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public void setButtons(Context context, String cancelText, String doneText, Typeface face, float textSize,
			ColorTheme theme, int sound) {
		// Cancel and Done split the sixth row in half.
		float top = pad.top + 5 * rowHeight;
		int w = (int) (pad.width() / 2), h = (int) rowHeight;
		cancel = new Button(context, cancelText, face, textSize, pad.left, top, w, h, theme.softLightColor,
				theme.titleTxtColor, sound);
		done = new Button(context, doneText, face, textSize, pad.left + w, top, w, h, theme.titleBackColor,
				theme.titleTxtColor, sound);
	}

	/** Keys 1 to 9 fill three rows, then 0 and backspace sit under 8 and 9. */
	public void setKeys(Context context, int backspaceId, Typeface face, float textSize, ColorTheme theme, int sound) {
		int w = (int) keyWidth - 2 * gap, h = (int) rowHeight - 2 * gap;
		for (int d = 0; d <= 9; d++) {
			// Digits 1 to 9 take slots 0 to 8. Digit 0 takes slot 10, which is column 10 % 3 = 1
			// and key row 10 / 3 = 3, under the 8; backspace takes slot 11, under the 9.
			int slot = d == 0 ? 10 : d - 1;
			keys[d] = new Button(context, Integer.toString(d), face, textSize, keyLeft(slot), keyTop(slot), w, h,
					theme.softLightColor, theme.itemTxtColor, sound);
		}
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), backspaceId);
		icon = Bitmap.createScaledBitmap(icon, w, h, true);
		backspace = new Button(context, keyLeft(11), keyTop(11), w, h, icon, icon, sound);
	}

	private float keyLeft(int slot) {
		return pad.left + (slot % 3) * keyWidth + gap;
	}

	private float keyTop(int slot) {
		// The +1 skips the top row, which holds the typed number.
		return pad.top + (slot / 3 + 1) * rowHeight + gap;
	}

	public void setLimit(long limit) {
		this.limit = limit;
	}

	public void setDigLimit(int digLimit) {
		this.digLimit = digLimit;
	}

	public void Open() {
		opened = true;
	}

	public void Close() {
		opened = false;
	}

	public boolean isOpened() {
		return opened;
	}

	public void setZeroResult() {
		digits.setLength(0);
	}

	/** Presses the key at (x, y): a digit is added while the number keeps within both limits. */
	public void setResult(float x, float y) {
		// Backspace is tested first and returns at once, so one tap changes the number at most
		// once; with no digits it changes nothing.
		if (backspace.Click(x, y)) {
			if (digits.length() > 0)
				digits.setLength(digits.length() - 1);
			return;
		}
		for (int d = 0; d <= 9; d++) {
			if (keys[d].Click(x, y)) {
				// A refused digit still plays the key's sound, since Click has already run; with
				// limit 60 and "7" typed, "70" is refused.
				if (digits.length() < digLimit && Long.parseLong(digits.toString() + d) <= limit)
					digits.append(d);
				return;
			}
		}
	}

	public boolean okClicked(float x, float y) {
		return done.Click(x, y);
	}

	public boolean cancelClicked(float x, float y) {
		return cancel.Click(x, y);
	}

	public long getValue() {
		// No digits read as 0, which is also what Show displays.
		return digits.length() == 0 ? 0 : Long.parseLong(digits.toString());
	}

	public void Show(Canvas canvas) {
		if (!opened)
			return;
		// Dims the whole screen first; this covers nothing until setScreenSize has given a size.
		paint.setColor(0x99000000);
		canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
		paint.setColor(theme.backColor);
		canvas.drawRoundRect(pad, radius, radius, paint);
		paint.setColor(theme.lightColor);
		float y = pad.top + rowHeight / 2 - (paint.ascent() + paint.descent()) / 2;
		canvas.drawText(Long.toString(getValue()), pad.centerX(), y, paint);
		for (Button key : keys)
			key.Draw(canvas);
		backspace.Draw(canvas);
		cancel.Draw(canvas);
		done.Draw(canvas);
	}
}

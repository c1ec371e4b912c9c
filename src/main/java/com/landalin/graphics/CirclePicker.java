package com.landalin.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.landalin.UI.ColorTheme;

/**
 * A dial of 60 positions, 0 at the top and growing clockwise, with a pointer that is dragged
 * around it. Angles are in degrees, 0 at three o'clock and growing clockwise, so the top is -90.
 */
public class CirclePicker {
	public Pointer pointer;
	private final int centerX, centerY, radius, titleRadius;
	private final boolean showLabels;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int labelColor;
	private int value, minTime, color, pointerColor;

	/**
	 * @param titleRadius the radius of the pointer
	 * @param showLabels whether 0, 5 ... 55 are written inside the ring
	 */
	public CirclePicker(int value, int centerX, int centerY, int radius, int titleRadius, Typeface face,
			float textSize, ColorTheme theme, boolean showLabels) {
		this.value = value;
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		this.titleRadius = titleRadius;
		this.showLabels = showLabels;
		// The item text colour with alpha set to 0xB0.
		labelColor = theme.itemTxtColor & 0xB0FFFFFF;
		paint.setTypeface(face);
		paint.setTextSize(textSize / 2);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Makes the pointer; a touch within margin of it still grabs it. */
	public void createPointer(String label, Typeface face, float textSize, int margin, ColorTheme theme) {
		pointer = new Pointer(label, face, textSize, margin, theme.titleTxtColor);
	}

	public void setMinTime(int minTime) {
		this.minTime = minTime;
	}

	/** Moves the pointer to the position nearest the angle, but not below the minimum time. */
	public void movePointer(float angle) {
		// Six degrees per position, and + 90 moves the top to 0. Angle 0 gives 15; angle -100
		// gives round(-1.67) = -2.
		value = Math.round((angle + 90) / 6) % 60;
		// Java's % keeps the sign, so -2 becomes 58.
		if (value < 0)
			value += 60;
		// The value does not wrap: anything below minTime becomes minTime.
		if (value < minTime)
			value = minTime;
	}

	public float timeToAngle(int value) {
		// The inverse of movePointer: 0 gives -90 (the top) and 15 gives 0.
		return value * 6 - 90;
	}

	public int getTime() {
		return value;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setPointerColor(int pointerColor) {
		this.pointerColor = pointerColor;
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	private float x(float angle, float r) {
		return centerX + r * (float) Math.cos(Math.toRadians(angle));
	}

	private float y(float angle, float r) {
		return centerY + r * (float) Math.sin(Math.toRadians(angle));
	}

	public void Draw(Canvas canvas) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is a quarter of the pointer radius, and never under 2 px.
		paint.setStrokeWidth(Math.max(2, titleRadius / 4f));
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setStyle(Paint.Style.FILL);
		if (showLabels) {
			paint.setColor(labelColor);
			// Labels sit 1.6 pointer radii inside the ring so the pointer does not cover them. dy
			// centres each label on its point.
			float r = radius - titleRadius * 1.6f, dy = -(paint.ascent() + paint.descent()) / 2;
			for (int t = 0; t < 60; t += 5)
				canvas.drawText(Integer.toString(t), x(timeToAngle(t), r), y(timeToAngle(t), r) + dy, paint);
		}
		// createPointer must have run first.
		pointer.Draw(canvas);
	}

	/**
	 * Inner class: the pointer sits on the ring at the picker's current value.
	 */
	public class Pointer {
		private final String label;
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int margin;

		Pointer(String label, Typeface face, float textSize, int margin, int textColor) {
			this.label = label;
			this.margin = margin;
			textPaint.setTypeface(face);
			textPaint.setTextSize(textSize);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setColor(textColor);
		}

		/** Whether (x, y) touches the pointer. */
		public boolean Click(float x, float y) {
			float angle = timeToAngle(value);
			// The touch must be within titleRadius + margin of the pointer's centre on the ring.
			return Math.hypot(x - x(angle, radius), y - y(angle, radius)) <= titleRadius + margin;
		}

		void Draw(Canvas canvas) {
			float angle = timeToAngle(value), px = x(angle, radius), py = y(angle, radius);
			// Uses the outer paint, which Draw has just left in FILL style.
			paint.setColor(pointerColor);
			canvas.drawCircle(px, py, titleRadius, paint);
			canvas.drawText(label, px, py - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}
}

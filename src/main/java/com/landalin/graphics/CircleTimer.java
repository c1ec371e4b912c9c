package com.landalin.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.landalin.UI.ColorTheme;

/**
 * The timer's ring. Its outer arc shows how far the whole workout has gone; its inner arc, in the
 * phase colour, moves one degree a tick through the current phase; the phase's remaining time
 * stands in the centre.
 */
public class CircleTimer {
	private float centerX, centerY, circleAngle, angle, angleSpeed;
	private int radius, thickness;
	private String strValue = "";
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ColorTheme theme;
	private int color;

	public CircleTimer(int width, int height, int radius, float textSize, int thickness, ColorTheme theme) {
		this.theme = theme;
		// Centres the ring on the screen; setCenterX can move it afterwards.
		setScreenSize(width, height, radius, thickness);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(theme.itemTxtColor);
	}

	public void setScreenSize(int width, int height, int radius, int thickness) {
		centerX = width / 2f;
		centerY = height / 2f;
		this.radius = radius;
		this.thickness = thickness;
	}

	/** Moves the ring to x, as in landscape, where it gets the given radius. */
	public void setCenterX(float x, int radius) {
		centerX = x;
		this.radius = radius;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public void setTypeface(Typeface face) {
		textPaint.setTypeface(face);
	}

	/** Degrees a second of the whole workout. */
	public void setCircleAngleSpeed(float angleSpeed) {
		this.angleSpeed = angleSpeed;
	}

	/** The outer arc's angle: how far the whole workout has gone. */
	public void setCircleAngle(float circleAngle) {
		// Capped so the outer arc never laps past a full circle.
		this.circleAngle = Math.min(circleAngle, 360);
	}

	/** Starts a phase of the given length: the inner arc goes back to 0. */
	public void setTime(long millis) {
		angle = 0;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	/** Moves the inner arc on by one degree. */
	public void tick() {
		// Capped at 360 for the same reason as the outer arc.
		angle = Math.min(angle + 1, 360);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}

	public void Draw(Canvas canvas) {
		ringPaint.setStrokeWidth(thickness);
		RectF outer = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		ringPaint.setColor(theme.softLightColor);
		canvas.drawCircle(centerX, centerY, radius, ringPaint);
		ringPaint.setColor(theme.lightColor);
		// -90 starts the arc at twelve o'clock, and it sweeps clockwise.
		canvas.drawArc(outer, -90, circleAngle, false, ringPaint);
		RectF inner = new RectF(outer);
		// With thickness 20 the inner arc sits 30 px inside, leaving a 10 px gap between the two
		// strokes.
		inner.inset(thickness * 1.5f, thickness * 1.5f);
		ringPaint.setColor(color);
		canvas.drawArc(inner, -90, angle, false, ringPaint);
		canvas.drawText(strValue, centerX, centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}

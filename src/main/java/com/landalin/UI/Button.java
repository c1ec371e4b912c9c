package com.landalin.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;

/**
 * A button drawn on a canvas, either as a bitmap (one for each state) or as text on a filled
 * rectangle. A hit plays its click sound, unless the sound id is 0.
 */
public class Button {
	/**
	 * Used only to create the click sound; a button whose sound id is 0 never reads it.
	 */
	private final Context context;
	private final RectF rect;
	private final int sound;
	private Bitmap unpicked, picked;
	private String text;
	private Paint textPaint, backPaint;
	private boolean isPicked;

	public Button(Context context, float x, float y, int w, int h, Bitmap unpicked, Bitmap picked, int sound) {
		this.context = context;
		this.rect = new RectF(x, y, x + w, y + h);
		this.unpicked = unpicked;
		this.picked = picked;
		this.sound = sound;
	}

	public Button(Context context, String text, Typeface face, float textSize, float x, float y, int w, int h,
			int backColor, int textColor, int sound) {
		// A text button has no bitmaps; Draw picks the text mode because text is not null.
		this(context, x, y, w, h, null, null, sound);
		this.text = text;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(face);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		backPaint = new Paint();
		backPaint.setColor(backColor);
	}

	/** Whether (x, y) lies on the button; a hit plays the click sound. */
	public boolean Click(float x, float y) {
		boolean hit = rect.contains(x, y);
		if (hit && sound != 0) {
			// Each hit gets its own player, released when it finishes, so quick repeated clicks
			// overlap instead of cutting each other off. create gives null when the sound cannot
			// be prepared.
			MediaPlayer mp = MediaPlayer.create(context, sound);
			if (mp != null) {
				mp.setOnCompletionListener(MediaPlayer::release);
				mp.start();
			}
		}
		return hit;
	}

	public void Pick() {
		isPicked = true;
	}

	public void unPick() {
		isPicked = false;
	}

	public void Draw(Canvas canvas) {
		if (text == null) {
			Bitmap bitmap = isPicked ? picked : unpicked;
			canvas.drawBitmap(bitmap, rect.left, rect.top, null);
			return;
		}
		// A picked text button is drawn darker.
		backPaint.setAlpha(isPicked ? 150 : 255);
		canvas.drawRect(rect, backPaint);
		// ascent is negative, so this centres the glyphs: ascent -30 and descent 8 put the
		// baseline 11 px below the centre.
		float y = rect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
		canvas.drawText(text, rect.centerX(), y, textPaint);
	}
}

package com.landalin.UI;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A list of tracks drawn over the screen, one row a track, with an OK button under it. A tapped
 * row is marked; OK is dimmed until a row is picked or okEnable is called. Rows from the pro range
 * show the pro image and are locked.
 */
public class TrackSelector {
	public Button okButton;
	private final String[] items;
	private final RectF panel, list, okRect;
	private final float itemHeight;
	private final ColorTheme theme;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap proImg;
	private int proFrom = -1, proTo = -1, picked = -1, screenWidth, screenHeight;
	private boolean opened, okEnabled;

	/**
	 * The panel is width by height around (centerX, centerY); one column of cols, and one row of
	 * rows, is its margin.
	 */
	public TrackSelector(TypedArray typedArray, Bitmap okBitmap, float okHeight, int centerX, int centerY, int width,
			int height, int cols, int rows, ColorTheme theme) {
		items = new String[typedArray.length()];
		for (int i = 0; i < items.length; i++)
			items[i] = typedArray.getString(i);
		// The array is recycled here; the caller must not use it afterwards.
		typedArray.recycle();
		this.theme = theme;
		panel = new RectF(centerX - width / 2f, centerY - height / 2f, centerX + width / 2f, centerY + height / 2f);
		// With width 600 and cols 12, the side margins are 50 each.
		float marginX = (float) width / cols, marginY = (float) height / rows;
		// Keeps the bitmap's aspect ratio with integer division: a 200 by 100 bitmap at height 60
		// is 120 wide.
		int okH = (int) okHeight, okW = okH * okBitmap.getWidth() / okBitmap.getHeight();
		okRect = new RectF(centerX - okW / 2f, panel.bottom - marginY - okH, centerX + okW / 2f, panel.bottom - marginY);
		Bitmap ok = Bitmap.createScaledBitmap(okBitmap, okW, okH, true);
		// A null context is enough because sound 0 means Click never creates a player.
		okButton = new Button(null, okRect.left, okRect.top, okW, okH, ok, ok, 0);
		// The list fills the panel inside the margins and ends one margin above the OK button.
		list = new RectF(panel.left + marginX, panel.top + marginY, panel.right - marginX, okRect.top - marginY);
		itemHeight = list.height() / items.length;
		paint.setTextSize(itemHeight * 0.55f);
	}

	/** Rows from to to (both included) get the image and are locked. */
	public void setProImgs(Bitmap img, int from, int to) {
		proImg = Bitmap.createScaledBitmap(img, (int) (itemHeight * 0.8f), (int) (itemHeight * 0.8f), true);
		proFrom = from;
		proTo = to;
	}

	public boolean isLocked(int i) {
		// With no range set, both bounds are -1, so no real row is locked.
		return i >= proFrom && i <= proTo;
	}

	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public void Open() {
		opened = true;
		// Each opening starts with no row picked and OK dimmed.
		picked = -1;
		okEnabled = false;
	}

	public void Close() {
		opened = false;
	}

	public boolean isOpened() {
		return opened;
	}

	public void okEnable() {
		okEnabled = true;
	}

	/** Marks and returns the row at (x, y), or -1 where there is none. */
	public int clickedItem(float x, float y) {
		picked = -1;
		if (list.contains(x, y))
			picked = Math.min((int) ((y - list.top) / itemHeight), items.length - 1);
		// A touch outside the list clears the pick and dims OK again. isLocked is not checked
		// here.
		okEnabled = picked != -1;
		return picked;
	}

	public void Show(Canvas canvas) {
		if (!opened)
			return;
		paint.setColor(0x99000000);
		canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
		paint.setColor(theme.backColor);
		canvas.drawRect(panel, paint);
		for (int i = 0; i < items.length; i++) {
			RectF row = new RectF(list.left, list.top + i * itemHeight, list.right, list.top + (i + 1) * itemHeight);
			if (i == picked) {
				paint.setColor(theme.titleBackColor);
				canvas.drawRect(row, paint);
			}
			paint.setColor(theme.itemTxtColor);
			canvas.drawText(items[i], row.left + itemHeight / 4, row.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
			if (proImg != null && isLocked(i))
				canvas.drawBitmap(proImg, row.right - proImg.getWidth(), row.centerY() - proImg.getHeight() / 2f, null);
		}
		okButton.Draw(canvas);
		if (!okEnabled) {
			// backColor with alpha 0x99, laid over the button to dim it.
			paint.setColor(theme.backColor & 0x99FFFFFF);
			canvas.drawRect(okRect, paint);
		}
	}
}

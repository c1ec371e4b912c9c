package com.landalin.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows drawn on a canvas, each a title on the left and a value on the right. The value
 * stands in a box of the row's colour; a picked row is filled with that colour.
 */
public class Menu {
	private final int x, y, width, itemHeight, gap, backColor, valueTxtColor, pickTxtColor, radius;
	private final List<Item> items = new ArrayList<>();
	private final Paint separatorPaint = new Paint();
	private int separatorInset;

	/**
	 * @param gap the space between two rows
	 * @param backColor the rows' background
	 * @param valueTxtColor the text in the value boxes
	 * @param pickTxtColor the title of a picked row
	 * @param radius the corner radius of the value boxes
	 */
	public Menu(int x, int y, int width, int itemHeight, int gap, int backColor, int valueTxtColor, int pickTxtColor,
			int radius) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.itemHeight = itemHeight;
		this.gap = gap;
		this.backColor = backColor;
		this.valueTxtColor = valueTxtColor;
		this.pickTxtColor = pickTxtColor;
		this.radius = radius;
	}

	/** Adds a row; a click on it plays the sound, unless the sound id is 0. */
	public void addItem(Context context, String text, String value, Bitmap icon, int textSize, int textColor,
			int rectColor, Typeface face, int sound) {
		// Row i starts at y + i * (itemHeight + gap): with y 100, height 80 and gap 10, row 2
		// starts at 280. The bottom is set on the next line, once the top is known.
		RectF rect = new RectF(x, y + items.size() * (itemHeight + gap), x + width, 0);
		rect.bottom = rect.top + itemHeight;
		// This Button has no text and no bitmaps. It only tests hits and plays the sound, and is
		// never drawn.
		items.add(new Item(new Button(context, rect.left, rect.top, width, itemHeight, null, null, sound), rect,
				text, value, icon, textSize, textColor, rectColor, face));
	}

	public void setSeparator(int color, int thickness, int inset) {
		separatorPaint.setColor(color);
		separatorPaint.setStrokeWidth(thickness);
		separatorInset = inset;
	}

	/** Picks and returns the row at (x, y), or -1 where there is none. */
	public int onClick(float x, float y) {
		// The first row that contains the point wins. Other rows keep their picked state until the
		// caller unpicks them.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).button.Click(x, y)) {
				items.get(i).picked = true;
				return i;
			}
		}
		return -1;
	}

	public Item getItem(int i) {
		return items.get(i);
	}

	public void Draw(Canvas canvas) {
		for (Item item : items)
			item.Draw(canvas);
	}

	/**
	 * Inner class: a row reads the menu's itemHeight, colours, radius and separator settings.
	 */
	public class Item {
		private final Button button;
		private final RectF rect;
		private final String text;
		private String value;
		private final Bitmap icon;
		private final int textColor, rectColor;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean picked;

		Item(Button button, RectF rect, String text, String value, Bitmap icon, int textSize, int textColor,
				int rectColor, Typeface face) {
			this.button = button;
			this.rect = rect;
			this.text = text;
			this.value = value;
			this.icon = icon;
			this.textColor = textColor;
			this.rectColor = rectColor;
			paint.setTextSize(textSize);
			paint.setTypeface(face);
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void unPick() {
			picked = false;
		}

		void Draw(Canvas canvas) {
			// Padding is a fifth of the row height: 80 gives 16.
			float pad = itemHeight / 5f;
			paint.setColor(picked ? rectColor : backColor);
			canvas.drawRect(rect, paint);
			float left = rect.left + pad;
			if (icon != null) {
				canvas.drawBitmap(icon, left, rect.centerY() - icon.getHeight() / 2f, null);
				left += icon.getWidth() + pad;
			}
			float baseline = rect.centerY() - (paint.ascent() + paint.descent()) / 2;
			paint.setColor(picked ? pickTxtColor : textColor);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(text, left, baseline, paint);
			// An empty value draws no box; value must not be null.
			if (!value.isEmpty()) {
				float right = rect.right - pad;
				// The box is the text width plus one pad on each side, ends a pad from the right
				// edge, and is inset half a pad at top and bottom.
				RectF box = new RectF(right - paint.measureText(value) - 2 * pad, rect.top + pad / 2, right,
						rect.bottom - pad / 2);
				paint.setColor(rectColor);
				canvas.drawRoundRect(box, radius, radius, paint);
				paint.setColor(valueTxtColor);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(value, box.centerX(), baseline, paint);
			}
			// A line runs under every row, the last included. Until setSeparator runs, the paint
			// is a black hairline.
			canvas.drawLine(rect.left + separatorInset, rect.bottom, rect.right - separatorInset, rect.bottom,
					separatorPaint);
		}
	}
}

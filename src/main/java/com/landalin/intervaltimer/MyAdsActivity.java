/*
 * Fills the screen with a banner bitmap, chosen by the device language and scaled to the view's
 * size. A touch down stores a flag in the default preferences, and a touch up opens an app-store
 * page. settings is assigned in onResume, before any touch can arrive. The bitmap is recycled when
 * the activity is destroyed.
 */
package com.landalin.intervaltimer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class MyAdsActivity extends Activity
{
	private SharedPreferences settings;
	Bitmap myAdsBanner;
	Boolean myAdsClick;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Window window = getWindow();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		window.setFormat(PixelFormat.RGBA_8888);

		setContentView(new MyAdsView(this));
	}

	private class MyAdsView extends View {

		int height, width;

		public MyAdsView(Context context) {
			super(context);
		}

		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			height = MeasureSpec.getSize(heightMeasureSpec);
			width = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, height);
			// The Russian-language banner covers ru, uk, uz and kk; every other language gets the
			// English one.
			String lang = getResources().getConfiguration().locale.getLanguage();
			if(lang.equalsIgnoreCase("ru") || lang.equalsIgnoreCase("uk") || lang.equalsIgnoreCase("uz") || lang.equalsIgnoreCase("kk"))
			{
				myAdsBanner = BitmapFactory.decodeResource(getResources(), R.drawable.banner480x800_ru);
			}
			else
			{
				myAdsBanner = BitmapFactory.decodeResource(getResources(), R.drawable.banner480x800en);
			}
			// Stretches the bitmap to exactly the measured size, ignoring aspect ratio; for
			// example, a 1080×1920 view gets a 1080×1920 bitmap. The false flag skips filtering.
			// onMeasure may run more than once, and each run decodes again.
			myAdsBanner = Bitmap.createScaledBitmap(myAdsBanner, this.width, this.height, false);
			Log.i("lang= ", lang);
			System.out.print("Lang= "+lang);
		}

		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			// The bitmap already matches the view size, so drawing it at the origin covers the
			// whole view.
			canvas.drawBitmap(myAdsBanner, 0, 0, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// getAction is not masked, so only plain down and up events match; moves fall through.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					settings.edit().putBoolean("my_ads_click", true).commit();
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					Intent i=new Intent();
					i.setData(Uri.parse("market://details?id="+"com.landalin.weightcontrol"));
					// With no app store on the device the banner stays.
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						Log.e("Error:", e.toString());
					}
					break;
				}
			}
			// Returning true for the down event is what makes the view receive the later up event.
			return (true);
		}
	}

	public void onResume()
	{
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		super.onResume();
	}

	public void onBackPressed()
	{
		// super.onBackPressed also finishes the activity, so Back only closes this screen.
		this.finish();
		super.onBackPressed();
	}

	public void onDestroy()
	{
		super.onDestroy();
		// recycle frees the pixel memory, so the bitmap must not be drawn afterwards.
		if(myAdsBanner!=null)
			myAdsBanner.recycle();
	}
}

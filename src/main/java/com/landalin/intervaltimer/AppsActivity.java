/*
 * Shows a full-screen promotion screen whose banner image is downloaded from a URL held in a
 * string resource and set as the banner's background. The download runs in BackTask while a
 * progress dialog is shown; the field pd is shared with onDestroy, which dismisses it. Tapping the
 * banner saves a clicked flag and opens the link passed in the "my_ads_link" extra. Coming back
 * from that link, or pressing "No", both lead to SettingsActivity and close this screen.
 */
package com.landalin.intervaltimer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppsActivity extends Activity {
	RelativeLayout layout;
	ImageView banner;
	ProgressDialog pd;
	ImageButton noButton;
	String myAdsBannerLink, myAdsAppLink;
	final Activity act = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myAdsBannerLink = getString(R.string.my_ads_banner1);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras with "my_ads_link", because getExtras is
		// dereferenced directly.
		myAdsAppLink = extras.getString("my_ads_link");

		Window window = getWindow();
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Set layout
		setContentView(R.layout.topapps);
		// The task starts before banner is assigned below. This still works because onPostExecute
		// runs on the main thread after onCreate has returned.
		new BackTask().execute(myAdsBannerLink);

		// My Ads Banner
		banner = findViewById(R.id.myAdsBanner);
		banner.setClickable(true);
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = getSharedPreferences("com.landalin.tabatatimer", MODE_PRIVATE);
				// commit writes synchronously, so the flag is stored before the link opens.
				prefs.edit().putBoolean("is_my_ads_clicked", true).commit();
				Intent myWebLink = new Intent();
				myWebLink.setData(Uri.parse(myAdsAppLink));
				// Any result from the opened link lands in onActivityResult, which moves on to
				// settings. With no app for the link, this screen stays.
				try {
					// Request code 0 is never checked: onActivityResult reacts the same way to any
					// result.
					startActivityForResult(myWebLink, 0);
				} catch (ActivityNotFoundException e) {
					Log.e("Error:", e.toString());
				}
			}
		});

		// "No" Button
		noButton = findViewById(R.id.noButton);
        noButton.setClickable(true);
        noButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
				Intent i = new Intent(AppsActivity.this, SettingsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every return from the opened link, whatever its codes or data, goes to settings and
		// finishes this screen.
		Intent settings = new Intent(this, SettingsActivity.class);
		startActivity(settings);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
		finish();
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// A download that outlives this screen must not leave its progress dialog behind.
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * Only the first string argument is used.
     */
    private class BackTask extends AsyncTask<String, Integer, Drawable> {
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AppsActivity.this);
            pd.setTitle("Reading the text file");
            pd.setMessage("Please wait.");
            // A cancelable dialog can be dismissed with Back, but the download keeps running and
            // still sets the background.
            pd.setCancelable(true);
            pd.setIndeterminate(false);
            pd.show();
        }

        protected Drawable doInBackground(String... args) {
            return downloadImage(args[0]);
        }

        protected void onPostExecute(Drawable drawable) {
			if (pd != null) {
				pd.dismiss();
			}
			// setBackground exists from API 16 (JELLY_BEAN) onward. A null drawable from a failed
			// download clears the background.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				banner.setBackground(drawable);
			} else {
				// noinspection deprecation
				banner.setBackgroundDrawable(drawable);
			}
		}

        private Drawable downloadImage(String url) {
            Bitmap bm = null;
            InputStream is = null;
            BufferedInputStream bis = null;
            try {
            	HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // 40 000 ms for connecting and for each read, so a stalled stream ends as a failure.
                conn.setConnectTimeout(40000);
                conn.setReadTimeout(40000);
                is = conn.getInputStream();
                bis = new BufferedInputStream(is);
                // decodeStream returns null when the bytes are not a decodable image.
                bm = BitmapFactory.decodeStream(bis);
                if(is!=null)
                    is.close();
                bis.close();
                // Passing the resources gives the drawable the screen density.
                return new BitmapDrawable(getResources(), bm);
            }
            catch(Exception e){
                Log.e("Error reading file", e.toString());
                return null;
            }
        }
    }
}

package com.landalin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.landalin.intervaltimer.R;

/**
 * Holds static helpers only.
 */
public class Dialogs {

	/** The purchase prompt: yes opens the pro version's store page, no closes the prompt. */
	public static void BuyProDialog(final Activity activity, String title, String message) {
		// Built and shown in one chain, so the caller keeps no handle; either button closes the
		// prompt.
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.yes, (dialog, which) -> {
					// With no app store on the device the prompt just closes.
					try {
						// A market: link is opened by a store app; it names the pro package, not
						// this app.
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.landalin.intervaltimerpro")));
					} catch (ActivityNotFoundException e) {
						// The failure is only logged, so tapping yes never throws.
						Log.e("Error:", e.toString());
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}
}

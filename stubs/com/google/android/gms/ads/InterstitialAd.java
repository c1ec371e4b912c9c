// Stand-in for Google's interstitial ad (play-services-ads is not served here): no ad network is
// reached. A load is done at once, and a show only counts itself and uses the loaded ad up.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

	/** How many ads were shown. */
	public static int shows;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
		// Loaded at once; Google's loads asynchronously.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		shows++;
		Log.i("InterstitialAd", "stand-in ad shown");
	}
}

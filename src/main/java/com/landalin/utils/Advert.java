package com.landalin.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.landalin.intervaltimer.R;
import com.unity3d.ads.UnityAds;

/**
 * The ads of a screen: Unity's video ad and Google's interstitial. No ad is shown while the screen
 * is paused.
 */
public class Advert {
	private static final String PLACEMENT = "video";
	private final Activity activity;
	private InterstitialAd interstitial;
	/**
	 * Set by pause and resume, so no ad shows while the screen is paused.
	 */
	private boolean paused;

	public Advert(Activity activity) {
		this.activity = activity;
	}

	public void initUnityAds() {
		// Passes no listener, so ad events are not reported.
		UnityAds.initialize(activity, activity.getString(R.string.unity_id), null);
	}

	public void initAdmobAds() {
		interstitial = new InterstitialAd(activity);
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	public void showUnityAds() {
		if (!paused && UnityAds.isReady(PLACEMENT))
			UnityAds.show(activity, PLACEMENT);
	}

	/** Shows the loaded interstitial, then loads the next one. */
	public void showInterstitial() {
		if (paused || interstitial == null || !interstitial.isLoaded())
			return;
		interstitial.show();
		// Loads the next ad at once so one may be ready for the next call.
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	public void resume() {
		paused = false;
	}

	public void pause() {
		paused = true;
	}

	public void destroy() {
		// After this, showInterstitial does nothing until initAdmobAds runs again.
		interstitial = null;
	}
}

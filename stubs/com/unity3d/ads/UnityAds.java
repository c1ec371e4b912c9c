// Stand-in for the Unity Ads SDK, which is not served here: no ad network is reached. It is ready
// as soon as it is initialized, and a show only counts itself and reports a completed ad.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public final class UnityAds {

	public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	/** How many ads were shown. */
	public static int shows;
	private static boolean initialized;
	private static IUnityAdsListener listener;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
		initialized = true;
		listener = adsListener;
		if (listener != null)
			listener.onUnityAdsReady("video");
	}

	public static void setDebugMode(boolean debugMode) {
	}

	public static boolean isReady(String placementId) {
		// Ignores placementId, unlike the real SDK, which checks each placement.
		return initialized;
	}

	public static void show(Activity activity, String placementId) {
		if (!initialized) {
			if (listener != null)
				listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "not initialized");
			return;
		}
		shows++;
		Log.i("UnityAds", "stand-in ad shown: " + placementId);
		if (listener != null) {
			listener.onUnityAdsStart(placementId);
			listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
		}
	}
}

package com.landalin.animation;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Flips two views about their vertical axis in 3D, one shown at a time: every few seconds the shown
 * view turns edge-on and the other turns in to take its place.
 */
public class Flip3d {
	private static final long HALF_TURN = 300;
	private final View first, second;
	private final long pause;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private View shown;

	private final Runnable flip = new Runnable() {
		public void run() {
			final View from = shown, to = from == first ? second : first;
			shown = to;
			// The first half turns the shown view edge-on. The other view then starts at -90 and
			// turns to 0, so the turn seems to go on.
			from.animate().rotationY(90).setDuration(HALF_TURN).withEndAction(() -> {
				from.setVisibility(View.GONE);
				from.setRotationY(0);
				to.setRotationY(-90);
				to.setVisibility(View.VISIBLE);
				// The next flip is scheduled only when this one ends, so each view stays for pause
				// plus the 600 ms turn.
				to.animate().rotationY(0).setDuration(HALF_TURN).withEndAction(() -> handler.postDelayed(this, pause));
			});
		}
	};

	/** @param seconds how long each view stays before the next flip */
	public Flip3d(View first, View second, int seconds) {
		this.first = first;
		this.second = second;
		this.shown = first;
		this.pause = seconds * 1000L;
	}

	public void run() {
		// Removing first keeps repeated run calls from queueing two flip loops.
		handler.removeCallbacks(flip);
		handler.postDelayed(flip, pause);
	}

	public void stop() {
		handler.removeCallbacks(flip);
		// A cancelled animation does not run its end action, so no further flip is scheduled.
		first.animate().cancel();
		second.animate().cancel();
	}
}

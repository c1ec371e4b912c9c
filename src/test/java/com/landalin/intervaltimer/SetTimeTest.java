/*
 * Drives the time-setting screen opened from a Settings row. The test moves its two circular
 * pickers with synthetic drags along the picker radius and checks the shown value, what Done
 * stores in preferences, and that Settings and the timer show the new work time. A second test
 * checks that Cancel writes no key and that Back raises the static video-ad counter by one.
 */
package com.landalin.intervaltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.landalin.graphics.CirclePicker;
import com.unity3d.ads.UnityAds;

import org.junit.Test;

public class SetTimeTest extends AppTest {

	/**
	 * Row numbers follow the settings list, where 2, 3 and 4 open the preparation, work and rest
	 * times.
	 */
	static SetTimeActivity openRow(SettingsActivity settings, int row) throws Exception {
		SettingsTest.tapRow(settings, row);
		return next(settings, SetTimeActivity.class);
	}

	/** Drags the picker's pointer from where it stands to the position of the value. */
	static void drag(SetTimeActivity setTime, CirclePicker picker, int value) throws Exception {
		View view = (View) get(setTime, "tView");
		int radius = (int) get(picker, "radius");
		// Picker angles are in degrees; a point on the dial is centre plus radius times cos and
		// sin of the angle, so the press lands on the current pointer.
		double from = Math.toRadians(picker.timeToAngle(picker.getTime())), to = Math.toRadians(picker.timeToAngle(value));
		touch(view, MotionEvent.ACTION_DOWN, picker.getCenterX() + radius * (float) Math.cos(from),
				picker.getCenterY() + radius * (float) Math.sin(from));
		float x = picker.getCenterX() + radius * (float) Math.cos(to), y = picker.getCenterY() + radius * (float) Math.sin(to);
		// One move jumps straight to the target angle, and the release happens at the same point.
		touch(view, MotionEvent.ACTION_MOVE, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		draw(setTime);
	}

	@Test
	public void theDialsSetTheWorkTimeThatSettingsAndTheTimerThenShow() throws Exception {
		IntervalTimerActivity timer = startTimer();
		SettingsActivity settings = openSettings(timer);
		SetTimeActivity setTime = openRow(settings, 3);
		assertEquals("Set Work time", setTime.title);
		assertEquals("00:20", setTime.strTimeValue);

		drag(setTime, setTime.secondsPicker, 40);
		assertEquals("00:40", setTime.strTimeValue);
		drag(setTime, setTime.minutesPicker, 2);
		assertEquals("02:40", setTime.strTimeValue);
		drag(setTime, setTime.secondsPicker, 0);
		assertEquals("02:00", setTime.strTimeValue);
		drag(setTime, setTime.minutesPicker, 0);
		// With both dials at zero the value becomes 00:05, and dragging seconds to 2 keeps it
		// there, so at zero minutes the screen holds at least five seconds.
		assertEquals("00:05", setTime.strTimeValue);
		drag(setTime, setTime.secondsPicker, 2);
		assertEquals("00:05", setTime.strTimeValue);
		drag(setTime, setTime.secondsPicker, 50);
		// Minutes are already zero here, so this drag leaves the 50 seconds as they are.
		drag(setTime, setTime.minutesPicker, 0);
		assertEquals("00:50", setTime.strTimeValue);
		drag(setTime, setTime.minutesPicker, 1);
		assertEquals("01:50", setTime.strTimeValue);

		setTime.doneButton.performClick();
		assertTrue(setTime.isFinishing());
		// 01:50 is 60 + 50 = 110 seconds; the default of 20 matches the 00:20 shown on opening.
		assertEquals(110, prefs().getInt("work_name", 20));
		comeBack(settings);
		assertEquals("01:50", SettingsTest.rowValue(settings, 3));
		comeBack(timer);
		// With work at 110 seconds the timer's total grows from the default 04:00 to 16:00.
		assertEquals("16:00", timer.totalTimeText);
	}

	@Test
	public void cancelStoresNothingAndBackShowsTheVideoAd() throws Exception {
		SettingsActivity settings = openSettings(startTimer());
		SetTimeActivity setTime = openRow(settings, 4);
		assertEquals("Set Rest time", setTime.title);
		drag(setTime, setTime.secondsPicker, 30);
		setTime.cancelButton.performClick();
		assertTrue(setTime.isFinishing());
		assertFalse(prefs().contains("rest_name"));

		// UnityAds.shows is a static counter shared across tests, so the check is relative to the
		// value read here.
		int shows = UnityAds.shows;
		setTime = openRow(settings, 2);
		setTime.onBackPressed();
		assertTrue(setTime.isFinishing());
		assertEquals(shows + 1, UnityAds.shows);
	}
}

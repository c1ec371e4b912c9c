/*
 * Runs the interval timer screen on Robolectric's clock and reads its title, ring colour and
 * played voices through private fields. Tests cover the default display, a full two-set workout
 * with its music and voice cues, recreating the screen in the last set, pause and resume, and
 * stop. They also cover a settings round trip and the gift, lock, sound, colour and Back actions.
 * Preferences written before startTimer set the phase lengths, and the static ad counters are
 * compared with their values read before each action.
 */
package com.landalin.intervaltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.landalin.UI.Title;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;

public class TimerTest extends AppTest {

	static String title(IntervalTimerActivity timer) throws Exception {
		return ((Title) get(get(timer, "tView"), "mainTitle")).getTitle();
	}

	static boolean voicePlayed(IntervalTimerActivity timer, int rawId) throws Exception {
		// The voices object keeps a SoundPool whose shadow records every resource it played.
		return shadowOf((SoundPool) get(timer.voices, "soundPool")).wasResourcePlayed(rawId);
	}

	static int ringColor(IntervalTimerActivity timer) throws Exception {
		return (int) get(get(timer, "circleTimer"), "color");
	}

	@Test
	public void startShowsTheTimerForTheDefaults() throws Exception {
		IntervalTimerActivity timer = startTimer();
		assertEquals("Preparation", title(timer));
		assertEquals("04:00", timer.totalTimeText);
		assertEquals("00:00", timer.stopWatchText);
		assertEquals("0 | 8", timer.repText);
		assertEquals("00:10", get(get(timer, "circleTimer"), "strValue"));
		assertEquals("Start", timer.startButton.getText().toString());
	}

	@Test
	public void aWorkoutRunsThroughItsPhases() throws Exception {
		// The lengths go in before startTimer so the screen reads them when it starts: 2 sets,
		// 5-second preparation, 6-second work, 5-second rest; the total shows 00:22.
		prefs().edit().putInt("sets_name", 2).putInt("prep_name", 5).putInt("work_name", 6).putInt("rest_name", 5).commit();
		IntervalTimerActivity timer = startTimer();
		int shows = InterstitialAd.shows;
		assertEquals("00:22", timer.totalTimeText);
		timer.startButton.performClick();

		// At 3.5 seconds, still inside the 5-second preparation, the tick player runs at left
		// volume 0 and the countdown voice has played.
		run(timer, 3500);
		assertEquals(State.STARTED, player(R.raw.tick).getState());
		assertTrue(voicePlayed(timer, R.raw.three_two_one));
		assertEquals(0, player(R.raw.tick).getLeftVolume(), 0);

		// At 5.5 seconds the first set has begun: its title, set 1 of 2, a new ring colour, the
		// workout voice and work1 at volume 1.
		run(timer, 2000);
		assertEquals("Workout", title(timer));
		assertEquals("1 | 2", timer.repText);
		assertEquals(-64390, ringColor(timer));
		assertTrue(voicePlayed(timer, R.raw.workout));
		ShadowMediaPlayer work = player(R.raw.work1);
		assertEquals(State.STARTED, work.getState());
		assertEquals(1, work.getLeftVolume(), 0);

		// At 11.5 seconds the rest phase pauses the work music rather than ending it, and keeps
		// its position.
		run(timer, 6000);
		assertEquals("Rest", title(timer));
		assertEquals(-5307137, ringColor(timer));
		assertEquals(State.PAUSED, work.getState());
		int stoppedAt = work.getCurrentPositionRaw();
		assertEquals(State.STARTED, player(R.raw.rest1).getState());

		// At 16.5 seconds the second set reuses the same work player, and the rest music pauses.
		run(timer, 5000);
		assertEquals("Workout", title(timer));
		assertEquals("2 | 2", timer.repText);
		assertSame(work, player(R.raw.work1));
		assertEquals(State.STARTED, work.getState());
		assertEquals(State.PAUSED, player(R.raw.rest1).getState());

		run(timer, 3000);
		// About 3.5 seconds into the second set, a position past stoppedAt + 2000 means playback
		// went on from the pause; a restart would stay near 3500 ms.
		assertTrue(work.getCurrentPositionRaw() > stoppedAt + 2000);
		run(timer, 3500);
		// At 23 seconds the workout is over, the stopwatch equals the 22-second total, and one
		// interstitial has been shown.
		assertEquals("Workout complete", title(timer));
		assertEquals("00:22", timer.stopWatchText);
		assertTrue(voicePlayed(timer, R.raw.workout_completed));
		assertEquals(shows + 1, InterstitialAd.shows);

		// After the end, two presses and 2 seconds of clock change neither the title, the
		// stopwatch nor the ad count.
		timer.startButton.performClick();
		timer.startButton.performClick();
		run(timer, 2000);
		assertEquals("Workout complete", title(timer));
		assertEquals("00:22", timer.stopWatchText);
		assertEquals(shows + 1, InterstitialAd.shows);
	}

	@Test
	public void turningTheScreenInTheLastSetLeavesNoClockOfTheOldScreenRunning() throws Exception {
		prefs().edit().putInt("sets_name", 1).putInt("prep_name", 5).putInt("work_name", 6).commit();
		IntervalTimerActivity timer = startTimer();
		timer.startButton.performClick();
		run(timer, 6000);
		assertEquals("Workout", title(timer));
		// Recreating the screen in the last set has no assertion after it; the test passes if 8
		// seconds of callbacks left from both screens run without throwing.
		controllers.get(timer).recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
	}

	@Test
	public void pauseHoldsCountdownAndStopwatch() throws Exception {
		IntervalTimerActivity timer = startTimer();
		timer.startButton.performClick();
		assertEquals("Pause", timer.startButton.getText().toString());
		// Pause at about 2.1 seconds, then read the preparation timer's remaining milliseconds.
		run(timer, 2100);
		timer.startButton.performClick();
		assertEquals("Resume", timer.startButton.getText().toString());
		Object prep = get(timer, "prepTimer");
		long left = (long) get(prep, "millisRemaining");
		// Three paused seconds move neither the stopwatch nor the remaining time.
		run(timer, 3000);
		assertEquals("00:02", timer.stopWatchText);
		assertEquals(left, (long) get(prep, "millisRemaining"));

		timer.startButton.performClick();
		assertEquals("Pause", timer.startButton.getText().toString());
		// After resuming for 2.1 seconds the stopwatch reaches 00:04, and the remaining time has
		// dropped by more than 1.5 seconds.
		run(timer, 2100);
		assertEquals("00:04", timer.stopWatchText);
		assertTrue((long) get(prep, "millisRemaining") < left - 1500);
	}

	@Test
	public void stopGoesBackToThePreparation() throws Exception {
		prefs().edit().putInt("sets_name", 3).putInt("prep_name", 5).commit();
		IntervalTimerActivity timer = startTimer();
		int shows = InterstitialAd.shows;
		timer.startButton.performClick();
		// Seven seconds with a 5-second preparation lands in the first of 3 sets.
		run(timer, 7000);
		assertEquals("1 | 3", timer.repText);

		// Stop returns to the preparation with the stopwatch at zero, "0 | 3", the Start label and
		// the preparation ring colour, and it shows one interstitial.
		timer.stopButton.performClick();
		draw(timer);
		assertEquals("Preparation", title(timer));
		assertEquals("00:00", timer.stopWatchText);
		assertEquals("0 | 3", timer.repText);
		assertEquals("Start", timer.startButton.getText().toString());
		assertEquals(-8444, ringColor(timer));
		assertEquals(shows + 1, InterstitialAd.shows);
		// After stop the clock leaves the stopwatch at 00:00.
		run(timer, 2000);
		assertEquals("00:00", timer.stopWatchText);
	}

	@Test
	public void theGearOpensSettingsWhoseSetsTheTimerThenUses() throws Exception {
		IntervalTimerActivity timer = startTimer();
		SettingsActivity settings = openSettings(timer);
		SettingsTest.typeSets(settings, 2);
		tap(settings.settingsView, rect(get(settings.settingsView, "butOk")));
		assertTrue(settings.isFinishing());

		comeBack(timer);
		// The sets typed in Settings show on return, and the total falls from 04:00 to 01:00.
		assertEquals("0 | 2", timer.repText);
		assertEquals("01:00", timer.totalTimeText);
	}

	@Test
	public void giftShowsAnAdLockSoundAndColourThePurchasePromptAndBackLeaves() throws Exception {
		IntervalTimerActivity timer = startTimer();
		int interstitials = InterstitialAd.shows, videos = UnityAds.shows;
		timer.giftButton.performClick();
		assertEquals(interstitials + 1, InterstitialAd.shows);

		AlertDialog last = null;
		// Each of the three buttons opens its own purchase prompt; assertNotSame checks that a new
		// dialog appears each time.
		for (android.view.View button : new android.view.View[] {timer.lockButton, timer.soundButton, timer.colorButton}) {
			button.performClick();
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(last, prompt);
			assertEquals("Pro version", shadowOf(prompt).getTitle().toString());
			last = prompt;
		}
		// The yes button of the last prompt opens the pro version's store page.
		last.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		draw(timer);
		assertEquals(Uri.parse("market://details?id=com.landalin.intervaltimerpro"),
				shadowOf(timer).getNextStartedActivity().getData());

		timer.startButton.performClick();
		run(timer, 1000);
		// Back during the preparation finishes the screen, shows a video ad, clears prepTimer and
		// ends the tick player.
		timer.onBackPressed();
		assertTrue(timer.isFinishing());
		assertEquals(videos + 1, UnityAds.shows);
		assertEquals(null, get(timer, "prepTimer"));
		assertEquals(State.END, player(R.raw.tick).getState());

		// After the full teardown, 3 seconds of clock must leave the stopwatch text unchanged.
		controllers.get(timer).pause().stop().destroy();
		String stopwatch = timer.stopWatchText;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(stopwatch, timer.stopWatchText);
	}
}

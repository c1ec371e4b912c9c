package com.landalin.intervaltimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Runs the app under Robolectric as a user would: started activities, taps, the clock, frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	/** Every MediaPlayer made, with its shadow, in the order made. */
	final Map<MediaPlayer, ShadowMediaPlayer> players = new LinkedHashMap<>();
	/**
	 * Static so the static helpers reach it; cleared before each test so activities of an earlier
	 * test are not looked up.
	 */
	static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	@Before
	public void sounds() {
		controllers.clear();
		// Every source reports a length of 600000 ms and no preparation delay, so any sound can be
		// prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Each player is recorded as it is made; players belongs to this test instance and starts
		// empty.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.put(player, shadow));
	}

	static SharedPreferences prefs() {
		// The tests seed and check settings in this file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.landalin.tabatatimer", Context.MODE_PRIVATE);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and to visible.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		// One frame before returning, so views are laid out and the button rects the taps use are
		// set.
		draw(controller.get());
		return controller.get();
	}

	/** Another screen came over this one and went. */
	static void comeBack(Activity activity) {
		// Pause then resume, so what runs on resume runs again.
		controllers.get(activity).pause().resume();
		draw(activity);
	}

	/** Starts the activity that this one asked for last, checking which it is. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the Intent off the queue, so each started activity is read
		// once; it is null when none is queued.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** The timer as the launcher starts it, after the first frame. */
	static IntervalTimerActivity startTimer() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(IntervalTimerActivity.class, launch);
	}

	/** Taps the gear on the timer's title and opens Settings. */
	static SettingsActivity openSettings(IntervalTimerActivity timer) throws Exception {
		// The gear is drawn inside tView, so tView receives the tap at the centre of the button's
		// rect.
		tap((View) get(timer, "tView"), rect(get(timer, "settingsButton")));
		return next(timer, SettingsActivity.class);
	}

	/** One frame of the window, as the device draws it. */
	static void draw(Activity activity) {
		// What is due on the main looper runs first, so the frame shows the latest state.
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		// Only the drawing matters; the bitmap is dropped.
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Lets the clock run, a frame every 50 ms. */
	static void run(Activity activity, long millis) {
		// Steps of 50 ms, and the last one is not cut short: run(a, 120) idles 150 ms in three
		// steps.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			draw(activity);
		}
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		// The view's context must be the Activity itself.
		draw((Activity) view.getContext());
	}

	static void tap(View view, RectF rect) {
		tap(view, rect.centerX(), rect.centerY());
	}

	/** Where a button of com.landalin.UI lies. */
	static RectF rect(Object button) throws Exception {
		// The buttons keep their bounds in a field named rect.
		return (RectF) get(button, "rect");
	}

	/** The player made for a raw sound, or null. */
	ShadowMediaPlayer player(int rawId) {
		// The last match wins, so a sound made again gives its newest player.
		ShadowMediaPlayer found = null;
		for (ShadowMediaPlayer shadow : players.values())
			if (shadow.getSourceResId() == rawId)
				found = shadow;
		return found;
	}

	static Object get(Object object, String name) throws Exception {
		// Walks up the superclasses, since getDeclaredField sees only one class's own fields.
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		// No class in the chain declares the field.
		throw new NoSuchFieldException(name);
	}
}

/*
 * A single JUnit test that asks the package manager for the app's launch Intent, builds that
 * activity through its whole lifecycle setup, and drains the main looper. It then renders the
 * decor view into a bitmap written as a PNG and prints the timer's texts. The title is read
 * through two private fields by reflection.
 */
package com.landalin.intervaltimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.landalin.UI.Title;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The app's start under Robolectric, its host here: starts the launcher activity that the manifest
 * names, lets it settle, draws its window into target/start.png and prints what the timer screen
 * shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class comes from the resolved component's name, so the test follows the manifest's
		// launcher; asSubclass throws at once if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Running the posted work first gives the window its laid-out size; createBitmap throws on
		// a zero width or height.
		shadowOf(Looper.getMainLooper()).idle();

		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// The cast throws ClassCastException if the launcher is a different activity.
		IntervalTimerActivity timer = (IntervalTimerActivity) activity;
		Title title = (Title) field(field(timer, "tView"), "mainTitle");
		System.out.println("Screen: " + launcher.getSimpleName() + ", picture in target/start.png");
		System.out.println("Title: " + title.getTitle());
		System.out.println("Total time: " + timer.totalTimeText);
		System.out.println("Stopwatch: " + timer.stopWatchText);
		System.out.println("Sets: " + timer.repText);
	}

	/**
	 * Only the object's own class is searched, not its superclasses as in AppTest.get, so the
	 * named field must be declared on the runtime class.
	 */
	private static Object field(Object object, String name) throws ReflectiveOperationException {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}

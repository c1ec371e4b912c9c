/*
 * Tests screens that start on their own Intent and the FlipViews class. AppsActivity fetches a
 * banner image while pd is showing; a tap then opens the passed link, and on the link's result it
 * starts Settings. MyAdsActivity draws a full-screen banner that depends on the language and opens
 * a store page on touch. A JDK HttpServer and an unanswered ServerSocket on localhost port 48080
 * give the banner download its success and stall cases, and the missing-server test uses neither.
 */
package com.landalin.intervaltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/** The screens that other apps start by an Intent, and FlipViews as a caller uses it. */
public class StandalonePartsTest extends AppTest {
	static final String LINK = "market://details?id=com.example.app";

	static AppsActivity startApps() {
		Context app = RuntimeEnvironment.getApplication();
		return start(AppsActivity.class, new Intent(app, AppsActivity.class).putExtra("my_ads_link", LINK));
	}

	/** Waits for the banner's download to end. */
	static void awaitDownload(AppsActivity apps) throws Exception {
		// The download finishes off the main thread, so the loop sleeps in real time and drains
		// the looper between checks, up to 200 × 50 ms = 10 s.
		for (int i = 0; i < 200 && apps.pd.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(apps.pd.isShowing());
	}

	@Test
	public void theBannerFromTheLocalServerShowsAndItsTapOpensTheLinkThenSettings() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 × 16 image, so a banner height of 16 shows it was this one that got loaded.
		Bitmap.createBitmap(8, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 48080), 0);
		server.createContext("/banner.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			AppsActivity apps = startApps();
			awaitDownload(apps);
			assertEquals(16, ((BitmapDrawable) apps.banner.getBackground()).getBitmap().getHeight());

			apps.banner.performClick();
			assertTrue(prefs().getBoolean("is_my_ads_clicked", false));
			IntentForResult link = shadowOf(apps).getNextStartedActivityForResult();
			assertEquals(Uri.parse(LINK), link.intent.getData());
			// A cancelled result for the link makes the screen start Settings and finish.
			shadowOf(apps).receiveResult(link.intent, Activity.RESULT_CANCELED, null);
			assertEquals(SettingsActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
			assertTrue(apps.isFinishing());
		} finally {
			// Stopping in finally frees the port for the later tests even if an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void withNoServerTheBannerStaysEmptyAndNoGoesToSettings() throws Exception {
		AppsActivity apps = startApps();
		awaitDownload(apps);
		// With nothing listening the download fails and the banner keeps no background.
		assertNull(apps.banner.getBackground());
		// With no activity to resolve the link, the tap throws inside the screen, and the screen
		// must stay open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		apps.banner.performClick();
		assertFalse(apps.isFinishing());
		apps.noButton.performClick();
		assertTrue(apps.isFinishing());
		next(apps, SettingsActivity.class);
	}

	@Test
	public void aScreenClosedDuringTheDownloadTakesItsDialogAlong() throws Exception {
		// A backlog of 1 and no accept call keep the connection pending, so the download hangs
		// while the test runs.
		try (ServerSocket stalled = new ServerSocket(48080, 1, InetAddress.getByName("localhost"))) {
			AppsActivity apps = startApps();
			assertTrue(apps.pd.isShowing());
			// Destroying the screen mid-download must leave pd no longer showing.
			controllers.get(apps).pause().stop().destroy();
			assertFalse(apps.pd.isShowing());
		}
	}

	@Test
	public void theFullScreenBannerFollowsTheLanguageAndATouchOpensTheStore() {
		// Each case pairs a locale qualifier with the ARGB hex of the banner pixel at (2, 2)
		// expected for it.
		String[][] cases = {{"en", "ff2e7d32"}, {"uk", "ff1565c0"}};
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			MyAdsActivity ads = start(MyAdsActivity.class, new Intent());
			View view = ((ViewGroup) ads.findViewById(android.R.id.content)).getChildAt(0);
			// The banner bitmap is as wide as the content view.
			assertEquals(view.getWidth(), ads.myAdsBanner.getWidth());
			assertEquals(c[1], Integer.toHexString(ads.myAdsBanner.getPixel(2, 2)));

			// The click flag is written on press, and the store page opens on release.
			touch(view, MotionEvent.ACTION_DOWN, 10, 10);
			assertTrue(PreferenceManager.getDefaultSharedPreferences(ads).getBoolean("my_ads_click", false));
			touch(view, MotionEvent.ACTION_UP, 10, 10);
			assertEquals(Uri.parse("market://details?id=com.landalin.weightcontrol"),
					shadowOf(ads).getNextStartedActivity().getData());
		}

		// With no store to resolve, a release must leave the activity open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MyAdsActivity ads = start(MyAdsActivity.class, new Intent());
		touch(((ViewGroup) ads.findViewById(android.R.id.content)).getChildAt(0), MotionEvent.ACTION_UP, 10, 10);
		assertFalse(ads.isFinishing());
	}

	@Test
	public void aFlipShowsTheSecondViewInPlaceOfTheFirst() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View first = new View(host), second = new View(host);
		LinearLayout root = new LinearLayout(host);
		root.addView(first);
		root.addView(second);
		host.setContentView(root);
		FlipViews flip = new FlipViews(first, second);
		// Building FlipViews hides the second view until a flip.
		assertEquals(View.GONE, second.getVisibility());

		flip.startFlip3d();
		// 5.8 seconds of frames let the flip end with the first view gone and the second shown,
		// unrotated.
		run(host, 5800);
		assertEquals(View.GONE, first.getVisibility());
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals(0, second.getRotationY(), 0);

		// Stopping after the flip has ended keeps the second view shown.
		flip.stopFlip3d();
		run(host, 6000);
		assertEquals(View.VISIBLE, second.getVisibility());
	}
}

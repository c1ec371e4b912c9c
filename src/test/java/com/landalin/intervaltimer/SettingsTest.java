/*
 * Drives the Settings screen as a user would. Helpers reach list rows, number-pad keys and
 * track-list entries through private fields and tap their centres on settingsView. Each test
 * checks what the screen shows, what lands in the "com.landalin.tabatatimer" preferences and which
 * Intents it starts. They cover the sets pad, the time rows, music previews that the timer later
 * plays, mail and store links, Done and Back, an audio file picked through the Media provider
 * below, and both outcomes of the storage permission request.
 */
package com.landalin.intervaltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.RectF;
import android.net.Uri;

import com.landalin.UI.TrackSelector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

public class SettingsTest extends AppTest {

	/**
	 * Two reflective reads, the view's menu and then its items list; the row number is the
	 * position in that list.
	 */
	static Object item(SettingsActivity settings, int row) throws Exception {
		return ((List<?>) get(get(settings.settingsView, "menu"), "items")).get(row);
	}

	static Object rowValue(SettingsActivity settings, int row) throws Exception {
		return get(item(settings, row), "value");
	}

	static void tapRow(SettingsActivity settings, int row) throws Exception {
		tap(settings.settingsView, rect(get(item(settings, row), "button")));
	}

	static void tapPad(SettingsActivity settings, String button) throws Exception {
		tap(settings.settingsView, rect(get(settings.numpad, button)));
	}

	static void tapKey(SettingsActivity settings, int digit) throws Exception {
		tap(settings.settingsView, rect(((Object[]) get(settings.numpad, "keys"))[digit]));
	}

	/**
	 * Taps one key per decimal digit and then Done, so 17 taps key 1 and then key 7.
	 */
	static void typeSets(SettingsActivity settings, int sets) throws Exception {
		tapRow(settings, 0);
		for (char c : Integer.toString(sets).toCharArray())
			tapKey(settings, c - '0');
		tapPad(settings, "done");
	}

	static void tapTrack(SettingsActivity settings, int track) throws Exception {
		RectF list = (RectF) get(settings.trackSelector, "list");
		float height = (float) get(settings.trackSelector, "itemHeight");
		// Rows are itemHeight tall from the list's top, so track 2 is hit at top + 2.5 ×
		// itemHeight.
		tap(settings.settingsView, list.centerX(), list.top + (track + 0.5f) * height);
	}

	static void tapOk(SettingsActivity settings) throws Exception {
		tap(settings.settingsView, rect(settings.trackSelector.okButton));
	}

	@Test
	public void theSetsRowTakesTwoDigitsFromThePad() throws Exception {
		SettingsActivity settings = openSettings(startTimer());
		tapRow(settings, 0);
		assertTrue(settings.numpad.isOpened());
		// The pad keeps two digits: after 1, 2, 3 its value is 12.
		for (int digit : new int[] {1, 2, 3})
			tapKey(settings, digit);
		assertEquals(12, settings.numpad.getValue());
		// Backspace drops the 2, so the next key gives 17.
		tapPad(settings, "backspace");
		tapKey(settings, 7);
		tapPad(settings, "done");
		assertFalse(settings.numpad.isOpened());
		assertEquals(17, prefs().getInt("sets_name", 8));
		assertEquals("17", rowValue(settings, 0));

		// Typing 0 stores and shows 1, so the sets count has a floor of one.
		typeSets(settings, 0);
		assertEquals(1, prefs().getInt("sets_name", 8));
		assertEquals("1", rowValue(settings, 0));

		// Cancel closes the pad and leaves the stored 1 as it was.
		tapRow(settings, 0);
		tapKey(settings, 5);
		tapPad(settings, "cancel");
		assertFalse(settings.numpad.isOpened());
		assertEquals(1, prefs().getInt("sets_name", 8));
	}

	@Test
	public void timeRowsOpenSetTimeForTheirPhase() throws Exception {
		SettingsActivity settings = openSettings(startTimer());
		String[] names = {"prep_name", "work_name", "rest_name"};
		// Rows 2 to 4 pass "prep_name", "work_name" and "rest_name" in the "time_name" extra, in
		// that order.
		for (int row = 2; row <= 4; row++) {
			tapRow(settings, row);
			Intent intent = shadowOf(settings).getNextStartedActivity();
			assertEquals(SetTimeActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(names[row - 2], intent.getStringExtra("time_name"));
		}
		// Writing the preference directly and then resuming shows that the row reads it again on
		// resume: 45 seconds shows as 00:45.
		prefs().edit().putInt("rest_name", 45).commit();
		comeBack(settings);
		assertEquals("00:45", rowValue(settings, 4));
	}

	@Test
	public void musicRowsPreviewAndSaveTracksThatTheTimerPlays() throws Exception {
		// A 5-second preparation lets the later 5.5-second run reach the workout, where the chosen
		// work track must play.
		prefs().edit().putInt("prep_name", 5).commit();
		IntervalTimerActivity timer = startTimer();
		SettingsActivity settings = openSettings(timer);
		TrackSelector selector = settings.trackSelector;
		tapRow(settings, 5);
		assertTrue(selector.isOpened());
		RectF list = (RectF) get(selector, "list");
		// A tap 2 pixels above the list selects nothing, so OK neither closes the selector nor
		// stores a track.
		tap(settings.settingsView, list.centerX(), list.top - 2);
		tapOk(settings);
		assertTrue(selector.isOpened());
		assertFalse(prefs().contains("work_music"));

		int[] rows = {5, 6}, tracks = {R.raw.work3, R.raw.rest3};
		String[] kinds = {"work", "rest"};
		// The first pass uses the selector still open from row 5; the second opens it again from
		// row 6.
		for (int k = 0; k < 2; k++) {
			if (k == 1)
				tapRow(settings, rows[k]);
			tapTrack(settings, 2);
			// player returns the last player made for that raw id, here the preview.
			ShadowMediaPlayer preview = player(tracks[k]);
			assertEquals(State.STARTED, preview.getState());
			tapOk(settings);
			assertFalse(selector.isOpened());
			// OK ends the preview and stores index 2 under both the "_lable" and "_music" keys,
			// while the row shows the one-based name "Track 3".
			assertEquals(State.END, preview.getState());
			assertEquals("Track 3", rowValue(settings, rows[k]));
			assertEquals(2, prefs().getInt(kinds[k] + "_lable", 0));
			assertEquals(2, prefs().getInt(kinds[k] + "_music", 0));
		}
		// Choosing music leaves the work time at its default.
		assertEquals("00:20", rowValue(settings, 3));

		tap(settings.settingsView, rect(get(settings.settingsView, "butOk")));
		comeBack(timer);
		// Clearing the map makes player(R.raw.work3) below find the timer's own player, not the
		// preview.
		players.clear();
		timer.startButton.performClick();
		run(timer, 5500);
		assertEquals(State.STARTED, player(R.raw.work3).getState());
	}

	@Test
	public void linkRowsOpenMailAndStorePagesAndRowOneThePrompt() throws Exception {
		SettingsActivity settings = openSettings(startTimer());
		tapRow(settings, 7);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		// The mail Intent is wrapped in a chooser and sits in its EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Interval Timer feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Rows 8, 9 and 10 open these store pages, in this order.
		String[] apps = {"com.landalin.intervaltimerpro", "com.landalin.timertabatawear", "com.landalin.intervaltimer"};
		for (int row = 8; row <= 10; row++) {
			tapRow(settings, row);
			Intent store = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals(Uri.parse("market://details?id=" + apps[row - 8]), store.getData());
		}

		tapRow(settings, 1);
		assertEquals("Pro version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// With no app store on the device, a store link leaves the screen as it is.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tapRow(settings, 8);
		assertFalse(settings.isFinishing());
	}

	@Test
	public void doneLeavesAndBackDoesNothing() throws Exception {
		SettingsActivity settings = openSettings(startTimer());
		// Back leaves the screen open; only the OK button finishes it.
		settings.onBackPressed();
		assertFalse(settings.isFinishing());
		tap(settings.settingsView, rect(get(settings.settingsView, "butOk")));
		assertTrue(settings.isFinishing());
	}

	/** A media provider that knows one audio file, number 7. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, so it has the single DATA column; only id
			// 7 gets a row, and any other id gives an empty cursor that data() turns into a null
			// path.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getLastPathSegment().equals("7"))
				cursor.addRow(new Object[] {"/music/own.mp3"});
			return cursor;
		}

		public String getType(Uri uri) {
			return "audio/mpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPickedAudioFilePlaysAndIsStored() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media.test");
		SettingsActivity settings = openSettings(startTimer());
		tapRow(settings, 5);
		// A file Uri comes back as its own path.
		assertEquals("/music/own.mp3", SettingsActivity.getPathFromURI(settings, Uri.parse("file:///music/own.mp3")));

		settings.onActivityResult(SettingsActivity.RESULT_GET_CONTENT, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media.test/audio/7")));
		// reduce keeps the last element, and the LinkedHashMap keeps creation order, so this is
		// the newest player.
		ShadowMediaPlayer played = players.values().stream().reduce((a, b) -> b).get();
		assertEquals(DataSource.toDataSource("/music/own.mp3"), played.getDataSource());
		assertEquals(State.STARTED, played.getState());
		assertEquals(5, prefs().getInt("music_item", -1));

		comeBack(settings);
		assertTrue(settings.trackSelector.isOpened());
		tapOk(settings);
		assertEquals("Your file", rowValue(settings, 5));
		// OK stores index 6 and the picked path for the work track, and the row reads "Your file".
		assertEquals(6, prefs().getInt("work_music", 0));
		assertEquals("/music/own.mp3", prefs().getString("work_music_path", ""));

		settings.onActivityResult(SettingsActivity.RESULT_GET_CONTENT, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media.test/audio/8")));
		assertEquals("The track could not be loaded", ShadowToast.getTextOfLatestToast());

		// The user's-file entry of the list only shows the purchase prompt.
		if (!settings.trackSelector.isOpened())
			tapRow(settings, 5);
		tapTrack(settings, 6);
		assertEquals("Pro version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aGrantedPermissionOpensTheAudioChooserARefusedOneCloses() throws Exception {
		SettingsActivity settings = openSettings(startTimer());
		String[] permission = {"android.permission.READ_EXTERNAL_STORAGE"};
		settings.onRequestPermissionsResult(2, permission, new int[] {PackageManager.PERMISSION_GRANTED});
		IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.RESULT_GET_CONTENT, chooser.requestCode);
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("audio/*", pick.getType());
		assertFalse(settings.isFinishing());

		// A refusal shows a toast and finishes the screen.
		settings.onRequestPermissionsResult(2, permission, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Without the permission no audio file can be chosen", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
	}
}

package com.landalin.utilities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The music player. Each track keeps its player under a key, its file path or its raw id written
 * as a string, so that a track paused at the end of one phase goes on from there the next time.
 * pause() and resume() act on the track that played last.
 */
public class PlaySound {
	private static final Map<String, MediaPlayer> players = new HashMap<>();
	private static String current;
	/**
	 * Static: one volume for the whole app, 0 to 1.
	 */
	private static float volume = 1;

	public static void play(Context context, int rawId, boolean loop) {
		// create gives null on failure, and start then does nothing.
		start(Integer.toString(rawId), MediaPlayer.create(context, rawId), loop);
	}

	public static void play(String path, boolean loop) {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			// prepare blocks until the file is ready to play.
			mp.prepare();
		} catch (Exception e) {
			// On failure nothing is stored and current stays as it was.
			Log.e("PlaySound", path + ": " + e);
			mp.release();
			return;
		}
		start(path, mp, loop);
	}

	private static void start(String key, MediaPlayer mp, boolean loop) {
		if (mp == null)
			return;
		// Replaying a key releases its old player, so that track restarts from the beginning.
		MediaPlayer old = players.put(key, mp);
		if (old != null)
			old.release();
		mp.setLooping(loop);
		mp.setVolume(volume, volume);
		mp.start();
		current = key;
	}

	public static void pause() {
		pause(current);
	}

	public static void resume() {
		resume(current);
	}

	public static void pause(String key) {
		MediaPlayer mp = players.get(key);
		if (mp != null && mp.isPlaying())
			mp.pause();
	}

	public static void resume(String key) {
		MediaPlayer mp = players.get(key);
		if (mp == null)
			return;
		// Volume is set again because setVolume or fade may have changed it.
		mp.setVolume(volume, volume);
		mp.start();
		current = key;
	}

	/** Stops and releases every track. */
	public static void stop() {
		for (MediaPlayer mp : players.values())
			mp.release();
		players.clear();
		current = null;
	}

	/** The volume in percent, for the track that plays now and those that start after. */
	public static void setVolume(float percent) {
		// 50 gives 0.5.
		volume = percent / 100;
		MediaPlayer mp = players.get(current);
		if (mp != null)
			mp.setVolume(volume, volume);
	}

	/** Turns the track that plays now down to silence over the given time. */
	public static void fade(final long millis) {
		final MediaPlayer mp = players.get(current);
		if (mp == null)
			return;
		Handler handler = new Handler(Looper.getMainLooper());
		for (int step = 1; step <= 10; step++) {
			// Volume 1 over 1000 ms gives 0.9 at 100 ms, and so on down to 0 at 1000 ms.
			final float level = volume * (10 - step) / 10;
			handler.postDelayed(() -> {
				// A player that start or stop has released is out of the map and is left alone.
				if (players.containsValue(mp))
					mp.setVolume(level, level);
			}, millis * step / 10);
		}
	}
}

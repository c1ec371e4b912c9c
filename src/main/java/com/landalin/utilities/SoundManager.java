package com.landalin.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sounds, such as the voice cues, loaded once and played by the index they were added under.
 */
public class SoundManager {
	private final Context context;
	private final SoundPool soundPool;
	private final SparseIntArray sounds = new SparseIntArray();

	@SuppressWarnings("deprecation")
	public SoundManager(Context context) {
		this.context = context;
		// Plays up to 4 sounds at once. The constructor is deprecated, which the suppression
		// covers.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public void add(int index, int rawId) {
		// Loading is asynchronous, so a play before it finishes stays silent.
		sounds.put(index, soundPool.load(context, rawId, 1));
	}

	public void play(int index) {
		// An index never added gives 0, which plays nothing. The other arguments are full volume
		// on both sides, priority 1, no loop and normal rate.
		soundPool.play(sounds.get(index), 1, 1, 1, 0, 1);
	}

	public void pause() {
		soundPool.autoPause();
	}

	public void resume() {
		soundPool.autoResume();
	}

	public void destroy() {
		soundPool.release();
	}
}

package com.landalin.utils;

import com.landalin.intervaltimer.R;

public class Constants {

	/**
	 * The names of the tracks, as Settings lists them: the bundled tracks, then the user's own
	 * file, then no music.
	 */
	public static final int[] trackLable = {R.string.track_1, R.string.track_2, R.string.track_3, R.string.track_4,
			R.string.track_5, R.string.track_6, R.string.track_user, R.string.track_none};

	/** The bundled tracks for the work phases, in the order of trackLable. */
	public static final int[] workMusic = {R.raw.work1, R.raw.work2, R.raw.work3, R.raw.work4, R.raw.work5,
			R.raw.work6};

	/** The bundled tracks for the rest phases, in the order of trackLable. */
	public static final int[] restMusic = {R.raw.rest1, R.raw.rest2, R.raw.rest3, R.raw.rest4, R.raw.rest5,
			R.raw.rest6};
}

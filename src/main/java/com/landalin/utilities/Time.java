package com.landalin.utilities;

public class Time {

	/** "MM:SS" of whole seconds; for example 125999 ms gives "02:05". */
	public static String getStrTime(long millis) {
		// Integer division drops part seconds. Minutes are not capped: 6000000 ms gives "100:00".
		long sec = millis / 1000;
		return getStrTime((int) (sec / 60), (int) (sec % 60));
	}

	public static String getStrTime(int min, int sec) {
		return String.format("%02d:%02d", min, sec);
	}
}

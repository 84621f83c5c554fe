package com.sysavio.metadatamanager.util;

/**
 * Converts time codes, "HH:MM:SS" or "HH:MM:SS:FF" (frames at 30 per second), to seconds; the
 * search index holds them in that form so they can be compared as numbers.
 */
public class TimeCodeUtil {

	private static final int FRAMES_PER_SECOND = 30;

	private static final TimeCodeUtil INSTANCE = new TimeCodeUtil();

	private TimeCodeUtil() {
	}

	public static TimeCodeUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * For example "01:00:10:15" gives 3610.5.
	 * 
	 * @throws NumberFormatException when the value is no time code
	 */
	public float toSeconds(String timeCode) {
		String[] parts = timeCode.trim().split(":");
		if (parts.length < 3 || parts.length > 4) {
			throw new NumberFormatException("Not a time code: " + timeCode);
		}
		float seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Float.parseFloat(parts[2]);
		if (parts.length == 4) {
			seconds += Integer.parseInt(parts[3]) / (float) FRAMES_PER_SECOND;
		}
		return seconds;
	}
}

package com.zentetor.utils;

public class RateUtils
{
	/** SAPI rates for the levels 0..7; 0 (use the current rate) and 4 (normal) give "0". */
	private static final String[] TTS_RATES = { "0", "-6", "-4", "-2", "0", "2", "4", "6" };

	/** Playback rates for the levels 0..7; 0 gives "0" (keep the current rate), 4 gives "1". */
	private static final String[] AV_RATES = { "0", "0.5", "0.7", "0.85", "1", "1.2", "1.5", "2" };

	/**
	 * Maps a level 1..7 (4 normal) to a SAPI speech rate -10..10; out of range gives "0".
	 */
	public static String getTtsRate(int level)
	{
		return level >= 0 && level < TTS_RATES.length ? TTS_RATES[level] : "0";
	}

	/**
	 * Maps a level 1..7 (4 normal) to a playback rate; 0 gives "0", out of range "1".
	 */
	public static String getAvRate(int level)
	{
		return level >= 0 && level < AV_RATES.length ? AV_RATES[level] : "1";
	}
}

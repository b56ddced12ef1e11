package com.zentetor.utils;

public class TimeUtils
{
	/**
	 * Milliseconds of h:m:s plus frac, a decimal fraction of a second with 0 to 3 digits: "5" and
	 * "50" give 500, "" gives 0.
	 */
	public static int getMilli(String h, String m, String s, String frac)
	{
		int ms = frac.length() == 0 ? 0 : Integer.parseInt((frac + "00").substring(0, 3));
		return ((Integer.parseInt(h) * 60 + Integer.parseInt(m)) * 60 + Integer.parseInt(s)) * 1000 + ms;
	}

	/**
	 * Formats milliseconds as H.MM:SS, e.g. 3723000 gives "1.02:03".
	 */
	public static String getHMmSS(int milli)
	{
		int s = milli / 1000;
		return String.format("%d.%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
}

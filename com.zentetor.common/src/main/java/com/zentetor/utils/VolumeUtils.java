package com.zentetor.utils;

public class VolumeUtils
{
	/**
	 * Maps a volume 1..100 to DirectShow's -10000..0 (hundredths of a dB), 100 giving 0; 0 or less
	 * gives -10000 (silence).
	 */
	public static int getDsVolume(int v)
	{
		if (v <= 0) {
			return -10000;
		}
		return Math.max(-10000, Math.min(0, (int) Math.round(2000 * Math.log10(v / 100.0))));
	}
}

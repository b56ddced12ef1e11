package com.zentetor.utils;

/**
 * What TextUtils.getCharsetProperty found at the start of a stream.
 */
public class CharsetProperty
{
	/** A Java charset name, e.g. "UTF-8". */
	public String charset;

	/** The byte order mark the stream starts with, or null when it has none. */
	public byte[] boms;
}

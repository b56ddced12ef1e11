package com.zentetor.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

public class TextUtils
{
	/** Used for bytes that are not UTF-8 (legacy subtitles, most often Chinese). */
	private static final String LEGACY_CHARSET = "GBK";

	/**
	 * The exclusive upper bound of the range that holds every value starting with s, for queries of
	 * the form X >= s AND X < upper(s). "" gives "\uFFFF".
	 */
	public static String upper(String s)
	{
		return s + '\uFFFF';
	}

	/**
	 * Escapes &, < and > for XML text content; '&' goes first so the entities added after it are not
	 * escaped again. "a<b" gives "a&lt;b".
	 */
	public static String escapeXml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Detects the encoding from the BOM, else UTF-8 when all bytes decode as UTF-8, else the legacy
	 * charset. Reads the whole stream.
	 */
	public static CharsetProperty getCharsetProperty(InputStream is) throws IOException
	{
		byte[] b = is.readAllBytes();

		CharsetProperty cp = new CharsetProperty();
		if (b.length >= 3 && b[0] == (byte) 0xEF && b[1] == (byte) 0xBB && b[2] == (byte) 0xBF) {
			cp.charset = "UTF-8";
			cp.boms = new byte[] { b[0], b[1], b[2] };
		} else if (b.length >= 2 && (b[0] == (byte) 0xFF && b[1] == (byte) 0xFE || b[0] == (byte) 0xFE && b[1] == (byte) 0xFF)) {
			// "UTF-16" reads the BOM itself, so callers need not skip it.
			cp.charset = "UTF-16";
			cp.boms = new byte[] { b[0], b[1] };
		} else {
			try {
				StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b));
				cp.charset = "UTF-8";
			} catch (CharacterCodingException e) {
				cp.charset = LEGACY_CHARSET;
			}
		}
		return cp;
	}

	/**
	 * Skips the 3-byte UTF-8 BOM at the start of the stream.
	 */
	public static void utf8BomRead(InputStream is)
	{
		try {
			is.skip(3);
		} catch (IOException e) {
		}
	}
}

/*
 * Base64 coding over java.util.Base64 with option bits: encodeBytes reads only DONT_BREAK_LINES,
 * and decode reads only URL_SAFE.
 */
package com.lanteza.util;

public final class Base64
{
	public static final int DONT_BREAK_LINES = 8;
	public static final int URL_SAFE = 16;

	private static final int MAX_LINE_LENGTH = 76;

	public static String equals(int key, String text)
	{
		return text;
	}

	public static String encodeBytes(byte[] source)
	{
		return encodeBytes(source, 0, source.length, 0);
	}

	public static String encodeBytes(byte[] source, int options)
	{
		return encodeBytes(source, 0, source.length, options);
	}

	public static String encodeBytes(byte[] source, int offset, int length, int options)
	{
		// Without DONT_BREAK_LINES, the MIME encoder breaks the text every 76 characters with a
		// single newline and adds none at the end; with it, the text is one line.
		java.util.Base64.Encoder encoder = (options & DONT_BREAK_LINES) != 0 ? java.util.Base64.getEncoder() : java.util.Base64.getMimeEncoder(MAX_LINE_LENGTH, new byte[] {'\n'});
		return encoder.encodeToString(java.util.Arrays.copyOfRange(source, offset, offset + length));
	}

	public static byte[] decode(String text)
	{
		// The MIME decoder skips characters outside the alphabet, such as the line breaks that
		// encodeBytes inserts.
		return java.util.Base64.getMimeDecoder().decode(text);
	}

	/**
	 * Decodes text; with URL_SAFE in options, of the URL and file name safe alphabet (- and _).
	 */
	public static byte[] decode(String text, int options)
	{
		if ((options & URL_SAFE) != 0)
			return java.util.Base64.getUrlDecoder().decode(text.trim());
		return decode(text);
	}
}

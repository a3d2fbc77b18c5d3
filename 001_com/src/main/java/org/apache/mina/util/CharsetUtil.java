package org.apache.mina.util;

import java.nio.charset.Charset;

public class CharsetUtil
{
	/**
	 * The charset of the platform, as the file.encoding property names it.
	 */
	public static Charset getDefaultCharset()
	{
		return Charset.defaultCharset();
	}
}

// Stands in for org.apache.mina.util.CharsetUtil of the server's own MINA build, which MINA 1.1.7 lacks: the platform's default charset.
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

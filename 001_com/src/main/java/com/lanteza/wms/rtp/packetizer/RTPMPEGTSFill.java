/*
 * Shared 188-byte array, filled with 0xff once at class load.
 */
package com.lanteza.wms.rtp.packetizer;

import java.util.Arrays;

public class RTPMPEGTSFill
{
	public static final int TS_PACKETLEN = 188;

	public static final byte[] FILL = new byte[TS_PACKETLEN];

	static
	{
		Arrays.fill(FILL, (byte)0xff);
	}
}

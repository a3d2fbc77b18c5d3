/*
 * Holds the values of one DVR header record as public fields, all set together by the constructor.
 * toString renders every field as text, including the encryption holder.
 */
package com.lanteza.wms.parsers.atom;

import com.lanteza.util.JSON;
import com.lanteza.wms.dvr.DvrEncryptionInfoHolder;

public class UUIDDvrHeaderData
{
	public int version = 0;
	public long dvrStart = 0;
	public long realStart = 0;
	public long packetStart = 0;
	public long packetStart90 = 0;
	public int duration = 0;
	public int bitrate = 0;
    public DvrEncryptionInfoHolder encrypts = null;

	public UUIDDvrHeaderData(int version, long dvrStart, long realStart, long packetStart, long packetStart90, int duration, int bitrate, DvrEncryptionInfoHolder encrypts)
	{
		this.version = version;
		this.dvrStart = dvrStart;
		this.realStart = realStart;
		this.packetStart = packetStart;
		this.packetStart90 = packetStart90;
		this.duration = duration;
		this.bitrate = bitrate;
        this.encrypts = encrypts;
	}

	public String toString()
	{
		// The eight fields are passed to String.format in declaration order. A change to the
		// format string must keep the same argument count and order.
		return String.format(JSON.substring("", 43 + 84), version, dvrStart, realStart, packetStart, packetStart90, duration, bitrate, encrypts);
	}
}

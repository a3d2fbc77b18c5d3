/*
 * Base type for DVR manifest entries: it stores type, index, start and stop timecodes, packet time
 * and UTC time, and defines the text keys used in the manifest. Subclasses write their own binary
 * form through serialize(DataOutputStream), which the byte-array serialize wraps. They write their
 * own text through getManifestRepresentation, and the chunk and codec entries start it from
 * getCommonInitialTextRepString.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public abstract class DvrManifestEntry
{
	public static final String MANIFESTFILE_KEY_INDEX = "index";
	public static final String MANIFESTFILE_KEY_TYPE = "type";
	public static final String MANIFESTFILE_KEY_START = "start";
	public static final String MANIFESTFILE_KEY_STOP = "stop";	
	public static final String MANIFESTFILE_KEY_SIZE = "size";
	public static final String MANIFESTFILE_KEY_ARTIFACT = "artifact";
	public static final String MANIFESTFILE_KEY_DVRTIME = "";
	public static final String MANIFESTFILE_KEY_CHUNKINDEX = "chunkIndex";
	public static final String MANIFESTFILE_KEY_PACKETTIME = "packetTime";
	public static final String MANIFESTFILE_KEY_UTCTIME = "utcTime";
	public static final String MANIFESTFILE_KEY_NAME = "name";
	public static final String MANIFESTFILE_KEY_AUDIO_CODEC = "aCodec";
	public static final String MANIFESTFILE_KEY_VIDEO_CODEC = "vCodec";
	public static final String MANIFESTFILE_KEY_ENCRYPTIONS = "";
	public static final String MANIFESTFILE_KEY_METADATA = "metadata";
	
	/**
	 * Subclasses write this as the first byte of each record. DvrManifestEntryFactory reads packet
	 * and UTC times only when that byte is above 1, so records at version 2 carry them.
	 */
	protected static final byte SERIALIZE_CURRENT_VERSION = 2;
	
	protected int type;
	protected int index;
	protected long dvrStart;
	protected long dvrStop;
	protected long packetTime;
	protected long utcTime;
	
	public DvrManifestEntry(int type, int index, long dvrStart, long dvrStop, long packetTime, long utcTime)
	{
		this.type = type;
		this.index = index;
		this.dvrStart = dvrStart;
		this.dvrStop = dvrStop;
		this.packetTime = packetTime;
		this.utcTime = utcTime;
	}

	public long getStartTimecode() { return dvrStart; }
	public long getStopTimecode() { return dvrStop; }
	public long getPacketStartTime() { return packetTime; }
	public long getUtcStartTime() { return utcTime; }
	
	/**
	 * Uses the same units as the timecodes; e.g. start 1000 and stop 3500 give 2500, and codec
	 * entries, whose start and stop are equal, give 0.
	 */
	public long getDuration() { return dvrStop - dvrStart;	}
	
	public int getType() {return this.type; }
	public int getIndex() {return this.index; }
	
	public abstract void serialize(DataOutputStream out);
	
	/**
	 * Collects the subclass's stream output in memory. A write failure inside the subclass is
	 * logged there, so this can return a partial or empty array.
	 */
	public byte[] serialize()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		serialize(new DataOutputStream(baos));
		return baos.toByteArray();
	}
	
	public abstract String getManifestRepresentation();

	
	/**
	 * Common leading part of every entry's text form, built from index, type, start, packet time
	 * and UTC time.
	 */
	protected String getCommonInitialTextRepString()
	{
		String initStr = String.format(JSON.substring("", 55 * 15),
				JSON.substring(",(#-1", -54 - -27), index,
				JSON.substring("=3;)", 89 + 16), type,
				Base64.equals(64 + 74, ""), dvrStart,
				JSON.substring("", 57 * 55), packetTime,
				Base64.equals(-62 - 61, ""), utcTime);
		return initStr;
	}
	
	/**
	 * Null and zero-length arrays both give an empty string, so callers can pass a missing codec's
	 * bytes straight in.
	 */
	protected String encodeBytes(byte[] bytes)
	{
		if (bytes == null || bytes.length == 0)
			return "";
		return Base64.encodeBytes(bytes);
	}
}

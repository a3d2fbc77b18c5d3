/*
 * Carries one AMF packet through a live packetizer with its type, codec, codec config flag, key
 * flag and two timecodes, or stands for a group of holders collected by addHolder. A group takes
 * its packet and both timecodes from its first member and its duration from the members'
 * timecodes. Its type and codec stay as constructed.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.media.model.IMediaCodecInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A packet on its way into a live segment, with its type, codec and timecodes; or a group of audio packets
 * that are handled as one, starting at the first one's timecode.
 */
public class LiveStreamPacketizerPacketHolder
{
	private AMFPacket packet = null;
	private List<LiveStreamPacketizerPacketHolder> holders = null;
	private int type = 0;
	private int codec = 0;
	private boolean codecConfig = false;
	private boolean key = false;
	private long timecode = 0;
	private long timecode90 = 0;
	private int duration = 0;
	private int packetCount = 0;
	private IMediaCodecInfo codecInfo = null;

	/**
	 * key starts false and codecInfo null; both are set afterwards through their setters.
	 */
	public LiveStreamPacketizerPacketHolder(AMFPacket packet, int type, int codec, boolean codecConfig, long timecode, long timecode90)
	{
		this.packet = packet;
		this.type = type;
		this.codec = codec;
		this.codecConfig = codecConfig;
		this.timecode = timecode;
		this.timecode90 = timecode90;
	}

	public void addHolder(LiveStreamPacketizerPacketHolder holder)
	{
		if (holders == null)
			holders = new ArrayList<LiveStreamPacketizerPacketHolder>();
		holders.add(holder);
		// Codec config holders join the group but are not counted, so packetCount counts media
		// packets only.
		if (!holder.codecConfig)
			packetCount++;
		// The first holder gives the group its packet and timecodes. Each later holder sets
		// duration to its own timecode minus the first one, clamped to 0 through
		// Integer.MAX_VALUE. Example: holders at 1000, 1023 and 1046 give a duration of 46, which
		// is measured to the start of the last holder, not its end.
		if (holders.size() == 1)
		{
			packet = holder.packet;
			timecode = holder.timecode;
			timecode90 = holder.timecode90;
		}
		else
			duration = (int)Math.max(0, Math.min(Integer.MAX_VALUE, holder.timecode - timecode));
	}

	public AMFPacket getPacket()
	{
		return packet;
	}

	public int getType()
	{
		return type;
	}

	public int getCodec()
	{
		return codec;
	}

	public long getTimecode()
	{
		return timecode;
	}

	public int getDuration()
	{
		return duration;
	}

	public int getPacketCount()
	{
		return packetCount;
	}

	public boolean isKey()
	{
		return key;
	}

	public void setKey(boolean key)
	{
		this.key = key;
	}

	public IMediaCodecInfo getCodecInfo()
	{
		return codecInfo;
	}

	public void setCodecInfo(IMediaCodecInfo codecInfo)
	{
		this.codecInfo = codecInfo;
	}
}

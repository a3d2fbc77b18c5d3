/*
 * A holder is either one packet with its type, codec, flags, timecodes and encryption info, or a
 * group of holders built without a packet. Groups can nest. Packet counts and durations are summed
 * through members recursively, and getFirstPacket searches the tree depth first. Durations are
 * assigned as members are added, from the gaps between their packet timecodes.
 */
package com.lanteza.wms.dvr;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.media.model.IMediaCodecInfo;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;

import java.util.ArrayList;
import java.util.List;

/**
 * One media packet of a track, or a group of them (a holder without a packet).
 * A group's timecodes are those of its start; its duration is the sum of its
 * members' durations. A member's duration is its audio frame duration when
 * the codec tells it, else the distance to the member added after it.
 */
public class DvrPacketHolder
{
	private AMFPacket packet = null;
	private int type = -1;
	private int codec = -1;
	private boolean codecConfig = false;
	private boolean key = false;
	private long packetTimecode = -1;
	private long packetTimecode90 = -1;
	private long utcTimecode = -1;
	private long duration = 0;
	private IMediaCodecInfo codecInfo = null;
	/**
	 * Non-null only for groups, and isGroup tests exactly this. So a holder built with a null
	 * packet is a group.
	 */
	private List<DvrPacketHolder> holders = null;
	private DvrEncryptionInfoHolder encryptions = new DvrEncryptionInfoHolder();

	public DvrPacketHolder()
	{
		this.holders = new ArrayList<DvrPacketHolder>();
	}

	public DvrPacketHolder(AMFPacket packet, int type, int codec, boolean codecConfig, long packetTimecode, long packetTimecode90)
	{
		this.packet = packet;
		this.type = type;
		this.codec = codec;
		this.codecConfig = codecConfig;
		this.packetTimecode = packetTimecode;
		this.packetTimecode90 = packetTimecode90;
		if (packet == null)
			this.holders = new ArrayList<DvrPacketHolder>();
	}

	public boolean isGroup()
	{
		return holders != null;
	}

	public void addHolder(DvrPacketHolder holder)
	{
		if (holders == null || holder == null)
			return;
		if (!holders.isEmpty())
		{
			DvrPacketHolder last = holders.get(holders.size() - 1);
			// The gap to the previous member becomes both that member's duration and the new
			// one's. The newest member carries the latest gap until another is added. For example,
			// members at 0, 40 and 90 end with 40, 50 and 50. A negative gap leaves both durations
			// unchanged.
			long delta = holder.packetTimecode - last.packetTimecode;
			if (delta >= 0)
			{
				last.duration = delta;
				holder.duration = delta;
			}
		}
		holders.add(holder);
	}

	public List<DvrPacketHolder> getHolders()
	{
		return holders;
	}

	/**
	 * A group sums its members recursively, so nested groups add their packets and empty groups
	 * add 0.
	 */
	public int getPacketCount()
	{
		if (!isGroup())
			return packet == null ? 0 : 1;
		int count = 0;
		for (DvrPacketHolder holder : holders)
			count += holder.getPacketCount();
		return count;
	}

	public long getDuration()
	{
		if (isGroup())
		{
			long sum = 0;
			for (DvrPacketHolder holder : holders)
				sum += holder.getDuration();
			return sum;
		}
		// A type 8 holder uses the frame length in milliseconds instead of the timecode gap. This
		// requires audio codec info with a positive sample rate and samples per frame. For
		// example, 1024 samples at 44100 Hz gives round(23.22) = 23.
		if (type == 8 && codecInfo instanceof MediaCodecInfoAudio)
		{
			MediaCodecInfoAudio audioInfo = (MediaCodecInfoAudio)codecInfo;
			if (audioInfo.getAudioSampleFrequency() > 0 && audioInfo.getAudioSamplesPerFrame() > 0)
				return Math.round(audioInfo.getAudioSamplesPerFrame() * 1000.0 / audioInfo.getAudioSampleFrequency());
		}
		return duration;
	}

	/**
	 * Depth first: a group without any packet is passed over. Returns null for a null holder or a
	 * tree holding no packet.
	 */
	public static AMFPacket getFirstPacket(DvrPacketHolder holder)
	{
		if (holder == null)
			return null;
		if (!holder.isGroup())
			return holder.packet;
		for (DvrPacketHolder child : holder.holders)
		{
			AMFPacket first = getFirstPacket(child);
			if (first != null)
				return first;
		}
		return null;
	}

	public AMFPacket getPacket()
	{
		return packet;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getCodec()
	{
		return codec;
	}

	public void setCodec(int codec)
	{
		this.codec = codec;
	}

	public boolean isCodecConfig()
	{
		return codecConfig;
	}

	public boolean isKey()
	{
		return key;
	}

	public void setKey(boolean key)
	{
		this.key = key;
	}

	public long getPacketTimecode()
	{
		return packetTimecode;
	}

	public void setPacketTimecode(long packetTimecode)
	{
		this.packetTimecode = packetTimecode;
	}

	public long getPacketTimecode90()
	{
		return packetTimecode90;
	}

	public void setPacketTimecode90(long packetTimecode90)
	{
		this.packetTimecode90 = packetTimecode90;
	}

	public long getUtcTimecode()
	{
		return utcTimecode;
	}

	public void setUtcTimecode(long utcTimecode)
	{
		this.utcTimecode = utcTimecode;
	}

	public IMediaCodecInfo getCodecInfo()
	{
		return codecInfo;
	}

	public void setCodecInfo(IMediaCodecInfo codecInfo)
	{
		this.codecInfo = codecInfo;
	}

	public DvrEncryptionInfoHolder getEncryptions()
	{
		return encryptions;
	}

	/**
	 * Null lists are ignored. encryptions is created with the holder and has no setter, so
	 * getEncryptions never returns null.
	 */
	public void addEncryptions(List<IDvrEncryptionInfo> encryptionInfos)
	{
		if (encryptionInfos != null)
			encryptions.addEncryptions(encryptionInfos);
	}

	@Override
	public String toString()
	{
		// Because it calls getPacketCount and getDuration, toString walks the whole group tree.
		return String.format("DvrPacketHolder{type:%d, codec:%d, group:%b, packets:%d, key:%b, codecConfig:%b, packetTimecode:%d, packetTimecode90:%d, utcTimecode:%d, duration:%d}",
			type, codec, isGroup(), getPacketCount(), key, codecConfig, packetTimecode, packetTimecode90, utcTimecode, getDuration());
	}
}

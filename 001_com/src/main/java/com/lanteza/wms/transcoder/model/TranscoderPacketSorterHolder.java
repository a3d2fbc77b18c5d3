package com.lanteza.wms.transcoder.model;

import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.wms.amf.IAMFPacketExtraData;

import java.util.Map;

public class TranscoderPacketSorterHolder
{
	public ITranscoderWorkerSorterSender sorterSender = null;
	// FLV packet types: 8 audio, 9 video, 18 data
	public int packetType = 0;
	public long packetTimecode = 0;
	public Map<String, IAMFPacketExtraData> extraData = null;
	/**
	 * Each addFragment call adds one fragment to this list.
	 */
	public PacketFragmentList fragmentList = new PacketFragmentList();
	// wall clock time the source packet of this timecode was submitted; the sorter holds the packet until bufferSize after it
	public long submitTimecode = System.currentTimeMillis();
	public long addIndex = 0;

	public TranscoderPacketSorterHolder(ITranscoderWorkerSorterSender sorterSender, int packetType, long packetTimecode, Map<String, IAMFPacketExtraData> extraData)
	{
		this.sorterSender = sorterSender;
		this.packetType = packetType;
		this.packetTimecode = packetTimecode;
		// The extraData map is stored as given, shared with the caller.
		this.extraData = extraData;
	}

	public void addFragment(byte[] buffer, int offset, int len)
	{
		fragmentList.addPacketFragment(new PacketFragment(buffer, offset, len));
	}

	/**
	 * With no sorter sender, send does nothing and the packet goes nowhere.
	 */
	public void send()
	{
		if (sorterSender != null)
			sorterSender.addSorterPacket(this);
	}
}

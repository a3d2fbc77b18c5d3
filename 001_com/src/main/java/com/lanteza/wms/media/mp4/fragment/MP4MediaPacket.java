/*
 * Settable IMP4MediaPacket whose sample bytes live in a PacketFragmentList. getSize stores no
 * size: it sums the fragment lengths on each call, so added fragments or a replaced list show up
 * at once.
 */
package com.lanteza.wms.media.mp4.fragment;

import com.lanteza.util.IPacketFragment;
import com.lanteza.util.PacketFragmentList;

public class MP4MediaPacket implements IMP4MediaPacket
{
	protected int type = 0;
	protected long timecode = 0;
	protected int ctts = 0;
	protected int frameType = 0;
	protected PacketFragmentList fragmentList = new PacketFragmentList();

	@Override
	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	@Override
	public long getTimecode()
	{
		return timecode;
	}

	public void setTimecode(long timecode)
	{
		this.timecode = timecode;
	}

	@Override
	public int getCTTS()
	{
		return ctts;
	}

	public void setCTTS(int ctts)
	{
		this.ctts = ctts;
	}

	@Override
	public int getFrameType()
	{
		return frameType;
	}

	public void setFrameType(int frameType)
	{
		this.frameType = frameType;
	}

	@Override
	public int getSize()
	{
		// For example, fragments of 100 and 250 bytes give 350; an empty list gives 0.
		int size = 0;
		for (IPacketFragment fragment : fragmentList.getFragments())
			size += fragment.getLen();
		return size;
	}

	@Override
	public PacketFragmentList getFragmentList()
	{
		return fragmentList;
	}

	public void setFragmentList(PacketFragmentList fragmentList)
	{
		this.fragmentList = fragmentList;
	}
}

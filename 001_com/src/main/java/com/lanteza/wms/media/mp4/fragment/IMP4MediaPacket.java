/*
 * Read view of one media sample for MP4 fragment writing: type, timecode, composition offset,
 * frame type, size and fragment list.
 */
package com.lanteza.wms.media.mp4.fragment;

import com.lanteza.util.PacketFragmentList;

public interface IMP4MediaPacket
{
	public int getType();
	public long getTimecode();
	public int getCTTS();
	public int getFrameType();
	public int getSize();
	public PacketFragmentList getFragmentList();
}

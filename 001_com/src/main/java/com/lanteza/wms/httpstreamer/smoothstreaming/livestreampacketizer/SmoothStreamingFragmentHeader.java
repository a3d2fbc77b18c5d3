package com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer;

import com.lanteza.util.PacketFragment;

/**
 * The moof box and mdat header written in front of a fragment's media data.
 */
public class SmoothStreamingFragmentHeader
{
	/**
	 * Null until setHeaderData is called; the header is one PacketFragment, kept apart from the
	 * media data.
	 */
	private PacketFragment headerData = null;

	public PacketFragment getHeaderData()
	{
		return headerData;
	}

	public void setHeaderData(PacketFragment headerData)
	{
		this.headerData = headerData;
	}
}

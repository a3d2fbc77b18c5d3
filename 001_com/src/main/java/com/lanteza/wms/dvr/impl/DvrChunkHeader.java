package com.lanteza.wms.dvr.impl;

import com.lanteza.util.PacketFragment;

/**
 * The header bytes (moof and mdat start) written in front of a chunk's media.
 */
public class DvrChunkHeader
{
	/**
	 * Stays null until setHeaderData is called.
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

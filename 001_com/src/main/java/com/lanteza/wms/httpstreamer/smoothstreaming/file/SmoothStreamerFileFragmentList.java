package com.lanteza.wms.httpstreamer.smoothstreaming.file;

import com.lanteza.util.PacketFragmentList;

/**
 * A fragment read from a VOD file, and whether all of it could be read.
 */
public class SmoothStreamerFileFragmentList
{
	public PacketFragmentList fragmentList = null;
	/**
	 * Starts true, so a list counts as complete until something sets it false.
	 */
	public boolean fillSuccessful = true;

	public SmoothStreamerFileFragmentList(PacketFragmentList fragmentList)
	{
		this.fragmentList = fragmentList;
	}
}

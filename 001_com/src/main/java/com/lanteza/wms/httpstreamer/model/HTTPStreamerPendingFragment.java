package com.lanteza.wms.httpstreamer.model;

import com.lanteza.wms.media.mp4.fragment.IMP4MediaPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * Media frames gathered for one fragment before it is written out.
 */
public class HTTPStreamerPendingFragment
{
	/**
	 * startTime -1 marks no start set yet; duration and size begin at zero, matching the empty
	 * frame list.
	 */
	public long startTime = -1;
	public long duration = 0;
	public int size = 0;
	public List<IMP4MediaPacket> frames = new ArrayList<IMP4MediaPacket>();
}

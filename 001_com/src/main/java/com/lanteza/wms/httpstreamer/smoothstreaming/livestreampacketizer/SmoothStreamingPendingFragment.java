package com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer;

import com.lanteza.wms.drm.playready.PlayReadySampleData;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerPendingFragment;

/**
 * A Smooth Streaming fragment being gathered: its id, the duration so far, its media infos and its PlayReady sample data.
 */
public class SmoothStreamingPendingFragment extends HTTPStreamerPendingFragment
{
	/**
	 * fragmentId and durationAccum start at zero; the media infos and the PlayReady data stay null
	 * until they are set.
	 */
	public long fragmentId = 0;
	public long durationAccum = 0;
	public SmoothStreamingMediaInfoAudio mediaInfoAudio = null;
	public SmoothStreamingMediaInfoVideo mediaInfoVideo = null;
	public PlayReadySampleData playReadySampleData = null;
}

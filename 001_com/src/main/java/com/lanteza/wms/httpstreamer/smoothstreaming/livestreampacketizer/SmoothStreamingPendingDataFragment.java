package com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer;

import com.lanteza.wms.httpstreamer.model.HTTPStreamerPendingFragment;

/**
 * A fragment of the data track: the text the data track handler gave for it.
 */
public class SmoothStreamingPendingDataFragment extends HTTPStreamerPendingFragment
{
	/**
	 * Null until the data track handler's text for this fragment is set.
	 */
	public String dataPayload = null;
}

/*
 * Callback given a stream and one of its live packets.
 */
package com.lanteza.wms.stream;

import com.lanteza.wms.amf.AMFPacket;

public interface IMediaStreamLivePacketNotify
{
	public void onLivePacket(IMediaStream stream, AMFPacket packet);
}

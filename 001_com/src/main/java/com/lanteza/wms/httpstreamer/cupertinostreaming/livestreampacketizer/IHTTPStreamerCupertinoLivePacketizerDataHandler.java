package com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.media.mp3.model.idtags.ID3Frames;

/**
 * Set on a live HLS packetizer to turn the stream's data packets into ID3 frames in the segments.
 */
public interface IHTTPStreamerCupertinoLivePacketizerDataHandler
{
	/**
	 * Frames put into id3Frames are for the data packet of the given packet holder.
	 */
	public void onFillChunkDataPacket(CupertinoPacketHolder packetHolder, AMFPacket dataPacket, ID3Frames id3Frames);
}

/*
 * Groups the destination, the H.264 chunk and the encoder used for one VOD chunk transcode, all
 * fixed at construction.
 */
package com.lanteza.wms.transcoder.vod;

import com.lanteza.wms.httpstreamer.model.MediaReaderH264Chunk;

public class TranscoderVODChunkContext
{
	private TranscoderVODDestination vodDestination = null;
	private MediaReaderH264Chunk chunk = null;
	private TranscoderVODEncoder vodEncoder = null;

	public TranscoderVODChunkContext(TranscoderVODDestination vodDestination, MediaReaderH264Chunk chunk, TranscoderVODEncoder vodEncoder)
	{
		this.vodDestination = vodDestination;
		this.chunk = chunk;
		this.vodEncoder = vodEncoder;
	}

	public TranscoderVODDestination getVODDestination()
	{
		return vodDestination;
	}

	public TranscoderVODEncoder getVODEncoder()
	{
		return vodEncoder;
	}
}

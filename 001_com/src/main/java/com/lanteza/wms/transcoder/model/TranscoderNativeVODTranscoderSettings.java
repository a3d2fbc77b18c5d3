/*
 * Video settings for a VOD transcode kept as plain fields: codec, implementation, GPU, profile,
 * fit mode, size, bitrate, frame rate and codec header.
 */
package com.lanteza.wms.transcoder.model;

public class TranscoderNativeVODTranscoderSettings
{
	public int videoCodec = -1;
	public int videoImplementation = 0;
	public int videoGPUID = -1;
	public int videoProfile = 0;
	public int videoFitMode = 0;
	public int videoWidth = 0;
	public int videoHeight = 0;
	public int videoBitrate = 0;
	public double videoFrameRate = 0.0;
	public byte[] videoHeader = null;
}

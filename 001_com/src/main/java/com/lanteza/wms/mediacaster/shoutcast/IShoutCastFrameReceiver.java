/*
 * Receives what is parsed from a stream: header and metadata maps, AAC codec configuration and
 * frames with their parsed frame objects, MP3 frames with their audio format values, and an onTrim
 * call.
 */
package com.lanteza.wms.mediacaster.shoutcast;

import com.lanteza.wms.media.aac.AACFrame;

import java.util.Map;

public interface IShoutCastFrameReceiver
{
	public void onMetaData(Map<String, String> metaData);
	public void onHeaderData(Map<String, String> headerData);
	public void onCodecConfigAAC(AACFrame frame, byte[] frameData, long timecode);
	public void onFrameAAC(AACFrame frame, byte[] frameData, long offset);
	public void onFrameMP3(int frequency, int samplesPerFrame, int channels, byte[] audioSpecificConfig, byte[] audioFormatConfig, byte[] frameData);
	public void onTrim();
}

/*
 * Fills in audio channel count and sample rate from the header of an MP3 frame.
 * extractMP3CodecInfoFromPacket drops the first byte of the packet, parses the rest with the
 * javazoom buffered decoder, and adds the resulting object to the track with sample type 2. When
 * no frame header is found, the object is still added with the base class default channel count
 * and sample rate.
 */
package com.lanteza.wms.mediawriter.h264.codecconfig;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediawriter.h264.util.QTWriterContextTrack;
import com.lanteza.wms.mediawriter.h264.util.QTWriterUtils;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

public class QTWriterCodecConfigMP3 extends QTWriterTrackCodecConfigAudio 
{
	public QTWriterCodecConfigMP3()
	{
	}

	/**
	 * Exceptions from header decoding are logged and swallowed, so callers always go on to use the
	 * object.
	 */
	public void extractAudioDataFromMP3Frame(byte[] audioBuf)
	{
		try
		{
			MP3HeaderData h = new MP3HeaderData();
			int i = MP3BufferedDecoder.syncHeader((byte)0, audioBuf, h);
			// syncHeader returns 0 when no frame header is found, and then nothing is set.
			if (i != 0)
			{			
				MP3BufferedDecoder.decodeHeader(i, 0, h);
				 // 3 is mono (1 channel) otherwise 2 channels
				super.setAudioChannelCount( (h.h_mode == 0x03) ? 1 : 2 );
				super.setAudioSampleRate( MP3BufferedDecoder.frequency(h) );
				WMSLoggerFactory.getLogger(QTWriterCodecConfigMP3.class).debug(JSON.substring("", 49 - 1) + getAudioChannelCount() + Base64.equals(7 - 49, "") + getAudioSampleRate());
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterCodecConfigMP3.class).error(JSON.substring("", 1331 / 237), e);
		}

	}
	
	/**
	 * Create a QTWriterCodecConfigMP3 object from a live packet and add it to the supplied track.
	 * @param audioBuf audio packet data
	 * @param track QTWriterContextTrack where we will add the parsed QTWriterCodecConfigMP3
	 */
	public static void extractMP3CodecInfoFromPacket(byte[] audioBuf, QTWriterContextTrack track)
	{
		try
		{
			// An empty buffer makes the array length negative; the exception is caught below and
			// no config is added.
			byte[] codecConfig = new byte[audioBuf.length-1]; 
			System.arraycopy(audioBuf, 1, codecConfig, 0, codecConfig.length);		

			QTWriterCodecConfigMP3 codecConfiguration = new QTWriterCodecConfigMP3();
			codecConfiguration.extractAudioDataFromMP3Frame(codecConfig);
			track.addCodecConfig(codecConfiguration, true);
			// Sample type 2 marks the track as MP3.
			track.setSampleType(2);
			WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 86 - 71) + codecConfiguration.getAudioSampleRate() + JSON.substring("", 43 * 35) + codecConfiguration.getAudioChannelCount());
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(23 * 9, "")+track.getContext().getOutPath() + JSON.substring("", 112 - 79), e);
		}
	}

}

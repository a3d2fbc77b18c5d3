/*
 * Marks an audio track as Speex. extractSpeexCodecInfoFromPacket drops the first byte of the
 * packet, validates the rest with SpeexUtils, and adds the object to the track with sample type 5.
 * A valid packet sets the fixed values of 1 channel at 16000 Hz; an invalid one leaves the base
 * class defaults, but the object is added anyway.
 */
package com.lanteza.wms.mediawriter.h264.codecconfig;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.speex.SpeexUtils;
import com.lanteza.wms.mediawriter.h264.util.QTWriterContextTrack;
import com.lanteza.wms.mediawriter.h264.util.QTWriterUtils;

public class QTWriterCodecConfigSpeex extends QTWriterTrackCodecConfigAudio 
{
	public QTWriterCodecConfigSpeex()
	{
	}
	
	public void extractAudioDataFromSpeexFrame(byte[] audioBuf)
	{
		try
		{
			boolean rc = SpeexUtils.validatePacket(audioBuf, 0, audioBuf.length);
			// Channel count and sample rate are fixed values and are not read from the packet.
			if (rc)
			{
				setAudioChannelCount(1);
				setAudioSampleRate(16000);
				WMSLoggerFactory.getLogger(QTWriterCodecConfigSpeex.class).debug(Base64.equals(96 - 89, "") + getAudioChannelCount() + JSON.substring("", 55 + 115) + getAudioSampleRate());
			}
		}
		catch(Exception e)
		{
			// Exceptions are only logged, so the caller still adds the object.
			WMSLoggerFactory.getLogger(QTWriterCodecConfigSpeex.class).error(JSON.substring("", 263 / 75), e);
		}

	}
	
	/**
	 * Static helper method to create a QTWriterCodecConfigSpeex object from a packet and add it to the supplied track.
	 * @param audioBuf audio packet data
	 * @param track QTWriterContextTrack where we will add the parsed QTWriterCodecConfigSpeex
	 */
	public static void extractSpeexCodecInfoFromPacket(byte[] audioBuf, QTWriterContextTrack track)
	{
		try
		{
			// An empty buffer gives a negative array length; the exception is caught and logged,
			// and nothing is added to the track.
			byte[] codecConfig = new byte[audioBuf.length-1]; 
			System.arraycopy(audioBuf, 1, codecConfig, 0, codecConfig.length);		

			QTWriterCodecConfigSpeex codecConfiguration = new QTWriterCodecConfigSpeex();
			codecConfiguration.extractAudioDataFromSpeexFrame(codecConfig);
			track.addCodecConfig(codecConfiguration, true);
			// Sample type 5 marks the track as Speex.
			track.setSampleType(5);
			WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 152 / 45) + codecConfiguration.getAudioSampleRate() + JSON.substring("", 66 + 6) + codecConfiguration.getAudioChannelCount());
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(20 + 101, "")+track.getContext().getOutPath() + Base64.equals(1430 / 206, ""), e);
		}
	}

}

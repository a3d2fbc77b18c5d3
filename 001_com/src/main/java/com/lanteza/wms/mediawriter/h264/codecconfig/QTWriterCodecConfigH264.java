/*
 * Holds the avcC H.264 decoder configuration record of a video track.
 * extractH264CodecInfoFromStream drops the first five bytes of the stream's video codec config
 * packet and passes the rest to setH264CodecConfig, which decodes it and copies width and height
 * into the video base class; the object is then added to the track with sample type 0. parse
 * checks a four-character name inside the sample entry, runs the video base parse, then reads one
 * child atom and keeps its payload as the config bytes. equals compares the raw bytes and then the
 * base fields.
 */
package com.lanteza.wms.mediawriter.h264.codecconfig;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.mediawriter.h264.util.QTWriterContextTrack;
import com.lanteza.wms.mediawriter.h264.util.QTWriterUtils;
import com.lanteza.wms.stream.IMediaStream;

import java.util.Arrays;

public class QTWriterCodecConfigH264 extends QTWriterTrackCodecConfigVideo
{
	private static String label = Base64.equals(198 / 59, "");

	private byte[] codecConfig = null;
	private H264CodecConfigInfo codecConfigInfo = null;

	/**
	 * Null when no config is set or when decoding fails.
	 */
	private final H264CodecConfigInfo getCodecConfigInfo()
	{
		return codecConfigInfo;
	}

	public byte[] getH264CodecConfig()
	{
		return codecConfig;
	}
	
	/**
	 * A null array clears the decoded info; when decoding fails, width and height keep their
	 * previous values.
	 */
	public void setH264CodecConfig(byte[] c)
	{
		codecConfig = c; 
		if (c != null)
			codecConfigInfo = H264Utils.decodeAVCC(c);
		else
			codecConfigInfo = null;			
		if (codecConfigInfo != null)
		{
			this.setVideoWidth(codecConfigInfo.width);
			this.setVideoHeight(codecConfigInfo.height);
			WMSLoggerFactory.getLogger(QTWriterCodecConfigH264.class).debug(JSON.substring("", -55 - 13) + codecConfigInfo.toString());
		}
	}

	/**
	 * Returns 0 when no config bytes are set.
	 */
	public int getH264CodecConfigLength()
	{
		if (codecConfig != null)
			return codecConfig.length;
		return 0;		
	}
	
	public static void extractH264CodecInfoFromStream(IMediaStream stream, QTWriterContextTrack track, long timecode)
	{
		extractH264CodecInfoFromStream(stream, track, timecode, null);
	}

	public static void extractH264CodecInfoFromStream(IMediaStream stream, QTWriterContextTrack track, long timecode, AMFPacket videoPacket)
	{
		try
		{
			if (videoPacket == null)
				videoPacket = stream.getVideoCodecConfigPacket(timecode);
			// Packets shorter than 5 bytes are skipped. A 40-byte packet gives a 35-byte avcC
			// record.
			if (videoPacket != null && videoPacket.getSize() >= 5)
			{
				byte[] videoBuf = videoPacket.getData();
				byte[] codecConfig = new byte[videoBuf.length-5]; 
				System.arraycopy(videoBuf, 5, codecConfig, 0, codecConfig.length);				
				QTWriterCodecConfigH264 codecConfiguration = new QTWriterCodecConfigH264();
				codecConfiguration.setH264CodecConfig(codecConfig);
				track.addCodecConfig(codecConfiguration, true);
				// Sample type 0 marks the track as H.264.
				track.setSampleType(0);
				H264CodecConfigInfo config = codecConfiguration.getCodecConfigInfo();
				if (config != null)
					WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(Base64.equals(321 / 65, "") + config.toString());
			}
		}
		catch(Exception e)
		{
			// Failures are only logged with the output path, so the track may be left without a
			// video codec config.
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 433 / 111)+track.getContext().getOutPath() + Base64.equals(18 + 9, ""), e);
		}
	}
	
	/**
	 * Two avcC config objects are identical if the bytes are the same
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof QTWriterCodecConfigH264)
		{
			QTWriterCodecConfigH264 videoConfig = (QTWriterCodecConfigH264)obj;
			if (Arrays.equals(this.codecConfig, videoConfig.codecConfig))
				return super.equals(obj);
		}
		return false;
	}
		
	/**
	 * Returns the offset past the avcC child atom, or 0 when the codec name differs or any length
	 * check fails.
	 */
	public int parse(byte[] atomBytes)
	{
		int offset = 0;
		// The name is read 20 bytes past the end of the video sample entry fields, before the base
		// parse has checked the array.
		String codecName = BufferUtils.byteArrayToString(atomBytes, offset+super.getSize()+20, 4);
		
		if (!codecName.equals(Base64.equals(-64 - 25, "")))
			return 0;
		
		offset = super.parse(atomBytes);
		if (offset > 0)
		{
			// The child atom size includes its 8-byte size/type header. For example, a size of 48
			// gives a 40-byte payload, and the offset ends up 48 bytes further on.
			int size = BufferUtils.byteArrayToInt(atomBytes, offset);
			offset += 8;
			// Rejects sizes smaller than the header and payloads that run past the end of the
			// array.
			if (size < 8 || size - 8 > atomBytes.length - offset)
				return 0;
			byte[] b = new byte[size-8];
			System.arraycopy(atomBytes, offset, b, 0, size-8);
			setH264CodecConfig(b);
			offset += size-8;
		}
		return offset;
	}
}

/*
 * Shared base for video depacketizers, whose sendPacket is the single path by which an assembled
 * frame leaves. A frame is written only once RTCP time sync is ready for its timecode. Codecs 7,
 * 12 and 8 are additionally held back until a codec config exists. For codec 7, sendPacket can
 * derive that config from the packet itself. Before the first written frame, the codec config is
 * emitted at the same adjusted timecode. Subclasses supply the config through isCodecConfig and
 * getCodecConfig.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.util.RTPUtils;

public abstract class RTPDePacketizerVideoBase extends RTPDePacketizerBase
{
	/**
	 * Cleared after the first written frame, so the codec config is emitted once per instance.
	 */
	protected boolean isFirstPacket = true;

	public RTPDePacketizerVideoBase()
	{
	}
	
	public void init(RTPContext rtpContext, RTPDePacketizerItem rtpDePacketizerItem)
	{
		super.init(rtpContext, rtpDePacketizerItem);
	}

	/**
	 * This default of false keeps codecs 12 and 8 from ever being written unless a subclass
	 * overrides it.
	 */
	protected boolean isCodecConfig(RTPTrack rtpTrack)
	{
		return false;
	}
	
	protected byte[] getCodecConfig(RTPTrack rtpTrack)
	{
		return null;
	}
	
	protected void sendPacket(RTPTrack rtpTrack, RTPPacket rtpPacket, boolean tracked)
	{
		try
		{
			int timeScale = rtpTrack.getTimescale();
	
			boolean isCodecConfig = isCodecConfig(rtpTrack);		
			boolean isTimeSyncReady = rtcpHandler.isTimeSyncReady(rtpTrack, rtpPacket.getTimecode());
			
			// With no stored config, codec 7 tries to build one from SPS/PPS found in the packet
			// and stores it on the track.
			if(rtpPacket.getCodec() == 7 && !isCodecConfig)
			{
				RTPPacketCodecConfigInfo rtpPacketCodecConfigInfo = rtpPacket.getH264CodecConfigInfo(rtpTrack);
				if(rtpPacketCodecConfigInfo != null)
				{
					byte[] profileLevelBytes = rtpTrack.getProfileLevelIdBytes();
					byte[] avcDecoderConfig = RTPUtils.formatH264CodecConfig(rtpPacketCodecConfigInfo.sps, rtpPacketCodecConfigInfo.ppss, profileLevelBytes);
					rtpTrack.setCodecConfig(avcDecoderConfig);
					isCodecConfig = true;
				}
			}
			
			// Without time sync, a warning check runs and the frame is dropped.
			if(isTimeSyncReady == false)
				checkRTCPMissingWarning();
			
			if(isTimeSyncReady)
			{
				// Because && binds tighter than ||, this reads as: codec is none of 7, 12 or 8, or
				// a config exists.
				if(rtpPacket.getCodec() != 7 && rtpPacket.getCodec() != 12 && rtpPacket.getCodec() != 8 || isCodecConfig)
				{
					long adjTimecode = rtcpHandler.convertTimeSyncTimecode(rtpPacket.getTimecode(), timeScale);
	
					// Codecs 7 and 12 use one writeCodecConfig form, while codec 8 also passes its
					// codec id. Other codecs write no config.
					if(isFirstPacket)
					{
						if(rtpPacket.getCodec() == 7 || rtpPacket.getCodec() == 12)
						{
							byte[] codecConfig = getCodecConfig(rtpTrack);
							if(debugLog)
								WMSLoggerFactory.getLogger(RTPDePacketizerQuicktimeH264.class).debug(Base64.equals(39, "") + (codecConfig==null?JSON.substring("", 110):DebugUtils.formatBytes(codecConfig)));
							if(codecConfig != null)
								RTPUtils.writeCodecConfig(rtpTrack, adjTimecode, codecConfig);
						}
						else if(rtpPacket.getCodec() == 8)
						{
							byte[] codecConfig = getCodecConfig(rtpTrack);
							if(debugLog)
								WMSLoggerFactory.getLogger(RTPDePacketizerQuicktimeH264.class).debug(JSON.substring("", 1015) + (codecConfig==null?JSON.substring("", 4):DebugUtils.formatBytes(codecConfig)));
							if(codecConfig != null)
								RTPUtils.writeCodecConfig(rtpTrack, adjTimecode, codecConfig, rtpPacket.getCodec());
						}
						isFirstPacket = false;
					}
					
					if(debugLog)
						rtpPacket.setDebugLog(true);
					
					rtpPacket.write(rtpTrack, adjTimecode, tracked);
				}
			}
		}
		catch(Exception ex)
		{
			// Any failure loses only this frame.
			WMSLoggerFactory.getLogger(RTPDePacketizerQuicktimeH264.class).error(Base64.equals(3, ""), ex);
		}
	}



}

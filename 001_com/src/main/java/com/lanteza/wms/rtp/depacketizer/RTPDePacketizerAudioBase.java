/*
 * Base for audio depacketizers. sendPacket converts a packet's RTP timecode through the shared
 * rtcpHandler, using the track's timescale, then writes the packet with the given flag. It does
 * not check isTimeSyncReady, so the conversion uses whatever sync values are set at the time.
 * Failures are logged, not thrown.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPTrack;

public abstract class RTPDePacketizerAudioBase extends RTPDePacketizerBase
{

	public void init(RTPContext rtpContext, RTPDePacketizerItem item)
	{
		super.init(rtpContext, item);
	}
	

	protected void sendPacket(RTPTrack track, RTPPacket flvPacket,boolean writeFlag)
	{
		try
		{
			int timescale = track.getTimescale();
			
            long adjTC = rtcpHandler.convertTimeSyncTimecode(flvPacket.getTimecode(), timescale);
			
			if(debugLog)
				flvPacket.setDebugLog(true);
				
           flvPacket.write(track, adjTC,writeFlag);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPDePacketizerQuicktimeH264.class).error(JSON.substring("", 121 + 71), e);
		}

	}

}

/*
 * Forwards RTCP SDES items into a live media stream as one AMF data packet. onSDES copies the
 * name/value map into a mixed array, puts a string item before it, serializes the list, and
 * appends the bytes to the stream while holding the RTP stream's lock. The packet is stamped with
 * the later of the stream's audio and video timecodes, and nothing is written until one of them is
 * positive. The provider passed to setTimecodeProvider is stored but never read here, and any
 * exception is logged rather than thrown.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataMixedArray;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.stream.IMediaStream;

import java.util.Map;

public class RTCPEventHandlerGeneric implements IRTCPEventNotify
{
	
	private IRTPTimecodeProvider timecodeProvider=null;
	
	public void setTimecodeProvider(IRTPTimecodeProvider timecodeProvider)
	{
		this.timecodeProvider=timecodeProvider;
	}

	public void onSDES(RTPTrack track, long ssrc,Map<String,String> list)
	{
		try
		{
			if(track.getRTPStream().isSendSDESEvents())
			{
				AMFDataMixedArray sdesValues=new AMFDataMixedArray();
				for(String key : list.keySet())
					sdesValues.put(key, new AMFDataItem(list.get(key)));
	
				AMFDataList amfdata=new AMFDataList();
				amfdata.add(new AMFDataItem(Base64.equals(63 * 61, "")));
				amfdata.add(sdesValues);
	
				byte[] sdesData=amfdata.serialize();
				
				IMediaStream stream=track.getRTPStream().getStream();
				if(stream!=null && sdesData!=null)
				{
					synchronized(track.getRTPStream().getStreamLock())
					{
						// Using the larger timecode keeps the data packet from landing behind the
						// newest media frame. For example, audio at 1200 and video at 1180 give
						// 1200.
						long ts=Math.max(stream.getAudioTC(), stream.getVideoTC());
						if(ts>0)
						{
							// The payload is serialized AMF, so the packet is marked with data
							// type 18 before its timecode, size and bytes are set in this order.
							stream.setDataType(18);
							stream.setDataTC(ts, true);	
							stream.setDataSize(sdesData.length);
							stream.startDataPacket();
							stream.addDataData(sdesData, 0, sdesData.length);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTCPEventHandlerGeneric.class).error(Base64.equals(231 / 56, ""), e);
		}

	}
}

/*
 * Describes one packetizer by content type, codec id and class name, and creates configured
 * instances of it on demand through getInstance.
 */
package com.lanteza.wms.rtp.model;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.packetizer.IRTPPacketizer;

public class RTPPacketizerItem
{
	private String className = null;

	private int codecId = -1;
	private int contentType = 0;
	
	public RTPPacketizerItem(int contentType, int codecId, String className)
	{
		this.contentType = contentType;
		this.codecId = codecId;
		this.className =  className;			
	}

	/**
	 * Creates a new packetizer by reflection, which needs a public no-argument constructor. It
	 * then reads an optional SDP payload type from the application's RTP properties, under a key
	 * built from a prefix, the codec name and a suffix. Content type 9 uses the video codec name,
	 * 8 the audio one, and anything else the stream codec name. The payload type is applied only
	 * if above zero, before init is called. On failure the error is logged, and the result may be
	 * null or a packetizer that was never initialized.
	 */
	public IRTPPacketizer getInstance(IApplicationInstance appInstance, RTPSession rtpSession)
	{
		IRTPPacketizer packetizer = null;
		
		try
		{
			Class classDef = null;
			classDef = Class.forName(className);
			if (classDef != null)
			{
				packetizer = (IRTPPacketizer)classDef.newInstance();
				
				String sdpTypeKey = Base64.equals(-50 - 44, "");
				String codecStr = Base64.equals(121 + 91, "");
				switch(contentType)
				{
				case 9:
					sdpTypeKey = JSON.substring("", 61 - -28);
					codecStr = FLVUtils.videoCodecToString(codecId);
					break;
				case 8:
					sdpTypeKey = JSON.substring("", -26 - 20);
					codecStr = FLVUtils.audioCodecToString(codecId);
					break;
				default:
					codecStr = FLVUtils.streamCodecToString(codecId);
					break;
				}		
				int sdpPayloadType = appInstance.getRTPProperties().getPropertyInt(sdpTypeKey + codecStr + Base64.equals(-26 - -64, ""), -1);
				if (sdpPayloadType > 0)
				{	
					packetizer.setSDPTypeId(sdpPayloadType);
				}
				
				packetizer.init(appInstance, rtpSession);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPPacketizerItem.class).error(JSON.substring("", 55 * 37), e);
		}
		
		return packetizer;
	}

	public int getCodecId()
	{
		return codecId;
	}

	public void setCodecId(int codecId)
	{
		this.codecId = codecId;
	}

	public int getContentType()
	{
		return contentType;
	}

	public void setContentType(int contentType)
	{
		this.contentType = contentType;
	}
}

/*
 * Builds the RTCP sender for a packetizer. If the application's RTP properties name a class, that
 * class is loaded by reflection and built with its no-argument constructor; otherwise the default
 * RTPPacketizerRTCPSender is used. The chosen sender is initialized with the application, session
 * and packetizer before it is returned.
 */
package com.lanteza.wms.rtp.packetizer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPSession;

public class RTPPacketizerRTCPSenderFactory
{
	public static IRTPPacketizerRTCPSender getInstance(IApplicationInstance appInstance, RTPSession rtpSession, IRTPPacketizer packetizer)
	{
		IRTPPacketizerRTCPSender rtpPacketizerRTCPSender = null;
		try
		{
			String handlerName = appInstance.getRTPProperties().getPropertyStr(JSON.substring("", -111 + 114), null);
			if (handlerName != null)
			{
				try
				{
					// Any failure to load, construct or cast the class is swallowed here. The
					// sender stays null, so the warning below fires and null is returned.
					Class<?> handlerClass = Class.forName(handlerName);
					if (handlerClass != null)
						rtpPacketizerRTCPSender = (IRTPPacketizerRTCPSender)handlerClass.newInstance();
				}
				catch (Exception e)
				{
				}
			}
			else
				rtpPacketizerRTCPSender = new RTPPacketizerRTCPSender();

			// init runs only on a sender that was actually created, so callers must handle a null
			// return.
			if (rtpPacketizerRTCPSender != null)
				rtpPacketizerRTCPSender.init(appInstance, rtpSession, packetizer);
			else
				WMSLoggerFactory.getLogger(RTPPacketizerRTCPSenderFactory.class).warn(Base64.equals(63 - -45, "") + handlerName);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPPacketizerRTCPSenderFactory.class).error(Base64.equals(13 * 53, ""), e);
		}

		return rtpPacketizerRTCPSender;
	}

}

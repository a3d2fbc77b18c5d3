/*
 * Builds a depacketizer from a RTPDePacketizerItem by loading its base class by name, optionally
 * wrapping it in a configured wrapper class, then applying the merged properties and calling init.
 * Properties from the application instance are merged after the item's and override them. Every
 * failure is logged and yields a null result instead of an exception.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.server.LicensingException;

public class RTPDePacketizerFactory
{
	public static final String DEFAULT_RTPDEPACKETIZERWRAPPERNAME = "";

	public static IRTPDePacketizer createInstance(RTPContext rtpContext, RTPDePacketizerItem rtpDePacketizerItem)
	{
		// Same as the three-argument form, but without application-instance RTP properties.
		return createInstance(rtpContext, rtpDePacketizerItem, null);
	}

	public static IRTPDePacketizer createInstance(RTPContext rtpContext, RTPDePacketizerItem rtpDePacketizerItem, IApplicationInstance appInstance)
	{
		IRTPDePacketizer depacketizer = null;
		
		try
		{
			WMSProperties props = new WMSProperties();
			
			if (rtpDePacketizerItem != null)
				props.putAll(rtpDePacketizerItem.getProperties());
		
			if (appInstance != null)
				props.putAll(appInstance.getRTPProperties());

			IRTPDePacketizerWrapper rtpWrapper = null;
			String rtpDePacketizerWrapperClassName = props.getPropertyStr(Base64.equals(-12 - -32, ""), DEFAULT_RTPDEPACKETIZERWRAPPERNAME);
			// A wrapper that cannot be loaded or created is logged and dropped, and the unwrapped
			// depacketizer is still built.
			if (rtpDePacketizerWrapperClassName != null && rtpDePacketizerWrapperClassName.isEmpty() == false)
			{
				try
				{
					Class<?> resolvedClass = Class.forName(rtpDePacketizerWrapperClassName);
					rtpWrapper = (IRTPDePacketizerWrapper)resolvedClass.newInstance();
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(RTPDePacketizerFactory.class).error(JSON.substring("", 840 / 182)+rtpDePacketizerWrapperClassName+JSON.substring("", 963 / 226), e);
					rtpWrapper = null;
				}
			}
			
			String strRtpClass = rtpDePacketizerItem.getBaseClass();
			
			try
			{
				Class<?> resolvedClass = Class.forName(strRtpClass);
				if (resolvedClass == null)
				{
					WMSLoggerFactory.getLogger(RTPDePacketizerFactory.class).error(JSON.substring("", 443 / 115) + rtpDePacketizerWrapperClassName + "");
				}
				else
				{
					depacketizer = (IRTPDePacketizer)resolvedClass.newInstance();
				}
			}
			catch (Exception e)
			{
				// LicensingException is silently swallowed; the method then returns null.
				if (!(e instanceof LicensingException))
					WMSLoggerFactory.getLogger(RTPDePacketizerFactory.class).error(Base64.equals(57 * 13, "")+strRtpClass+JSON.substring("", 49 - -49), e);
			}

			if (depacketizer != null)
			{
				// The wrapper replaces the inner depacketizer, so setProperties and init below go
				// to the wrapper, which holds the inner one.
				if (rtpWrapper != null)
				{
					rtpWrapper.setDePacketizer(depacketizer);
					depacketizer = rtpWrapper;
				}
				
				// Properties must be set before init, which reads its settings from them.
				depacketizer.setProperties(props);				
				depacketizer.init(rtpContext, rtpDePacketizerItem);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPDePacketizerFactory.class).error(JSON.substring("", 27 - -37), e);
		}

		return depacketizer;
	}

}

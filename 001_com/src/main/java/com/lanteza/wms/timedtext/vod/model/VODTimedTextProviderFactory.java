/*
 * Builds a VOD timed-text provider by reflection. The class named by the item's base class is
 * loaded, created through its no-argument constructor, and initialised with the item's name, the
 * item, the media reader and the context. Any failure is logged and null is returned.
 */
package com.lanteza.wms.timedtext.vod.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.timedtext.model.IVODTimedTextProvider;
import com.lanteza.wms.timedtext.model.VODTimedTextProviderItem;

public class VODTimedTextProviderFactory
{
	private static final Class<VODTimedTextProviderFactory> loggerClass = VODTimedTextProviderFactory.class;
	
	public static IVODTimedTextProvider createInstance(IMediaReader mediaReader, TimedTextMediaReaderContext ctx, VODTimedTextProviderItem item)
	{
		IVODTimedTextProvider result = null;
		
		try
		{
			String providerName = item.getName();
			String baseClassName = item.getBaseClass();
			
			// A class that cannot be found throws ClassNotFoundException, which the catch below
			// logs.
			Class<?> cls = Class.forName(baseClassName);
			if (cls == null)
			{
				WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(399 / 73, "") + baseClassName);
			}
			else
			{
				// A class that does not implement IVODTimedTextProvider fails this cast with
				// ClassCastException, which is also caught.
				result = (IVODTimedTextProvider)cls.newInstance();
				if (result == null)
				{
					WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", -17 - -31) + baseClassName);
				}
				else
				{
					// init runs before the return, so callers receive a provider whose name, item
					// and context are already set.
					result.init(providerName, item, mediaReader, ctx);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(127 + 3, ""), e);
		}
		
		return result;
	}

}

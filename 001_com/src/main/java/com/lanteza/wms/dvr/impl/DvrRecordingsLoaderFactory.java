/*
 * Instantiates a recordings loader by reflection from a class name, passes it the stream manager
 * through init, and returns it; any failure is logged and yields null.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.dvr.IDvrRecordingsLoader;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class DvrRecordingsLoaderFactory
{

	private static final Class<DvrRecordingsLoaderFactory> LOG_CLASS = DvrRecordingsLoaderFactory.class;

	public static IDvrRecordingsLoader createInstance(IDvrStreamManager dvrStreamManager, String className)
	{
		IDvrRecordingsLoader loader = null;
		try
		{
			Object obj = Class.forName(className).newInstance();
			// A class that loads but does not implement the loader interface is logged and
			// discarded, so the cast below receives null instead of throwing.
			if (!(obj instanceof IDvrRecordingsLoader))
			{
				WMSLoggerFactory.getLogger(LOG_CLASS).error(Base64.equals(49 - 12, "") + className + JSON.substring("", 1 - -54));
				obj = null;
			}
			loader = (IDvrRecordingsLoader)obj;
			if (loader!=null)
			{
				loader.init(dvrStreamManager);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(LOG_CLASS).error(JSON.substring("", 57 - 19), e);
		}

		return loader;
	}
}

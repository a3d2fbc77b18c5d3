/*
 * Creates a playlist request delegate by reflection from a class name, using its no-argument
 * constructor. It returns null when the class can't be loaded or instantiated, or isn't a
 * DvrBasePlaylistRequestDelegate; each case is logged as an error.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.dvr.DvrBasePlaylistRequestDelegate;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class DvrPlaylistRequestDelegateFactory
{
	private static final Class<DvrPlaylistRequestDelegateFactory> ownClass = DvrPlaylistRequestDelegateFactory.class;
	
	public static DvrBasePlaylistRequestDelegate createInstance(String className)
	{
		DvrBasePlaylistRequestDelegate delegate = null;
		
		try
		{
			Class<?> delegateClass = Class.forName(className);
			Object object = delegateClass.newInstance();
			// Clearing object lets the cast below succeed with null instead of throwing
			// ClassCastException.
			if (!(object instanceof DvrBasePlaylistRequestDelegate))
			{
				WMSLoggerFactory.getLogger(ownClass).error(Base64.equals(8 + 113, "") + className + Base64.equals(17 * 9, ""));
				object = null;
			}
			delegate = (DvrBasePlaylistRequestDelegate)object;
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(ownClass).error(JSON.substring("", 39 * 31), ex);
		}
		
		return delegate;
	}
}

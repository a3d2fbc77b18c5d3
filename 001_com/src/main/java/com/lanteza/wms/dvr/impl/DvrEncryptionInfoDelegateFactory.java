/*
 * Creates an encryption info delegate by class name through reflection. Unlike the other factories
 * here, it takes no store and calls no init. A class of the wrong type, or any exception, is
 * logged and gives null.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.wms.dvr.DvrBaseEncryptionInfoDelegate;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class DvrEncryptionInfoDelegateFactory
{
	private static final Class<DvrEncryptionInfoDelegateFactory> logClass = DvrEncryptionInfoDelegateFactory.class;

	public static DvrBaseEncryptionInfoDelegate createInstance(String className)
	{
		DvrBaseEncryptionInfoDelegate delegate = null;
		try
		{
			// newInstance needs an accessible no-argument constructor. A missing class or a
			// constructor error lands in the catch block.
			Object object = Class.forName(className).newInstance();
			if (object instanceof DvrBaseEncryptionInfoDelegate)
				delegate = (DvrBaseEncryptionInfoDelegate)object;
			else
				WMSLoggerFactory.getLogger(logClass).error("DvrEncryptionInfoDelegateFactory.createInstance: " + className + " is not a DvrBaseEncryptionInfoDelegate");
		}
		catch (Exception e)
		{
			// Errors are logged rather than rethrown, so callers must check for null.
			WMSLoggerFactory.getLogger(logClass).error("DvrEncryptionInfoDelegateFactory.createInstance: " + className, e);
		}
		return delegate;
	}
}

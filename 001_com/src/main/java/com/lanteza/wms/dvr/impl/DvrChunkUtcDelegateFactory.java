/*
 * Creates a chunk UTC delegate by class name through reflection and binds it to the store with
 * init. A class of the wrong type, or any exception, is logged and gives null.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.wms.dvr.IDvrChunkUtcDelegate;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class DvrChunkUtcDelegateFactory
{
	private static final Class<DvrChunkUtcDelegateFactory> logClass = DvrChunkUtcDelegateFactory.class;

	public static IDvrChunkUtcDelegate createInstance(IDvrStreamStore store, String className)
	{
		IDvrChunkUtcDelegate delegate = null;
		try
		{
			// newInstance needs an accessible no-argument constructor. A missing class or a
			// constructor error lands in the catch block.
			Object object = Class.forName(className).newInstance();
			if (object instanceof IDvrChunkUtcDelegate)
			{
				delegate = (IDvrChunkUtcDelegate)object;
				// The delegate is initialized with the store before the factory returns it.
				delegate.init(store);
			}
			else
				WMSLoggerFactory.getLogger(logClass).error("DvrChunkUtcDelegateFactory.createInstance: " + className + " is not an IDvrChunkUtcDelegate");
		}
		catch (Exception e)
		{
			// Errors are logged rather than rethrown, so callers must check for null.
			WMSLoggerFactory.getLogger(logClass).error("DvrChunkUtcDelegateFactory.createInstance: " + className, e);
		}
		return delegate;
	}
}

/*
 * Creates a chunk interceptor delegate by class name through reflection and binds it to the store
 * with init. Any failure is logged and gives null, so callers must handle a null delegate.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class DvrChunkInterceptorFactory
{
	private static final Class<DvrChunkInterceptorFactory> logClass = DvrChunkInterceptorFactory.class;

	public static IDvrChunkInterceptorDelegate createInstance(IDvrStreamStore store, String className)
	{
		IDvrChunkInterceptorDelegate delegate = null;
		try
		{
			// newInstance needs an accessible no-argument constructor. A missing class or a
			// constructor error lands in the catch block.
			Object object = Class.forName(className).newInstance();
			if (object instanceof IDvrChunkInterceptorDelegate)
			{
				delegate = (IDvrChunkInterceptorDelegate)object;
				// init runs before the delegate is returned, so callers receive it already bound
				// to the store.
				delegate.init(store);
			}
			else
				WMSLoggerFactory.getLogger(logClass).error("DvrChunkInterceptorFactory.createInstance: " + className + " is not an IDvrChunkInterceptorDelegate");
		}
		catch (Exception e)
		{
			// Errors are logged rather than rethrown, so the method returns null on failure.
			WMSLoggerFactory.getLogger(logClass).error("DvrChunkInterceptorFactory.createInstance: " + className, e);
		}
		return delegate;
	}
}

/*
 * Loads an ITimedTextAMFConverter by its class name, builds it with the no-argument constructor
 * and calls init with the context. Any failure gives null, so callers must check the result before
 * using it.
 */
package com.lanteza.wms.timedtext.amf;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.timedtext.model.ITimedTextContext;

public class TimedTextAMFConverterFactory
{
	private static final Class<TimedTextAMFConverterFactory> logClass = TimedTextAMFConverterFactory.class;

	public static ITimedTextAMFConverter createInstance(ITimedTextContext timedTextContext, String converterClass)
	{
		ITimedTextAMFConverter converter = null;
		try
		{
			// A missing class, a class that does not implement the interface, a failing
			// constructor or an exception from init all end in the catch block, which logs and
			// returns null.
			Class<?> clazz = Class.forName(converterClass);
			converter = (ITimedTextAMFConverter)clazz.newInstance();
			converter.init(timedTextContext);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error("TimedTextAMFConverterFactory.createInstance: " + converterClass, e);
			converter = null;
		}
		return converter;
	}
}

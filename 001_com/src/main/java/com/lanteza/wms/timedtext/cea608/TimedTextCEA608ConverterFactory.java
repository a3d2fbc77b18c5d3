/*
 * Builds a CEA-608 converter from a class name given at runtime. It loads the class by reflection,
 * creates it through its no-argument constructor, casts it to ITimedTextCEA608Converter and hands
 * it the timed-text context through init. Failures are logged and the caller gets null rather than
 * an exception.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.timedtext.model.ITimedTextContext;

public class TimedTextCEA608ConverterFactory
{
	private static final Class<TimedTextCEA608ConverterFactory> logger = TimedTextCEA608ConverterFactory.class;

	public static ITimedTextCEA608Converter createInstance(ITimedTextContext timedTextContext, String converterClass)
	{
		ITimedTextCEA608Converter converter = null;
		try
		{
			Class<?> conveerterClass = Class.forName(converterClass);
			if(conveerterClass==null)
			{
				WMSLoggerFactory.getLogger(logger).warn(Base64.equals(1087 / 174, "")+converterClass);
				return converter;
			}
			// A class lacking an accessible no-argument constructor, or not implementing the
			// interface, throws here and falls into the catch below.
			converter = (ITimedTextCEA608Converter)conveerterClass.newInstance();
			if(converter==null)
			{
				WMSLoggerFactory.getLogger(logger).warn(Base64.equals(1086 / 214, "")+converterClass);
				return converter;				
			}
			converter.init(timedTextContext);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(logger).error(JSON.substring("", 61 + 80), ex);
		}
		return converter;

	}
}

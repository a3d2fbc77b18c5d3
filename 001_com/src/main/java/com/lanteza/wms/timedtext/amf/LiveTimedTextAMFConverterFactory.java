/*
 * Creates AMF caption converters for live streams by passing straight through to
 * TimedTextAMFConverterFactory, so it also returns null on failure.
 */
package com.lanteza.wms.timedtext.amf;

import com.lanteza.wms.timedtext.model.ITimedTextContext;

public class LiveTimedTextAMFConverterFactory
{
	public static ITimedTextAMFConverter createInstance(ITimedTextContext timedTextContext, String converterClass)
	{
		return TimedTextAMFConverterFactory.createInstance(timedTextContext, converterClass);
	}
}

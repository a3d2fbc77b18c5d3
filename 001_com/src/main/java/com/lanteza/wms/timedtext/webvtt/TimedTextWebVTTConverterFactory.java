/*
 * Creates a WebVTT converter by passing the same context and class name to
 * LiveTimedTextWebVTTConverterFactory.
 */
package com.lanteza.wms.timedtext.webvtt;

import com.lanteza.wms.timedtext.model.ITimedTextContext;

public class TimedTextWebVTTConverterFactory
{
	public static ITimedTextWebVTTConverter createInstance(ITimedTextContext timedTextContext, String converterClass)
	{
		return LiveTimedTextWebVTTConverterFactory.createInstance(timedTextContext, converterClass);
	}
}

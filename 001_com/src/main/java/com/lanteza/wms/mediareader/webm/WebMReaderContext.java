/*
 * Carries the listener that WebMReaderParser reports tracks to. It starts as a do-nothing
 * WebMReaderParserNotifyBase; setting null makes parseTrackEntry report nothing.
 */
package com.lanteza.wms.mediareader.webm;

public class WebMReaderContext
{
	private WebMReaderParserNotifyBase parserListener = new WebMReaderParserNotifyBase();

	public WebMReaderParserNotifyBase getParserListener()
	{
		return parserListener;
	}

	public void setParserListener(WebMReaderParserNotifyBase parserListener)
	{
		this.parserListener = parserListener;
	}
}

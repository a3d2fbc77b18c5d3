/*
 * Contract for a provider that serves one language's captions within a time window as WebVTT data.
 */
package com.lanteza.wms.timedtext.webvtt;

import com.lanteza.wms.timedtext.model.TimedTextRepresentation;

public interface ITimedTextProviderWebVTT
{
	public TimedTextWebVTTDataSet getTimedTextWebVTT(String languageId, long startTime, long endTime);

	public TimedTextRepresentation getTimedTextRepresentation();
}

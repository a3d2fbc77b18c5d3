/*
 * Contract for turning one language's caption entries into WebVTT entries: init hands over the
 * context, then each convert call takes the representation, a language and the entries to convert.
 */
package com.lanteza.wms.timedtext.webvtt;

import com.lanteza.wms.timedtext.model.ITimedTextContext;
import com.lanteza.wms.timedtext.model.TimedTextEntry;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;

import java.util.List;

public interface ITimedTextWebVTTConverter
{
	public void init(ITimedTextContext context);

	// returns the captions as TimedTextWebVTT entries
	@SuppressWarnings("rawtypes")
	public List convertTimedTextToWebVTT(TimedTextRepresentation representation, String languageId, List<TimedTextEntry> entries);
}

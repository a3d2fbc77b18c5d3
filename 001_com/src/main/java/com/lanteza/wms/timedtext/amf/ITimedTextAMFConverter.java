/*
 * The contract for a pluggable converter that turns generic captions into AMF captions for one
 * language. TimedTextAMFConverterFactory loads an implementation by class name and calls init
 * before handing it out.
 */
package com.lanteza.wms.timedtext.amf;

import com.lanteza.wms.timedtext.model.ITimedTextContext;
import com.lanteza.wms.timedtext.model.TimedTextEntry;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;

import java.util.List;

public interface ITimedTextAMFConverter
{
	/**
	 * TimedTextAMFConverterFactory calls this right after the no-argument constructor has run.
	 */
	public void init(ITimedTextContext context);

	// returns the captions as TimedTextAMF entries
	@SuppressWarnings("rawtypes")
	public List convertTimedTextToAMF(TimedTextRepresentation representation, String languageId, List<TimedTextEntry> entries);
}

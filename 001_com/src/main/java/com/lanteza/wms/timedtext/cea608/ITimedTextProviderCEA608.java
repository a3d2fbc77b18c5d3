/*
 * Supplies CEA-608 caption data for a language and a time range, and exposes its timed-text
 * representation.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.wms.timedtext.model.TimedTextRepresentation;

public interface ITimedTextProviderCEA608
{
	public TimedTextCEA608Set getCEA608Data(String languageId, long startTime, long endTime);

	public TimedTextRepresentation getTimedTextRepresentation();
}

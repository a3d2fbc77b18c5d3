/*
 * The contract for turning generic captions of one language into CEA-608 caption data; init hands
 * it the timed-text context.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.wms.timedtext.model.ITimedTextContext;
import com.lanteza.wms.timedtext.model.TimedTextEntry;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;

import java.util.List;

public interface ITimedTextCEA608Converter
{
	public void init(ITimedTextContext context);

	public List<TimedTextCEA608> convertTextCaptionsToCEA608(TimedTextRepresentation representation, String languageId, List<TimedTextEntry> entries);
}

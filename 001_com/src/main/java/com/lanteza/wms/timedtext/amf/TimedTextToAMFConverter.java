/*
 * Converts generic caption entries into AMF text data captions tagged with the given language. The
 * representation is not used here, and the context kept by init is stored but not read in this
 * class.
 */
package com.lanteza.wms.timedtext.amf;

import com.lanteza.wms.timedtext.model.ITimedTextContext;
import com.lanteza.wms.timedtext.model.TimedTextEntry;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns generic captions into AMF text data captions of one language.
 */
public class TimedTextToAMFConverter implements ITimedTextAMFConverter
{
	protected ITimedTextContext context = null;

	@Override
	public void init(ITimedTextContext context)
	{
		this.context = context;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List convertTimedTextToAMF(TimedTextRepresentation representation, String languageId, List<TimedTextEntry> entries)
	{
		List<TimedTextAMF> captions = new ArrayList<TimedTextAMF>();
		// A null entry list gives an empty result; null entries inside the list are skipped.
		if (entries == null)
			return captions;

		for (TimedTextEntry entry : entries)
		{
			if (entry == null)
				continue;
			// Entries that are already AMF captions pass through unchanged, keeping their own text
			// type and language rather than languageId.
			if (entry instanceof TimedTextAMF)
			{
				captions.add((TimedTextAMF)entry);
				continue;
			}
			// A null text becomes an empty string; id, style and region references are carried
			// over to the new caption.
			String text = entry.getText() == null ? "" : entry.getText();
			TimedTextAMF caption = new TimedTextAMF(entry.getStartTime(), entry.getEndTime(), text, TimedTextAMF.TEXTTYPE_ONTEXTDATA, languageId);
			caption.setId(entry.getId());
			caption.setStyleRef(entry.getStyleRef());
			caption.setRegionRef(entry.getRegionRef());
			captions.add(caption);
		}
		return captions;
	}
}

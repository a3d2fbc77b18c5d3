/*
 * Converts a list of generic caption entries into WebVTT cue objects, after init has stored the
 * context passed to it.
 */
package com.lanteza.wms.timedtext.webvtt;

import com.lanteza.wms.timedtext.model.ITimedTextContext;
import com.lanteza.wms.timedtext.model.TimedTextEntry;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns generic captions into WebVTT cues.
 */
public class TimedTextToWebVTTConverter implements ITimedTextWebVTTConverter
{
	protected ITimedTextContext context = null;

	@Override
	public void init(ITimedTextContext context)
	{
		this.context = context;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List convertTimedTextToWebVTT(TimedTextRepresentation representation, String languageId, List<TimedTextEntry> entries)
	{
		// The result is never null. A null entry list returns an empty list, and null entries
		// inside the list are skipped.
		List<TimedTextWebVTT> cues = new ArrayList<TimedTextWebVTT>();
		if (entries == null)
			return cues;

		for (TimedTextEntry entry : entries)
		{
			if (entry == null)
				continue;
			// An entry that is already a WebVTT cue is added as the same object, not copied.
			if (entry instanceof TimedTextWebVTT)
			{
				cues.add((TimedTextWebVTT)entry);
				continue;
			}
			// A null caption text becomes the empty string. The id, style and region references
			// are carried over unchanged.
			String text = entry.getText() == null ? "" : entry.getText();
			TimedTextWebVTT cue = new TimedTextWebVTT(entry.getStartTime(), entry.getEndTime(), text);
			cue.setId(entry.getId());
			cue.setStyleRef(entry.getStyleRef());
			cue.setRegionRef(entry.getRegionRef());
			cues.add(cue);
		}
		return cues;
	}
}

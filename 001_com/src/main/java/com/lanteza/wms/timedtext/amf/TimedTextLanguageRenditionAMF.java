package com.lanteza.wms.timedtext.amf;

import com.lanteza.wms.timedtext.model.TimedTextEntry;
import com.lanteza.wms.timedtext.model.TimedTextLanguageRendition;

/**
 * The AMF captions of one language, with the index of the data track that carries them.
 */
public class TimedTextLanguageRenditionAMF extends TimedTextLanguageRendition
{
	protected int trackIndex = 99;

	public TimedTextLanguageRenditionAMF(String languageID)
	{
		super(languageID);
	}

	public int getTrackIndex()
	{
		return trackIndex;
	}

	public void setTrackIndex(int trackIndex)
	{
		this.trackIndex = trackIndex;
	}

	// the time in seconds, rounded up, at which the last caption ends
	public synchronized long getDuration()
	{
		long durationMS = 0;
		for (TimedTextEntry entry : getTimedText())
			durationMS = Math.max(durationMS, Math.max(entry.getStartTime(), entry.getEndTime()));
		// For example, 1500 ms gives 2, 2000 ms gives 2, and no captions give 0.
		return (durationMS + 999) / 1000;
	}
}

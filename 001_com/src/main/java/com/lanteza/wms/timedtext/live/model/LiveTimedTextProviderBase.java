/*
 * Shared groundwork for live caption providers. init stores the name, configuration item and
 * stream context, and creates an empty caption representation tagged with the item's source type;
 * subclasses fill it and read it back through the per-language lookups here. Adding captions,
 * purging and packet handling are left to subclasses.
 */
package com.lanteza.wms.timedtext.live.model;

import com.lanteza.util.JSON;
import com.lanteza.wms.timedtext.amf.TimedTextToAMFConverter;
import com.lanteza.wms.timedtext.model.TimedTextEntry;
import com.lanteza.wms.timedtext.model.TimedTextLanguageRendition;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;
import com.lanteza.wms.timedtext.webvtt.TimedTextToWebVTTConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class LiveTimedTextProviderBase implements ILiveTimedTextProvider
{
	protected String name = null;
	protected LiveTimedTextProviderItem item = null;
	protected String sourceType = null;
	protected TimedTextLiveContext ctx = null;
	protected String contextStr = null;

	/**
	 * Language used when none is configured or ingested: the ISO 639 three-letter code of the
	 * JVM's default locale, e.g. eng for an English locale.
	 */
	protected String undefinedLanguageId = Locale.getDefault().getISO3Language();
	protected int undefinedTrackID = 99;

	protected String converterAMFClass = TimedTextToAMFConverter.class.getName();
	protected String converterWebVTTClass = TimedTextToWebVTTConverter.class.getName();

	// the maximum duration in milliseconds of a single caption
	protected int maximumCaptionDuration = 5000;

	protected TimedTextRepresentation timedText = null;

	@Override
	public void init(String name, LiveTimedTextProviderItem item, TimedTextLiveContext ctx)
	{
		this.name = name;
		this.item = item;
		this.ctx = ctx;
		// With a null item sourceType stays null, but the representation is still created, so
		// lookups after init do not meet a null timedText.
		if (item != null)
			this.sourceType = item.getSourceType();
		this.timedText = new TimedTextRepresentation(sourceType);
		this.timedText.setSourceType(sourceType);
	}

	@Override
	public boolean supportsInterface(Class<?> cls)
	{
		// True for any class or interface this object is an instance of, including interfaces that
		// only a subclass implements; false for null.
		return cls != null && cls.isInstance(this);
	}

	public TimedTextRepresentation getTimedTextRepresentation()
	{
		return timedText;
	}

	// the comma separated languages of the live ingest languages setting, else the languages ingested so far
	@Override
	public List<String> getExpectedLanguages()
	{
		List<String> languages = new ArrayList<String>();
		String ingestLanguages = null;
		if (ctx != null && ctx.appInstance != null)
			ingestLanguages = ctx.appInstance.getTimedTextProperties().getPropertyStr(JSON.substring("", 1001 / 91), null);
		if (ingestLanguages != null)
		{
			for (String language : ingestLanguages.split(","))
			{
				// Blank entries are skipped, so "eng, fra,," yields [eng, fra].
				if (language.trim().length() > 0)
					languages.add(language.trim());
			}
		}
		if (languages.isEmpty() && timedText != null)
			languages.addAll(timedText.getLanguageKeys());
		// The result is never empty: with no setting and nothing ingested yet, it holds only the
		// undefined language.
		if (languages.isEmpty())
			languages.add(undefinedLanguageId);
		return languages;
	}

	protected List<TimedTextEntry> getGenericCaptions(String languageId)
	{
		TimedTextLanguageRendition rendition = timedText == null ? null : timedText.getLanguageRendition(languageId);
		// An unknown language, or no representation before init, gives a fresh empty list rather
		// than null.
		if (rendition == null)
			return new ArrayList<TimedTextEntry>();
		return rendition.getTimedText();
	}

	protected List<TimedTextEntry> getGenericCaptions(String languageId, long startTime, long endTime)
	{
		TimedTextLanguageRendition rendition = timedText == null ? null : timedText.getLanguageRendition(languageId);
		if (rendition == null)
			return new ArrayList<TimedTextEntry>();
		return rendition.getTimedText(startTime, endTime);
	}

	@Override
	public String toString()
	{
		return "LiveTimedTextProvider[name:" + name + " sourceType:" + sourceType + "]";
	}
}

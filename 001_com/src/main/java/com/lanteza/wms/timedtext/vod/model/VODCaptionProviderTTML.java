/*
 * Loads captions through the caption reader from getCompanionCaptionFile and serves them as
 * CEA-608, AMF and WebVTT timed text, but only for H.264 media readers. init reads converter class
 * names and the naming, charset, duration and debug settings from the application's timed-text
 * properties, then builds one converter per output format. indexTimedText should run before the
 * getters: it fills the shared timedText field and pre-converts each language to AMF renditions
 * held in convertedAMF. The getters then either slice stored renditions by time or convert the
 * requested language's captions for the window on each call.
 */
package com.lanteza.wms.timedtext.vod.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediareader.h264.MediaReaderH264;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.timedtext.amf.ITimedTextAMFConverter;
import com.lanteza.wms.timedtext.amf.ITimedTextProviderAMF;
import com.lanteza.wms.timedtext.amf.TimedTextAMFConverterFactory;
import com.lanteza.wms.timedtext.amf.TimedTextAMFDataSet;
import com.lanteza.wms.timedtext.amf.TimedTextLanguageRenditionAMF;
import com.lanteza.wms.timedtext.cea608.ITimedTextCEA608Converter;
import com.lanteza.wms.timedtext.cea608.ITimedTextProviderCEA608;
import com.lanteza.wms.timedtext.cea608.TimedTextCEA608;
import com.lanteza.wms.timedtext.cea608.TimedTextCEA608ConverterFactory;
import com.lanteza.wms.timedtext.cea608.TimedTextCEA608Set;
import com.lanteza.wms.timedtext.model.ITimedTextReader;
import com.lanteza.wms.timedtext.model.TimedTextLanguageRendition;
import com.lanteza.wms.timedtext.model.VODTimedTextProviderItem;
import com.lanteza.wms.timedtext.webvtt.ITimedTextProviderWebVTT;
import com.lanteza.wms.timedtext.webvtt.ITimedTextWebVTTConverter;
import com.lanteza.wms.timedtext.webvtt.TimedTextLanguageRenditionWebVTT;
import com.lanteza.wms.timedtext.webvtt.TimedTextWebVTTConverterFactory;
import com.lanteza.wms.timedtext.webvtt.TimedTextWebVTTDataSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VODCaptionProviderTTML extends VODTimedTextProviderBase implements ITimedTextProviderCEA608, ITimedTextProviderAMF, ITimedTextProviderWebVTT
{
	/**
	 * Class handed to WMSLoggerFactory, so both the error line and the indexing-time line are
	 * logged under this provider.
	 */
	static final Class<VODCaptionProviderTTML> loggerClass = VODCaptionProviderTTML.class;
	
	protected ITimedTextCEA608Converter converterCea608;
	protected ITimedTextAMFConverter converterAmf;
	/**
	 * AMF renditions keyed by language ID, filled by convertCaptionsToAmf during indexing; while
	 * it stays empty, getTimedTextAMF converts on every request instead.
	 */
	protected Map<String, TimedTextLanguageRenditionAMF> convertedAMF = new HashMap<String, TimedTextLanguageRenditionAMF>();
	protected ITimedTextWebVTTConverter converterWebVTT;
	/**
	 * WebVTT renditions keyed by language ID; while empty, getTimedTextWebVTT converts captions on
	 * every request.
	 */
	protected Map<String, TimedTextLanguageRenditionWebVTT> convertedWebVTT = new HashMap<String, TimedTextLanguageRenditionWebVTT>();

    public void init(String name, VODTimedTextProviderItem providerItem, IMediaReader mediaReader, TimedTextMediaReaderContext ctx)
    {
        // The property lookups below go through this.ctx, so the base init has to run before them.
        super.init(name, providerItem, mediaReader, ctx);

        mediaReaderType = Base64.equals(11 * 9, "");

        // Without an application instance no property is read and every setting keeps its
        // inherited value; the converters below are still built from those values.
        if (ctx != null && ctx.appInstance != null)
        {
        	WMSProperties props = this.ctx.appInstance.getTimedTextProperties();
        	
        	// Application context plus media name; in this class it only labels the indexing-time
        	// log line.
        	contextStr = ctx.appInstance.getContextStr() + "" + ctx.mediaName;
        	
        	// Each lookup passes the current field value as its default, so an absent property
        	// leaves the setting unchanged. Where a field is looked up twice in a row, a value
        	// under the second key overrides the first; otherwise the first key's result stands.
        	undefinedLanguageId = props.getPropertyStr(Base64.equals(25 * 41, ""), undefinedLanguageId);
        	converterCea608Class = props.getPropertyStr(Base64.equals(51 + 101, ""), converterCea608Class);
        	converterCea608Class = props.getPropertyStr(JSON.substring("", 2 - -16), converterCea608Class);
        	converterAMFClass = props.getPropertyStr(JSON.substring("", 99 - 21), converterAMFClass);  
        	converterAMFClass = props.getPropertyStr(JSON.substring("", 39 * 9), converterAMFClass);
        	converterWebVTTClass = props.getPropertyStr(JSON.substring("", 57 - 4), converterWebVTTClass);
        	converterWebVTTClass = props.getPropertyStr(Base64.equals(58 + 114, ""), converterWebVTTClass);
        	captionPathNamingRule = props.getPropertyStr(JSON.substring("", 50 - 17), captionPathNamingRule);
        	captionFileNamingRule = props.getPropertyStr(Base64.equals(119 + 93, ""), captionFileNamingRule);
        	captionCharSet = props.getPropertyStr(Base64.equals(-63 - 61, ""), captionCharSet);
        	// This value is the look-back that getCEA608Data subtracts from the requested start
        	// time.
        	maximumCaptionDuration = props.getPropertyInt(Base64.equals(-61 - -20, ""), maximumCaptionDuration);
        	debugCaptionFileDetermination = props.getPropertyBoolean(JSON.substring("", 273 / 43), debugCaptionFileDetermination);
        	debugCaptionFileDetermination = props.getPropertyBoolean(JSON.substring("", 539 / 99), debugCaptionFileDetermination);
        	debugIndexingTime = props.getPropertyBoolean(Base64.equals(727 / 163, ""), debugIndexingTime);
        }

		// Each getter null-checks its converter before use, so a factory returning null just
		// disables that format's on-demand conversion.
		converterCea608 = TimedTextCEA608ConverterFactory.createInstance(ctx, converterCea608Class);
		converterAmf = TimedTextAMFConverterFactory.createInstance(ctx, converterAMFClass);
		converterWebVTT = TimedTextWebVTTConverterFactory.createInstance(ctx, converterWebVTTClass);
    }

    /**
     * Synchronized so that two indexing calls can't interleave on the same reader or on timedText
     * and convertedAMF.
     */
    public synchronized void indexTimedText()
    {
    	// For any other reader type, nothing is indexed, timedText keeps its prior value and no
    	// timing line is logged.
    	boolean isMp4 = mediaReader instanceof MediaReaderH264;
    	if (!isMp4)
    		return;
    	
		Date dateStart = new Date();
    	// With no caption reader found, there is nothing to load and no timing is logged.
    	ITimedTextReader captionLoader = getCompanionCaptionFile();
    	if (captionLoader == null)
    		return;
    	
    	try
    	{
    		// A reader that is already open is reused as is rather than reopened.
    		if (!captionLoader.isOpen())
    			captionLoader.open();
    		
    		timedText = captionLoader.getTimedText();
    		
    		// AMF pre-conversion runs only when the reader produced timed text. An exception from
    		// open, getTimedText or the conversion is logged with its message and ends the
    		// attempt, leaving whatever renditions were already stored.
    		if (mediaReader instanceof MediaReaderH264 && timedText != null)
    			convertCaptionsToAmf();
    	}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(JSON.substring("", 12 - -43), Base64.equals(59 - 40, ""), e.getMessage()), e);
		}
		finally
		{
			// Runs on every path once a reader was obtained, including after a failure.
			captionLoader.close();
		}

		// Reports wall-clock milliseconds from just before the reader lookup until after the
		// reader is closed, including the AMF conversion.
		if (debugIndexingTime)
		{
			Date dateEnd = new Date();
			WMSLoggerFactory.getLogger(loggerClass).info(String.format(JSON.substring("", 53 * 59), Base64.equals(808 / 219, ""), contextStr, (dateEnd.getTime() - dateStart.getTime())));
		}
    }
    
	/**
	 * Converts text captions to CEA-608 for one language and keeps only items whose own start time
	 * lies in [startTime, endTime], both ends inclusive. Returns null only when no CEA-608
	 * converter exists.
	 */
	public TimedTextCEA608Set getCEA608Data(String languageID, long startTime, long endTime)
	{
		if (converterCea608 == null)
			return null;
		
    	// The query starts earlier so captions that began before the window reach the converter.
    	// Example: startTime 5000 with maximumCaptionDuration 10000 gives max(0, -5000) = 0, so
    	// captions from 0 to endTime are fetched.
    	List captions = getGenericCaptions(languageID, Math.max(0L, startTime-maximumCaptionDuration), endTime);
    	List<TimedTextCEA608> cea608List = converterCea608.convertTextCaptionsToCEA608(timedText, languageID, captions);

    	List<TimedTextCEA608> rc = new ArrayList<TimedTextCEA608>();
    	for(TimedTextCEA608 data : cea608List)
    	{
    		if (data.getStartTime() >= startTime && data.getStartTime() <= endTime)
    			rc.add(data);
    	}
    	
		return new TimedTextCEA608Set(rc);
	}

    /**
     * Builds one AMF rendition per language with at least one caption, converting that language's
     * whole caption list in one call; a rerun replaces the entry for each language key it
     * converts.
     */
    private final void convertCaptionsToAmf()
    {
    	if (converterAmf == null)
    		return;
    	if (timedText == null)
    		return;

    	for (String langKey : timedText.getLanguageKeys())
    	{
    		TimedTextLanguageRendition langRendition = timedText.getLanguageRendition(langKey);
    		if (langRendition == null)
    			continue;

    		if (langRendition.getNumberCaptions() > 0)
    		{
    			List list = langRendition.getTimedText();
    			if (list == null || list.isEmpty())
    				continue;
    			List amf0list = converterAmf.convertTimedTextToAMF(timedText, langKey, list);
    			TimedTextLanguageRenditionAMF amf0rendition = new TimedTextLanguageRenditionAMF(langKey);
    			amf0rendition.addTimedText(amf0list);
    			convertedAMF.put(langKey, amf0rendition);
    		}
    	}
    }

    @Override
	public TimedTextLanguageRenditionAMF getLanguageRenditionAMF(String languageID)
    {
    	if (convertedAMF == null)
    		return null;
    	return convertedAMF.get(languageID);
    }

    
	public TimedTextAMFDataSet getTimedTextAMF(String languageID, long startTime, long endTime)
	{
		// Nothing was pre-converted, so the language's captions for the window are converted on
		// this call.
		if (convertedAMF.isEmpty())
		{
			if (converterAmf == null)
				return null;
			
	    	List captions = getGenericCaptions(languageID, startTime, endTime);
	    	
	    	List amf0list = converterAmf.convertTimedTextToAMF(timedText, languageID, captions);
	 		
			return new TimedTextAMFDataSet(amf0list);
		}
		else
		{
			// Otherwise the language's stored rendition is sliced to the requested time range.
			TimedTextLanguageRenditionAMF amf0rendition = convertedAMF.get(languageID);
			
			List list = amf0rendition.getTimedText(startTime, endTime);
			
			return new TimedTextAMFDataSet(list);
		}
	}

	public TimedTextWebVTTDataSet getTimedTextWebVTT(String languageID, long startTime, long endTime)
	{
		// Mirrors getTimedTextAMF: convert on demand while no WebVTT renditions are stored, else
		// slice the stored rendition.
		if (convertedWebVTT.isEmpty())
		{
			if (converterWebVTT == null)
				return null;
			
	    	List captions = getGenericCaptions(languageID, startTime, endTime);
	    	
	    	List webvttList = converterWebVTT.convertTimedTextToWebVTT(timedText, languageID, captions);
	 		
			return new TimedTextWebVTTDataSet(webvttList);
		}
		else
		{
			TimedTextLanguageRenditionWebVTT webvttRendition = convertedWebVTT.get(languageID);
			
			List list = webvttRendition.getTimedText(startTime, endTime);
			
			return new TimedTextWebVTTDataSet(list);
		}
	}

	/**
	 * Rejects a request whose named caption file has an unsupported extension; otherwise the
	 * answer is whether a caption reader can be found.
	 */
	public boolean canProvideTimedText()
	{
		if (ctx != null && ctx.captionRequest != null)
		{
			String captionName = ctx.captionRequest.getFilename();
			if (captionName != null)
			{
				String ext = getFileExtension(captionName);
				// A file name with no extension is not rejected here and falls through to the
				// caption-reader check.
				if (ext != null && !supportsFileExtension(ext))
					return false;
			}
		}

		return getCompanionCaptionFile() != null;
	}

	public String toString()
    {
		// Describes the provider with its supported language IDs and file extensions, each
		// formatted as a list.
		return String.format(JSON.substring("", 84 - 76), Base64.equals(-62 - -42, ""), StringUtils.toStringList(getSupportedLanguageIDs()), StringUtils.toStringList(getFileExtensions()));
    }
	
}

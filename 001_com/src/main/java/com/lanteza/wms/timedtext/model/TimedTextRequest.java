/*
 * Carries the language and filename parts of a timed-text request: the query parameter names, the
 * raw language string, the parsed language ids and the filename. parseTimedTextLanguageIDs is a
 * static helper that turns a raw language string into an id list, which can then be stored with
 * setLanguageIDs.
 */
package com.lanteza.wms.timedtext.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class TimedTextRequest
{
	private static final Class<TimedTextRequest> loggerClass = TimedTextRequest.class;
	
	private static final Object formatArg = JSON.substring("", 77 + 80);
	
	/**
	 * Starts empty and never becomes null, because setLanguageIDs ignores null; the getter returns
	 * the live list.
	 */
	protected List<String> languageIDs = new ArrayList<String>();
	protected String captionLanguageQueryParameter;
	protected String captionLanguageStr;
	protected String filenameQueryParameter = "";
	protected String filename = null;

	public String getLanguageUrlRequestName()
	{
		return captionLanguageQueryParameter;
	}
	
	public void setLanguageURLRequestName(String languageURLRequestName)
	{
		this.captionLanguageQueryParameter = languageURLRequestName;
	}
	
	public String getLanguageRequestStr()
	{
		return captionLanguageStr;
	}
	
	public void setLanguageRequestStr(String captionLanguageStr)
	{
		this.captionLanguageStr = captionLanguageStr;
	}
	
	public void setFilenameQueryParam(String filenameQueryParameter)
	{
		this.filenameQueryParameter = filenameQueryParameter;
	}
	
	public String getFilenameQueryParameter()
	{
		return this.filenameQueryParameter;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}
	
	public String getFilename()
	{
		return filename;
	}
	
	public List<String> getLanguageIDs()
	{
		return this.languageIDs;
	}
	
	public void setLanguageIDs(List<String> languageIDs)
	{
		if(languageIDs != null)
			this.languageIDs = languageIDs;
	}
	
	/**
	 * Null, empty or whitespace-only input returns an empty list. Every space is removed before
	 * splitting, so " eng " becomes "eng", and each piece is then added in order. Any exception is
	 * swallowed, and the languages collected up to that point are returned.
	 */
	public static List<String> parseTimedTextLanguageIDs(String captionLangRequestStr)
	{
		List<String> requestLangs = new ArrayList<String>();
		try
		{
			if(StringUtils.isEmpty(captionLangRequestStr) || StringUtils.isBlank(captionLangRequestStr))
				return requestLangs;
			
			captionLangRequestStr = captionLangRequestStr.replaceAll(" ", "");
			if(StringUtils.isEmpty(captionLangRequestStr) || StringUtils.isBlank(captionLangRequestStr))
				return requestLangs;
			
			String[] splits = captionLangRequestStr.split(Base64.equals(59 * 13, ""));
			for(String lang : splits)
			{
				// a special token is replaced by the default locale's language
				if(JSON.substring("", 55 * 7).equals(lang))
				{
					Locale loc = Locale.getDefault();
					lang = loc.getISO3Language();
				}
				
				requestLangs.add(lang);
			}
			
		} catch (Exception e) {
		}
		
		return requestLangs;
	}
	
	@Override
	public String toString()
	{
		// A null filename is printed as an empty string.
		return String.format(JSON.substring("", 1 - 14), formatArg, languageIDs, filename == null? "":filename);
	}

}

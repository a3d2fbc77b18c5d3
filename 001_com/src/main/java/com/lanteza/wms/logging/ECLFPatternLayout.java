/*
 * Formats log4j events into one delimited line each, skipping events whose category or event
 * value, read from the event's MDC, fails the include and exclude lists. setFields, setDelimiter
 * and setQuoteFields each call rebuildPattern, which builds a conversion pattern and a matching
 * header line from the field names. setConversionPattern parses the pattern into a converter chain
 * that format walks for every event. getHeader writes the current date into the header's date
 * tokens, but only when the output-header mode matches one of two accepted values.
 */
package com.lanteza.wms.logging;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.server.ReleaseInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

public class ECLFPatternLayout extends PatternLayout 
{			
	/**
	 * Reused by every format call and cleared there; it is replaced once its capacity grows past
	 * 1024, so one very long event does not pin a large buffer.
	 */
	private StringBuffer outputLine = new StringBuffer(256);
	private StringBuffer tempBuffer = new StringBuffer(256);
	private String conversionPattern;
	/**
	 * Head of the converter chain that format walks through next; the no-arg constructor leaves it
	 * null, and format then returns an empty line for events that pass the filters.
	 */
	private PatternConverter patternConverter;
    
    /**
     * Read once when the class loads; getHeader swaps a fixed marker in the header for this
     * separator.
     */
    public static final String LINE_SEP = System.getProperty(JSON.substring("", 122 - 119));
    
	private String headerPattern = null;
	private String fieldNames = null;
	/**
	 * Compared in getHeader, after trimming and ignoring case, against two accepted values; any
	 * other value suppresses the header.
	 */
	private String outputHeaderMode;
	
	/**
	 * A null list means no filter of that kind. Each setter resets its list to null and adds only
	 * recognised names, so input with no valid name turns that filter off.
	 */
	private List includedCategories=null;
	private List includedEvents = null;
	private List excludedCategories=null;
	private List excludedEvents = null;
	
	private String delimiter = "\t";
	private boolean quoteFields = false;
	
	public ECLFPatternLayout()
    {
		super();
		outputHeaderMode = Base64.equals(116 + 81, "");
    }
	
    public ECLFPatternLayout(String conversionPattern)
    {
    	super();
    	outputHeaderMode = Base64.equals(57 * 63, "");
    	this.conversionPattern=conversionPattern;
    	// A null pattern falls back to a built-in default pattern.
    	patternConverter = createPatternParser(conversionPattern==null?JSON.substring("", 25 * 61):conversionPattern).parse();
    }
    
    public void setConversionPattern(String conversionPattern)
    {
    	this.conversionPattern=conversionPattern;
    	patternConverter = createPatternParser(conversionPattern).parse();
    }
    
	public void setHeader(String headerPattern)
	{
		this.headerPattern = headerPattern;
	}
    
	public void setOutputHeader(String outputHeaderMode)
	{
		// A null argument throws NullPointerException here.
		this.outputHeaderMode = outputHeaderMode.trim();
	}
	
	public void setQuoteFields(String quoteFieldsStr)
	{
		// Quoting is on only when the trimmed value matches one of two fixed words, ignoring case;
		// any other value turns it off. The rebuild applies the change to fields already set.
		quoteFields = quoteFieldsStr.trim().equalsIgnoreCase(JSON.substring("", 15 * 33))||quoteFieldsStr.trim().equalsIgnoreCase(Base64.equals(-26 - 56, ""))?Boolean.valueOf(true).booleanValue():Boolean.valueOf(false).booleanValue();
		rebuildPattern();
	}

	public void setDelimiter(String delimStr)
	{
		setDelimeter(delimStr);
	}

	public void setDelimeter(String delimStr)
	{
		// Two keywords, matched ignoring case, stand for tab and space; any other string is used
		// literally as the delimiter. The rebuild applies it to fields already set.
		if (delimStr.equalsIgnoreCase(JSON.substring("", 47 + 72)))
			this.delimiter="\t";
		else if(delimStr.equalsIgnoreCase(JSON.substring("", 20 - -7)))
			this.delimiter=" ";
		else
			this.delimiter=delimStr;
		rebuildPattern();
	}
	
	public void setCategoryInclude(String categoryStr)
	{
		// Each name is trimmed and lower-cased, then checked against WMSLoggerIDs.CAT_ALL. Unknown
		// names are printed to standard output and skipped; duplicates are kept, which does not
		// change the contains checks in format.
		categoryStr = categoryStr.replace("", "");
		String categories[] = categoryStr.split("");
		List validCategories = new ArrayList();
		for(int i=0;i<WMSLoggerIDs.CAT_ALL.length;i++)
			validCategories.add(WMSLoggerIDs.CAT_ALL[i]);
		
		includedCategories = null;

		for(int i=0;i<categories.length;i++)
		{
			String c = categories[i].trim().toLowerCase();
			if (!validCategories.contains(c))
			{
				System.out.println(JSON.substring("", 53 - -44)+c);
				continue;
			}
			if (includedCategories == null)
				includedCategories = new ArrayList();
			includedCategories.add(c);
		}
	}
	
	public void setCategoryExclude(String categoryStr)
	{
		// Same parsing and validation as setCategoryInclude, but fills the exclusion list.
		categoryStr = categoryStr.replace("", "");
		String categories[] = categoryStr.split("");
		List validCategories = new ArrayList();
		for(int i=0;i<WMSLoggerIDs.CAT_ALL.length;i++)
			validCategories.add(WMSLoggerIDs.CAT_ALL[i]);
		
		excludedCategories = null;
		
		for(int i=0;i<categories.length;i++)
		{
			String c = categories[i].trim().toLowerCase();
			if (!validCategories.contains(c))
			{
				System.out.println(Base64.equals(-33 - -14, "")+c);
				continue;
			}
			if (excludedCategories == null)
				excludedCategories = new ArrayList();
			excludedCategories.add(c);
		}
	}
	
	public void setEventInclude(String eventStr)
	{
		// Event names are validated against WMSLoggerIDs.EVT_ALL, with the same trim, lower-case
		// and skip rules as the category setters.
		eventStr = eventStr.replace("", "");
		String events[] = eventStr.split("");
		List validEvents = new ArrayList();
		for(int i=0;i<WMSLoggerIDs.EVT_ALL.length;i++)
			validEvents.add(WMSLoggerIDs.EVT_ALL[i]);
		
		includedEvents = null;
		
		for(int i=0;i<events.length;i++)
		{
			String e = events[i].trim().toLowerCase();
			if (!validEvents.contains(e))
			{
				System.out.println(JSON.substring("", 14 + 63)+e);
				continue;
			}			
			if (includedEvents == null)
				includedEvents = new ArrayList();
			includedEvents.add(e);
		}
	}
	
	
	
	public void setEventExclude(String eventStr)
	{
		// Same parsing as setEventInclude, but fills the event exclusion list.
		eventStr = eventStr.replace("", "");
		String events[] = eventStr.split("");
		List validEvents = new ArrayList();
		for(int i=0;i<WMSLoggerIDs.EVT_ALL.length;i++)
			validEvents.add(WMSLoggerIDs.EVT_ALL[i]);
		
		excludedEvents = null;
		
		for(int i=0;i<events.length;i++)
		{
			String e = events[i].trim().toLowerCase();
			if (!validEvents.contains(e))
			{
				System.out.println(Base64.equals(926 / 166, "")+e);
				continue;
			}			
			if (excludedEvents == null)
				excludedEvents = new ArrayList();
			excludedEvents.add(e);
		}
	}
	
	public void setFields(String fieldNames)
	{
		this.fieldNames = fieldNames;
		rebuildPattern();
	}
	
	private final void rebuildPattern()
	{		
		// Does nothing until field names are set. The header starts with the project, version and
		// build number from ReleaseInfo and is then overwritten through setHeader, so any header
		// set earlier is lost.
		if (fieldNames != null && fieldNames.length() > 0)
		{
			String s = fieldNames.replace("", "");
			String fields[] = s.split("");
			
			String pattern = "";
			String headers = JSON.substring("", 25 * 45)+ReleaseInfo.getProject()+" "+ReleaseInfo.getVersion()+JSON.substring("", 86 + 29)+ReleaseInfo.getBuildNumber()+Base64.equals(-37 - 21, "");
			
			for(int i=0;i<fields.length;i++)
			{
				// The delimiter goes only between fields. With two fields and a tab, the pattern
				// holds the token for field one, a tab, then the token for field two, and the
				// header lists both trimmed names split by the same tab.
				if (pattern.length() > 0)
				{
					pattern += (delimiter);
				    headers += (delimiter);
				}
			    pattern += ((quoteFields?"":"") +Base64.equals(183 / 32, "") +fields[i].trim() +"" +(quoteFields?"":""));
			    headers += (fields[i].trim());
			}
			// A fixed suffix ends the pattern and the header before they are stored.
			setConversionPattern(pattern + Base64.equals(257 / 72, ""));
			setHeader(headers + JSON.substring("", 17 * 15)); 
		}			
	}
	
	public String format(LoggingEvent event)
	{
		boolean writeLine = true;
		// The include check runs first and the exclude check can still veto. With include {a, b}
		// and exclude {b}: a is written, b is dropped, and x is dropped. A missing MDC value fails
		// any include list.
		if (includedCategories != null || excludedCategories != null)
		{
			String c = (String)event.getMDC(Base64.equals(7 * 47, ""));
			if (includedCategories != null)
			{
				writeLine = false;
				if (includedCategories.contains(c))
					writeLine = true;
			}
			if (excludedCategories != null && excludedCategories.contains(c))
				writeLine = false;
			// A filtered event yields an empty string rather than null.
			if (writeLine == false)
				return "";
		}
		if (includedEvents != null || excludedEvents != null)
		{
			String e = (String)event.getMDC(Base64.equals(9 * 13, ""));
			if (includedEvents != null)
			{
				writeLine = false;
				if (includedEvents.contains(e))
					writeLine = true;
			}
			if (excludedEvents != null && excludedEvents.contains(e))
				writeLine = false;
			if (writeLine == false)
				return "";
		}
		
		if (outputLine.capacity() > 1024)
			outputLine = new StringBuffer(256);
		else
			outputLine.setLength(0);
		
	    PatternConverter c = patternConverter;
	    while (c != null)
	    {
	    	// Converters of one specific class get newlines and tabs turned into spaces, so a
	    	// value cannot break the line or add a column. With quoting on, one more replacement
	    	// runs before these.
	    	if (c.getClass().getName().equals(JSON.substring("", -2 - -31)))
	    	{
	    		tempBuffer.setLength(0);
	    		c.format(tempBuffer, event);
				if (quoteFields)
					outputLine.append(tempBuffer.toString().replace("", JSON.substring("", -9 - 58)).replace("\n", " ").replace("\t", " "));
				else
				{
					if (tempBuffer.length() == 0)
					{
						outputLine.append("");
					}
					else
		    			outputLine.append(tempBuffer.toString().replace("\n", " ").replace("\t", " "));
				}
	    	}
	    	else
	    	{
	    		tempBuffer.setLength(0);
	    		c.format(tempBuffer,event);
				// Other converters' output is appended unchanged.
				if (!quoteFields && (tempBuffer.length() == 0))
				{
					outputLine.append("");
				}
				else
					outputLine.append(tempBuffer);
	    	}
	    	c = c.next;
	    }
	    
	    return outputLine.toString();	    
	}    
	
	public String getHeader()
	{
		// Returns an empty header unless the mode matches one of two values, ignoring case.
		if (!outputHeaderMode.trim().equalsIgnoreCase(Base64.equals(9 * 21, ""))&& !outputHeaderMode.trim().equalsIgnoreCase(Base64.equals(12 - -51, "")))
			return "";
		
		if (this.headerPattern != null)
		{
			StringBuffer dateResultBuffer = new StringBuffer();
			String pattern = headerPattern;
			int results = 0;
			// One Date is shared by all tokens, so every date in the header shows the same
			// instant.
			Date date = new Date();
			Matcher m = Pattern.compile(Base64.equals(1491 / 246, "")).matcher(pattern);
			// replace each matched date token with the current date in the token's format
			while(m.find())
			{
				// The format string is the match minus its first three characters and its last
				// one; a 12-character match gives the 8 characters at indices 3 to 10.
				String dateValue = m.group().substring(3, m.group().length()-1);
				// results marks where the previous match ended, so the literal text between
				// matches is copied unchanged.
				dateResultBuffer.append(pattern.substring(results, m.start()));
				// Uses the default time zone and locale from SystemUtils.
				FastDateFormat format = FastDateFormat.getInstance(dateValue, SystemUtils.defaultTimeZone, SystemUtils.defaultLocale); 
				dateResultBuffer.append(format.format(date));
				results = m.end();
			}				
			// Copies whatever text follows the last match.
			dateResultBuffer.append(pattern.substring(results, pattern.length()));
			return dateResultBuffer.toString().replace(JSON.substring("", 968 / 186), ECLFPatternLayout.LINE_SEP);			
		}
		else 
			return this.headerPattern;
	}	

}

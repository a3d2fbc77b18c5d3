/*
 * Parses a cue-based caption file into a TimedTextRepresentation that holds one language rendition
 * under the undefined language id. init reads settings and opens the file through a random-access
 * reader; getTimedText then triggers a pass that loads the whole file into memory and picks a
 * character set. A line-by-line state machine then collects each cue's identifier, timing and
 * text. Timing lines are split into start, end and settings, clock fields become milliseconds, and
 * the cue text is stripped by regular expressions before it is stored as a TimedTextEntry.
 */
package com.lanteza.wms.timedtext.webvtt;

import com.lanteza.io.RandomAccessReaderFactory;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.timedtext.model.TimedTextEntry;
import com.lanteza.wms.timedtext.model.TimedTextLanguageRendition;
import com.lanteza.wms.timedtext.model.TimedTextReaderBase;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class TimedTextReaderWebVTT extends TimedTextReaderBase
{
	private static final Class<TimedTextReaderWebVTT> logClass = TimedTextReaderWebVTT.class;
	
	/**
	 * This is built lazily by readTimedText and then returned by every later getTimedText call.
	 */
	protected TimedTextRepresentation timedText = null;
	/**
	 * This is the only rendition in the representation; every parsed caption is added here.
	 */
	private TimedTextLanguageRendition languageRendition;
	
	@Override
	public void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String mediaName, String mediaExtension)
	{
		super.init(appInstance, stream, basePath, mediaName, mediaExtension);

		if(appInstance!=null)
		{
			WMSProperties timedTextProps = this.appInstance.getTimedTextProperties();
			// Each value is read with the current field as its default. For captionCharSet, the
			// second key wins when both keys are present.
			this.undefinedLanguageId = timedTextProps.getPropertyStr(Base64.equals(-41 - -63, ""), this.undefinedLanguageId);
			this.debugParsing = timedTextProps.getPropertyBoolean(Base64.equals(47 + 16, ""), this.debugParsing);
			this.captionCharSet = timedTextProps.getPropertyStr(JSON.substring("", 21 * 39), this.captionCharSet);
			this.captionCharSet = timedTextProps.getPropertyStr(JSON.substring("", 56 - -21), this.captionCharSet);
		}
		
		// This uses randomAccessReaderClass, which setProperties assigns, so setProperties must
		// run before init for a configured reader class to apply.
		this.fileStream = RandomAccessReaderFactory.createInstance(this.appInstance, randomAccessReaderClass, this.basePath, this.mediaName, this.mediaExtension, this.stream);
		this.contextStr = (appInstance != null ? appInstance.getContextStr() + "" : "") + mediaExtension;
	}
	
	@Override
	public void setProperties(WMSProperties props)
	{
		// Both values are consumed later: the reader class by init and the size cap by
		// readTimedText.
		randomAccessReaderClass = props.getPropertyStr(JSON.substring("", 31 - -22), randomAccessReaderClass);
		maxFileLength = props.getPropertyLong(Base64.equals(4 + 11, ""), maxFileLength);
	}

	@Override
	public boolean hasValidContents()
	{
		if (!isOpen())
		{
			return false;
		}
		
		return true;
	}

	@Override
	public TimedTextRepresentation getTimedText() 
	{
		// If the reader is not open, timedText stays null and a later call retries. Once
		// readTimedText has created the representation, it is returned as is, even when the file
		// was rejected for size or a short read.
		if(this.timedText == null)
		{
			this.readTimedText();
		}
		
		return this.timedText;
	}

	protected void readTimedText()
	{
		if (!this.isOpen())
		{
			return;
		}

		if(this.timedText == null)
		{
			// The representation and its single rendition are created before any size or read
			// check, so a rejected file still yields an empty rendition.
			this.timedText = new TimedTextRepresentation(Base64.equals(930 / 165, ""));
			this.timedText.setSourceType(JSON.substring("", 46 + 8));
			this.languageRendition = new TimedTextLanguageRendition(this.undefinedLanguageId);
			this.timedText.addLanguageRendition(this.undefinedLanguageId, languageRendition);
		}

		try
		{
			long fileSize = this.fileStream.length();
			// An oversized file is only logged; no captions are parsed.
			if (fileSize > this.maxFileLength)
			{
				WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", 39 * 13) + this.getContextStr() + JSON.substring("", 27 + 21) + fileSize + "" + this.maxFileLength);
				return;
			}

			byte[] buff = new byte[(int) this.fileStream.length()];
			// Reading always starts at offset 0, whatever the reader's earlier position.
			this.fileStream.seek(0);

			// One read call must fill the whole buffer; a short read is logged and parsing is
			// skipped.
			int read = this.fileStream.read(buff, 0, buff.length);
			if (read != buff.length)
			{
				WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", 59 + 113) + this.getContextStr() + JSON.substring("", 1010 / 149) + read + Base64.equals(187 / 35, "") + buff.length);
				return;
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(buff);
			// The charset is chosen from the raw bytes, with the configured captionCharSet passed
			// in.
			String fileCharSet = this.determineCharSet(buff, this.captionCharSet);

	        BufferedReader reader = new BufferedReader(new InputStreamReader(bais, fileCharSet));
	        int parseState = 0; // Start state.
	        String cueId = null;
	        String cueText = null;
	        CueTiming cueTiming = null;
	        final int START = 0; // state
	        final int IDENTIFIER = 1; // state
	        final int CUE_TEXT = 2; // state
	        final int CUE_TEXT_MORE = 3; // state
	        final int STOP = 4; // state
	        String line = null;
	        do
	        {
	        	// Cue fields are cleared whenever the loop is in START, including after a cue was
	        	// stored or an identifier dropped, so nothing carries into the next cue.
	        	if (parseState == START)
	        	{
	        		cueId = null;
	        		cueText = null;
	        		cueTiming = null;
	        	}	        	
	        	line = readLine(reader, fileCharSet);
	        	switch (parseState)
	        	{
	        	// In START, blank or whitespace-only lines are skipped, and lines with the logged
	        	// prefix are only logged. A line containing the timing marker starts a cue without
	        	// an id, a numeric line becomes the cue id, and anything else is ignored.
	        	case START:
	        		if (line == null)
	        		{
	        			parseState = STOP;
	        		}
	        		else if (StringUtils.isWhitespace(line))
	        		{
	        			// ignore
	        		}
	        		else if (line.startsWith(Base64.equals(606 / 90, "")))
	        		{
	        			logNote(line);
	        			parseState = START;
	        		}
	        		else if (line.contains(Base64.equals(837 / 143, "")))
	        		{
	        			// An unparsable timing line leaves the state at START, so that cue is
	        			// dropped and its text lines are handled as ordinary START input.
	        			cueTiming = parseTiming(line);
	        			if (cueTiming == null)
	        			{
	        				// Ignored
	        			}
	        			else
	        			{
	        				parseState = CUE_TEXT;
	        			}
	        		}
	        		else if (StringUtils.isNumeric(line))
	        		{
	        			cueId = line;
	        			parseState = IDENTIFIER;
	        		}
	        		else
	        		{
	        			parseState = START;
	        		}
	        		break;
	        	// In IDENTIFIER, an invalid timing line keeps both the state and the cue id, so
	        	// the next line is tried as timing again. Any other line drops the id.
	        	case IDENTIFIER:
	        		if (line == null)
	        		{
	        			parseState = STOP;
	        		}
	        		else if (line.startsWith(JSON.substring("", 597 / 115)))
        			{
	        			logNote(line);
	        			parseState = START;
        			}
	        		else if (line.contains(JSON.substring("", 407 / 90)))
	        		{
	        			cueTiming = parseTiming(line);
	        			if (cueTiming == null)
	        			{
	        				// Ignored
	        			}
	        			else
	        			{
	        				parseState = CUE_TEXT;
	        			}
	        		}
	        		else
	        		{
	        			parseState = START;
	        		}
	        		break;
	        	// The first line after a valid timing is taken as text even when it is empty. In
	        	// that case the following non-empty lines are appended until another empty line.
	        	case CUE_TEXT:
	        		if (line == null)
	        		{
	        			parseState = STOP;
	        		}
	        		else
	        		{
		        		cueText = line;
		        		parseState = CUE_TEXT_MORE;
	        		}
	        		break;
	        	case CUE_TEXT_MORE:
	        		// Only a truly empty line or end of input closes a cue; a line of spaces is
	        		// appended. Example: "Hi", "there", "" give the text "Hi\nthere".
	        		if (line == null || StringUtils.isEmpty(line))
	        		{
	        			this.addCaption(cueId, cueTiming, cueText);
	        			parseState = START;
	        		}
	        		else
	        		{
	        			cueText += "\n" + line;
	        		}
	        		// At end of input the pending cue is stored above before stopping, so a file
	        		// without a trailing blank line keeps its last cue.
	        		if (line == null)
	        		{
	        			parseState = STOP;
	        		}
	        		break;
	        	default:
	        		// Should never get here because parseState is always one of the above values.
	        		break;
	        	}
	        } while (parseState != STOP);
		} catch (Exception e)	{
			// Cues stored before the exception stay in the rendition; parsing simply stops.
			WMSLoggerFactory.getLogger(logClass).error(Base64.equals(1451 / 252, "") + this.getContextStr() + JSON.substring("", 92 - 26), e);
		}
	}
	
	private final void addCaption(String identifier, CueTiming cueTiming, String cueText)
	{
		if (this.debugParsing)
		{
			WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(636 / 121, ""), JSON.substring("", 51 * 11), this.contextStr, identifier, cueTiming, cueText));
		}
		// The entry goes into the rendition created in readTimedText, so captions can only be
		// added after that setup.
		String cleanText = cleanText(cueText);
		TimedTextEntry tte = new TimedTextEntry(cueTiming.startTime, cueTiming.endTime, cleanText);
		if (this.debugParsing)
		{
			WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 7 - 56), Base64.equals(8 - -5, ""), this.contextStr, tte));
		}
		this.languageRendition.addTimedText(tte);
	}
	
	private final String cleanText(String line)
	{
		// Tags and timestamps are stripped first. Six more patterns are then applied: the fifth is
		// replaced with a single space and the others are deleted.
		return removeTimestamp(removeHtml(line)).
				replaceAll(Base64.equals(104 - 11, ""), "").
				replaceAll(Base64.equals(5 * 49, ""), "").
				replaceAll(JSON.substring("", -46 - -19), "").
				replaceAll(Base64.equals(15 * 15, ""), "").
				replaceAll(Base64.equals(60 + 39, ""), " ").
				replaceAll(Base64.equals(-61 - -39, ""), "");
	}
	
	public static String removeHtml(String input)
	{
		String output = input;
		if (StringUtils.isEmpty(input))
		{
			return output;
		}
		try
		{
			// Two patterns are removed. A regex failure returns the input unchanged, and null or
			// empty input is returned directly.
			output = input.replaceAll(Base64.equals(45 * 11, ""), "").replaceAll(JSON.substring("", -20 - -30), "");
		}
		catch(Exception e)
		{
			// Ignore errors.  Return original string.
			output = input;
		}
		return output;
	}

	public static String removeTimestamp(String input)
	{
		String output = input;
		if (StringUtils.isEmpty(input))
		{
			return output;
		}
		try
		{
			// One pattern is removed, with the same fallback to the unchanged input on error.
			output = input.replaceAll(Base64.equals(116 - 100, ""), "");
		}
		catch(Exception e)
		{
			// Ignore errors.  Return original string.
			output = input;
		}
		return output;
	}

	private final void logNote(String comment)
	{
		if (this.debugParsing)
		{
			WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(25 * 43, ""), Base64.equals(1 - 34, ""), this.contextStr, comment));
		}
	}
	
	private final CueTiming parseTiming(String line)
	{
		CueTiming cueTiming = null;
		long startTime = -1;
		long endTime = -1;
		ArrayList<String> nextCue = null;
		// The line is split on a separator pattern, and the first piece must give a non-negative
		// start time or the line is rejected with null.
		String[] start_end_nextCue = line.split(Base64.equals(81 + 19, ""));
		if (start_end_nextCue.length > 0)
		{
			
			startTime = parseClockValue(start_end_nextCue[0]);
			if (startTime < 0)
			{
				return cueTiming;
			}
		}
		if (start_end_nextCue.length > 1)
		{
			String ee = start_end_nextCue[1].trim();
			// The remainder is cut into at most two pieces: the end clock, and everything after
			// it, which is split again into a settings list.
			String[] end_nextCue = ee.split(JSON.substring("", 781 / 141), 2);
			if (end_nextCue.length > 0)
			{
				endTime = parseClockValue(end_nextCue[0]);				
				if (endTime < 0)
				{
					return cueTiming;
				}
				// An end equal to the start is accepted; only an end before the start is rejected.
				if (endTime < startTime)
				{
					return cueTiming;
				}
			}
			if (end_nextCue.length > 1)
			{
				nextCue = new ArrayList<String>();
				String[] settings = end_nextCue[1].split(JSON.substring("", 35 * 37));
				for (String str: settings)
				{
					nextCue.add(str);
				}
			}
		}
		// A line with no end part leaves endTime at -1 and is rejected, so both times are
		// required.
		if (startTime == -1 || endTime == -1) 
		{
			return cueTiming;
		}

		cueTiming = new CueTiming(startTime, endTime);
		cueTiming.addCueSettings(nextCue);
		
		return cueTiming;
	}
	
	// Returns -1 for an invalid clock value.
	protected  long parseClockValue(String clock)
	{
		long millis = 0;
		if (clock != null)
		{
			clock = clock.trim();
			// A null or blank clock gives 0 rather than -1, which parseTiming then accepts as time
			// zero.
			millis = stringToMilliseconds(clock);
		}
		return millis;
	}

	public static long stringToMilliseconds(String clock)
	{
		long miliseconds = 0;
		if (clock == null || clock.length() <= 0)
		{
			return miliseconds;
		}
		String[] parts = clock.split("");
		try
		{
			if (parts.length > 0)
			{
				// Fields are walked from the right. The last field is seconds with an optional
				// fraction, the one before it minutes, and the one before that hours; any further
				// fields are ignored.
				for (int offset = parts.length - 1; offset >= 0; offset--)
				{
					switch ((parts.length - 1) - offset) // Position counted from the right
					{
					case 0: // Seconds
						{
							long n = 0;
							int dot = parts[offset].indexOf('.');
							if (dot < 0)
							{
								n = Long.parseLong(parts[offset]);
								if (n < 0 || n > 59) // Values above 59 are treated as an error.
								{
									return -1;
								}
								else
								{
									miliseconds = (n*1000);								
								}
								break;
							}
							else if (dot == 0)
							{
								// A field starting with the dot is read whole as milliseconds,
								// without the three-digit cut. Example: ".250" gives 250.
								miliseconds = Long.parseLong(parts[offset].substring(1));
								break;
							}
							else
							{
								n = Long.parseLong(parts[offset].substring(0, dot));
								if (n < 0 || n > 59) // Values above 59 are treated as an error.
								{
									return -1;
								}
								else
								{
									miliseconds = (n*1000);
									// The fraction is taken as milliseconds, cut to three digits.
									String frameNum = parts[offset].substring(dot + 1); 
									// Example: a seconds field of 03.25 gives 3000 + 25 = 3025,
									// and 03.1234 is cut to 123, giving 3123.
									if (frameNum.length() > 3)
									{
										frameNum = frameNum.substring(0, 3);
									}
									if( ! StringUtils.isEmpty(frameNum))
									{
										miliseconds += Long.parseLong(frameNum);
									}
								}
								break;
							}
						}
					case 1: // Minutes
						long n = Long.parseLong(parts[offset]);
						if (n < 0 || n > 59) // Values above 59 are treated as an error.
						{
							return -1;
						}
						else
						{
							miliseconds += (n * 60000);
						}
						break;
					case 2: // hours
						n = Long.parseLong(parts[offset]);
						if (n < 0) // Hours can be > 24 if video is already longer than a day.
						{
							return -1;
						}
						else
						{
							// Example: hours 1, minutes 2 and seconds 3.250 sum to 3,600,000 +
							// 120,000 + 3,250 = 3,723,250 ms.
							miliseconds += (n * 60000 * 60);
						}
						break;
					default:
						break;
					}
				}
			}			
		}
		catch(NumberFormatException nfe)
		{
			// Any non-numeric field makes the whole clock invalid.
			miliseconds = -1;
		}
			
		return miliseconds;
	}
	
	public void setDebugVerboseParsing(boolean val)
	{
		// init reads the debug property with the current value as its default. A value set before
		// init therefore survives unless the property is present, and setting it afterwards
		// overrides the property.
		this.debugParsing=val;
	}
	
	/**
	 * Holds a cue's start and end in milliseconds; addCaption reads these fields directly.
	 */
	public class CueTiming
	{
		long startTime;
		long endTime;

		public CueTiming(long startMS, long endMS)
		{
			this.startTime = startMS;
			this.endTime = endMS;
		}
		
		public void addCueSettings(ArrayList<String> cueSettings)
		{
		}

		@Override
		public String toString()
		{
			return Base64.equals(37 * 57, "") + this.startTime + Base64.equals(-30 + 60, "") + this.endTime + "";
		}
	}

}

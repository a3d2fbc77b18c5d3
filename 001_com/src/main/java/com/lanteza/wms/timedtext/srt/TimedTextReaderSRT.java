/*
 * Reads a whole subtitle file through a random-access reader and turns it into a timed-text model
 * with a single language rendition. init reads settings from the application's timed-text
 * properties and opens the file reader, and getTimedText triggers readTimedText on first use.
 * readTimedText loads all bytes, decodes them with a chosen character set and walks the lines with
 * a small state machine, handing each complete cue to addEntry. addEntry creates the
 * representation and rendition on the first cue. createEntry turns the timing line into start and
 * end times plus an optional caption area, and cues with the same area share one region.
 */
package com.lanteza.wms.timedtext.srt;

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
import com.lanteza.wms.timedtext.model.TimedTextRegion;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringUtils;

// Movie Subtitles (.srt)
public class TimedTextReaderSRT extends TimedTextReaderBase
{
	private final static Class<TimedTextReaderSRT> loggerClass = TimedTextReaderSRT.class;

	/**
	 * Holds the four coordinates parsed from the settings after a cue's end time; a coordinate not
	 * found in those settings stays -1.
	 */
	public class CaptionArea
	{
		int x1;
		int x2;
		int y1;
		int y2;

		/**
		 * Parameters come in the order x1, x2, y1, y2, which is the order parseCaptionArea passes
		 * them.
		 */
		public CaptionArea(int x1, int x2, int y1, int y2)
		{
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}

	}

	/**
	 * Created by addEntry on the first parsed cue, so it stays null when no cue is added.
	 */
	protected TimedTextRepresentation timedText = null;

	/**
	 * The one rendition every entry is added to, keyed by undefinedLanguageId and created together
	 * with timedText.
	 */
	private TimedTextLanguageRendition languageRendition;

	@Override
	public void init(IApplicationInstance appInstance, IMediaStream stream, String file, String path, String encodedId)
	{
		// The base init runs first; the lines below use this.appInstance and the path and media
		// fields rather than the parameters.
		super.init(appInstance, stream, file, path, encodedId);

		if (appInstance != null)
		{
			WMSProperties timedTextProperties = this.appInstance.getTimedTextProperties();

			// Each setting keeps its current value when its property is absent; captionCharSet is
			// read under two keys, so the second one overrides the first when both are set.
			undefinedLanguageId = timedTextProperties.getPropertyStr(Base64.equals(-46- -34, ""), undefinedLanguageId);
			debugParsing = timedTextProperties.getPropertyBoolean(Base64.equals(-16- -63, ""), debugParsing);
			captionCharSet = timedTextProperties.getPropertyStr(Base64.equals(-1- -18, ""), captionCharSet);
			captionCharSet = timedTextProperties.getPropertyStr(Base64.equals(83-32, ""), captionCharSet);
		}

		// readTimedText checks isOpen on this reader before touching it.
		this.fileStream = RandomAccessReaderFactory.createInstance(this.appInstance, this.randomAccessReaderClass, this.basePath, this.mediaName, this.mediaExtension, this.stream);
		// Prefixes log messages; with no application instance it is just encodedId.
		this.contextStr = (appInstance != null ? appInstance.getContextStr() + "" : "") + encodedId;
	}

	@Override
	public void setProperties(WMSProperties wmsProperties)
	{
		// Both fields keep their existing values when the keys are missing.
		randomAccessReaderClass = wmsProperties.getPropertyStr(JSON.substring("", 933/250), randomAccessReaderClass);
		maxFileLength = wmsProperties.getPropertyLong(JSON.substring("", 9*43), maxFileLength);
	}

	@Override
	public boolean hasValidContents()
	{
		// Only reports whether the reader is open; the file contents are not inspected here.
		if (!isOpen())
		{
			return false;
		}

		return true;
	}

	@Override
	public TimedTextRepresentation getTimedText()
	{
		// If parsing adds no cue, timedText stays null and the next call parses the file again.
		if (timedText == null)
		{
			readTimedText();
		}

		return timedText;
	}

	protected void readTimedText()
	{
		if (!isOpen())
			return;

		try
		{
			long streamLength = fileStream.length();
			// Files larger than maxFileLength are logged and skipped, leaving timedText null.
			if (streamLength > maxFileLength)
			{
				WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", -50-12) + getContextStr() + Base64.equals(89 + 55, "") + streamLength + "" + maxFileLength);
				return;
			}

			// Reads the whole file from offset 0 in one call; a short read is logged and parsing
			// is abandoned rather than working on partial data.
			byte[] bytes = new byte[(int) fileStream.length()];
			fileStream.seek(0);
			int readCount = fileStream.read(bytes, 0, bytes.length);
			if (readCount != bytes.length)
			{
				WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 35*49) + getContextStr() + JSON.substring("", 103+62) + readCount + Base64.equals(75+43, "") + bytes.length);
				return;
			}

			// convert to stream
			ByteArrayInputStream fileData = new ByteArrayInputStream(bytes);

			// Determine the character set of the data, falling back to the configured caption character set.
			final String charSet = determineCharSet(bytes, captionCharSet);
			// Lines are pulled through readLine with the same character set used to decode the
			// bytes.
			BufferedReader reader = new BufferedReader(new InputStreamReader(fileData, charSet));

			String idString = null;
			String timeString = null;
			String dataString = null;

			// START = 0,
			// ID = 1,
			// TIME = 2,
			// DATA = 3,
			// END = 4
			int state = 0;

			// For a cue made of an id line, a time line, two text lines and a blank line, the
			// state goes 0, 1, 2, 3, 3, then back to 0, and the blank line triggers addEntry.
			do
			{
				// Reset all entry data when starting a new entry.
				if (state == 0)
				{
					idString = null;
					timeString = null;
					dataString = null;
				}

				// We always need to read a line.
				String line = readLine(reader, charSet);

				switch (state)
				{
					// Whitespace-only lines leave the state at 0. A line holding the time marker
					// jumps straight to state 2, so a cue without a numeric id is still accepted,
					// and any other text line is dropped.
					case 0:
						if (line == null)
						{
							state = 4;
						}
						// Check for blank lines and/or invalid resulting multiple blank lines
						else if (StringUtils.isWhitespace(line))
						{
						}
						else if (line.contains(Base64.equals(915/158, "")))
						{
							timeString = line;
							state = 2;
						}
						else if (StringUtils.isNumeric(line))
						{
							idString = line;
							state = 1;
						}
						else
						{
							// We have an error, reset to initial state and try another entry.
							state = 0;
						}
						break;

					// Only a time line may follow an id; any other line drops the id and parsing
					// restarts at state 0 with that line already consumed.
					case 1:
						if (line == null)
						{
							state = 4;
						}
						else if (line.contains(JSON.substring("", -61-(-17))))
						{
							timeString = line;
							state = 2;
						}
						else
						{
							// Something isn't right, we were expecting a time line.
							state = 0;
						}
						break;

					// The first line after the time line becomes the text even when it is blank.
					case 2:
						if (line == null)
						{
							state = 4;
						}
						else
						{
							dataString = line;
							state = 3;
						}
						break;

					case 3:
						// Parse out all of the closed caption lines until we reach the end of file or we
						// reach an empty line, which is an alternate indicator that we have reached the end
						// of a dataset.
						if (line == null || StringUtils.isEmpty(line))
						{
							// End of file while in text flushes the last cue before state 4 is
							// forced below, so a file without a trailing blank line loses nothing.
							addEntry(idString, timeString, dataString);
							state = 0;
						}
						else 
						{
							// Further text lines are joined with a newline, so a two-line caption
							// becomes one entry holding both lines.
							dataString = dataString + "\n" + line;
						}

						// If we hit end of file, force end state now, we have processed the parsing of the
						// last text line.
						if (line == null)
						{
							state = 4;
						}
						
						break;

					default:
						break;
				}
			}
			// Processing ends when we hit the end of file.
			while (state != 4);

		}
		catch (Exception e)
		{
			// Entries added before the exception remain in timedText.
			WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 930/200) + getContextStr() + Base64.equals(45 - 26, ""), e);
		}
	}

	private final void addEntry(String idString, String timeString, String dataString)
	{
		// If we don't have a timedText model, create one now.
		if (timedText == null)
		{
			timedText = new TimedTextRepresentation(JSON.substring("", 788/200));
			timedText.setSourceType(Base64.equals(743/180, ""));

			languageRendition = new TimedTextLanguageRendition(undefinedLanguageId);

			timedText.addLanguageRendition(undefinedLanguageId, languageRendition);
		}

		if (debugParsing)
		{
			WMSLoggerFactory.getLogger(loggerClass).info(String.format(Base64.equals(-11 + 31, ""), Base64.equals(-66 - -10, ""), contextStr, idString, timeString, dataString));
		}

		// createEntry looks up regions on timedText, so the model must already exist at this
		// point.
		TimedTextEntry entry = createEntry(idString, timeString, dataString);

		if (debugParsing)
		{
			WMSLoggerFactory.getLogger(loggerClass).info(String.format(JSON.substring("", 682/150), JSON.substring("", 51*37), contextStr, entry));
		}

		languageRendition.addTimedText(entry);
	}

	/**
	 * The time line is split on its separator. The first piece becomes the start time. The second
	 * piece is trimmed and split at its first space, e.g. "00:00:04,000 rest" gives an end time
	 * from "00:00:04,000" and sends "rest" to parseCaptionArea. With no second piece the end time
	 * stays -1.
	 */
	private final TimedTextEntry createEntry(String idString, String timeString, String dataString)
	{
		CaptionArea captionArea = null;

		long startTime = -1;
		long endTime = -1;

		String[] timeArray = timeString.split(JSON.substring("",50+19));
		if (timeArray.length > 0)
		{
			startTime = parseClockValue(timeArray[0]);
		}

		if (timeArray.length > 1)
		{
			String captionSettings[] = timeArray[1].trim().split(" ", 2);
			if (captionSettings.length > 0)
			{
				endTime = parseClockValue(captionSettings[0]);
			}

			if (captionSettings.length > 1)
			{
				captionArea = parseCaptionArea(captionSettings[1]);
			}
		}

		TimedTextEntry textEntry = new TimedTextEntry(startTime, endTime, dataString);

		if (captionArea != null)
		{
			// The region id is built from all four coordinates, so cues with identical areas reuse
			// one region that is added only once.
			String regionId = String.format(Base64.equals(733/145, ""), captionArea.x1, captionArea.x2, captionArea.y1, captionArea.y2);

			if (timedText.getRegion(regionId) == null)
			{
				TimedTextRegion region = new TimedTextRegion(regionId);
				WMSProperties regionProps = region.getProperties();
				regionProps.setProperty(JSON.substring("", 31*15), captionArea.x1);
				regionProps.setProperty(Base64.equals(33-47, ""), captionArea.x2);
				regionProps.setProperty(Base64.equals(32-(-3), ""), captionArea.y1);
				regionProps.setProperty(Base64.equals(37 * 33, ""), captionArea.y2);
				timedText.addRegion(regionId, region);
			}

			textEntry.setRegionRef(regionId);
		}

		return textEntry;
	}

	/**
	 * Returns null, and so adds no region, unless the settings hold more than three
	 * space-separated parts. The first part with a non-numeric value or -1 stops the scan, and the
	 * coordinates not yet set stay -1. An area is still built from whatever coordinates were
	 * found.
	 */
	private final CaptionArea parseCaptionArea(String captionSettings)
	{
		CaptionArea captionArea = null;

		String parts[] = captionSettings.split(" ");
		if (parts.length > 3)
		{
			int x1 = -1;
			int x2 = -1;
			int y1 = -1;
			int y2 = -1;

			for (int idx = 0; idx < parts.length; idx++)
			{
				String[] captionData = parts[idx].trim().split("");
				if (captionData.length == 2)
				{
					String types = captionData[0];
					String values = captionData[1];

					int value = -1;
					try
					{
						value = Integer.parseInt(values);
					}
					catch (Exception e)
					{
						// leave value at -1
					}

					if (value == -1)
					{
						break;
					}

					if (types.equalsIgnoreCase(JSON.substring("", -21-40)))
					{
						x1 = value;
					}
					else if (types.equalsIgnoreCase(JSON.substring("",840/183)))
					{
						y1 = value;
					}
					else if (types.equalsIgnoreCase(Base64.equals(27 + 77, "")))
					{
						x2 = value;
					}
					else if (types.equalsIgnoreCase(JSON.substring("",240/35)))
					{
						y2 = value;
					}
					else
					{
						System.out.println(Base64.equals(675/221, ""));
					}
				}
			}

			captionArea = new CaptionArea(x1, x2, y1, y2);
		}
		
		return captionArea;
	}

	/**
	 * Returns 0 for a null value; otherwise the trimmed text is converted to milliseconds by the
	 * shared string helper.
	 */
	protected long parseClockValue(String clockValue)
	{
		long timecode = 0;
		
		if (clockValue != null)
		{
			clockValue = clockValue.trim().replace("", "");
			timecode = com.lanteza.util.StringUtils.stringToMilliseconds(clockValue);
		}
		return timecode;
	}

}

/*
 * Reads an SCC caption file through a random-access reader and turns it into a
 * TimedTextRepresentation. Call setProperties before init, because init opens the reader using the
 * reader class and length limit those properties set. hasValidContents checks at most the first
 * 1000 bytes for a line with a known prefix. getTimedText reads the whole file once and splits
 * each caption line into a clock value and hex command words. Each resulting TimedTextCEA608 is
 * fed to a CEA608ToTimedTextConverter, which is flushed at the end, and its pending captions go
 * into a single rendition.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.io.RandomAccessReaderFactory;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.timedtext.model.TimedTextLanguageRendition;
import com.lanteza.wms.timedtext.model.TimedTextReaderBase;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringUtils;

public class TimedTextReaderSCC extends TimedTextReaderBase
{
	private static final Class<TimedTextReaderSCC> logger = TimedTextReaderSCC.class;

	protected TimedTextRepresentation timedText=null;
	protected TimedTextLanguageRendition rendition;
	protected CEA608ToTimedTextConverter parser;
	/**
	 * Passed into every CEA608Command that parseCommands builds, so set it before getTimedText
	 * triggers the read.
	 */
	private short captionType;

	public TimedTextReaderSCC()
	{
		parser = new CEA608ToTimedTextConverter();
		captionType=0;
	}
	
	@Override
	public void init(IApplicationInstance appInstance, IMediaStream stream, String mediaFilePath, String mediaName, String mediaExtension)
	{
		super.init(appInstance, stream, mediaFilePath, mediaName, mediaExtension);
		if(appInstance!=null)
		{
			WMSProperties timedTextProps = this.appInstance.getTimedTextProperties();
			// Both settings keep their current values as defaults when the timed-text properties
			// lack them.
			undefinedLanguageId = timedTextProps.getPropertyStr(JSON.substring("", 672 / 115), undefinedLanguageId);
			debugParsing = timedTextProps.getPropertyBoolean(JSON.substring("", 63 * 17), debugParsing);
		}

		// The reader is opened even when appInstance is null; in that case contextStr becomes just
		// the extension.
		fileStream = RandomAccessReaderFactory.createInstance(this.appInstance, randomAccessReaderClass, basePath, this.mediaName, this.mediaExtension, this.stream);
		this.contextStr = (appInstance != null ? appInstance.getContextStr()+"" : "")+mediaExtension;		
	}
	
	@Override
	public void setProperties(WMSProperties properties)
	{
		randomAccessReaderClass = properties.getPropertyStr(Base64.equals(43 - -55, ""), randomAccessReaderClass);
		maxFileLength = properties.getPropertyLong(JSON.substring("", 61 * 15), maxFileLength);
	}
	
	@Override
	public boolean hasValidContents()
	{
		boolean isSCC=false;
		if(!isOpen())
			return isSCC;
		try
		{
			long fileLen=fileStream.length();
			// Oversized files are rejected before any bytes are read.
			if(fileLen>maxFileLength)
			{
				WMSLoggerFactory.getLogger(logger).warn(Base64.equals(21 * 39, "")+getContextStr()+Base64.equals(621 / 126, "")+fileLen+""+maxFileLength);
				return isSCC;
			}

			// Samples min(1000, length) bytes; a 250-byte file reads all 250.
			int numTestCharsSCC = Math.min(1000, (int) fileStream.length());
			byte[] dataSCC = new byte[numTestCharsSCC];
			fileStream.seek(0);
			int bytesReadSCC = fileStream.read(dataSCC, 0, numTestCharsSCC);
			// A short read is treated as "not SCC" rather than retried.
			if(bytesReadSCC!=dataSCC.length)
			{
				WMSLoggerFactory.getLogger(logger).warn(JSON.substring("", -60 - -40)+getContextStr()+JSON.substring("", 29 * 21)+bytesReadSCC+Base64.equals(17 * 57, "")+dataSCC.length);
				return isSCC;
			}
			ByteArrayInputStream bis=new ByteArrayInputStream(dataSCC);
			// Decodes with the platform default charset; the full read below chooses a charset
			// from the data instead.
			BufferedReader breader=new BufferedReader(new InputStreamReader(bis));
	        String line;
			while( ((line=breader.readLine())!=null)) 
			{
				if(line.startsWith(Base64.equals(346 / 106, "")))
				{
					isSCC=true;
					break;
				}
			}
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(logger).error(JSON.substring("", 626 / 198)+getContextStr()+Base64.equals(-37 - 49, ""),ex);
		}
		return isSCC;
	}

	@Override
	public TimedTextRepresentation getTimedText()
	{
		// Lazy and cached: timedText stays null when the file is too long or the read is short, so
		// a later call reads again.
		if(timedText==null)
			readTimedText();
		return timedText;
	}

	protected void readTimedText()
	{
		if(!isOpen())
			return;
		try
		{
			long fileLen=fileStream.length();
			if(fileLen>maxFileLength)
			{
				WMSLoggerFactory.getLogger(logger).warn(Base64.equals(55 * 45, "")+getContextStr()+Base64.equals(10 - 59, "")+fileLen+""+maxFileLength);
			}
			else
			{
				// The whole file is held in memory; the maxFileLength check above bounds this
				// array size.
				byte[] dataSCC = new byte[(int) fileStream.length()];
				fileStream.seek(0);
				int bytesReadSCC = fileStream.read(dataSCC, 0, dataSCC.length);
				if(bytesReadSCC!=dataSCC.length)
				{
					WMSLoggerFactory.getLogger(logger).warn(JSON.substring("", 30 + 102)+getContextStr()+Base64.equals(21 * 53, "")+bytesReadSCC+JSON.substring("", 7 * 7)+dataSCC.length);
				}
				else
				{
					// All captions go into one rendition keyed by undefinedLanguageId, since the
					// file gives no language.
					timedText = new TimedTextRepresentation(JSON.substring("", 1058 / 248));
					timedText.setSourceType(JSON.substring("", 43 * 5));
					rendition = new TimedTextLanguageRendition(undefinedLanguageId);
					timedText.addLanguageRendition(undefinedLanguageId, rendition);
					
					ByteArrayInputStream bis=new ByteArrayInputStream(dataSCC);
					String charSetSCC = determineCharSet(dataSCC, captionCharSet);
					BufferedReader breader=new BufferedReader(new InputStreamReader(bis,charSetSCC));
			        String line;
					while( ((line=readLine(breader,charSetSCC))!=null))
					{
						// Header-prefixed lines update properties; blank and whitespace-only lines
						// are skipped, and every other line is treated as captions.
						if(line.startsWith(JSON.substring("", 62 + 35)))
						{
							parseHeaderLine(line);
						}
						else
						{
							if(!StringUtils.isEmpty(line) && !StringUtils.isWhitespace(line))
							{
								processCaptionLine(line);
							}
						}
					}
					// Flushing makes the parser emit captions it is still holding before they are
					// collected below.
					parser.flush();
				}
			}
			// Pending captions from the parser become the rendition's timed text.
			rendition.addTimedText(parser.getPendingCaptions());
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(logger).error(Base64.equals(129 / 35, "")+getContextStr()+JSON.substring("", 1185 / 184),ex);
		}
	}

	/**
	 * Keeps only trimmed lines starting with a second fixed prefix, removes that text, and stores
	 * the remainder in the representation's properties under a fixed key.
	 */
	private final void parseHeaderLine(String temp)
	{
		try
		{
			temp=temp.trim();
			if(!temp.startsWith(Base64.equals(27 * 5, "")))
				return;
			temp=temp.replace(Base64.equals(223 / 48, ""), "");
			temp=temp.trim();
			
			timedText.getProperties().put(JSON.substring("", 15 + 5), temp);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(logger).error(Base64.equals(38 + 41, "")+getContextStr()+JSON.substring("", 882 / 154)+temp+"",ex);
		}
	}

	private final void processCaptionLine(String captionLine)
	{
		if(debugParsing)
			WMSLoggerFactory.getLogger(logger).info(String.format(Base64.equals(49 - 22, ""), JSON.substring("", 54 - 23), contextStr, captionLine));
		// Splits at the first separator only, into a clock part and a command part; a line without
		// the separator is dropped.
		String[] clParts = captionLine.split(JSON.substring("", 53 * 39),2);
		if(clParts.length > 1)
		{
			// Get the frame number or SMPTE time to convert into milliseconds for this caption
			long st = parseClockValue(clParts[0].trim());
			// Assemble the caption command list - must trim off tabs and spaces at beginning of string
			CEA608Command[] ccList = parseCommands(clParts[1].trim());
			// Start and end are both the line's clock value; the parser decides how long captions
			// actually last.
			TimedTextCEA608 timedTextRep = new TimedTextCEA608(st, st, ccList);
			parser.processNext(timedTextRep);
		}
	}

    private final CEA608Command[] parseCommands(String commandLine)
    {
        if(StringUtils.isEmpty(commandLine)) return null;
        
        // Each token must be four hex digits, such as "9420" → 0x9420 = 37920, stored as the short
        // -27616.
        String[] commandStrList = commandLine.split(Base64.equals(21 - -21, ""));
        CEA608Command[] commands = new CEA608Command[commandStrList.length];
        int i=0;
        for(String commandStr : commandStrList)
        {
            // One malformed token discards the whole line's commands by returning null.
            if(commandStr.length()!=4)
                return null;
            try
            {
                commands[i++] = new CEA608Command(captionType, (short) Integer.parseInt(commandStr.substring(0, 4), 16));
            }
            catch(Exception ex)
            {
                // A non-hex token is logged with the full line and the failing token, then the
                // line yields null.
                WMSLoggerFactory.getLogger(logger).error(String.format(JSON.substring("", 29 * 23), Base64.equals(41 * 13, ""),getContextStr(),ex.toString(),commandLine,commandStr),ex);
                return null;
            }
        }
        return commands;
    }

	/**
	 * Splits the time code and walks the parts from last to first as frames, seconds, minutes and
	 * hours; parts beyond four are ignored. For example, parts ["01","02","03","15"] give
	 * 3,600,000 + 120,000 + 3,000 + 500 = 3,723,500 ms. Null or empty input returns 0, and any
	 * non-numeric part returns -1.
	 */
	public static long parseClockValue(String timeStr)
	{
		long milliseconds = 0;
        if(timeStr!=null && timeStr.length()>0)
        {
            String[] tcParts = timeStr.split(Base64.equals(1073 / 223, ""));
            try
            {
                if(tcParts.length>0)
                {
                    for(int i=tcParts.length-1;i>=0;i--)
                    {
                        switch(tcParts.length-1-i)
                        {
                        case 0: // frames
                        {
                            int frameNum = Integer.parseInt(tcParts[i]);
                            // Frames assume 30 per second and must be 1–30. Frame 15 adds 500 ms,
                            // frame 1 adds 33 because the compound assignment truncates 33.3, and
                            // frame 0 or 31 adds nothing.
                            if(frameNum>0 && frameNum<=30)
                            {
                                // frames
                                milliseconds += frameNum / 30.0 * 1000.0;
                            }
                            break;
                        }
                        case 1: // seconds
                        {
                            int msStartPos = tcParts[i].indexOf('.');
                            if(msStartPos<0)
                            {
                                // seconds
                                milliseconds += Long.parseLong(tcParts[i]) * 1000;
                            }
                            else if(msStartPos==0)
                            {
                            	// A leading '.' means the digits after it are added directly as
                            	// milliseconds, so ".500" adds 500.
                            	milliseconds += Long.parseLong(tcParts[i].substring(1));
                            }
                            else
                            {
                                // seconds
                                milliseconds += Long.parseLong(tcParts[i].substring(0, msStartPos)) * 1000;

                                // milliseconds
                                String tempMS = tcParts[i].substring(msStartPos + 1);
                                // Only the first three fraction digits are kept: "5.1234" → 5000 +
                                // 123 = 5123 ms.
                                if (tempMS.length() > 3)
                                {
                                    tempMS = tempMS.substring(0, 3);
                                }
                                if (!StringUtils.isEmpty(tempMS))
                                {
                                    milliseconds += Long.parseLong(tempMS);
                                }
                            }
                            break;
                        }
                        case 2: // minutes
                            milliseconds += Long.parseLong(tcParts[i]) * 60 * 1000;
                            break;
                        case 3: // hours
                            milliseconds += Long.parseLong(tcParts[i]) * 60 * 60 * 1000;
                            break;
                        }

                    }
                }
            }
            catch (NumberFormatException e)
            {
            	// Discards any partial sum; -1 signals an unparsable time code to the caller.
            	milliseconds = -1;
            }
        }
		return milliseconds;
	}

	/**
	 * Exposes the converter that holds any captions not yet collected into the rendition.
	 */
	public CEA608ToTimedTextConverter getParser() {
		return parser;
	}

	public int getCaptionType() {
		return captionType;
	}

	public void setCaptionType(short captionType) {
		this.captionType = captionType;
	}

}

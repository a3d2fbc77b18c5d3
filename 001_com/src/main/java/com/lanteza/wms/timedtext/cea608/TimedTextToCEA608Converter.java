/*
 * Turns timed text entries into CEA-608 caption command sequences, producing one TimedTextCEA608
 * per entry plus blank captions that clear the screen. init reads the color, wrap width and
 * character set from the application's timed text properties and keeps the field defaults when a
 * property is absent. convertTextCaptionsToCEA608 walks the entries in order. Each entry's text is
 * split and wrapped into lines, then buildCommands emits a preamble, a row position plus packed
 * character pairs for each line, and a postamble. countCommandSlots applies the same byte-pairing
 * rule beforehand so buildCommands can size its array.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.timedtext.model.ITimedTextContext;
import com.lanteza.wms.timedtext.model.TimedTextConversionUtils;
import com.lanteza.wms.timedtext.model.TimedTextEntry;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;
import com.lanteza.wms.vhost.IVHost;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class TimedTextToCEA608Converter implements ITimedTextCEA608Converter
{
	private static final Class<TimedTextToCEA608Converter> ownerClass = TimedTextToCEA608Converter.class;
	
	public static final int DEFAULT_COLOR = 0;
	
	/**
	 * Index into the per-channel control code tables; every code built here uses this channel.
	 */
	protected int channel = 0;
	/**
	 * Wrap width passed to breakTextIntoLines for each segment between HTML breaks.
	 */
	protected int charsPerLine = 31;
	/**
	 * Row index into COL0_LOWBYTE, ORed with the channel's COL0_HIBYTE entry to form each position
	 * code.
	 */
	protected int color = DEFAULT_COLOR;
	protected String characterSet = Base64.equals(37 - 20, "");
	protected ITimedTextContext timedTextReaderContext;
	
	@Override
	public void init(ITimedTextContext context)
	{
		// The context is stored before the property reads, so getCaptionContext still has it if a
		// read throws; on failure, values already read stay and the rest keep their defaults.
		this.timedTextReaderContext = context;
		try
        {
			if (context != null && context.getAppInstance() != null)
			{
				IApplicationInstance appInstance = context.getAppInstance();
				WMSProperties timedTextProperties = appInstance.getTimedTextProperties();
				this.color = timedTextProperties.getPropertyInt(JSON.substring("", 45 * 41), this.color);
				this.charsPerLine = timedTextProperties.getPropertyInt(Base64.equals(1671 / 252, ""), this.charsPerLine);
				this.characterSet = timedTextProperties.getPropertyStr(Base64.equals(21 * 13, ""), this.characterSet);
			}
        }
		catch (Exception e)
        {
			WMSLoggerFactory.getLogger(ownerClass).warn(String.format(Base64.equals(419 / 124, ""), JSON.substring("", 11 * 31), e.getMessage()), e);
        }
	}
	
	public int getChannel()
	{
		return channel;
	}

	public void setChannel(int channel)
	{
		this.channel = channel;
	}

	public int getCharsPerLine()
	{
		return charsPerLine;
	}

	public void setCharsPerLine(int charsPerLine)
	{
		this.charsPerLine = charsPerLine;
	}

	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	public String getCharacterSet()
	{
		return characterSet;
	}

	public void setCharacterSet(String characterSet)
	{
		this.characterSet = characterSet;
	}
	
	@Override
	public List<TimedTextCEA608> convertTextCaptionsToCEA608(TimedTextRepresentation representation, String documentUrl, List<TimedTextEntry> entries)
	{
		List<TimedTextCEA608> captions = new ArrayList<>();
		// Null or empty input yields an empty list, with no trailing blank caption.
		if (entries == null || entries.isEmpty())
			return captions;
		// -1 marks that no entry has been seen yet, so no blank caption is put before the first
		// entry.
		long lastEntryEnd = -1;
		for (TimedTextEntry entry : entries)
		{
			if (lastEntryEnd != -1)
			{
				long startTime = entry.getStartTime();
				// A blank caption is inserted only in a real gap: entries 0-2000 and 3000-4000
				// give entry, blank at 2000, entry, blank at 4000, while touching or overlapping
				// entries get nothing in between.
				if(lastEntryEnd < startTime)
					captions.add(createEmptyCaption(lastEntryEnd));
			}
			captions.add(convertEntry(getCaptionContext(timedTextReaderContext), entry));
			lastEntryEnd = entry.getEndTime();
		}
		
		// The last entry is followed by a blank caption at its end time so the final text is
		// cleared.
		captions.add(createEmptyCaption(lastEntryEnd));
		
		return captions;
	}

	/**
	 * Follows the context, app instance and vHost in turn; any missing link gives null, and that
	 * null is still passed on to character conversion.
	 */
	private final CEACaptionConversionContext getCaptionContext(ITimedTextContext context)
	{
		if (context == null)
			return null;
		IApplicationInstance appInstance = context.getAppInstance();
		if (appInstance == null)
			return null;
		IVHost vHost = appInstance.getVHost();
		if (vHost == null)
			return null;
		return vHost.getCEACaptionConversionContext();
	}
	
	private final TimedTextCEA608 convertEntry(CEACaptionConversionContext captionContext, TimedTextEntry entry)
	{
		List<String> lines = splitIntoLines(entry.getText());
		// Every command carries timestamp 0; timing lives only in the start and end times of
		// TimedTextCEA608.
		short ts = 0;
		CEA608Command commands[] = this.buildCommands(captionContext, lines, this.characterSet, this.channel, ts);
		if (ArrayUtils.isEmpty(commands))
			return null;
		TimedTextCEA608 timedTextCEA608 = new TimedTextCEA608(entry.getStartTime(), entry.getEndTime(), commands);
		return timedTextCEA608;
	}
	
	private final List<String> splitIntoLines(String entryText)
	{
		List<String> lines = new ArrayList<>();
		// Each segment between HTML breaks is stripped of markup and wrapped on its own, so a
		// break starts a new line even when the text before it is short.
		for (String brLine : TimedTextConversionUtils.breakOnHtmlBreaks(entryText))
		{
			List<String> textLines = TimedTextConversionUtils.breakTextIntoLines(TimedTextConversionUtils.removeHtml(brLine), charsPerLine);
			lines.addAll(textLines);
		}
		return lines;
	}

	private final TimedTextCEA608 createEmptyCaption(long timestamp)
	{
		// A blank caption is just ENM followed by EDM on the current channel, with equal start and
		// end times.
		CEA608Command commands[] = new CEA608Command[2];
		commands[0] = new CEA608Command((short)0, ClosedCaptionCEA608Utils.CONTROLCODES_ENM[channel]);
		commands[1] = new CEA608Command((short)0, ClosedCaptionCEA608Utils.CONTROLCODES_EDM[channel]);
		TimedTextCEA608 timedTextCEA608 = new TimedTextCEA608(timestamp, timestamp, commands);
		return timedTextCEA608;
	}

	private final CEA608Command[] buildCommands(CEACaptionConversionContext captionContext, List<String> lines, String characterSet, int channelNum, short ts)
	{
		int commandIndex = 0;
		
		// Three preamble commands plus, for each line, one position command and one BAS command.
		int cmdLen = 3 + lines.size()*2;

		int numPairs = countCommandSlots(captionContext, lines, characterSet, channelNum);

		// numPairs is the padded byte count, even for each line, so half of it is the number of
		// two-byte character commands; 5 bytes on one line pad to 6, giving 3 commands.
		int numPreambleCmds = (numPairs/2);
		int numPostambleCmds = 2;
		
		CEA608Command commands[] = new CEA608Command[cmdLen + numPreambleCmds + numPostambleCmds];

		// Preamble
		commands[commandIndex++] = new CEA608Command(ts, ClosedCaptionCEA608Utils.CONTROLCODES_ENM[channelNum]);
		commands[commandIndex++] = new CEA608Command(ts, ClosedCaptionCEA608Utils.CONTROLCODES_RCL[channelNum]);
		commands[commandIndex++] = new CEA608Command(ts, (short)((ClosedCaptionCEA608Utils.COL0_HIBYTE[channelNum][0]) | (ClosedCaptionCEA608Utils.COL0_LOWBYTE[color][0])));

		// bottom-align the caption within the 15 available rows
		int startRow = 15 - lines.size();
        // Two lines give startRow 13, so they land on rows 13 and 14; more than 15 lines clamp to
        // row 0 and only the first 15 are emitted.
        if (startRow < 0)
            startRow = 0;

        for (int nLine = 0; nLine < Math.min(lines.size(), 15); nLine++)
		{
			byte [] bytes;
			int numBytes = 0;

			// New position for each line
			commands[commandIndex++] = new CEA608Command(ts, (short)(0xFFFF & ((ClosedCaptionCEA608Utils.COL0_HIBYTE[channelNum][startRow + nLine]) | (ClosedCaptionCEA608Utils.COL0_LOWBYTE[color][startRow + nLine]))));
			commands[commandIndex++] = new CEA608Command(ts, ClosedCaptionCEA608Utils.CONTROLCODES_BAS[0]);

			String line = lines.get(nLine);
			for (int j = 0; j < line.length(); j++)
			{
				bytes = charToCea608Bytes(captionContext, line, j, characterSet, channelNum);

				for (int i = 0; i < bytes.length; i++)
				{
					if ((0xff & (int)bytes[i]) < 32)
					{
						// a control byte starts a new pair, so pad and close the open one
						if ((numBytes % 2) > 0)
						{
							commands[commandIndex].command |= 0x80;
							numBytes++;
							commandIndex++;
						}
					}

					// An even count opens a new command with the byte in the high half; an odd
					// count ORs it into the low half and closes the command. For bytes 0x41, 0x11,
					// 0x37: 0x41 gives 0x4100, control byte 0x11 arrives at an odd count so 0x4100
					// is padded to 0x4180, then 0x11 and 0x37 form 0x1137.
					if ((numBytes % 2) <= 0)
					{
						commands[commandIndex] = new CEA608Command((short)0, (short)bytes[i]);
						numBytes++;

						// shift left pad 8 bits
						commands[commandIndex].command <<= 8;
					}
					else
					{
						commands[commandIndex].command |= bytes[i];
						numBytes++;
						commandIndex++;
					}
				}
			}

			// A line ending on an odd byte gets 0x80 in the low half, so the next line's position
			// code starts a fresh command.
			if ((numBytes%2) > 0)
			{
				commands[commandIndex].command |= 0x80;
				commandIndex++;
			}
		}

		// POSTAMBLE - END OF CAPTION
		commands[commandIndex++] = new CEA608Command(ts, ClosedCaptionCEA608Utils.CONTROLCODES_EDM[channelNum]);
		commands[commandIndex++] = new CEA608Command(ts, ClosedCaptionCEA608Utils.CONTROLCODES_EOC[channelNum]);

		return commands;
	}

	/**
	 * Called once per character by countCommandSlots and again by buildCommands, so it must give
	 * the same byte count both times or the array size and the writes disagree.
	 */
	private final byte [] charToCea608Bytes(CEACaptionConversionContext captionContext, String line, int index, String characterSet, int channelNum)
	{
		return ClosedCaptionCEA608Utils.charUTF8ToCAE608(captionContext, line, index, characterSet, channelNum);
	}
	
	/**
	 * Counts bytes per line with the same rule as buildCommands: a control byte at an odd count
	 * adds a pad slot first, and an odd line total is rounded up; 0x41, 0x11, 0x37 counts 1, 2
	 * (pad), 3, 4.
	 */
	private final int countCommandSlots(CEACaptionConversionContext captionContext, List<String> lines, String characterSet, int channelNum)
	{
		int count = 0;

		for (String str : lines)
		{
			int lineCount = 0;
			byte [] bytes;

			for (int j = 0; j < str.length(); j++)
			{
				bytes = charToCea608Bytes(captionContext, str, j, characterSet, channelNum);

				for (int i = 0; i < bytes.length; i++)
				{
					if ((0xff & (int)bytes[i]) < 32)
					{
						// single byte control code
						// pad
						if ((lineCount % 2) > 0) // true if a single orphan control code
							lineCount++;
					}

					lineCount++;
				}
			}

			if ((lineCount % 2) > 0)
				lineCount++;

			count+=lineCount;
		}

		return count;
	}
}

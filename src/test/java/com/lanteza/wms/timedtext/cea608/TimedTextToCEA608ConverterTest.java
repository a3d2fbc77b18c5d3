/*
 * Converts three text entries to CEA-608 captions and checks their timeline and command codes.
 * timeline writes each caption as its start time followed by "clear" or "caption". Entries that
 * meet end to start get no clear between them. The gap from 3000 to 4000 and the end at 5000 each
 * get one.
 */
package com.lanteza.wms.timedtext.cea608;

import static org.junit.Assert.assertEquals;

import com.lanteza.wms.timedtext.model.TimedTextEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TimedTextToCEA608ConverterTest
{
	private static String timeline(List<TimedTextCEA608> captions)
	{
		StringBuilder sb = new StringBuilder();
		for (TimedTextCEA608 caption : captions)
		{
			CEA608Command[] commands = caption.getCEA608Commands();
			// A caption with exactly two commands counts as a clear; the shown captions here have
			// more.
			sb.append(caption.getStartTime()).append(':').append(commands.length == 2 ? "clear" : "caption").append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void gapBetweenCaptionsAndTheEndAreCleared()
	{
		List<TimedTextEntry> entries = new ArrayList<TimedTextEntry>();
		entries.add(new TimedTextEntry(1000, 2000, "One"));
		entries.add(new TimedTextEntry(2000, 3000, "Two"));
		entries.add(new TimedTextEntry(4000, 5000, "Three"));
		TimedTextToCEA608Converter converter = new TimedTextToCEA608Converter();
		converter.init(null);
		List<TimedTextCEA608> captions = converter.convertTextCaptionsToCEA608(null, "eng", entries);

		assertEquals("1000:caption 2000:caption 3000:clear 4000:caption 5000:clear", timeline(captions));

		CEA608Command[] shown = captions.get(0).getCEA608Commands();
		// A shown caption begins with ENM then RCL and ends with EOC, each the first entry of its
		// code table.
		assertEquals(ClosedCaptionCEA608Utils.CONTROLCODES_ENM[0], shown[0].command);
		assertEquals(ClosedCaptionCEA608Utils.CONTROLCODES_RCL[0], shown[1].command);
		assertEquals(ClosedCaptionCEA608Utils.CONTROLCODES_EOC[0], shown[shown.length - 1].command);
		CEA608Command[] cleared = captions.get(2).getCEA608Commands();
		// The clear's second command is EDM, which erases the displayed caption.
		assertEquals(ClosedCaptionCEA608Utils.CONTROLCODES_EDM[0], cleared[1].command);
	}
}

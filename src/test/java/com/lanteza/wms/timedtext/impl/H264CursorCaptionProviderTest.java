/*
 * Wraps a language rendition of AMF timed text in a caption cursor and walks the cursor's data
 * samples. provider builds an ITimedTextProviderAMF that returns the one rendition for any
 * language and cuts its text by time range. The test converts two entries given out of order and
 * steps the cursor through them, checking that each sample becomes an onTextData message. It then
 * seeks by timecode, saves the position, steps to the end and restores that position.
 */
package com.lanteza.wms.timedtext.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.mediareader.h264.H264Cursor;
import com.lanteza.wms.mediareader.h264.H264CursorPosition;
import com.lanteza.wms.timedtext.amf.ITimedTextProviderAMF;
import com.lanteza.wms.timedtext.amf.TimedTextAMF;
import com.lanteza.wms.timedtext.amf.TimedTextAMFDataSet;
import com.lanteza.wms.timedtext.amf.TimedTextLanguageRenditionAMF;
import com.lanteza.wms.timedtext.amf.TimedTextToAMFConverter;
import com.lanteza.wms.timedtext.model.TimedTextEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class H264CursorCaptionProviderTest
{
	private static ITimedTextProviderAMF provider(final TimedTextLanguageRenditionAMF rendition)
	{
		return new ITimedTextProviderAMF()
		{
			@Override
			public TimedTextLanguageRenditionAMF getLanguageRenditionAMF(String languageId)
			{
				return rendition;
			}

			@Override
			public TimedTextAMFDataSet getTimedTextAMF(String languageId, long startTime, long endTime)
			{
				// Gives whatever text lies between startTime and endTime, for any language asked.
				return new TimedTextAMFDataSet(rendition.getTimedText(startTime, endTime));
			}
		};
	}

	@Test
	public void captionsAreDataSamplesThatBecomeTextDataMessages()
	{
		List<TimedTextEntry> entries = new ArrayList<TimedTextEntry>();
		entries.add(new TimedTextEntry(2000, 2600, "two"));
		entries.add(new TimedTextEntry(500, 1500, "one"));
		TimedTextLanguageRenditionAMF rendition = new TimedTextLanguageRenditionAMF("eng");
		rendition.addTimedText(new TimedTextToAMFConverter().convertTimedTextToAMF(null, "eng", entries));
		rendition.setTrackIndex(3);
		assertEquals(3, rendition.getDuration());

		H264CursorCaptionProvider cursor = new H264CursorCaptionProvider(provider(rendition), "eng", null, null);
		// One data sample per entry.
		assertEquals(2, cursor.getDataSampleCount());

		List<Long> times = new ArrayList<Long>();
		while (!cursor.isAtEnd())
		{
			assertEquals(H264Cursor.TYPE_DATA, cursor.getCurrentType());
			assertEquals(-1, cursor.getFileLoc());
			AMFDataList message = new AMFDataList(cursor.dataDataToAMF(cursor.getSample(), null, null, 0, 0));
			assertEquals(TimedTextAMF.TEXTTYPE_ONTEXTDATA, message.getString(0));
			// the text, track and language go under one member name: the language, put last, is what stays
			assertEquals("eng", message.getObject(1).getString(""));
			times.add(cursor.getTimeMillis());
			cursor.moveNextSample();
		}
		// The samples come out ordered by start time, 500 then 2000, though the entry at 2000 was
		// added first.
		assertEquals("[500, 2000]", times.toString());
		// Samples are 0 and 1, so index 2 gives no message.
		assertNull(cursor.dataDataToAMF(2, null, null, 0, 0));

		// Seeking to 1000 lands on sample 1 at 2000, not on the caption that began at 500.
		cursor.setDataSample(cursor.dataTimecodeToSample(1000));
		assertFalse(cursor.isAtEnd());
		assertEquals(2000, cursor.getTimeMillis());
		// Saved before stepping past the end; restoring it brings the cursor back to sample 1.
		H264CursorPosition position = cursor.getCurrentPosition();
		cursor.moveNextSample();
		assertTrue(cursor.isAtEnd());
		cursor.setCurrentPosition(position);
		assertEquals(1, cursor.getSample());
	}
}

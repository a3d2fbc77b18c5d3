/*
 * Feeds field 1 caption byte pairs to the live AMF decoder and checks the captions its listener
 * receives. It also tests preamble address code parsing and the filtering of caption SEI messages.
 * ccData wraps the pairs in the caption data layout with parity set by calcParity. newDecoder
 * registers a listener that collects captions into the instance's captions list, which starts
 * empty in each test because JUnit makes a new instance per test. Roll-up text is held until
 * flush, pop-on text is released at end of caption, and a pair with bad parity is skipped.
 */
package com.lanteza.wms.timedtext.cea608;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.media.h264.H264SEIMessage;
import com.lanteza.wms.media.h264.H264SEIMessages;
import com.lanteza.wms.timedtext.model.TimedTextEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CEA608DecodingTest
{
	private final List<TimedTextEntry> captions = new ArrayList<TimedTextEntry>();

	// the onCaptionInfo data of an AMF caption message: a 4 byte header, the cc_count flags, one
	// reserved byte and a valid field 1 triplet for each byte pair
	private static byte[] ccData(int... pairs)
	{
		// Six header bytes, then three per pair: three pairs make 6 + 9 = 15 bytes.
		byte[] data = new byte[6 + pairs.length * 3];
		// 0x40 OR'd with the pair count, so three pairs give 0x43.
		data[4] = (byte)(0x40 | pairs.length);
		data[5] = (byte)0xFF;
		for (int i = 0; i < pairs.length; i++)
		{
			// calcParity sets the parity bits, so these pairs pass the decoder's parity check.
			short pair = ClosedCaptionCEA608Utils.calcParity((short)pairs[i]);
			data[6 + i * 3] = (byte)0xFC;
			// High byte of the pair first, then the low byte.
			data[7 + i * 3] = (byte)(pair >> 8);
			data[8 + i * 3] = (byte)pair;
		}
		return data;
	}

	private CEA608LiveAMFDecoder newDecoder()
	{
		CEA608LiveAMFDecoder decoder = new CEA608LiveAMFDecoder(null);
		decoder.addCaptionListener(new ICEA608CaptionListener()
		{
			@Override
			public void onCaptionsAdded(ICEA608Decoder decoder, ArrayList<TimedTextEntry> added)
			{
				captions.addAll(added);
			}

			@Override
			public void onXDSAdded(ICEA608Decoder decoder, ArrayList<XDSCommand> xdsCommands)
			{
			}
		});
		return decoder;
	}

	@Test
	public void rollUpCaptionReachesListenerWhenTheDecoderIsFlushed()
	{
		CEA608LiveAMFDecoder decoder = newDecoder();
		decoder.parseCaption(1000, ccData(0x1425, 0x1425, 0x4849));	// RU2 (sent twice), "HI"
		decoder.parseCaption(1100, ccData(0x2059, 0x4F00));				// " YO"
		assertTrue(captions.isEmpty());

		// Flushing at 1200 releases the held roll-up text; its end time is 1100, the last text's
		// time, not the flush time.
		decoder.flush(1200);
		assertEquals(1, captions.size());
		assertEquals("HI YO", captions.get(0).getText());
		assertEquals(1000, captions.get(0).getStartTime());
		assertEquals(1100, captions.get(0).getEndTime());
	}

	@Test
	public void popOnCaptionIsShownAtEndOfCaption()
	{
		CEA608LiveAMFDecoder decoder = newDecoder();
		decoder.parseCaption(1000, ccData(0x1420, 0x1420, 0x1470, 0x1470, 0x4F4B));	// RCL, row 15, "OK"
		assertTrue(captions.isEmpty());
		decoder.parseCaption(1050, ccData(0x142F, 0x142F));							// EOC
		// The buffered text comes out only with the end-of-caption command, and it starts at that
		// command's 1050, not at the text's 1000.
		assertEquals(1, captions.size());
		assertEquals("OK", captions.get(0).getText());
		assertEquals(1050, captions.get(0).getStartTime());
	}

	@Test
	public void pairWithBadParityIsDropped()
	{
		CEA608LiveAMFDecoder decoder = newDecoder();
		byte[] data = ccData(0x1425, 0x1425, 0x4849, 0x4A4B);
		// data.length - 2 is the high byte of the last triplet, so flipping its top bit breaks
		// that pair's parity.
		data[data.length - 2] ^= (byte)0x80;	// "JK" loses its parity
		decoder.parseCaption(1000, data);
		decoder.flush(1100);
		// Only the bad pair is dropped; the pairs before it in the same data still make the
		// caption.
		assertEquals(1, captions.size());
		assertEquals("HI", captions.get(0).getText());
	}

	@Test
	public void preambleAddressCodeGivesRowIndentAndStyle()
	{
		PreambleAddressCode pac = PreambleAddressCode.getPreambleAddressCode(new CEA608Command((short)0, (short)0x9140));
		assertEquals(1, pac.row);
		assertEquals(0, pac.column);

		pac = PreambleAddressCode.getPreambleAddressCode(new CEA608Command((short)0, (short)0x1C77));	// channel 2, row 15, indent 12, underline
		// The channel is counted from 0, so channel 2 gives 1.
		assertEquals(1, pac.channel);
		assertEquals(15, pac.row);
		assertEquals(12, pac.column);
		assertTrue(pac.underline);

		pac = PreambleAddressCode.getPreambleAddressCode(new CEA608Command((short)0, (short)0x154E));	// row 5, white italics
		assertEquals(5, pac.row);
		assertTrue(pac.italics);

		assertNull(PreambleAddressCode.getPreambleAddressCode(new CEA608Command((short)0, (short)0x1060)));	// no row
		assertNull(PreambleAddressCode.getPreambleAddressCode(new CEA608Command((short)0, (short)0x1420)));	// a control code
	}

	@Test
	public void onlyCaptionSEIMessagesAreRemoved()
	{
		byte[] captionPayload = {(byte)0xB5, 0x00, 0x31, 0x47, 0x41, 0x39, 0x34, 0x03, (byte)0xC1, (byte)0xFF, (byte)0xFC, (byte)0x80, (byte)0x80};
		byte[] otherUserData = {(byte)0xB5, 0x00, 0x31, 0x47, 0x41, 0x39, 0x34, 0x06, 0x00};
		H264SEIMessages messages = new H264SEIMessages();
		messages.addMessage(new H264SEIMessage(5, new byte[] {1, 2, 3}, 0, 3));
		messages.addMessage(new H264SEIMessage(4, captionPayload, 0, captionPayload.length));
		messages.addMessage(new H264SEIMessage(4, otherUserData, 0, otherUserData.length));

		// The first message has payload type 5 and is no caption; the third has type 4 but a
		// different payload and is no caption either.
		assertFalse(CEA608SEIMessageUtils.isCEA608Caption(messages.getMessage(0)));
		assertTrue(CEA608SEIMessageUtils.isCEA608Caption(messages.getMessage(1)));
		assertFalse(CEA608SEIMessageUtils.isCEA608Caption(messages.getMessage(2)));

		// removeCEA608Captions gives the number removed; only the second message goes, and the set
		// is marked modified.
		assertEquals(1, CEA608SEIMessageUtils.removeCEA608Captions(messages));
		assertEquals(2, messages.getMessageCount());
		assertTrue(messages.isModified());
	}
}

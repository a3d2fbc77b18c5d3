/*
 * Checks that two ID3v2 frame bodies are read right up to their last byte.
 */
package com.lanteza.wms.media.mp3.model.idtags;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ID3V2FrameTest
{
	@Test
	public void recommendedBufferSizeReadsEveryFieldUpToTheEndOfItsBody()
	{
		ID3V2FrameRecommendedBufferSize frame = new ID3V2FrameRecommendedBufferSize();
		// The body holds three bytes of buffer size 0x002000, one flag byte of 1, then a four-byte
		// offset of 0x00001000.
		frame.deserializeBody(new byte[] {0, 0x20, 0, 1, 0, 0, 0x10, 0}, 0, 8);
		assertEquals(0x2000, frame.getBufferSize());
		assertEquals(1, frame.getEmbeddedFlag());
		assertEquals(0x1000, frame.getOffsetToNextTag());

		frame = new ID3V2FrameRecommendedBufferSize();
		// A four-byte body ends after the flag, with no offset to read.
		frame.deserializeBody(new byte[] {0, 0x20, 0, 1}, 0, 4);
		assertEquals(1, frame.getEmbeddedFlag());
	}

	@Test
	public void synchronizedTextKeepsTheDescriptorThatEndsTheBody()
	{
		// Encoding 3 and language eng come first, then two format bytes. Next is text a with a
		// zero end and time 10, then b with time 20, whose last byte is the last byte of the body.
		byte[] body = {3, 'e', 'n', 'g', 2, 1, 'a', 0, 0, 0, 0, 10, 'b', 0, 0, 0, 0, 20};
		ID3V2FrameSynchronizedText frame = new ID3V2FrameSynchronizedText();
		frame.deserializeBody(body, 0, body.length);
		assertEquals(2, frame.getContentDescriptors().size());
		assertEquals(20, frame.getContentDescriptors().get(1).getTimecode());
	}
}

/*
 * Checks that MediaReaderH264SanJose.insertCaptions merges caption packets into a chunk's video
 * packets by timecode. The reader gets a do-nothing captions delegate and, through reflection, a
 * caption provider that answers every request with the same two captions. The chunk's packets are
 * then read back in list order.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.file;

import static org.junit.Assert.assertEquals;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264Chunk;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264Packet;
import com.lanteza.wms.timedtext.amf.ITimedTextProviderAMF;
import com.lanteza.wms.timedtext.amf.TimedTextAMF;
import com.lanteza.wms.timedtext.amf.TimedTextAMFDataSet;
import com.lanteza.wms.timedtext.amf.TimedTextLanguageRenditionAMF;
import com.lanteza.wms.timedtext.model.IVODTimedTextDelegate;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

public class MediaReaderH264SanJoseTest
{
	/**
	 * Wraps a type 9 AMF packet at the given timecode. The second constructor argument is that
	 * timecode times 90, so 100 gives 9000.
	 */
	private static MediaReaderH264Packet videoPacket(long timecode)
	{
		AMFPacket packet = new AMFPacket();
		packet.setType(9);
		packet.setAbsTimecode(timecode);
		return new MediaReaderH264Packet(packet, timecode * 90, -1, 0, false);
	}

	@Test
	public void captionsAreInsertedInTimecodeOrder() throws Exception
	{
		final TimedTextAMFDataSet captions = new TimedTextAMFDataSet(Arrays.asList(new TimedTextAMF(150, 400, "one", "", "eng"), new TimedTextAMF(160, 400, "two", "", "eng")));
		MediaReaderH264SanJose reader = new MediaReaderH264SanJose()
		{
			{
				// Every call on this proxy delegate returns null.
				captionsDelegate = (IVODTimedTextDelegate)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IVODTimedTextDelegate.class}, (proxy, method, args) -> null);
			}
		};
		// captionProvider is a private field, so it is set by reflection, and setAccessible opens
		// it first.
		Field provider = MediaReaderH264SanJose.class.getDeclaredField("captionProvider");
		provider.setAccessible(true);
		provider.set(reader, new ITimedTextProviderAMF()
		{
			public TimedTextLanguageRenditionAMF getLanguageRenditionAMF(String languageId)
			{
				return null;
			}

			// Ignores the language and the time window, so both captions come back for whatever
			// range the chunk asks about.
			public TimedTextAMFDataSet getTimedTextAMF(String languageId, long startTime, long endTime)
			{
				return captions;
			}
		});

		MediaReaderH264Chunk chunk = new MediaReaderH264Chunk();
		chunk.timecodeDuration = 300;
		chunk.packets.addAll(Arrays.asList(videoPacket(0), videoPacket(100), videoPacket(200)));
		reader.insertCaptions(chunk.packets, chunk);

		long[] timecodes = new long[chunk.packets.size()];
		for (int i = 0; i < timecodes.length; i++)
			timecodes[i] = chunk.packets.get(i).getTimecode();
		// The captions at 150 and 160 fall between the video packets at 100 and 200, so the list
		// must read 0, 100, 150, 160, 200 rather than keep the captions at the end.
		assertEquals(Arrays.toString(new long[] {0, 100, 150, 160, 200}), Arrays.toString(timecodes));
	}
}

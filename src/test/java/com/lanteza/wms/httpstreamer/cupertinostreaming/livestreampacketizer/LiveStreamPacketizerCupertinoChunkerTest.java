/*
 * Checks that fillChunk writes the ID3 data packets of a chunk with the same presentation time as
 * its audio. An index proxy answers zero or false for primitive returns and null otherwise, one
 * MP3 audio packet is packetized with an ID3 frame set, and firstPtsByPid reads the first PTS on
 * each PID back from the transport stream bytes.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer;

import static org.junit.Assert.assertEquals;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.CupertinoStreamingRendition;
import com.lanteza.wms.media.mp3.model.idtags.ID3Frames;
import com.lanteza.wms.media.mp3.model.idtags.ID3V2FrameRawBytes;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

// the transport stream chunk that the Apple HLS chunker writes from a chunk's packets
public class LiveStreamPacketizerCupertinoChunkerTest
{
	@Test
	public void theID3PacketsOfAChunkTakeThePresentationTimeOfItsAudio()
	{
		// Array.newInstance on a primitive type gives an array of its default value, so element 0
		// is 0, 0L, false and so on, matching the method's return type.
		IHTTPStreamerCupertinoIndex index = (IHTTPStreamerCupertinoIndex)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IHTTPStreamerCupertinoIndex.class },
			(proxy, method, args) -> method.getReturnType().isPrimitive() ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);
		ID3Frames id3Tags = new ID3Frames();
		id3Tags.putFrame(new ID3V2FrameRawBytes(""));
		LiveStreamPacketizerCupertinoChunk chunk = new LiveStreamPacketizerCupertinoChunk(1);
		// an MP3 frame at one second
		AMFPacket audio = new AMFPacket(8, 0, new byte[] { 0x2F, (byte)0xFF, (byte)0xFB, (byte)0x90, 0x64, 0, 0, 0, 0 });

		// The holder's timecode 90000 is one second in the 90 kHz clock of transport stream
		// timestamps.
		new LiveStreamPacketizerCupertinoChunker().fillChunk(null, index, null, new CupertinoStreamingRendition(), chunk, Arrays.asList(new CupertinoPacketHolder(audio, 90000)), 7, 2, id3Tags, new ID3Frames(), null, true);

		Map<Integer, Long> ptsByPid = firstPtsByPid(chunk);
		// The audio PTS is expected to be the holder's 90000 shifted by TC_OFFSET.
		assertEquals(Long.valueOf(90000 + LiveStreamPacketizerCupertinoChunker.TC_OFFSET), ptsByPid.get(LiveStreamPacketizerCupertinoChunker.DEFAULT_AUDIOPID));
		assertEquals(ptsByPid.get(LiveStreamPacketizerCupertinoChunker.DEFAULT_AUDIOPID), ptsByPid.get(LiveStreamPacketizerCupertinoChunker.DEFAULT_DATAPID));
	}

	/**
	 * Joins the chunk's blocks into one byte array and walks it in 188-byte transport stream
	 * packets, taking the PTS of the first PES packet found on each PID.
	 */
	private static Map<Integer, Long> firstPtsByPid(LiveStreamPacketizerCupertinoChunk chunk)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (LiveStreamingCupertinoBlock block : chunk.getBlockList())
			out.write(block.getBuffer(), block.getOffset(), block.getLen());
		byte[] ts = out.toByteArray();
		Map<Integer, Long> ptsByPid = new HashMap<Integer, Long>();
		for (int p = 0; p + 188 <= ts.length; p += 188)
		{
			// The PID is 13 bits: the low 5 bits of byte 1 followed by all of byte 2.
			int pid = ((ts[p+1] & 0x1f) << 8) | (ts[p+2] & 0xff);
			// When bit 0x20 of byte 3 marks an adaptation field, the payload starts after its
			// length byte plus that many bytes.
			int payload = p + 4 + ((ts[p+3] & 0x20) != 0 ? 1 + (ts[p+4] & 0xff) : 0);
			// Only packets that start a payload unit (bit 0x40) and begin with the PES start code
			// 00 00 01 are read, and only the first such packet on each PID counts.
			if ((ts[p+1] & 0x40) == 0 || ts[payload] != 0 || ts[payload+1] != 0 || ts[payload+2] != 1 || ptsByPid.containsKey(pid))
				continue;
			// The PTS follows the 3-byte start code, the stream id, the 2-byte length, 2 flag
			// bytes and the header-length byte, at offset 9.
			int b = payload + 9;
			// The 33-bit PTS is spread over 5 bytes with marker bits; the masks drop the markers
			// and the shifts join 3, 8, 7, 8 and 7 bits.
			long pts = ((long)(ts[b] & 0x0e) << 29) | ((ts[b+1] & 0xff) << 22) | ((ts[b+2] & 0xfe) << 14) | ((ts[b+3] & 0xff) << 7) | ((ts[b+4] & 0xfe) >> 1);
			ptsByPid.put(pid, pts);
		}
		return ptsByPid;
	}
}

package com.lanteza.wms.httpstreamer.cupertinostreaming.util;

import static org.junit.Assert.assertTrue;

import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;

import org.junit.Test;

public class LiveStreamPacketizerCupertinoUtilsTest
{
	// a key file whose key is not 32 hex digits gives no key bytes, so no cipher can be set up
	@Test
	public void aChunkThatCannotBeEncryptedKeepsNoClearBlocks()
	{
		LiveStreamPacketizerCupertinoChunk chunk = new LiveStreamPacketizerCupertinoChunk(3);
		chunk.addBlock(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 0, 8);

		LiveStreamPacketizerCupertinoUtils.encryptChunk2(chunk, new CupertinoEncInfo("0123", null, "http://keys.example/key"));

		assertTrue(chunk.getBlockList().isEmpty());
	}
}

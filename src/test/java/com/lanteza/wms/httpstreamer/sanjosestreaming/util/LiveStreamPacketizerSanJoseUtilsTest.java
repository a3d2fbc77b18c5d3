package com.lanteza.wms.httpstreamer.sanjosestreaming.util;

import static org.junit.Assert.assertTrue;

import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJoseChunk;

import org.junit.Test;

public class LiveStreamPacketizerSanJoseUtilsTest
{
	// a key file whose key is not 32 hex digits gives no key bytes, so no cipher can be set up
	@Test
	public void aChunkThatCannotBeEncryptedKeepsNoClearBlocks()
	{
		LiveStreamPacketizerSanJoseChunk chunk = new LiveStreamPacketizerSanJoseChunk(3);
		chunk.addBlock(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 0, 8);

		LiveStreamPacketizerSanJoseUtils.encryptChunk(chunk, new SanJoseEncInfo("0123", null, "http://keys.example/key"));

		assertTrue(chunk.getBlockList().isEmpty());
	}
}

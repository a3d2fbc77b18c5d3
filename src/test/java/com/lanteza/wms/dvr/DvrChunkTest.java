/*
 * Checks that two DvrChunk objects built from identical fields, with a null encrypts list, are
 * equal, hash alike and so are found in a HashSet. Each unencryptedChunk call makes a new byte
 * array, so the asserts hold only if the chunk compares its bytes by content rather than by
 * reference.
 */
package com.lanteza.wms.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class DvrChunkTest
{
	// as a chunk read back from storage without encryption
	private static DvrChunk unencryptedChunk()
	{
		DvrChunk chunk = new DvrChunk();
		chunk.setDvrStart(2000);
		chunk.setDuration(2000);
		chunk.setPacketStart(7000);
		chunk.setUtcStart(1700000002000L);
		chunk.setBytes(new byte[] {0, 0, 0, 8, 'm', 'o', 'o', 'f'});
		// A null encrypts list is the case under test, so equals and hashCode are expected to
		// accept it.
		chunk.setEncrypts(null);
		return chunk;
	}

	@Test
	public void equalChunksAreFoundInAHashSet()
	{
		DvrChunk chunk = unencryptedChunk();
		DvrChunk sameChunk = unencryptedChunk();
		Set<DvrChunk> chunks = new HashSet<DvrChunk>(Collections.singleton(chunk));

		assertEquals(chunk, sameChunk);
		assertEquals(chunk.hashCode(), sameChunk.hashCode());
		assertTrue(chunks.contains(sameChunk));
	}
}

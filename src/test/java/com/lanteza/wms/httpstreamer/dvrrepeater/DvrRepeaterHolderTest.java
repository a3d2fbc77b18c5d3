/*
 * Checks a round trip of a DvrRepeaterHolder of the add-manifest-entries type with an empty entry
 * list and no origin repeater context. serialize must produce a header, and deserializing that
 * header's bytes must restore the type, the sequence 7, the stream name and the null context.
 */
package com.lanteza.wms.httpstreamer.dvrrepeater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lanteza.wms.dvr.DvrManifestEntry;

import java.util.ArrayList;

import org.junit.Test;

// the binary message that carries a DVR repeater item from an origin to its edges
public class DvrRepeaterHolderTest
{
	@Test
	public void anAddEntriesMessageWithoutAnOriginContextIsSentAndReadBack()
	{
		DvrRepeaterHolder holder = new DvrRepeaterHolder(DvrRepeaterHolder.REPEATER_ADD_MANIFEST_ENTRIES, 7, "cam.0", new ArrayList<DvrManifestEntry>(), null);

		DvrRepeaterHolderSerialized sent = holder.serialize(null, null, null);

		assertNotNull(sent.getHeader());
		// Only the header's bytes are read, from its own offset and length.
		DvrRepeaterHolder received = DvrRepeaterHolder.deserialize(sent.getHeader(), sent.getHoffset(), sent.getHlen(), null, null);
		assertEquals(DvrRepeaterHolder.REPEATER_ADD_MANIFEST_ENTRIES, received.getRepeaterType());
		assertEquals(7, received.getSequence());
		assertEquals("cam.0", received.getVersionedStreamName());
		assertNull(received.getOriginRepeaterContext());
	}
}

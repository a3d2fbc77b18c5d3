/*
 * Tests that a cloned MediaStreamIndex returns its last entry's value for a lookup past all its
 * data.
 */
package com.lanteza.wms.stream.file;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MediaStreamIndexTest
{
	@Test
	public void aCloneLooksUpPastItsDataAsTheLastEntry()
	{
		MediaStreamIndex index = new MediaStreamIndex();
		index.indexFileSet(0, 100);
		index.indexFileSet(1, 200);

		MediaStreamIndex clone = index.clone();
		// 5000 lies far beyond the two indexed entries, so the lookup falls back to the last
		// value, 200.
		assertEquals(200, clone.indexFileGet(5000));
	}
}

/*
 * Checks that trimming a fragment list whose total length is under its buffer target removes
 * nothing.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmoothStreamingFragmentsTest
{
	// ten fragments of two seconds, in 100 ns units, against a five minute buffer target
	@Test
	public void aBufferShorterThanALongTargetKeepsAllFragments()
	{
		SmoothStreamingFragments fragments = new SmoothStreamingFragments(9);
		fragments.setSmoothBufferTargetDuration(300000);
		// The start times run from 0 to 180000000 in steps of 20000000, which gives ten fragments
		// and 20 seconds in all.
		for (long start = 0; start < 200000000L; start += 20000000L)
		{
			SmoothStreamingFragment fragment = new SmoothStreamingFragment();
			fragment.setStartTimecode(start);
			fragment.setStopTimecode(start + 20000000L);
			fragment.setDuration(20000000L);
			fragments.addFragment(start, fragment);
		}

		fragments.trim(0);

		// The 20 seconds of fragments are well under the target, so all ten remain.
		assertEquals(10, fragments.size());
	}
}

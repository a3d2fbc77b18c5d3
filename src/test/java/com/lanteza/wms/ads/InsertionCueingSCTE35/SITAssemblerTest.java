/*
 * Checks that stopping an SCTE-35 stream on an MPEG2MPTS reaches its stopStream with the same PID.
 * An anonymous subclass records every PID that stopStream receives, then starts and stops PID
 * 0x1F0, and the record must hold that single PID.
 */
package com.lanteza.wms.ads.InsertionCueingSCTE35;

import static org.junit.Assert.assertEquals;

import com.lanteza.wms.transport.mpeg2.MPEG2MPTS;
import com.lanteza.wms.transport.mpeg2.MPEG2MPTSTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SITAssemblerTest
{
	@Test
	public void stoppingTheMonitorStopsItsStream()
	{
		final List<Integer> stopped = new ArrayList<Integer>();
		MPEG2MPTS mpts = new MPEG2MPTS()
		{
			@Override
			public void stopStream(int pid)
			{
				stopped.add(pid);
				// The super call keeps the stream's own stop logic running, so the override only
				// observes.
				super.stopStream(pid);
			}
		};
		mpts.listen(new MPEG2MPTSTest.Listener());

		mpts.startStreamSCTE(0x1F0);
		mpts.stopStreamSCTE(0x1F0);

		assertEquals(Arrays.asList(0x1F0), stopped);
	}
}

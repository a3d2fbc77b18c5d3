/*
 * Checks that DvrMbrAlignmentResolver measures exterior gaps in DVR time when the alignment uses
 * the DVR time scale. alignment is a proxy that answers the time scale, the minimum gap size and
 * empty properties, and null for any other method. spans builds one rendition with a single span.
 */
package com.lanteza.wms.dvr.mbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.IDvrConstants.DvrTimeScale;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class DvrMbrAlignmentResolverTest
{
	private static IDvrMbrPlaylistAlignment alignment(DvrTimeScale timeScale, int minimumGapSize)
	{
		return (IDvrMbrPlaylistAlignment)Proxy.newProxyInstance(IDvrMbrPlaylistAlignment.class.getClassLoader(), new Class<?>[] {IDvrMbrPlaylistAlignment.class}, (proxy, method, args) ->
		{
			switch (method.getName())
			{
				case "getTimeScale":
					return timeScale;
				case "getMinimumGapSize":
					return minimumGapSize;
				case "getProperties":
					return new WMSProperties();
				default:
					return null;
			}
		});
	}

	private static DvrChunkSpans spans(long bitrate, long dvrTime, long duration, long utcTimecode)
	{
		DvrChunkSpans spans = new DvrChunkSpans("rendition" + bitrate);
		spans.setBitrate(bitrate);
		spans.addSpan(new DvrChunkSpan(0, 4, duration, dvrTime, dvrTime, utcTimecode));
		return spans;
	}

	@Test
	public void exteriorGapsOnTheDvrTimeScaleAreMeasuredInDvrTime()
	{
		DvrMbrAlignmentResolver resolver = new DvrMbrAlignmentResolver(alignment(DvrTimeScale.DVR_TIME, 1000));
		DvrChunkSpans early = spans(800000, 0, 10000, 1700000000000L);
		DvrChunkSpans late = spans(400000, 4000, 6000, 1700000004000L);

		// early covers 0 to 10000 and late covers 4000 to 10000, so late lacks its first 4000 ms,
		// which is more than the 1000 minimum gap, while early lacks nothing.
		resolver.deduceExteriorGaps(new DvrChunkSpans[] {early, late});

		// The gaps are printed as the failure message if the assert fails.
		assertTrue(early.getGaps().toString(), early.getGaps().isEmpty());
		assertEquals(1, late.getGaps().size());
		assertEquals(0, late.getGaps().first().startTime);
		assertEquals(4000, late.getGaps().first().endTime);
	}
}

/*
 * Tests that PlaylistSeeker plays the latest seek when a new one arrives while an earlier seek is
 * still in the reader. A proxy reader blocks the first seek on a latch, and the test queues the
 * second seek while it waits.
 */
package com.lanteza.wms.stream.file;

import static org.junit.Assert.assertEquals;

import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.PlaylistSeekResult;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PlaylistSeekerTest
{
	@Test
	public void aSeekAskedForWhileTheSeekerRunsIsTheOnePlayed() throws Exception
	{
		CountDownLatch seeking = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// the reader finds each timecode asked for; the first seek waits until the test lets it end
		IMediaReader reader = (IMediaReader)Proxy.newProxyInstance(IMediaReader.class.getClassLoader(), new Class<?>[] {IMediaReader.class}, (proxy, method, args) ->
		{
			if (!method.getName().equals("seek"))
				return null;
			seeking.countDown();
			release.await(30, TimeUnit.SECONDS);
			PlaylistSeekResult result = new PlaylistSeekResult((Long)args[0]);
			result.setResultTimecode((Long)args[0]);
			return result;
		});
		// A stream whose every method returns null, enough for the seeker to be built.
		IMediaStream stream = (IMediaStream)Proxy.newProxyInstance(IMediaStream.class.getClassLoader(), new Class<?>[] {IMediaStream.class}, (proxy, method, args) -> null);
		PlaylistCursor cursor = new PlaylistCursor();
		PlaylistSeeker seeker = new PlaylistSeeker(stream, reader, cursor);

		// Queued before the seeker's thread starts, so run finds this request first.
		seeker.seek(1000, 0);
		Thread thread = new Thread(seeker);
		thread.start();
		// Waits until the reader is inside the first seek, so the next request surely arrives
		// mid-seek.
		seeking.await(30, TimeUnit.SECONDS);
		// Replaces the request while the first seek is blocked in the reader.
		seeker.seek(2000, 0);
		// Ends the first seek; the seeker must then see the newer request and seek again.
		release.countDown();
		thread.join(30000);

		// Both the requested and the resulting location are the second seek's, since the proxy
		// returns the asked timecode.
		assertEquals(2000, cursor.getSeekReqLocation());
		assertEquals(2000, cursor.getSeekResLocation());
	}
}

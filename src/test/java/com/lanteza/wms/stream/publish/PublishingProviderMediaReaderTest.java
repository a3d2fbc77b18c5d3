/*
 * Tests that a PublishingProviderMediaReader seek succeeds when its reader finds the timecode.
 * Proxies stand in for the vhost and the application instance, and these supply only the reader
 * list and the application lock. The reader list maps the provider's extension to SeekingReader,
 * which reports itself open and lands each seek exactly where it was asked.
 */
package com.lanteza.wms.stream.publish;

import static org.junit.Assert.assertTrue;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.mediareader.mp3.MediaReaderMP3;
import com.lanteza.wms.stream.IMediaReaderStreamPosition;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaReaderItem;
import com.lanteza.wms.stream.MediaReaderList;
import com.lanteza.wms.stream.PlaylistSeekResult;
import com.lanteza.wms.vhost.IVHost;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReentrantReadWriteLock;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class PublishingProviderMediaReaderTest
{
	// a reader of an open file whose seeks all land on the timecode asked for
	public static class SeekingReader extends MediaReaderMP3
	{
		/**
		 * Does nothing, so the reader needs no real application or file.
		 */
		public void init(IApplicationInstance appInstance, IMediaStream stream, String mediaExtension, String basePath, String mediaName)
		{
		}

		public void open(String basePath, String mediaName)
		{
		}

		/**
		 * Always reports the file open, so the provider goes ahead with the seek.
		 */
		public boolean isOpen()
		{
			return true;
		}

		public PlaylistSeekResult seek(long timecode, int seekMode)
		{
			PlaylistSeekResult result = new PlaylistSeekResult(timecode);
			// Reports the requested timecode as the result, so any seek is found.
			result.setResults(null, timecode, 0, 0);
			return result;
		}

		public void setStreamPosition(IMediaReaderStreamPosition streamPosition)
		{
		}
	}

	@Test
	public void aSeekThatTheReaderFindsSucceeds()
	{
		// the hidden names give the provider's stream the extension "", which names the reader it asks for
		MediaReaderList readers = new MediaReaderList();
		readers.getMediaReaderDefs().put("", new MediaReaderItem("", SeekingReader.class.getName()));
		WMSReentrantReadWriteLock lock = new WMSReentrantReadWriteLock();
		// Answers only getMediaReaders and getApplicationLock; every other vhost method returns
		// null.
		IVHost vhost = (IVHost)Proxy.newProxyInstance(IVHost.class.getClassLoader(), new Class<?>[] {IVHost.class}, (proxy, method, args) ->
			method.getName().equals("getMediaReaders") ? readers : method.getName().equals("getApplicationLock") ? lock : null);
		// The application instance only leads to the proxied vhost.
		IApplicationInstance appInstance = (IApplicationInstance)Proxy.newProxyInstance(IApplicationInstance.class.getClassLoader(), new Class<?>[] {IApplicationInstance.class}, (proxy, method, args) ->
			method.getName().equals("getVHost") ? vhost : null);

		// The provider reads "song" through its publisher, and the test expects the seek to 5000
		// to report success.
		PublishingProviderMediaReader provider = new PublishingProviderMediaReader(Publisher.createInstance(appInstance), 0, "song");
		assertTrue(provider.seek(5000));
	}
}

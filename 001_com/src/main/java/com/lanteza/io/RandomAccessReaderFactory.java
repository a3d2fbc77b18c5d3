/*
 * Makes readers by class name: reflection builds the object, then init() gets the media item, and
 * readers that track IO get the stream's and the client's counters.
 */
package com.lanteza.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;

public class RandomAccessReaderFactory
{
	/**
	 * Creates the reader class named, initialises it and hooks it to the stream's and the client's
	 * IO counters. Returns null when the class cannot be made into a reader.
	 */
	public static IRandomAccessReader createInstance(IApplicationInstance appInstance, String readerClass, String basePath, String mediaName, String mediaExtension, IMediaStream stream)
	{
		IRandomAccessReader reader = null;
		try
		{
			// Needs an accessible no-argument constructor; an unknown class or a failing
			// constructor throws, is logged below, and yields null.
			Object obj = Class.forName(readerClass).getDeclaredConstructor().newInstance();
			if (!(obj instanceof IRandomAccessReader))
			{
				WMSLoggerFactory.getLogger(RandomAccessReaderFactory.class).error("RandomAccessReaderFactory.createInstance: not a random access reader: " + readerClass);
				return null;
			}
			reader = (IRandomAccessReader)obj;
			reader.init(appInstance, stream, basePath, mediaName, mediaExtension);
			// Counters are attached only when the reader can take them and a stream is given; the
			// client counter also needs the stream to have a client.
			if (reader instanceof ITrackRandomAccessReaderPerformance && stream != null)
			{
				((ITrackRandomAccessReaderPerformance)reader).setStreamIOTracker(stream.getMediaIOPerformance());
				IClient client = stream.getClient();
				if (client != null)
					((ITrackRandomAccessReaderPerformance)reader).setClientIOTracker(client.getTotalIOPerformanceCounter());
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RandomAccessReaderFactory.class).error("RandomAccessReaderFactory.createInstance: " + readerClass, e);
		}
		// An exception after the cast, in init() or the counter setup, still returns the reader
		// made so far.
		return reader;
	}
}

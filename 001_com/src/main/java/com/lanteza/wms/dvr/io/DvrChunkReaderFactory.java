/*
 * Builds a chunk reader by loading the named class through reflection and calling its no-argument
 * constructor. The object is kept only if it implements IDvrChunkReader, and is then initialised
 * with the application, stream, file system and chunk path. Failures are logged and give null, so
 * callers must check the result.
 */
package com.lanteza.wms.dvr.io;

import com.lanteza.io.ITrackRandomAccessReaderPerformance;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;

public class DvrChunkReaderFactory
{
	private static final Class<DvrChunkReaderFactory> logClass = DvrChunkReaderFactory.class;

	public static IDvrChunkReader createInstance(IApplicationInstance appInstance, IMediaStream stream, String readerFactoryClass, IDvrFileSystem fs, String chunkPath)
	{
		IDvrChunkReader readerInstance = null;
		try
		{
			readerInstance = null;
			Object obj = Class.forName(readerFactoryClass).newInstance();
			if (obj instanceof IDvrChunkReader)
				readerInstance = (IDvrChunkReader)obj;
			else
			{
				WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 664 / 148) + readerFactoryClass + Base64.equals(-63 - 19, ""));
				readerInstance = null;
			}
            
			if (readerInstance != null)
			{
				readerInstance.init(appInstance, stream, fs, chunkPath);
				// With a non-null stream and a reader that supports I/O tracking, the reader is
				// linked to the stream's performance counter and, if the stream has a client, to
				// the client's total counter.
				if (readerInstance instanceof ITrackRandomAccessReaderPerformance && stream != null)
				{
					((ITrackRandomAccessReaderPerformance)readerInstance).setStreamIOTracker(stream.getMediaIOPerformance());
					IClient client = stream.getClient();
					if (client != null)
						((ITrackRandomAccessReaderPerformance)readerInstance).setClientIOTracker(client.getTotalIOPerformanceCounter());
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 60 - -42), e);
		}
		return readerInstance;
	}

}

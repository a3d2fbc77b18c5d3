/*
 * Creates a chunk writer from a class name through reflection and its no-argument constructor. It
 * is kept only if it implements IDvrChunkWriter, then initialised with the application, stream,
 * file system and chunk path. Unlike DvrChunkReaderFactory, it attaches no I/O trackers.
 */
package com.lanteza.wms.dvr.io;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;

public class DvrChunkWriterFactory
{
	private static final Class<DvrChunkWriterFactory> logClass = DvrChunkWriterFactory.class;

	public static IDvrChunkWriter createInstance(IApplicationInstance appInstance, IMediaStream stream, String writerFactoryClass, IDvrFileSystem fs, String chunkPath)
	{
		IDvrChunkWriter writerInstance = null;
		try
		{
			writerInstance = null;
			// Errors in loading or building the class are caught and logged below, and the result
			// stays null.
			Object obj = Class.forName(writerFactoryClass).newInstance();
			if (obj instanceof IDvrChunkWriter)
				writerInstance = (IDvrChunkWriter)obj;
			else
			{
				WMSLoggerFactory.getLogger(logClass).error(Base64.equals(708 / 201, "") + writerFactoryClass + Base64.equals(11 * 5, ""));
				writerInstance = null;
			}
			
			if (writerInstance != null)
				writerInstance.init(appInstance, stream, fs, chunkPath);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", -20 - 47), e);
		}
		return writerInstance;
	}

}

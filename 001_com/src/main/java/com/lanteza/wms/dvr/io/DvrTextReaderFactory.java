/*
 * Creates an IDvrTextReader from a class name at run time. The class is loaded and instantiated,
 * checked against the interface and then initialised, and any failure is logged and returns null,
 * so callers must check the result.
 */
package com.lanteza.wms.dvr.io;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.IDvrTextReader;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;

public class DvrTextReaderFactory
{
	private static final Class<DvrTextReaderFactory> loggerClass = DvrTextReaderFactory.class;

	public static IDvrTextReader createInstance(IApplicationInstance appInstance, String readerClass, IDvrFileSystem fileSystem, String tmplName, IMediaStream outstream)
	{
		IDvrTextReader reader = null;
		try
		{
			// Class.newInstance needs an accessible no-argument constructor; a missing class or
			// constructor is caught below.
			Class<?> c = Class.forName(readerClass);
			Object rawObject = c.newInstance();
			if (rawObject instanceof IDvrTextReader)
			{
				reader = (IDvrTextReader) rawObject;
			}
			else
			{
				WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 81 + 54) + readerClass + Base64.equals(45 * 59, ""));
				rawObject = null;
			}
		
			// Only a reader that passed the interface check is initialised; otherwise null is
			// returned.
			if (reader != null)
			{
				reader.init(appInstance, outstream, fileSystem, tmplName);
			}
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 567 / 167), ex);
		}
		return reader;
	}
}

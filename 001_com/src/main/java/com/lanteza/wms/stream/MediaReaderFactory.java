/*
 * Creates a media reader by name from a MediaReaderList. It looks up the definition, instantiates
 * the definition's base class by reflection, gives the reader its item and a merged properties
 * object, and notifies the application instance. Any failure is logged and yields null.
 */
package com.lanteza.wms.stream;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class MediaReaderFactory
{
	public static IMediaReader getInstance(IApplicationInstance appInstance, MediaReaderList mediaReaders, String mediaReaderName)
	{
		MediaReaderItem mediaReaderItem = null;
		if (mediaReaders != null && mediaReaderName != null)
		{
			// The exact name is tried first, then its lower-case form. So "MP4" finds a definition
			// stored as "mp4", but "mp4" does not find one stored as "MP4".
			mediaReaderItem = mediaReaders.getMediaReaderDef(mediaReaderName);
			if (mediaReaderItem == null)
				mediaReaderItem = mediaReaders.getMediaReaderDef(mediaReaderName.toLowerCase());
		}

		if (mediaReaderItem == null)
		{
			WMSLoggerFactory.getLogger(MediaReaderFactory.class).error("MediaReaderFactory.getInstance: media reader not defined: " + mediaReaderName);
			return null;
		}

		IMediaReader mediaReader = null;
		try
		{
			// The base class needs a public no-argument constructor. A missing class, or one that
			// does not implement IMediaReader, ends in the catch below.
			mediaReader = (IMediaReader)Class.forName(mediaReaderItem.getBaseClass()).newInstance();

			WMSProperties properties = new WMSProperties();
			// The reader's properties are built in a new object: first from the item's properties,
			// then, when an application instance is given, from its reader properties.
			WMSProperties.cloneProperties(mediaReaderItem.getProperties(), properties);
			if (appInstance != null)
				WMSProperties.cloneProperties(appInstance.getMediaReaderProperties(), properties);

			mediaReader.setMediaReaderItem(mediaReaderItem);
			mediaReader.setProperties(properties);

			if (appInstance != null)
				appInstance.notifyMediaReaderCreate(mediaReader);
		}
		catch (Exception e)
		{
			// A reader that failed partway through setup is dropped, and null is returned.
			WMSLoggerFactory.getLogger(MediaReaderFactory.class).error("MediaReaderFactory.getInstance: " + mediaReaderItem.getBaseClass(), e);
			mediaReader = null;
		}
		return mediaReader;
	}
}

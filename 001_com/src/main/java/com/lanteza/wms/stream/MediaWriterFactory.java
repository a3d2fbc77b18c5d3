/*
 * Builds a media writer from its named definition in a MediaWriterList and gives it that
 * definition and its parent stream. A null list, an unknown name or a failed creation is logged
 * and returns null.
 */
package com.lanteza.wms.stream;

import com.lanteza.wms.logging.WMSLoggerFactory;

public class MediaWriterFactory
{
	public static IMediaWriter getInstance(MediaWriterList mediaWriters, String mediaWriterName, IMediaStream stream)
	{
		MediaWriterItem mediaWriterItem = mediaWriters == null ? null : mediaWriters.getMediaWriterDef(mediaWriterName);
		if (mediaWriterItem == null)
		{
			WMSLoggerFactory.getLogger(MediaWriterFactory.class).error("MediaWriterFactory.getInstance: media writer not defined: " + mediaWriterName);
			return null;
		}

		IMediaWriter mediaWriter = null;
		try
		{
			// The class needs a public no-argument constructor and must implement IMediaWriter; a
			// failure here or in either setter ends in the catch.
			mediaWriter = (IMediaWriter)Class.forName(mediaWriterItem.getBaseClass()).newInstance();
			mediaWriter.setMediaWriterItem(mediaWriterItem);
			mediaWriter.setParent(stream);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MediaWriterFactory.class).error("MediaWriterFactory.getInstance: " + mediaWriterItem.getBaseClass(), e);
			mediaWriter = null;
		}
		return mediaWriter;
	}
}

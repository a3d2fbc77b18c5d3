/*
 * Creates a stream of a named type. The type definition comes from the stream map's virtual host.
 * The stream class is instantiated by reflection, given its type, and initialised with its index
 * and the type's properties. When the type has a play class, a player is also created and
 * attached. Any failure is logged and returns null.
 */
package com.lanteza.wms.stream;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.StreamItem;

public class MediaStreamFactory
{
	public static IMediaStream createStream(String streamType, MediaStreamMap streams, int streamIndex)
	{
		IVHost vhost = streams.getVHost();
		// A null virtual host is treated the same as an undefined type.
		StreamItem streamItem = vhost == null ? null : vhost.getStreamTypes().getStreamDef(streamType);
		if (streamItem == null)
		{
			WMSLoggerFactory.getLogger(MediaStreamFactory.class).error("MediaStreamFactory.createStream: stream type not defined: " + streamType);
			return null;
		}

		IMediaStream stream = null;
		try
		{
			stream = (IMediaStream)Class.forName(streamItem.getBaseClass()).newInstance();
			stream.setStreamType(streamType);
			stream.init(streams, streamIndex, streamItem.getProperties());

			String playClass = streamItem.getPlayClass();
			if (playClass != null && playClass.length() > 0)
			{
				IMediaStreamPlay player = (IMediaStreamPlay)Class.forName(playClass).newInstance();
				// setPlayer runs before player.init, so the stream already holds the player when
				// the player initialises against it.
				stream.setPlayer(player);
				player.init(stream, streams);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamFactory.class).error("MediaStreamFactory.createStream: " + streamType, e);
			stream = null;
		}
		return stream;
	}
}

/*
 * Loads a transcoder class from a definition's base class name. It then sets the type, notifies
 * create listeners, initializes the transcoder with the stream's name and application instance,
 * and notifies init listeners, in that order. A failure to load or instantiate the class is logged
 * and yields null.
 */
package com.lanteza.wms.stream.livetranscoder;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.stream.IMediaStream;

public class LiveStreamTranscoderFactory
{
	public static ILiveStreamTranscoder createInstance(IMediaStream stream, LiveStreamTranscoderItem transcoderItem, int transcoderType)
	{
		ILiveStreamTranscoder transcoder = null;
		try
		{
			transcoder = (ILiveStreamTranscoder)Class.forName(transcoderItem.getBaseClass()).newInstance();
		}
		catch (Exception e)
		{
			// A LicensingException is logged as a warning with only its message; any other failure
			// is logged as an error with the class name and the exception.
			if (e instanceof LicensingException)
				WMSLoggerFactory.getLogger(LiveStreamTranscoderFactory.class).warn("LiveStreamTranscoderFactory.createInstance: " + e.getMessage());
			else
				WMSLoggerFactory.getLogger(LiveStreamTranscoderFactory.class).error("LiveStreamTranscoderFactory.createInstance: " + transcoderItem.getBaseClass(), e);
			return null;
		}

		// The application instance is reached through the stream's streams collection.
		IApplicationInstance appInstance = stream.getStreams().getAppInstance();
		transcoder.setTranscoderType(transcoderType);
		appInstance.notifyLiveStreamTranscoderCreate(transcoder, stream);
		// The definition's name is passed as the session name.
		transcoder.init(stream.getName(), stream, transcoderItem.getName(), appInstance, transcoderItem);
		appInstance.notifyLiveStreamTranscoderInit(transcoder, stream);
		return transcoder;
	}
}

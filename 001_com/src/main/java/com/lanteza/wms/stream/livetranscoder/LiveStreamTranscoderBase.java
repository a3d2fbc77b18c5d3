/*
 * Stores what a transcoder is initialized with and builds its properties from the definition's
 * transcoder properties and then the application's. Subclasses implement packet handling, metadata
 * and the lifecycle methods.
 */
package com.lanteza.wms.stream.livetranscoder;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.stream.IMediaStream;

public abstract class LiveStreamTranscoderBase implements ILiveStreamTranscoder
{
	protected String streamName = null;
	protected String sessionName = null;
	protected IApplicationInstance appInstance = null;
	protected LiveStreamTranscoderItem transcoderItem = null;
	protected WMSProperties properties = new WMSProperties();

	/**
	 * appInstance must not be null, since its transcoder properties are merged in. The stream
	 * argument is not stored; the other values are kept in fields.
	 */
	public void init(String streamName, IMediaStream stream, String sessionName, IApplicationInstance appInstance, LiveStreamTranscoderItem transcoderItem)
	{
		this.streamName = streamName;
		this.sessionName = sessionName;
		this.appInstance = appInstance;
		this.transcoderItem = transcoderItem;

		if (transcoderItem != null)
			properties.putAll(transcoderItem.getProperties());
		properties.putAll(appInstance.getTranscoderProperties());
	}

	public IApplicationInstance getAppInstance()
	{
		return appInstance;
	}

	public String getStreamName()
	{
		return streamName;
	}


	public WMSProperties getProperties()
	{
		return properties;
	}
}

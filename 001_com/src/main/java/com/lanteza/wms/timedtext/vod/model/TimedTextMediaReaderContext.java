/*
 * Filled once through the constructor and then read through its public fields, which stay
 * writable; getAppInstance lets it be passed wherever an ITimedTextContext is expected.
 */
package com.lanteza.wms.timedtext.vod.model;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.timedtext.model.ITimedTextContext;
import com.lanteza.wms.timedtext.model.TimedTextRequest;

/**
 * What a VOD timed text provider knows of the media reader it serves: the media file and the caption request.
 */
public class TimedTextMediaReaderContext implements ITimedTextContext
{
	public IMediaReader mediaReader = null;
	public String randomAccessReaderClass = null;
	public IApplicationInstance appInstance = null;
	public String basePath = null;
	public String mediaName = null;
	public String mediaExtension = null;
	public IMediaStream stream = null;
	public TimedTextRequest captionRequest = null;

	/**
	 * Stores every argument as given, with no null checks, so any field may be null.
	 */
	public TimedTextMediaReaderContext(IMediaReader mediaReader, String randomAccessReaderClass, IApplicationInstance appInstance, String basePath, String mediaName, String mediaExtension, IMediaStream stream, TimedTextRequest captionRequest)
	{
		this.mediaReader = mediaReader;
		this.randomAccessReaderClass = randomAccessReaderClass;
		this.appInstance = appInstance;
		this.basePath = basePath;
		this.mediaName = mediaName;
		this.mediaExtension = mediaExtension;
		this.stream = stream;
		this.captionRequest = captionRequest;
	}

	/**
	 * Reads the public field at call time, so a later assignment to appInstance shows here.
	 */
	@Override
	public IApplicationInstance getAppInstance()
	{
		return appInstance;
	}
}

package com.lanteza.wms.timedtext.live.model;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.timedtext.model.ITimedTextContext;

/**
 * The application instance and stream that a live timed text provider ingests captions for.
 */
public class TimedTextLiveContext implements ITimedTextContext
{
	/**
	 * Both fields stay null until set, so readers of this context check for null.
	 */
	public IApplicationInstance appInstance = null;
	public String streamName = null;

	@Override
	public IApplicationInstance getAppInstance()
	{
		return appInstance;
	}
}

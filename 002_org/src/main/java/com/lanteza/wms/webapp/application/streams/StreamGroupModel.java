package com.lanteza.wms.webapp.application.streams;

import java.util.ArrayList;
import java.util.List;

/**
 * One stream group of an application instance and the incoming streams that belong to it.
 */
public class StreamGroupModel
{
	protected String groupName = null;
	protected boolean transcodeResult = false;
	protected List<IncomingStreamModel> streamList = new ArrayList<IncomingStreamModel>();

	/**
	 * Returns the list itself, not a copy, so a caller that adds to it changes this group.
	 */
	public String getGroupName()
	{
		return groupName;
	}

	public boolean isTranscodeResult()
	{
		return transcodeResult;
	}

	public List<IncomingStreamModel> getStreamList()
	{
		return streamList;
	}
}

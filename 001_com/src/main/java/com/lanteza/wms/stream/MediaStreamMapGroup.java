/*
 * Named group of stream names with an id that is -1 until set, an optional media list, and a
 * transcode-result flag. The name operations synchronize on the group, keep names unique in
 * insertion order, and hand out copies or add into the caller's set.
 */
package com.lanteza.wms.stream;

import com.lanteza.wms.medialist.MediaList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MediaStreamMapGroup
{
	private long id = -1;
	private String name = null;
	private List<String> names = new ArrayList<String>();
	private MediaList mediaList = null;
	private boolean isTranscodeResult = false;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public synchronized void add(String streamName)
	{
		// A duplicate name is ignored, and the contains check scans the whole list.
		if (!names.contains(streamName))
			names.add(streamName);
	}

	public synchronized List<String> getNames()
	{
		// Returns a copy, so callers can iterate it without holding the lock.
		return new ArrayList<String>(names);
	}

	public synchronized void addNamesToSet(Set<String> nameSet)
	{
		nameSet.addAll(names);
	}

	public MediaList getMediaList()
	{
		return mediaList;
	}

	public void setMediaList(MediaList mediaList)
	{
		this.mediaList = mediaList;
	}

	public boolean isTranscodeResult()
	{
		return isTranscodeResult;
	}

	public void setTranscodeResult(boolean isTranscodeResult)
	{
		this.isTranscodeResult = isTranscodeResult;
	}

	public String toHashString()
	{
		// String.valueOf gives "null" while no name is set.
		return String.valueOf(name);
	}
}

/*
 * Holds the DVR choices of one session: a map from stream name to stored version name, the
 * playlist request and the alignment id. The map is copied in at construction and then guarded by
 * the instance lock on each access. The other fields are plain properties without synchronization.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrPlaylistRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The DVR state of an HTTP session: which stored version of each stream it plays, its playlist request and its
 * multi-bitrate playlist alignment.
 */
public class DvrSessionInfo
{
	private IApplicationInstance appInstance = null;
	private String dvrManagerId = null;
	private Map<String, String> streamVersions = new HashMap<String, String>();
	private DvrPlaylistRequest playlistRequest = null;
	private String playlistAlignmentId = null;
	private long firstChunkIndex = -1;

	public DvrSessionInfo(IApplicationInstance appInstance, String dvrManagerId)
	{
		// Starts with an empty version map and no playlist request or alignment id.
		this(appInstance, dvrManagerId, null, null, null);
	}

	public DvrSessionInfo(IApplicationInstance appInstance, String dvrManagerId, Map<String, String> streamVersions, DvrPlaylistRequest playlistRequest, String playlistAlignmentId)
	{
		this.appInstance = appInstance;
		this.dvrManagerId = dvrManagerId;
		// Entries are copied into this object's own map, so later changes to the caller's map do
		// not show here; null leaves the map empty.
		if (streamVersions != null)
			this.streamVersions.putAll(streamVersions);
		this.playlistRequest = playlistRequest;
		this.playlistAlignmentId = playlistAlignmentId;
	}

	public String getDvrManagerId()
	{
		return dvrManagerId;
	}

	/**
	 * @param useStreamNameIfMissing return the stream name itself when no version is mapped to it
	 */
	public synchronized String getStreamVersionName(String streamName, boolean useStreamNameIfMissing)
	{
		String versionName = streamVersions.get(streamName);
		// Example: with live mapped to live_v2, asking for "live" gives "live_v2"; asking for
		// "other" gives "other" when useStreamNameIfMissing is true and null when it is false.
		if (versionName == null && useStreamNameIfMissing)
			versionName = streamName;
		return versionName;
	}

	public synchronized boolean hasStreamVersion(String streamName)
	{
		return streamVersions.containsKey(streamName);
	}

	public synchronized void putStreamVersionMapping(String streamName, String versionName)
	{
		// A second put for the same stream name replaces the earlier version.
		streamVersions.put(streamName, versionName);
	}

	public DvrPlaylistRequest getPlaylistRequest()
	{
		return playlistRequest;
	}

	public void setPlaylistRequest(DvrPlaylistRequest playlistRequest)
	{
		this.playlistRequest = playlistRequest;
	}

	public String getPlaylistAlignmentId()
	{
		return playlistAlignmentId;
	}

	public void setPlaylistAlignmentId(String playlistAlignmentId)
	{
		this.playlistAlignmentId = playlistAlignmentId;
	}

	public void setFirstChunkIndex(long firstChunkIndex)
	{
		this.firstChunkIndex = firstChunkIndex;
	}
}

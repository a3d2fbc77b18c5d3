/*
 * Contract for a member of an adaptive rendition group: membership by stream name, the group's
 * item list, rendition and playlist details, and a method that takes a rendition group and
 * playlist text and returns new text.
 */
package com.lanteza.wms.pushpublish.protocol.cupertino;

import java.util.List;

public interface IPushPublishHTTPCupertinoAdaptiveGroup
{
	public String updateAdaptiveGroupPlaylist(String renditionGroup, String playlist);
	public String getRenditionDescription();
	public String getPlaybackChunklistPath();
	public boolean isInAdaptiveGroup();
	public boolean isAdaptiveGroupMember(String streamName);
	public void addAdaptiveGroupItem(String streamName);
	public List<String> getAdaptiveGroupItems();
	public boolean isPlaylistAvailable();
	public String getAkamaiHostId();
	public String getAkamaiStreamId();
	public String getAkamaiEventName();
	public String getDstStreamName();
	public String getRenditionsStr();
}

package com.lanteza.wms.dvr;

import com.lanteza.wms.dvr.mbr.IDvrMbrPlaylistAlignment;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;

import java.util.List;
import java.util.Map;

/**
 * Declares how a player request is adapted to DVR data. It covers the stream version for a stream
 * name, whether a playlist is ready, the bitrate of a stream type from a start time, the request
 * built from query parameters, and the playlist alignment for a streaming session.
 */
public interface IDvrPlayerAdapter
{
	public String determineStreamVersion(IDvrStreamManager streamManager, String fullStreamName);
	public boolean isPlaylistReady(IDvrStreamStore store, DvrPlaylistRequest reqPlaylist);
	/**
	 * Overload for several stores at once; readiness is judged across all of them.
	 */
	public boolean isPlaylistReady(List<IDvrStreamStore> allStores, DvrPlaylistRequest reqPlaylist);
	public int calcBitrate(IDvrStreamStore store, int streamType, long startTime);
	public DvrPlaylistRequest getDvrPlaylistRequest(IHTTPStreamerApplicationContext applicationContext, IDvrStreamStore store, Map<String, String> queryParams);
	/**
	 * Builds the playlist request from query parameters against several stores instead of one.
	 */
	public DvrPlaylistRequest getDvrPlaylistRequest(IHTTPStreamerApplicationContext applicationContext, List<IDvrStreamStore> allStores, Map<String, String> queryParams);
	public IDvrMbrPlaylistAlignment getPlaylistAlignment(IHTTPStreamerSession httpStreamerSession);
}

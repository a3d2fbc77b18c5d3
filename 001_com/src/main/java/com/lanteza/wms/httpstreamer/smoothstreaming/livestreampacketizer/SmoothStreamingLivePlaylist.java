/*
 * Keeps the bitrate entries of a live playlist in a map ordered by first insertion and keyed by
 * bitrate string, next to separately held audio stream details and playlist-level bitrate numbers.
 * Each change to the entry map ends by renumbering, so an entry's index equals its position in
 * that order, which is also what get(int) looks up. The map methods synchronize on the playlist;
 * the audio and bitrate accessors do not.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A live media list for Smooth Streaming: its video entries by bitrate, in media list order, and its audio stream.
 */
public class SmoothStreamingLivePlaylist
{
	/**
	 * As a LinkedHashMap, replacing the entry of a bitrate that is already present keeps that
	 * bitrate's original position.
	 */
	private Map<String, SmoothStreamingLivePlaylistEntry> entries = new LinkedHashMap<String, SmoothStreamingLivePlaylistEntry>();
	private String audioStreamName = null;
	private String audioBitrate = null;
	private int entryBitrateTotal = 0;
	private int entryBitrateAudio = 0;
	private int entryBitrateVideo = 0;
	private int entryType = 9;

	public synchronized void put(String bitrate, SmoothStreamingLivePlaylistEntry entry)
	{
		entries.put(bitrate, entry);
		// A new bitrate goes last and gets index size-1, while a replacing entry takes the old
		// one's position and needs that index set.
		renumber();
	}

	private void renumber()
	{
		int index = 0;
		for (SmoothStreamingLivePlaylistEntry entry : entries.values())
			entry.setIndex(index++);
	}

	public synchronized boolean contains(String bitrate)
	{
		return entries.containsKey(bitrate);
	}

	public synchronized SmoothStreamingLivePlaylistEntry get(String bitrate)
	{
		return entries.get(bitrate);
	}

	public synchronized SmoothStreamingLivePlaylistEntry get(int index)
	{
		if (index < 0 || index >= entries.size())
			return null;
		// Copies the values into a new list on each call, so a lookup by position costs time in
		// proportion to the entry count.
		return new ArrayList<SmoothStreamingLivePlaylistEntry>(entries.values()).get(index);
	}

	public synchronized List<String> getBitrates()
	{
		return new ArrayList<String>(entries.keySet());
	}

	/**
	 * @return the streams of the entries, and the audio stream
	 */
	public synchronized List<String> getStreamNames()
	{
		List<String> streamNames = new ArrayList<String>();
		for (SmoothStreamingLivePlaylistEntry entry : entries.values())
		{
			if (entry.getStreamName() != null && !streamNames.contains(entry.getStreamName()))
				streamNames.add(entry.getStreamName());
		}
		// The audio stream goes last and is skipped if an entry already names it; entries on
		// streams a, a, b with audio b give [a, b].
		if (audioStreamName != null && !streamNames.contains(audioStreamName))
			streamNames.add(audioStreamName);
		return streamNames;
	}

	/**
	 * Keys the entries by other bitrates (old bitrate to new), keeping their order.
	 */
	public synchronized void remapBitrates(Map<String, String> remap)
	{
		Map<String, SmoothStreamingLivePlaylistEntry> remapped = new LinkedHashMap<String, SmoothStreamingLivePlaylistEntry>();
		for (Map.Entry<String, SmoothStreamingLivePlaylistEntry> entry : entries.entrySet())
		{
			// Bitrates missing from the remap keep their key; if two old bitrates map to one new
			// bitrate, the later entry replaces the earlier one in the new map.
			String bitrate = remap.containsKey(entry.getKey()) ? remap.get(entry.getKey()) : entry.getKey();
			entry.getValue().setBitrate(bitrate);
			remapped.put(bitrate, entry.getValue());
		}
		entries = remapped;
		renumber();
	}

	public String getAudioStreamName()
	{
		return audioStreamName;
	}

	public void setAudioStreamName(String audioStreamName)
	{
		this.audioStreamName = audioStreamName;
	}

	public String getAudioBitrate()
	{
		return audioBitrate;
	}

	public void setAudioBitrate(String audioBitrate)
	{
		this.audioBitrate = audioBitrate;
	}

	public void setEntryBitrateTotal(int entryBitrateTotal)
	{
		this.entryBitrateTotal = entryBitrateTotal;
	}

	public int getEntryBitrateAudio()
	{
		return entryBitrateAudio;
	}

	public void setEntryBitrateAudio(int entryBitrateAudio)
	{
		this.entryBitrateAudio = entryBitrateAudio;
	}

	public void setEntryBitrateVideo(int entryBitrateVideo)
	{
		this.entryBitrateVideo = entryBitrateVideo;
	}

	public void setEntryType(int entryType)
	{
		this.entryType = entryType;
	}
}

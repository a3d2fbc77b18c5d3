package com.lanteza.wms.httpstreamer.smoothstreaming.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The data tracks of a live Smooth Streaming stream, guarded by the lock of its manifest.
 */
public class SmoothStreamingDataTracks
{
	/**
	 * Shared with the owner, so the tracks and the manifest change under one lock.
	 */
	private Object lock = null;
	private List<SmoothStreamingDataTrack> dataTracks = new ArrayList<SmoothStreamingDataTrack>();

	public SmoothStreamingDataTracks(Object lock)
	{
		this.lock = lock;
	}

	public void addDataTrack(SmoothStreamingDataTrack dataTrack)
	{
		synchronized (lock)
		{
			dataTracks.add(dataTrack);
		}
	}

	public List<SmoothStreamingDataTrack> getDataTracks()
	{
		synchronized (lock)
		{
			// Returns a copy so callers can iterate without holding the lock; the tracks
			// themselves are shared.
			return new ArrayList<SmoothStreamingDataTrack>(dataTracks);
		}
	}
}

package com.lanteza.wms.dvr;

import com.lanteza.wms.dvr.IDvrConstants.DvrTimeScale;

/**
 * A requested playlist window: a start and an optional end in one time scale.
 * A request without an end is a live request.
 */
public class DvrPlaylistRequest
{
	private DvrTimeScale timeScale = DvrTimeScale.DVR_TIME;
	private long playlistStart = 0;
	/**
	 * Any negative end means no end; an end of 0 is a specified end.
	 */
	private long playlistEnd = -1;

	public DvrPlaylistRequest()
	{
	}

	public DvrPlaylistRequest(DvrTimeScale timeScale)
	{
		this.timeScale = timeScale;
	}

	public DvrTimeScale getTimeScale()
	{
		return timeScale;
	}

	public void setTimeScale(DvrTimeScale timeScale)
	{
		this.timeScale = timeScale;
	}

	public long getPlaylistStart()
	{
		return playlistStart;
	}

	public void setPlaylistStart(long playlistStart)
	{
		this.playlistStart = playlistStart;
	}

	public long getPlaylistEnd()
	{
		return playlistEnd;
	}

	public void setPlaylistEnd(long playlistEnd)
	{
		this.playlistEnd = playlistEnd;
	}

	public boolean hasSpecifiedEnd()
	{
		// A request with no end is live, so its window follows the stream.
		return playlistEnd >= 0;
	}

	public boolean isLiveRequest()
	{
		return !hasSpecifiedEnd();
	}

	@Override
	public String toString()
	{
		return String.format("DvrPlaylistRequest{timeScale:%s, start:%d, end:%d}", timeScale, playlistStart, playlistEnd);
	}
}

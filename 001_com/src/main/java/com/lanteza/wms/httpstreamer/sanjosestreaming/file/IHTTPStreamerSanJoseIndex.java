/*
 * Declares what an HDS index offers. Setup goes through init with the play range, caption request
 * and transcode group, followed by the open, indexFile and close lifecycle. Lookups give stream
 * names, bitrates, bootstrap data, the manifest string and fragments. In the live index, init
 * fills the stream map, so init must come before the lookups.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.file;

import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJoseChunk;
import com.lanteza.wms.timedtext.model.TimedTextRequest;

import java.util.List;

public interface IHTTPStreamerSanJoseIndex
{
	public void init(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpStreamerSession, String playPath, String streamExt, String streamName, long playStart, long playDuration, long playSeek, TimedTextRequest timedTextRequest, String vodTranscodeNGRP);

	public void open();

	public void indexFile(IHTTPStreamerSession httpStreamerSession);

	public void close();

	public IHTTPStreamerApplicationContext getApplicationContext();

	public IHTTPStreamerSession getHttpStreamerSession();

	public String getStreamName();

	public List<String> getStreamNamesRaw();

	/**
	 * In the live index, this list leaves out names that adjustStreamName rejects, and getChunk's
	 * stream number indexes it.
	 */
	public List<String> getStreamNames();

	public List<Long> getBitrates();

	/**
	 * Returns null when no stream matches the bitrate string.
	 */
	public String bitrateStrToStreamName(String bitrateStr);

	public byte[] getABSTData(String bitrate);

	public String getPlaylistStr();

	public LiveStreamPacketizerSanJoseChunk getChunk(int streamNumber, long fragmentNumber);

	public long getPlayStart();

	public void setPlayStart(long playStart);

	public long getPlayDuration();

	public void setPlayDuration(long playDuration);

	public long getPlaySeek();

	public void setPlaySeek(long playSeek);

	public TimedTextRequest getCaptionRequest();

	public void setCaptionRequest(TimedTextRequest timedTextRequest);

	public String getVODTranscodeNGRP();

	public void setVODTranscodeNGRP(String vodTranscodeNGRP);

	/**
	 * True when the media list must be parsed again, as after a failed or empty parse in the live
	 * index.
	 */
	public boolean isReloadMediaList();
}

/*
 * Contract for a reader that serves Smooth Streaming audio and video fragments out of a media file
 * named by base path and media name. An index entry is given to indexEntry and again to the
 * fragment getters. The getters pick a fragment by timecode and bitrate and return its bytes
 * together with a flag that tells whether the read was complete. The reader also holds the media
 * version numbers, the Smooth audio and video flags and the HTTP streamer session.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.file;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.stream.IMediaStream;

public interface IMediaReaderSmoothStreamer
{
	public void init(IApplicationInstance appInstance, IMediaStream stream, String mediaExtension, String basePath, String mediaName);

	public void open(String basePath, String mediaName);

	public void indexEntry(HTTPStreamerSmoothStreamerIndexEntry indexEntry);

	public SmoothStreamerFileFragmentList getAudioFragment(HTTPStreamerSmoothStreamerIndexEntry indexEntry, long timecode, int bitrate);

	public SmoothStreamerFileFragmentList getVideoFragment(HTTPStreamerSmoothStreamerIndexEntry indexEntry, long timecode, int bitrate);

	public int getSmoothStreamingMediaMajorVersion();

	public void setSmoothStreamingMediaMajorVersion(int smoothStreamingMediaMajorVersion);

	public int getSmoothStreamingMediaMinorVersion();

	public void setSmoothStreamingMediaMinorVersion(int smoothStreamingMediaMinorVersion);

	public boolean isSmoothVideo();

	public void setSmoothVideo(boolean isSmoothVideo);

	public boolean isSmoothAudio();

	public void setSmoothAudio(boolean isSmoothAudio);

	public IHTTPStreamerSession getHttpStreamerSession();

	public void setHttpStreamerSession(IHTTPStreamerSession httpStreamerSession);
}

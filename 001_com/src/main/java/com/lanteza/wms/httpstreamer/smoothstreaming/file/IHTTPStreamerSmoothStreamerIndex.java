/*
 * Declares a Smooth Streaming index. It is set up through init with the session, context, stream
 * and play range, then driven by indexFile, open and close. Lookups cover stream names, the
 * manifest and title, fragments by slot, bitrate and timecode, the PlayReady key and encryptors,
 * and the video start timecode.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.file;

import com.lanteza.wms.drm.playready.PlayReadyEncryptor;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;

import java.util.List;

public interface IHTTPStreamerSmoothStreamerIndex
{
	public List<String> getStreamNames();

	public void init(IHTTPStreamerSession httpSession, IHTTPStreamerApplicationContext appContext, String streamExt, String streamName, long playStart, long playDuration, long playSeek, String vodTranscodeNGRP);

	public void indexFile();

	public void close();

	public void open();

	public String getPlaylistStr();

	public String getTitleStr();

	public void setTitleStr(String titleStr);

	public SmoothStreamerFileFragmentList getFragment(int slotId, int bitrate, long timecode, boolean waitForMediaData);

	public IHTTPStreamerSession getHttpStreamerSession();

	public String getStreamName();

	public PlayReadyKeyInfo getPlayReadyKeyInfo();

	public PlayReadyEncryptor getPlayReadyEncryptorAudio();

	public PlayReadyEncryptor getPlayReadyEncryptorVideo();

	public long getIndexVideoStartTimecode();

	public void setIndexVideoStartTimecode(long timecode);

	public IHTTPStreamerApplicationContext getAppContext();

	/**
	 * In the playlist index, this is true after indexFile finds no media list or a list with no
	 * renditions.
	 */
	public boolean isReloadMediaList();
}

/*
 * Contract for a per-session playlist index over one stream, covering lifecycle, index items,
 * encryption, codec and bitrate data, ID3 frames, captions and play range. In the file
 * implementation, init must come before open, because open reads the stream that init creates.
 * open must precede indexFile and fillChunk, which skip the reader while none is open.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.file;

import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.CupertinoStreamingRendition;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp3.model.idtags.ID3Frames;
import com.lanteza.wms.timedtext.cea608.ITimedTextProviderCEA608;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.timedtext.webvtt.ITimedTextProviderWebVTT;

import java.util.List;

public interface IHTTPStreamerCupertinoIndex 
{
	public String getPlaylistStr(CupertinoStreamingRendition rendition);	
	/**
	 * In the file implementation this builds the stream wrapper and reads the encryption settings;
	 * it opens nothing.
	 */
	public void init(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpStreamerSession, String sessionSourceId, String streamExt,String streamName, long sessionStartTime, long playStart, long playDuration,TimedTextRequest captionRequest,String httpSessionKey);
	/**
	 * In the file implementation this runs the reader's indexing and then assigns encryption info
	 * to every index and key-frame item.
	 */
	public void indexFile(IHTTPStreamerSession httpStreamerSession);
	public void close();
	public void open();
	
	public int addIndexItem(IHTTPStreamerCupertinoIndexItem item);
	/**
	 * Key-frame items form a separate list, which the file implementation walks only when
	 * isCreateKeyFrameOnlyPlaylist is true.
	 */
	public int addIndexKeyFrameItem(IHTTPStreamerCupertinoIndexItem item);
	public int getIndexCount();
	public int getIndexKeyFrameCount();
	public IHTTPStreamerCupertinoIndexItem getIndexItem(int index);
	public IHTTPStreamerCupertinoIndexItem getIndexKeyFrameItem(int index);
	public String getTitleStr();
	public void setTitleStr(String titleStr);
	public boolean isDoEncryption();
	public boolean isDoKeyFrameEncryption();
	
	public String getEncURL();
	public String getEncKeyFrameURL();
	/**
	 * The file implementation's indexFile sets the encInfo and encKeyFrameInfo fields.
	 */
	public CupertinoEncInfo getEncInfo();
	public CupertinoEncInfo getEncKeyFrameInfo();
	
	public LiveStreamPacketizerCupertinoChunk getChunk(String chunkStr, CupertinoStreamingRendition rendition, long segmentTime,boolean ignoreFailures);
	/**
	 * The item's own encryption info decides whether the chunk is encrypted; a chunk is filled
	 * only while a reader is open.
	 */
	public void fillChunk(IHTTPStreamerCupertinoIndexItem item, LiveStreamPacketizerCupertinoChunk chunk,CupertinoStreamingRendition rendition, long segmentTime,boolean ignoreFailures);
	public IHTTPStreamerApplicationContext getApplicationContext();
	public IHTTPStreamerSession getHttpStreamerSession();
	
	public String getStreamName();
	public List<String> getStreamNames(); 
	public List<Long> getStreamBitrates();
	public List<String> getStreamNamesRaw();

	public int getStreamMode();
	public void setStreamMode(int streamMode);
	
	public int getAudioBitrate();
	public void setAudioBitrate(int audioBitrate);
	public int getVideoBitrate();
	public void setVideoBitrate(int videoBitrate);
	public int getAudioCodec();
	public void setAudioCodec(int audioCodec);
	
	/**
	 * In the file implementation this is ID3 overhead in bits per unit of the chunk duration
	 * target, and 0 when the target is not positive.
	 */
	public int getID3Bitrate(CupertinoStreamingRendition rendition);

	/**
	 * The first pair serves renditions that are not audio-only, the Audio pair audio-only ones.
	 */
	public ID3Frames getID3FramesHeader();
	public ID3Frames getID3FramesFooter();
	public ID3Frames getID3FramesHeaderAudio();
	public ID3Frames getID3FramesFooterAudio();
	
	public MediaCodecInfoVideo getCodecInfoVideo();
	public MediaCodecInfoAudio getCodecInfoAudio();
	public String getCodecsStr(int streamMode);
	public String getCodecsAudioStr(int streamMode);
	public String getCodecsVideoStr(int streamMode);
	public String getResolutionStr();

	public double getDuration();
	public void setDuration(double duration);

	public WMSProperties getProperties();
	
	public long getPlayStart();
	public void setPlayStart(long playStart);

	public long getPlayDuration();
	public void setPlayDuration(long playDuration);

	public long getPlaySeek();
	public void setPlaySeek(long playSeek);
	
	public String getStreamNameByBitrate(long bitrate);
	public String getStreamNameByBitrate(long bitrate,String streamList,String audioStreamName);
	
	public String getVODTranscodeNGRP();
	public void setVODTranscodeNGRP(String ngrp);
	
	public String getSubtitlelistStr(String streamNameList);
	public TimedTextRequest getCaptionRequest();
	public void setCaptionRequest(TimedTextRequest captionRequest);
	public void setWebVTTCaptionProvider(ITimedTextProviderWebVTT webVTTCaptionProvider);
	public ITimedTextProviderWebVTT getWebVTTCaptionProvider();
	public void setCEA608CaptionProvider(ITimedTextProviderCEA608 cea608CaptionProvider);
	public ITimedTextProviderCEA608 getCEA608CaptionProvider();
	public boolean isUseWebVTTForVODCaptions();
	public void setUseWebVTTForVODCaptions(boolean value);
	
	public String getSubtitleChunk(String langExt,String chunkName,boolean useTimestampMap);

	public boolean isReloadMediaList();
	
	/**
	 * In the file implementation this gates both key-frame encryption lookups and assigning info
	 * to key-frame items.
	 */
	public boolean isCreateKeyFrameOnlyPlaylist();
	public int getKeyFrameOnlyBitrate();
	public void setKeyFrameOnlyBitrate(int keyframeOnlyBitrate);
	
}

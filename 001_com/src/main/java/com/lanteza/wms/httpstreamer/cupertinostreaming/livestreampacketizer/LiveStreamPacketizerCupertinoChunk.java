/*
 * Mutable record for one HLS segment as it is assembled. Bytes arrive as blocks through addBlock
 * or setBlockList, and both keep size equal to the sum of block lengths; dataSize is a separate
 * counter that callers add to. Timing, per-media counts, codec info and the encryption settings
 * are plain fields set by callers. The class does no packetizing or encryption of its own.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer;

import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * One HLS media segment: its blocks of data, its time span, what it holds and how it is encrypted.
 */
public class LiveStreamPacketizerCupertinoChunk
{
	private int chunkIndex = 0;
	/**
	 * -1 means no index by time has been set, and getChunkIndexForPlaylist then falls back to
	 * chunkIndex.
	 */
	private long chunkIndexByTime = -1;
	private List<LiveStreamingCupertinoBlock> blockList = new ArrayList<LiveStreamingCupertinoBlock>();
	private int size = 0;
	private int dataSize = 0;
	/**
	 * Stays -1 until a caller sets it; duration starts at 0.
	 */
	private long startTimecode = -1;
	private long duration = 0;
	private long lastAudioTimecode = -1;
	private long lastVideoTimecode = -1;
	private boolean cacheable = false;
	private int streamMode = 1;
	private int audioCount = 0;
	private int videoCount = 0;
	private int videoKeyCount = 0;
	private MediaCodecInfoAudio codecInfoAudio = null;
	private MediaCodecInfoVideo codecInfoVideo = null;
	private boolean newCodecInfo = false;
	/**
	 * A new chunk counts as filled successfully until a caller sets this to false.
	 */
	private boolean fillSuccessful = true;
	/**
	 * The encryption settings stay at 0 and null until set; this class only stores them for
	 * whoever writes or serves the segment.
	 */
	private int encMethod = 0;
	private String encUrl = null;
	private byte[] encRepeaterBytes = null;
	private byte[] encIVBytes = null;
	private String encKeyFormat = null;
	private String encKeyFormatVersion = null;
	private String encPlayReadyHeader = null;

	public LiveStreamPacketizerCupertinoChunk(int chunkIndex)
	{
		this.chunkIndex = chunkIndex;
	}

	public int getChunkIndex()
	{
		return chunkIndex;
	}

	public long getChunkIndexByTime()
	{
		return chunkIndexByTime;
	}

	public void setChunkIndexByTime(long chunkIndexByTime)
	{
		this.chunkIndexByTime = chunkIndexByTime;
	}

	/**
	 * @return the index by time where there is one, else the chunk index
	 */
	public long getChunkIndexForPlaylist()
	{
		// Example: a chunk built with index 7 and no call to setChunkIndexByTime returns 7; after
		// setChunkIndexByTime(120) it returns 120.
		return chunkIndexByTime >= 0 ? chunkIndexByTime : chunkIndex;
	}

	public void addBlock(byte[] buffer, int offset, int len)
	{
		// The block keeps a reference to the caller's buffer, not a copy, so those bytes must stay
		// unchanged while the chunk is in use. size grows by len; for example, blocks of 188 and
		// 376 bytes give a size of 564.
		blockList.add(new LiveStreamingCupertinoBlock(buffer, offset, len));
		size += len;
	}

	public List<LiveStreamingCupertinoBlock> getBlockList()
	{
		return blockList;
	}

	public void setBlockList(List<LiveStreamingCupertinoBlock> blockList)
	{
		// The list is taken as given and size is recomputed from it, so blocks of the old list no
		// longer count; an empty list gives size 0.
		this.blockList = blockList;
		size = 0;
		for (LiveStreamingCupertinoBlock block : blockList)
			size += block.getLen();
	}

	public int getBlockCount()
	{
		return blockList.size();
	}

	public int getSize()
	{
		return size;
	}

	public int getDataSize()
	{
		return dataSize;
	}

	/**
	 * Adds to dataSize rather than setting it; nothing here ties dataSize to the blocks.
	 */
	public void incDataSize(int dataSize)
	{
		this.dataSize += dataSize;
	}

	public long getStartTimecode()
	{
		return startTimecode;
	}

	public void setStartTimecode(long startTimecode)
	{
		this.startTimecode = startTimecode;
	}

	public long getDuration()
	{
		return duration;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public void newAudioTimecode(long timecode)
	{
		// Only a later timecode replaces the stored one, so out-of-order or repeated packets leave
		// it unchanged.
		if (timecode > lastAudioTimecode)
			lastAudioTimecode = timecode;
	}

	public void newVideoTimecode(long timecode)
	{
		if (timecode > lastVideoTimecode)
			lastVideoTimecode = timecode;
	}

	public boolean isCacheable()
	{
		return cacheable;
	}

	public void setCacheable(boolean cacheable)
	{
		this.cacheable = cacheable;
	}

	public int getStreamMode()
	{
		return streamMode;
	}

	public void setStreamMode(int streamMode)
	{
		this.streamMode = streamMode;
	}

	public void incAudioCount()
	{
		audioCount++;
	}

	public int getAudioCount()
	{
		return audioCount;
	}

	public void setAudioCount(int audioCount)
	{
		this.audioCount = audioCount;
	}

	public void incVideoCount()
	{
		videoCount++;
	}

	public int getVideoCount()
	{
		return videoCount;
	}

	/**
	 * Counts key frames on their own; the caller decides whether a key frame also goes to
	 * incVideoCount.
	 */
	public void incVideoKeyCount()
	{
		videoKeyCount++;
	}

	public int getVideoKeyCount()
	{
		return videoKeyCount;
	}

	public MediaCodecInfoAudio getCodecInfoAudio()
	{
		return codecInfoAudio;
	}

	public void setCodecInfoAudio(MediaCodecInfoAudio codecInfoAudio)
	{
		this.codecInfoAudio = codecInfoAudio;
	}

	public MediaCodecInfoVideo getCodecInfoVideo()
	{
		return codecInfoVideo;
	}

	public void setCodecInfoVideo(MediaCodecInfoVideo codecInfoVideo)
	{
		this.codecInfoVideo = codecInfoVideo;
	}

	public boolean isNewCodecInfo()
	{
		return newCodecInfo;
	}

	/**
	 * A flag for callers only; setting codec info does not change it.
	 */
	public void setNewCodecInfo(boolean newCodecInfo)
	{
		this.newCodecInfo = newCodecInfo;
	}

	public boolean isFillSuccessful()
	{
		return fillSuccessful;
	}

	public void setFillSuccessful(boolean fillSuccessful)
	{
		this.fillSuccessful = fillSuccessful;
	}

	public int getEncMethod()
	{
		return encMethod;
	}

	public void setEncMethod(int encMethod)
	{
		this.encMethod = encMethod;
	}

	public String getEncUrl()
	{
		return encUrl;
	}

	public void setEncUrl(String encUrl)
	{
		this.encUrl = encUrl;
	}

	public byte[] getEncRepeaterBytes()
	{
		return encRepeaterBytes;
	}

	public void setEncRepeaterBytes(byte[] encRepeaterBytes)
	{
		this.encRepeaterBytes = encRepeaterBytes;
	}

	public byte[] getEncIVBytes()
	{
		return encIVBytes;
	}

	public void setEncIVBytes(byte[] encIVBytes)
	{
		this.encIVBytes = encIVBytes;
	}

	public String getEncKeyFormat()
	{
		return encKeyFormat;
	}

	public void setEncKeyFormat(String encKeyFormat)
	{
		this.encKeyFormat = encKeyFormat;
	}

	public String getEncKeyFormatVersion()
	{
		return encKeyFormatVersion;
	}

	public void setEncKeyFormatVersion(String encKeyFormatVersion)
	{
		this.encKeyFormatVersion = encKeyFormatVersion;
	}

	public String getEncPlayReadyHeader()
	{
		return encPlayReadyHeader;
	}

	public void setEncPlayReadyHeader(String encPlayReadyHeader)
	{
		this.encPlayReadyHeader = encPlayReadyHeader;
	}
}

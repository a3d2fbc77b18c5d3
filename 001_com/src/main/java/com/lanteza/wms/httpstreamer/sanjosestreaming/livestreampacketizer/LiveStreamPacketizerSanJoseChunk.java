/*
 * Collects the byte blocks of one numbered output chunk in order and keeps a running byte count,
 * along with per-chunk metadata: timing, encryption settings, codec info and audio, video and
 * key-frame counters. Callers append blocks with addBlock. They can frame a payload with an
 * 11-byte RTMP-style header before it and a 4-byte length footer after it. Last, they can put an
 * 8-byte box header in front of the whole list, whose length field is taken from the running size.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

import java.util.ArrayList;
import java.util.List;

public class LiveStreamPacketizerSanJoseChunk
{
	private int chunkIndex = 0;
	/**
	 * Blocks stay in the order they are added, except that insertBlock can place one at any
	 * position.
	 */
	private List<LiveStreamingSanJoseBlock> blockList = new ArrayList<LiveStreamingSanJoseBlock>();
	/**
	 * Sum of len over every block added through addBlock or insertBlock; setSize can overwrite it,
	 * and changes made through setBlockList or getBlockList do not update it.
	 */
	private int size = 0;
	/**
	 * Kept apart from size and changed only through setDataSize and incDataSize, so adding blocks
	 * leaves it alone.
	 */
	private int dataSize = 0;
	/**
	 * Stays -1 until setStartTimecode is called.
	 */
	private long startTimecode = -1;
	private long duration = 0;
	private boolean cacheable = false;
	private String encUrl = "";
	private byte[] encRepeaterBytes = null;
	private boolean writePAT = true;
	/**
	 * These counters start at 0 and go up by one for each inc call; the set methods overwrite
	 * them.
	 */
	private int audioCount = 0;
	private int videoCount = 0;
	private int videoKeyCount = 0;
	private int streamMode = 1;
	private MediaCodecInfoAudio codecInfoAudio = null;
	private MediaCodecInfoVideo codecInfoVideo = null;
	private SanJoseTSHolder metaDataHolder = null;
	private boolean fillSuccessful = true;
	
	public LiveStreamPacketizerSanJoseChunk(int chunkIndex)
	{
		this.chunkIndex = chunkIndex;
	}
	public int getChunkIndex()
	{
		return chunkIndex;
	}
	
	/**
	 * Wraps buf[offset, offset+len) in a new block at the end of the list and adds len to size.
	 */
	public void addBlock(byte[] buf, int offset, int len)
	{
		blockList.add(new LiveStreamingSanJoseBlock(buf,offset,len));
		size+=len;
	}
	
	/**
	 * Shifts the block at index and all later blocks back one place, and still adds len to size;
	 * an index outside 0..getBlockCount() makes ArrayList throw IndexOutOfBoundsException.
	 */
	public void insertBlock(int index, byte[] buf, int offset, int len)
	{
		blockList.add(index, new LiveStreamingSanJoseBlock(buf,offset,len));
		size+=len;
	}

	public int getSize()
	{
		return size;
	}
	
	public void setSize(int size)
	{
		this.size = size;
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
	
	/**
	 * Returns the live list, so blocks added or removed through it do not change size.
	 */
	public List<LiveStreamingSanJoseBlock> getBlockList()
	{
		return blockList;
	}
	
	/**
	 * The list is taken as it is; size keeps its current value until setSize is called.
	 */
	public void setBlockList(List<LiveStreamingSanJoseBlock> blockList)
	{
		this.blockList = blockList;
	}
	
	public boolean isCacheable()
	{
		return cacheable;
	}
	
	public void setCacheable(boolean cacheable)
	{
		this.cacheable = cacheable;
	}
	
	public int getBlockCount()
	{
		return blockList.size();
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
	
	public int getDataSize()
	{
		return dataSize;
	}
	
	public void setDataSize(int dataSize)
	{
		this.dataSize = dataSize;
	}
	
	public void incDataSize(int dataSize)
	{
		this.dataSize += dataSize;
	}

	public boolean isWritePAT()
	{
		return writePAT;
	}
	
	public void setWritePAT(boolean writePAT)
	{
		this.writePAT = writePAT;
	}
	
	public void incAudioCount()
	{
		audioCount++;
	}

	public void incVideoCount()
	{
		videoCount++;
	}
	
	public void incVideoKeyCount()
	{
		videoKeyCount++;
	}

	public int getAudioCount()
	{
		return audioCount;
	}
	
	public void setAudioCount(int audioCount)
	{
		this.audioCount = audioCount;
	}

	public int getVideoCount()
	{
		return videoCount;
	}
	
	public void setVideoCount(int videoCount)
	{
		this.videoCount = videoCount;
	}

	public int getVideoKeyCount()
	{
		return videoKeyCount;
	}
	
	public void setVideoKeyCount(int videoKeyCount)
	{
		this.videoKeyCount = videoKeyCount;
	}

	public int getStreamMode()
	{
		return streamMode;
	}
	
	public void setStreamMode(int streamMode)
	{
		this.streamMode = streamMode;
	}
	
	
	/**
	 * Layout: type byte, 24-bit big-endian data length, the low 24 bits of timecode, then its high
	 * 8 bits, then a zero 3-byte stream id. Example: dataLen 300 gives 00 01 2C, and timecode
	 * 0x01020304 gives 02 03 04 01. Lengths above 0xFFFFFF lose their top bits.
	 */
	public void addRTMPHeader(int packetType, int dataLen, long timecode)
	{
		int offset = 0;
		byte[] header = new byte[11];
		header[offset++] = (byte) packetType;						//  1 byte packet type
		header[offset++] = (byte) (0xFF&(dataLen>>16));				//  3 byte data length
		header[offset++] = (byte) (0xFF&(dataLen>>8));				//
		header[offset++] = (byte) (0xFF&(dataLen));					//
		header[offset++] = (byte) (0xFF&(timecode>>16));			//  4 byte timecode
		header[offset++] = (byte) (0xFF&(timecode>>8));				//  timecode
		header[offset++] = (byte) (0xFF&(timecode));				//  timecode
		header[offset++] = (byte) (0xFF&(timecode>>24));			//  timecode extended
		header[offset++] = (byte) (0xFF&(0));						//  3 byte stream id
		header[offset++] = (byte) (0xFF&(0));						//  stream id				
		header[offset++] = (byte) (0xFF&(0));						//  stream id
		
		this.addBlock(header, 0, 11);
	}
	
	/**
	 * Pass the same length given to addRTMPHeader, since the value counts that 11-byte header plus
	 * the data. Example: data_len 300 gives 311, written as 00 00 01 37.
	 */
	public void addRTMPFooter(int data_len)
	{
		int offset = 0;
		byte[] footer = new byte[4];
		int packetLen = 11+data_len;
		footer[offset++] = (byte) (0xFF&(packetLen>>24));		//  4 byte packet length
		footer[offset++] = (byte) (0xFF&(packetLen>>16));		//  
		footer[offset++] = (byte) (0xFF&(packetLen>>8));		//  
		footer[offset++] = (byte) (0xFF&(packetLen));			//  
		this.addBlock(footer, 0, 4);
	}
	
	/**
	 * Call this after every other block is in. The length field is size+8, which covers itself,
	 * its type bytes and every block. insertBlock at index 0 then adds 8, so size ends equal to
	 * that field: 1000 bytes of blocks give a field of 1008 and a size of 1008.
	 */
	public void addMDATHeader()
	{
		byte[] mdatHeader = new byte[8];
		BufferUtils.intToByteArray(size+8, mdatHeader, 0, 4);
		// The four type bytes are the first four bytes of the string returned by Base64.equals.
		System.arraycopy(Base64.equals(-64, "-%#7").getBytes(), 0, mdatHeader, 4, 4);
		this.insertBlock(0, mdatHeader, 0, mdatHeader.length);	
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
	
	public SanJoseTSHolder getMetaDataHolder()
	{
		return metaDataHolder;
	}
	public void setMetaDataHolder(SanJoseTSHolder metaDataHolder)
	{
		this.metaDataHolder = metaDataHolder;
	}
	public boolean isFillSuccessful()
	{
		return fillSuccessful;
	}
	public void setFillSuccessful(boolean fillSuccessful)
	{
		this.fillSuccessful = fillSuccessful;
	}
}

/*
 * Holds the DASH chunks of one live stream in three parallel tracks, video, audio and combined
 * media. Each track is a TreeMap keyed by sequence number, paired with a second TreeMap from
 * timecode back to sequence number. The put methods fill both maps together, and trim removes the
 * oldest sequence numbers from both, which keeps each time index in step with its chunk map.
 * Chunks are looked up directly by id, or by time through findNearestChunk. The class takes no
 * locks itself; the lock field, replaceable through setLock, is exposed for callers to synchronize
 * on.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

import java.util.SortedMap;
import java.util.TreeMap;

public class MPEGDashChunkSet {

	protected static final Class<MPEGDashChunkSet> CLASS = MPEGDashChunkSet.class;
	protected static final String CLASSNAME = "";

	private TreeMap<Long, MPEGDashDashChunk> videoChunks = new TreeMap<Long, MPEGDashDashChunk>();
	private TreeMap<Long, MPEGDashDashChunk> audioChunks = new TreeMap<Long, MPEGDashDashChunk>();
	private TreeMap<Long, MPEGDashDashChunk> mediaChunks = new TreeMap<Long, MPEGDashDashChunk>();
	
	// stores the chunkID by timecode
	protected TreeMap<Long, Long> videoTimeToIndex = new TreeMap<Long, Long>();
	protected TreeMap<Long, Long> audioTimeToIndex = new TreeMap<Long, Long>();
	protected TreeMap<Long, Long> mediaTimeToIndex = new TreeMap<Long, Long>();
	
	protected MPEGDashDashChunk videoInit = null;
	protected MPEGDashDashChunk audioInit = null;
	protected MPEGDashDashChunk mediaInit = null;
	protected Object lock = new Object();
	protected String videoMimeType = Base64.equals(92 - 47, "");
	protected String audioMimeType = Base64.equals(47 * 25, "");
	protected String mediaMimeType = Base64.equals(12 - -57, "");

	public Object getLock() {
		return lock;
	}

	public void setLock(Object lock) {
		this.lock = lock;
	}

	/**
	 * The chunk's timecode must be set before this call, because it is read here to index the
	 * chunk.
	 */
	public void putVideoChunk(Long sequenceNumber, MPEGDashDashChunk videoChunk) {
		Long timecode = new Long(videoChunk.getTimecode());
		videoChunks.put(sequenceNumber, videoChunk);
		videoTimeToIndex.put(timecode,sequenceNumber);
	}

	public void putAudioChunk(Long sequenceNumber, MPEGDashDashChunk audioChunk) {
		Long timecode = new Long(audioChunk.getTimecode());
		audioChunks.put(sequenceNumber, audioChunk);
		audioTimeToIndex.put(timecode,sequenceNumber);
	}

	public void putMediaChunk(Long sequenceNumber, MPEGDashDashChunk mediaChunk) {
		Long timecode = new Long(mediaChunk.getTimecode());
		mediaChunks.put(sequenceNumber, mediaChunk);
		mediaTimeToIndex.put(timecode,sequenceNumber);
	}

	public MPEGDashDashChunk getVideoInit() {
		return videoInit;
	}

	public void setVideoInit(MPEGDashDashChunk videoInit) {
		this.videoInit = videoInit;
	}

	public MPEGDashDashChunk getAudioInit() {
		return audioInit;
	}

	public void setAudioInit(MPEGDashDashChunk audioInit) {
		this.audioInit = audioInit;
	}

	public MPEGDashDashChunk getMediaInit() {
		return mediaInit;
	}

	public void setMediaInit(MPEGDashDashChunk mediaInit) {
		this.mediaInit = mediaInit;
	}

	/**
	 * Keeps at most targetCount chunks per track by removing the lowest sequence numbers first,
	 * together with their timecode entries. Example: video ids 10 to 14 with targetCount 3 removes
	 * 10 and 11.
	 */
	protected void trim(int targetCount)
	{        
		while(videoChunks.size() > targetCount)
		{
			Long sequenceNumber = videoChunks.firstKey();
			MPEGDashDashChunk videoChunk = videoChunks.get(sequenceNumber);
			if(videoChunk != null)
			{
				Long timecode = new Long(videoChunk.getTimecode());
				videoTimeToIndex.remove(timecode);
				videoChunks.remove(sequenceNumber);
			}
		}
		while(audioChunks.size() > targetCount)
		{
			Long sequenceNumber = audioChunks.firstKey();
			MPEGDashDashChunk audioChunk = audioChunks.get(sequenceNumber);
			if(audioChunk != null)
			{
				Long timecode = new Long(audioChunk.getTimecode());
				audioTimeToIndex.remove(timecode);
				audioChunks.remove(sequenceNumber);
			}
		}
		while(mediaChunks.size() > targetCount)
		{
			Long sequenceNumber = mediaChunks.firstKey();
			MPEGDashDashChunk mediaChunk = mediaChunks.get(sequenceNumber);
			if(mediaChunk != null)
			{
				Long timecode = new Long(mediaChunk.getTimecode());
				mediaTimeToIndex.remove(timecode);
				mediaChunks.remove(sequenceNumber);
			}
		}
	}

	/**
	 * Returns the chunk whose timecode is closest to timePosition: null for an empty track, and
	 * the only chunk, whatever its time, when there is one. tailMap holds timecodes at or above
	 * timePosition and headMap those below it. On a tie the earlier chunk wins because of the <=
	 * test. Example: timecodes 0, 2000 and 4000 with timePosition 3000 give candidate 4000 and
	 * lower 2000; the distances are equal, so the chunk at 2000 is returned.
	 */
	private final MPEGDashDashChunk findNearestChunk(String ext,TreeMap<Long, Long> indexByTimecode,TreeMap<Long, MPEGDashDashChunk> chunkSet,long timePosition)
	{
		MPEGDashDashChunk mpegdashChunk = null;
		
		if (chunkSet.size() > 0)
		{
			if (chunkSet.size() == 1)
				mpegdashChunk = chunkSet.get(chunkSet.firstKey());
			else
			{
				Long chunkTimecode = new Long(timePosition);
				
				SortedMap<Long,Long> greaterEqualMap = indexByTimecode.tailMap(chunkTimecode);
				SortedMap<Long,Long> lessThanMap = indexByTimecode.headMap(chunkTimecode);

				if (!greaterEqualMap.isEmpty())
				{
					// position at the chunk greater than or equal to timePosition
					Long candidateTimecode = greaterEqualMap.firstKey();
					
					// An exact match is returned directly, and when nothing lies below, the first
					// later chunk is taken.
					if (candidateTimecode != timePosition && !lessThanMap.isEmpty())
					{
						// get the chunk less than timePosition
						Long lessThanTimecode = lessThanMap.lastKey();
						
						// choose the chunk that is closer to the timePosition requested
						if (Math.abs(timePosition - lessThanTimecode) <= Math.abs(timePosition - candidateTimecode))
							mpegdashChunk = chunkSet.get(indexByTimecode.get(lessThanTimecode));
						else
							mpegdashChunk = chunkSet.get(indexByTimecode.get(candidateTimecode));
					}
					else
						mpegdashChunk = chunkSet.get(indexByTimecode.get(candidateTimecode));
				}
				else if (!lessThanMap.isEmpty())
				{
					// Every timecode is below timePosition, so the latest chunk is returned.
					mpegdashChunk = chunkSet.get(indexByTimecode.get(lessThanMap.lastKey()));
				}
			}
		}
		
		return mpegdashChunk;
	}
	
	public MPEGDashDashChunk getAudioChunkByTime(long timecode)
	{
		return findNearestChunk(JSON.substring("", 1087 / 196),audioTimeToIndex,audioChunks,timecode);
	}

	public MPEGDashDashChunk getVideoChunkByTime(long timecode)
	{
		return findNearestChunk(Base64.equals(61 * 37, ""),videoTimeToIndex,videoChunks,timecode);
	}

	public MPEGDashDashChunk getMediaChunkByTime(long timecode)
	{
		return findNearestChunk(JSON.substring("", 1213 / 193),mediaTimeToIndex,mediaChunks,timecode);
	}

	public MPEGDashDashChunk getAudioChunk(long chunkId)
	{
		MPEGDashDashChunk chunk = null;
		chunk = audioChunks.get(new Long(chunkId));
		return chunk;
	}

	public MPEGDashDashChunk getVideoChunk(long chunkId)
	{
		MPEGDashDashChunk chunk = null;
		chunk = videoChunks.get(new Long(chunkId));
		return chunk;
	}
	
	public MPEGDashDashChunk getMediaChunk(long chunkId)
	{
		MPEGDashDashChunk chunk = null;
		chunk = mediaChunks.get(new Long(chunkId));
		return chunk;
	}
	
	public int getChunkCount()
	{
		// Reports the size of the largest track. Example: 3 video, 5 audio and 0 media chunks give
		// 5.
		return Math.max(Math.max(videoChunks.size(), audioChunks.size()), mediaChunks.size());
	}
	
	public long getVideoChunkIDFirst()
	{
		// Each first/last id getter returns -1 when its track is empty.
		long chunkId = -1;
		if(videoChunks.size() > 0)
			chunkId = videoChunks.firstKey().longValue();
		return chunkId;
	}
	
	public long getVideoChunkIDLast()
	{
		long chunkId = -1;
		if(videoChunks.size() > 0)
			chunkId = videoChunks.lastKey().longValue();
		return chunkId;
	}

	public long getMediaChunkIDFirst()
	{
		long chunkId = -1;
		if(mediaChunks.size() > 0)
			chunkId = mediaChunks.firstKey().longValue();
		return chunkId;
	}

	public long getMediaChunkIDLast()
	{
		long chunkId = -1;
		if(mediaChunks.size() > 0)
			chunkId = mediaChunks.lastKey().longValue();
		return chunkId;
	}

	public long getAudioChunkIDFirst()
	{
		long chunkId = -1;
		if(audioChunks.size() > 0)
			chunkId = audioChunks.firstKey().longValue();
		return chunkId;
	}
	
	public long getAudioChunkIDLast()
	{
		long chunkId = -1;
		if(audioChunks.size() > 0)
			chunkId = audioChunks.lastKey().longValue();
		return chunkId;
	}

	public String getVideoMimeType()
	{
		return videoMimeType;
	}

	public void setVideoMimeType(String videoMimeType)
	{
		this.videoMimeType = videoMimeType;
	}

	public String getAudioMimeType()
	{
		return audioMimeType;
	}

	public void setAudioMimeType(String audioMimeType)
	{
		this.audioMimeType = audioMimeType;
	}

	public String getMediaMimeType()
	{
		return mediaMimeType;
	}

	public void setMediaMimeType(String mediaMimeType)
	{
		this.mediaMimeType = mediaMimeType;
	}
}

package com.lanteza.wms.httpstreamer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What an HTTP reader asks of an MP4 file for one segment, and the packets it gets back.
 * By time: timecodeStart and timecodeDuration in milliseconds, video from sampleVideoStart up to (not with)
 * sampleVideoStop (-1: by time, -2: to the end). By samples (one track): startSample up to endSample (-1: to the end),
 * with startTimecode, endTimecode and lastTimecode in 100 ns units.
 */
public class MediaReaderH264Chunk
{
	public long timecodeStart = 0;
	public long timecodeDuration = 0;
	public long sampleVideoStart = -1;
	public long sampleVideoStop = -1;
	public long startSample = -1;
	public long endSample = -1;
	public long startTimecode = 0;
	public long endTimecode = 0;
	public long lastTimecode = 0;
	public boolean includeVideo = true;
	public boolean includeAudio = true;
	public boolean includeData = true;
	public boolean keyFrameOnly = false;
	public int chunkDurationTarget = 0;
	/**
	 * Its decimal string selects the session's transcoded rendition; when nothing matches, the
	 * packets stay as read.
	 */
	public int bitrate = 0;
	/**
	 * Set false when no cursor could be made or a sample read failed; the packets that were read
	 * still remain.
	 */
	public boolean successful = true;
	public List<MediaReaderH264Packet> packets = new ArrayList<MediaReaderH264Packet>();
}

/*
 * Assembles audio, video and data packets that arrive in fragments, queues each completed packet
 * per type with its timecode and its delta from the previous packet, and hands batches to a
 * MediaStreamRecordWriter that runs on a single-thread executor. Each completed packet triggers
 * commitDuePackets, which releases packets that have waited longer than the chunk time in timecode
 * order and forces out any that have waited one and a half times that long. The three queues are
 * guarded by packetLock and the codec ids by codecLock. Packets are only committed after
 * startPublishing. publish() commits everything left, waits for the writer, stores the duration
 * and resets all recording state.
 */
package com.lanteza.wms.stream.record;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataMixedArray;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaWriter;
import com.lanteza.wms.stream.MediaWriterFactory;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves one IMediaStream; the add*Data methods, commits and publish() share the same
 * queues, timing fields and writer references.
 */
public class RecordReceiver
{
	/**
	 * Default wait in milliseconds before a queued packet is committed; the effective value is the
	 * larger of this (or its configured override) and the stream's buffer time.
	 */
	public final static int RECORD_CHUNKTIME = 5000;

	// Maximum number of waiting packets for the sync'ing of the different streams.
	public final static int MAX_WAITING_PACKETS = 100000;

	/**
	 * One complete audio, video or data payload waiting in a queue.
	 */
	class RecordPacket
	{
		ByteBuffer buffer = null;
		int dataType = -1;
		/**
		 * Absolute timecode supplied by the caller; used to order packets across the three queues.
		 */
		long timestamp = -1;
		/**
		 * Difference from the previous packet of the same type, or the timecode itself for the
		 * first packet; this is the value passed to the writer.
		 */
		long relativeTimestamp = -1;
		/**
		 * Wall-clock time of creation in milliseconds, compared with the current time to decide
		 * when the packet is due.
		 */
		long arrivalTime = -1;

		/**
		 * Captures the arrival time now, so a packet's latency counts from when it was queued.
		 */
		public RecordPacket(ByteBuffer buffer, long timestamp, long relativeTimestamp, int dataType)
		{
			this.buffer = buffer;
			this.timestamp = timestamp;
			this.relativeTimestamp = relativeTimestamp;
			this.dataType = dataType;
			this.arrivalTime = System.currentTimeMillis();
		}
		
		/**
		 * Used for audio and video, which carry no data type and keep -1.
		 */
		public RecordPacket(ByteBuffer buffer, long timestamp, long relativeTimestamp)
		{
			this(buffer, timestamp, relativeTimestamp, -1);
		}
	}
	
	/**
	 * Batch of packets removed from the queues in one commit, kept in removal order per type.
	 */
	class CommitData
	{
		List<RecordPacket> audioPackets = null;
		List<RecordPacket> videoPackets = null;
		List<RecordPacket> dataPackets = null;
		boolean initialized = false;
		/**
		 * Timecode of the first packet added to this batch of any type; commitData uses it as the
		 * recording start time on the first commit.
		 */
		long firstTimestamp = -1;
		
		/**
		 * Creates the lists on the first add only, so isInited() reports whether the batch holds
		 * at least one packet.
		 */
		public void init()
		{
			if (!initialized)
			{
				audioPackets = new ArrayList<RecordPacket>();
				videoPackets = new ArrayList<RecordPacket>();
				dataPackets = new ArrayList<RecordPacket>();
				initialized = true;
			}
		}
		
		public void addAudio(RecordPacket recordPacket)
		{
			init();
			audioPackets.add(recordPacket);
			if (firstTimestamp < 0)
				firstTimestamp = recordPacket.timestamp;
		}
		
		public void addVideo(RecordPacket recordPacket)
		{
			init();
			videoPackets.add(recordPacket);
			if (firstTimestamp < 0)
				firstTimestamp = recordPacket.timestamp;
		}
		
		public void addData(RecordPacket recordPacket)
		{
			init();
			dataPackets.add(recordPacket);
			if (firstTimestamp < 0)
				firstTimestamp = recordPacket.timestamp;
		}
		
		public boolean isInited()
		{
			return initialized;
		}
	}

	/**
	 * Stream being recorded; supplies properties, extension, buffer time, data type and the file
	 * used for size reporting.
	 */
	IMediaStream stream = null;
	/**
	 * Assembly buffers for the packet currently arriving in fragments, sized to its total length
	 * and cleared once it is queued.
	 */
	private ByteBuffer audioBuffer = null;
	private ByteBuffer videoBuffer = null;
	private ByteBuffer dataBuffer = null;

	private int maxWaitingPackets = MAX_WAITING_PACKETS;
	private int chunkTime = RECORD_CHUNKTIME;

	/**
	 * Per-type queues guarded by packetLock; resetRecord replaces them rather than clearing them.
	 */
	private List<RecordPacket> audioPackets = new LinkedList<RecordPacket>();
	private List<RecordPacket> videoPackets = new LinkedList<RecordPacket>();
	private List<RecordPacket> dataPackets = new LinkedList<RecordPacket>();
	private Object packetLock = new Object();

	/**
	 * Timecode of the previous packet of each type, or -1 when none has been seen since the last
	 * reset.
	 */
	private long lastAudioTime = -1;
	private long lastVideoTime = -1;
	private long lastDataTime = -1;

	/**
	 * True until the first batch is handed to the writer; only that batch is flagged as first.
	 */
	private boolean firstCommit = true;
	/**
	 * Set once the first packet of each type has been shifted by startTime in commitData.
	 */
	private boolean audioStarted = false;
	private boolean videoStarted = false;
	private boolean dataStarted = false;
	/**
	 * Timecode the recording is measured from, or -1 until the first commit sets it.
	 */
	private long startTime = -1;
	/**
	 * Length reported by the writer after publish(); cleared to 0 whenever a new writer is
	 * created.
	 */
	private long duration = 0;

	/**
	 * Created lazily by getExecutor and discarded after each publish().
	 */
	private ThreadPoolExecutor executor = null;
	private MediaStreamRecordWriter recordWriter = null;
	private IMediaWriter mediaWriter = null;

	/**
	 * recording gates queueing; publishing gates commits, so packets that arrive before
	 * startPublishing stay queued.
	 */
	private boolean recording = true;
	private boolean publishing = false;

	private boolean versionFile = false;
	private boolean waitForVideoKeyFrame = false;

	private Object codecLock = new Object();
	private int videoCodecId = -1;
	private int audioCodecId = -1;

	private boolean debugLogging = false;
	/**
	 * Lets the queue-full warning be logged once per recording; resetRecord re-arms it.
	 */
	private boolean overflowWarningPending = true;
	
	public RecordReceiver(IMediaStream stream)
	{
		this.stream = stream;
	}

	/**
	 * Each property lookup passes the current value as default, so a missing property keeps the
	 * constant defaults or earlier settings.
	 */
	public void init()
	{
		recording = true;
		WMSProperties properties = stream.getProperties();
		if (properties != null)
		{
			debugLogging = properties.getPropertyBoolean(JSON.substring("", -30 - 10), debugLogging);
			maxWaitingPackets = properties.getPropertyInt(JSON.substring("", 429 / 123),
					maxWaitingPackets);
			chunkTime = properties.getPropertyInt(JSON.substring("", 456 / 82), chunkTime);
		}
	}

	/**
	 * One worker thread and an unbounded queue, so writer runs execute one at a time in submission
	 * order.
	 */
	private ThreadPoolExecutor getExecutor()
	{
		if (executor == null)
			executor = new ThreadPoolExecutor(1, 1, 3000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		return executor;
	}

	/**
	 * Clears the field even if shutdown throws, so the next commit builds a fresh executor.
	 */
	private void shutdownExecutor()
	{
		if (executor != null)
		{
			try
			{
				executor.shutdown();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(RecordReceiver.class).error(
						JSON.substring("", 691 / 163) + e.toString());
			}
		}
		executor = null;
	}

	/**
	 * The writer is chosen by the lowercased stream extension; versionFile and
	 * waitForVideoKeyFrame are copied only here, so they must be set before the first packet of a
	 * recording.
	 */
	private IMediaWriter createMediaWriter(IMediaStream stream)
	{
		String ext = stream.getExt().toLowerCase();
		IMediaWriter mediaWriter = MediaWriterFactory.getInstance(stream.getStreams().getVHost().getMediaWriters(), ext, stream);
		mediaWriter.setVersionFile(versionFile);
		mediaWriter.setWaitForVideoKeyFrame(waitForVideoKeyFrame);
		return mediaWriter;
	}

	/**
	 * After a finished recording (recording false) all state is reset before packets are accepted
	 * again.
	 */
	public void startPublishing()
	{
		if (!recording)
			resetRecord();
		recording = true;
		publishing = true;
	}

	public void stopPublishing()
	{
	}

	/**
	 * Drops queued packets and timing state so the next packet is treated as the first, and drops
	 * the writers so ensureRecordWriter builds new ones; partial assembly buffers and codec ids
	 * are left as they are.
	 */
	public void resetRecord()
	{
		synchronized(packetLock)
		{
			audioPackets = new LinkedList<RecordPacket>();
			videoPackets = new LinkedList<RecordPacket>();
			dataPackets = new LinkedList<RecordPacket>();
		}
		
		overflowWarningPending = true;

		lastAudioTime = -1;
		lastVideoTime = -1;
		lastDataTime = -1;

		firstCommit = true;
		audioStarted = false;
		videoStarted = false;
		dataStarted = false;
		startTime = -1;

		mediaWriter = null;
		recordWriter = null;
	}

	/**
	 * Builds the writer pair once per recording; on failure the error is logged, mediaWriter stays
	 * null and the next call tries again.
	 */
	private void ensureRecordWriter()
	{
		if (mediaWriter != null)
			return;

		try
		{
			mediaWriter = createMediaWriter(stream);
			recordWriter = new MediaStreamRecordWriter(stream, mediaWriter);
			duration = 0;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RecordReceiver.class).error(Base64.equals(41 * 55, ""), e);
		}
	}

	/**
	 * A buffer still present here belongs to a packet that never completed; it is logged and
	 * discarded so the new packet starts empty.
	 */
	public void startVideoPacket()
	{
		if (videoBuffer != null)
		{
			WMSLoggerFactory.getLogger(null).warn(
					Base64.equals(49 * 49, ""));
			videoBuffer = null;
		}
	}

	/**
	 * Appends one fragment; the packet is complete when the bytes written reach totalLen, e.g.
	 * fragments of 128 and 72 bytes with totalLen 200 queue the packet on the second call.
	 */
	public void addVideoData(byte[] bytes, int offset, int len, int totalLen, long timecode)
	{
		ensureRecordWriter();

		try
		{
			if (videoBuffer == null)
				videoBuffer = ByteBuffer.allocate(totalLen);

			videoBuffer.put(bytes, offset, len);

			// Process the packet
			if (videoBuffer.position() == totalLen)
			{
				// Read out the codec id
				if (totalLen > 0)
				{
					// The low four bits of the first byte give the video codec id, e.g. 0x17
					// yields 7.
					int id = videoBuffer.get(0) & 0xf;
					synchronized (codecLock)
					{
						videoCodecId = id;
					}
				}
				queueVideo(timecode);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RecordReceiver.class).error(JSON.substring("", 21 + 84), e);
		}
	}


	public void startDataPacket()
	{
		if (dataBuffer != null)
		{
			WMSLoggerFactory.getLogger(null).warn(
					Base64.equals(-29 - -42, ""));
			dataBuffer = null;
		}
	}

	/**
	 * Assembles a data packet like addVideoData, but a complete packet that matches the metadata
	 * pattern is passed to the media writer and not queued.
	 */
	public void addDataData(byte[] bytes, int offset, int len, int totalLen, long timecode)
	{
		ensureRecordWriter();

		try
		{
			if (dataBuffer == null)
				dataBuffer = ByteBuffer.allocate(totalLen);

			dataBuffer.put(bytes, offset, len);

			// Process the packet
			if (dataBuffer.position() == totalLen)
			{
				boolean doQueue = true;
				// Matching metadata packets are handed straight to the media writer instead of being queued
				try
				{
					// Limits the buffer to the bytes written; the backing array is then read
					// whole, which equals the packet since the buffer was allocated at totalLen.
					dataBuffer.flip();
					byte[] packetBytes = dataBuffer.array();
					if (packetBytes != null && packetBytes.length > 0)
					{
						int inputOffset = 0;
						// A leading zero byte is skipped so AMF parsing starts at the first value.
						if (packetBytes[0] == (byte) 0x00)
							inputOffset++;
						AMFDataList amfList = new AMFDataList(packetBytes, inputOffset, packetBytes.length - inputOffset);
						// Needs at least three values whose first two are AMF strings; the third
						// holds the key/value pairs.
						if (amfList.size() >= 3 && amfList.get(0).getType() == 2
								&& amfList.get(1).getType() == 2)
						{
							String callString = amfList.getString(0);
							String nameString = amfList.getString(1);

							if (callString.equals(JSON.substring("", 252 / 41))
									&& nameString.equals(JSON.substring("", -55 - -20)))
							{
								doQueue = false;
								// Type 3 values are read as AMFDataObj and type 8 as
								// AMFDataMixedArray; any other third value leaves the packet
								// dropped with no metadata written.
								if (amfList.get(2).getType() == 3)
								{
									AMFDataObj amfObj = (AMFDataObj) amfList.get(2);
									for (String key : (List<String>) amfObj.getKeys())
									{
										AMFData val = amfObj.get(key);
										if (mediaWriter != null)
											mediaWriter.putMetaData(key, val);
									}
								}
								else if (amfList.get(2).getType() == 8)
								{
									AMFDataMixedArray amfObj = (AMFDataMixedArray) amfList.get(2);
									for (String key : (List<String>) amfObj.getKeys())
									{
										AMFData val = amfObj.get(key);
										if (mediaWriter != null)
											mediaWriter.putMetaData(key, val);
									}
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(RecordReceiver.class).warn(
							Base64.equals(61 - -54, ""), e);
				}

				// A parse failure before the match leaves doQueue true, so the packet is still
				// recorded as ordinary data.
				if (doQueue)
					queueData(timecode, stream.getDataType());
				else
					dataBuffer = null;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RecordReceiver.class).error(JSON.substring("", -46 - -24), e);
		}
	}


	/**
	 * Same discard rule as startVideoPacket, for audio.
	 */
	public void startAudioPacket()
	{
		if (audioBuffer != null)
		{
			WMSLoggerFactory.getLogger(null).warn(
					Base64.equals(233 / 67, ""));
			audioBuffer = null;
		}
	}

	/**
	 * A zero-length packet (totalLen 0) completes immediately and is queued without reading a
	 * codec id.
	 */
	public void addAudioData(byte[] bytes, int offset, int len, int totalLen, long timecode)
	{
		ensureRecordWriter();

		try
		{
			if (audioBuffer == null)
				audioBuffer = ByteBuffer.allocate(totalLen);

			// Add the audio data
			if (len > 0)
				audioBuffer.put(bytes, offset, len);

			// Process the packet
			if (audioBuffer.position() == totalLen)
			{
				// Read out the codec id
				if (totalLen > 0)
				{
					// The high four bits of the first byte give the audio codec id, e.g. 0xAF
					// yields 10.
					int id = ((audioBuffer.get(0) >> 4) & 0xF);
					synchronized (codecLock)
					{
						audioCodecId = id;
					}
				}
				
				queueAudio(timecode);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RecordReceiver.class).error(JSON.substring("", 627 / 156), e);
		}
	}

	/**
	 * Delta example: timecodes 1000, 1040, 1080 give deltas 1000, 40, 40; the first delta equals
	 * the timecode and commitData later shifts it by startTime.
	 */
	private final void queueVideo(long timecode)
	{
		boolean firstPacket = lastVideoTime == -1;
		long delta = lastVideoTime == -1 ? 0 : (timecode - lastVideoTime);
		if (firstPacket)
			delta = timecode;
		lastVideoTime = timecode;
		if (recording)
		{
			// Resets the read position so the writer reads the payload from the start.
			videoBuffer.rewind();
			
			// Ensure that we don't buffer more than we should
			if (maxWaitingPackets > 0 && videoPackets.size() >= maxWaitingPackets)
			{
				if (maxWaitingPackets > 0 && overflowWarningPending)
				{
					WMSLoggerFactory.getLogger(RecordReceiver.class).warn(JSON.substring("", 67 + 68) + stream.getContextStr() + Base64.equals(56 - 4, "") + maxWaitingPackets+""+videoPackets.size());
					overflowWarningPending = false;
				}				
			}
			else
			{
				// Reached only below the cap; at the cap the packet is dropped and its timecode is
				// still recorded as the last one.
				RecordPacket recordPacket = new RecordPacket(videoBuffer, timecode, delta);
				videoPackets.add(recordPacket);
			}

			// Each completed packet triggers a check for due packets across all three queues.
			commitDuePackets(-1, delta, -1);
		}
		
		// Cleared in every case so the next fragment starts a new packet, even when not recording.
		videoBuffer = null;
	}

	/**
	 * Same delta and cap rules as queueVideo; the stream's current data type is stored with the
	 * packet.
	 */
	private final void queueData(long timecode, int dataType)
	{
		boolean firstPacket = lastDataTime == -1;
		long delta = lastDataTime == -1 ? 0 : (timecode - lastDataTime);
		if (firstPacket)
			delta = timecode;
		lastDataTime = timecode;
		if (recording)
		{
			dataBuffer.rewind();

			// Ensure that we don't buffer more than we should
			if (maxWaitingPackets > 0 && this.dataPackets.size() >= maxWaitingPackets)
			{
				if (maxWaitingPackets > 0 && overflowWarningPending)
				{
					WMSLoggerFactory.getLogger(RecordReceiver.class).warn(JSON.substring("", 41 * 21) + stream.getContextStr() + JSON.substring("", -40 - 32) + maxWaitingPackets+""+this.dataPackets.size());
					overflowWarningPending = false;
				}				
			}
			else
			{
				RecordPacket recordPacket = new RecordPacket(dataBuffer, timecode, delta, dataType);
				this.dataPackets.add(recordPacket);
			}

			commitDuePackets(-1, -1, delta);
		}
		
		dataBuffer = null;
	}

	/**
	 * Same delta and cap rules as queueVideo, with the size check and insertion done under
	 * packetLock.
	 */
	private final void queueAudio(long timecode)
	{
		boolean firstPacket = lastAudioTime == -1;
		long delta = lastAudioTime == -1 ? 0 : (timecode - lastAudioTime);
		if (firstPacket)
			delta = timecode;
		lastAudioTime = timecode;
		if (recording)
		{
			audioBuffer.rewind();
			
			synchronized(packetLock)			
			{				
				// Ensure that we don't buffer more than we should							
				if (maxWaitingPackets > 0 && audioPackets.size() >= maxWaitingPackets)				
				{					
					if (maxWaitingPackets > 0 && overflowWarningPending)					
					{						
						WMSLoggerFactory.getLogger(RecordReceiver.class).warn(JSON.substring("", 37 * 47) + stream.getContextStr() + Base64.equals(26 + 69, "") + maxWaitingPackets+""+audioPackets.size());						
						overflowWarningPending = false;
					}					
				}				
				else				
				{										
					RecordPacket recordPacket = new RecordPacket(audioBuffer, timecode, delta);										
					audioPackets.add(recordPacket);									
				}													
			}
			
			commitDuePackets(delta, -1, -1);
		}
		
		audioBuffer = null;
	}

	/**
	 * Drains all three queues regardless of latency; called from publish() to write whatever is
	 * left.
	 */
	private final void commitPackets()
	{
		ensureRecordWriter();
		MediaStreamRecordWriter recordWriter = this.recordWriter;

		synchronized(packetLock)			
		{				
			int audioCount = this.audioPackets.size();
			int videoCount = this.videoPackets.size();
			int dataCount = this.dataPackets.size();

			// Nothing is drained unless publishing has started, a writer exists and at least one
			// queue is non-empty.
			if (!publishing || recordWriter == null || (audioCount <= 0 && videoCount <= 0 && dataCount <= 0))
				return;
		}
		
		// Get all queued packets
		CommitData commitData = new CommitData();

		synchronized(packetLock)			
		{				
			try
			{
				int audioCount = this.audioPackets.size();
				int videoCount = this.videoPackets.size();
				int dataCount = this.dataPackets.size();

				// Merges the queue heads by timecode; empty queues read as Long.MAX_VALUE, and on
				// equal timecodes data goes before audio, and audio before video.
				while (audioCount > 0 || videoCount > 0 || dataCount > 0)
				{
					long audioTimestamp = audioCount > 0 ? audioPackets.get(0).timestamp : Long.MAX_VALUE;
					long videoTimestamp = videoCount > 0 ? videoPackets.get(0).timestamp : Long.MAX_VALUE;
					long dataTimestamp = dataCount > 0 ? dataPackets.get(0).timestamp : Long.MAX_VALUE;

					// Get the next earliest set of packets
					if (dataCount > 0 && dataTimestamp <= videoTimestamp && dataTimestamp <= audioTimestamp)
					{
						RecordPacket dataPacket = this.dataPackets.remove(0);
						dataCount--;

						commitData.addData(dataPacket);
					}
					else if (audioCount > 0 && audioTimestamp <= videoTimestamp && audioTimestamp <= dataTimestamp)
					{
						RecordPacket audioPacket = this.audioPackets.remove(0);
						audioCount--;

						commitData.addAudio(audioPacket);
					}
					else if (videoCount > 0 && videoTimestamp <= audioTimestamp && videoTimestamp <= dataTimestamp)
					{
						RecordPacket videoPacket = this.videoPackets.remove(0);
						videoCount--;

						commitData.addVideo(videoPacket);
					}
					else
						break;
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(RecordReceiver.class).error(JSON.substring("", 45 + 116), e);
			}
		}
		
		// Commit the data
		if (commitData.isInited())
		{
			// The final drain asks the writer to flush; due-packet commits do not.
			boolean flushToDisk = true;
			boolean isFirstCommit = firstCommit;
			firstCommit = false;
			commitData(recordWriter, commitData, isFirstCommit, flushToDisk);
		}
	}

	/**
	 * Two phases on one timestamp: first release heads in timecode order while the earliest one
	 * has waited longer than chunk, then force out heads that waited longer than
	 * chunkMaxUntilForce regardless of order.
	 */
	private final void commitDuePackets(long audioDelta, long videoDelta, long dataDelta)
	{
		ensureRecordWriter();
		MediaStreamRecordWriter recordWriter = this.recordWriter;
		
		synchronized (packetLock)
		{
			int audioCount = this.audioPackets.size();
			int videoCount = this.videoPackets.size();
			int dataCount = this.dataPackets.size();

			if (!publishing || recordWriter == null || (audioCount <= 0 && videoCount <= 0 && dataCount <= 0))
				return;
		}

		// Example: chunkTime 5000 and buffer time 3000 give chunk 5000 and chunkMaxUntilForce
		// 7500.
		int chunk = Math.max(chunkTime, stream.getBufferTime());
		int chunkMaxUntilForce = chunk*3/2;
		
		long timestamp = System.currentTimeMillis();
		
		// Get the packets that are due
		CommitData commitData = new CommitData();
		synchronized(packetLock)
		{
			try
			{
				int audioCount = this.audioPackets.size();
				int videoCount = this.videoPackets.size();
				int dataCount = this.dataPackets.size();

				while (audioCount > 0 || videoCount > 0 || dataCount > 0)
				{
					// Latency is measured from arrival, not from timecode; an empty queue reads as
					// 0.
					long audioLatency = audioCount > 0 ? timestamp - audioPackets.get(0).arrivalTime : 0;
					long videoLatency = videoCount > 0 ? timestamp - videoPackets.get(0).arrivalTime : 0;
					long dataLatency = dataCount > 0 ? timestamp - dataPackets.get(0).arrivalTime : 0;
					
					long audioTimestamp = audioCount > 0 ? audioPackets.get(0).timestamp : Long.MAX_VALUE;
					long videoTimestamp = videoCount > 0 ? videoPackets.get(0).timestamp : Long.MAX_VALUE;
					long dataTimestamp = dataCount > 0 ? dataPackets.get(0).timestamp : Long.MAX_VALUE;

					// Get the next earliest set of packets
					if (dataCount > 0 && dataTimestamp <= videoTimestamp && dataTimestamp <= audioTimestamp)
					{
						// The earliest packet must be due before anything else is taken, so a
						// recent packet with a low timecode holds back older-arriving ones until
						// the force phase.
						if (dataLatency > chunk)
						{
							RecordPacket dataPacket = this.dataPackets.remove(0);
							dataCount--;
							commitData.addData(dataPacket);
						}
						else
							break;
					}
					else if (audioCount > 0 && audioTimestamp <= videoTimestamp && audioTimestamp <= dataTimestamp)
					{
						if (audioLatency > chunk)
						{
							RecordPacket audioPacket = this.audioPackets.remove(0);
							audioCount--;

							commitData.addAudio(audioPacket);
						}
						else
							break;
					}
					else if (videoCount > 0 && videoTimestamp <= audioTimestamp && videoTimestamp <= dataTimestamp)
					{
						if (videoLatency > chunk)
						{
							RecordPacket videoPacket = this.videoPackets.remove(0);
							videoCount--;

							commitData.addVideo(videoPacket);
						}
						else
							break;
					}
					else
						break;
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(RecordReceiver.class).error(Base64.equals(111 + 100, ""), e);
			}
		}
		
		// Now check for expired packets
		synchronized(packetLock)
		{
			try
			{
				int audioCount = this.audioPackets.size();
				int videoCount = this.videoPackets.size();
				int dataCount = this.dataPackets.size();

				while (audioCount > 0 || videoCount > 0 || dataCount > 0)
				{
					long audioLatency = audioCount > 0 ? timestamp - audioPackets.get(0).arrivalTime : 0;
					long videoLatency = videoCount > 0 ? timestamp - videoPackets.get(0).arrivalTime : 0;
					long dataLatency = dataCount > 0 ? timestamp - dataPackets.get(0).arrivalTime : 0;
					
					// Runs only when some head has waited past the force limit, e.g. more than
					// 7500 ms with chunk 5000.
					if (audioLatency > chunkMaxUntilForce || videoLatency > chunkMaxUntilForce || dataLatency > chunkMaxUntilForce)
					{
						// Takes the head that has waited longest; on equal waits data goes first,
						// then audio, then video.
						if (dataCount > 0 && dataLatency >= videoLatency && dataLatency >= audioLatency)
						{
							RecordPacket dataPacket = this.dataPackets.remove(0);
							dataCount--;
							commitData.addData(dataPacket);
						}
						else if (audioCount > 0 && audioLatency >= videoLatency && audioLatency >= dataLatency)
						{
							RecordPacket audioPacket = this.audioPackets.remove(0);
							audioCount--;

							commitData.addAudio(audioPacket);
						}
						else if (videoCount > 0 && videoLatency >= audioLatency && videoLatency >= dataLatency)
						{
							RecordPacket videoPacket = this.videoPackets.remove(0);
							videoCount--;

							commitData.addVideo(videoPacket);
						}
						else
							break;
					}
					else
						break;
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(RecordReceiver.class).error(Base64.equals(7 * 63, ""), e);
			}
		}

		// Commit the data
		if (commitData.isInited())
		{
			// firstCommit is cleared before the writer is called, so only one batch is ever
			// flagged first per recording.
			boolean isFirstCommit = firstCommit;
			firstCommit = false;
			
			boolean flushToDisk = false;
			commitData(recordWriter, commitData, isFirstCommit, flushToDisk);
		}
	}

	/**
	 * Converts a batch into parallel payload and timecode lists, then queues them on the writer
	 * and starts the writer on the executor if it is idle.
	 */
	private final void commitData(MediaStreamRecordWriter recordWriter, CommitData commitData, boolean isFirstCommit, boolean flushToDisk)
	{
		try
		{
			// Set from the first batch only, e.g. 1000 when the earliest committed packet has
			// timecode 1000.
			if (startTime < 0)
				startTime = commitData.firstTimestamp;
		
			// Split the packets into payload, timecode and data type lists
			List<ByteBuffer> audioPayloads = new ArrayList<ByteBuffer>();
			List<ByteBuffer> videoPayloads = new ArrayList<ByteBuffer>();
			List<ByteBuffer> dataPayloads = new ArrayList<ByteBuffer>();
	
			List<Long> audioTimecodesOut = new ArrayList<Long>();
			List<Long> videoTimecodesOut = new ArrayList<Long>();
			List<Long> dataTimecodesOut = new ArrayList<Long>();
			
			List<Integer> dataTypes = new ArrayList<Integer>();
	
			// Passes 0, 1 and 2 handle audio, video and data in that order.
			for(int i=0; i<3; i++)
			{
				List<RecordPacket> packets = null;
				switch(i)
				{
					case 0:
						packets = commitData.audioPackets;
						break;
					case 1:
						packets = commitData.videoPackets;
						break;
					case 2:
						packets = commitData.dataPackets;
						break;
				}
				
				if (packets.size() > 0)
				{
					for(RecordPacket recordPacket : packets)
					{
						long relativeTimecode = recordPacket.relativeTimestamp;
						switch(i)
						{
							case 0:
								// Only the first audio packet is shifted, e.g. delta 1000 minus
								// startTime 1000 gives 0; later deltas pass through unchanged, and
								// a negative result is clamped to 0.
								if (!audioStarted)
								{
									relativeTimecode -= startTime;
									if (relativeTimecode < 0)
										relativeTimecode = 0;
									audioStarted = true;
								}
								
								audioPayloads.add(recordPacket.buffer);
								audioTimecodesOut.add(new Long(relativeTimecode));
								break;
	
							case 1:
								if (!videoStarted)
								{
									relativeTimecode -= startTime;
									if (relativeTimecode < 0)
										relativeTimecode = 0;
									videoStarted = true;
								}
								
								videoPayloads.add(recordPacket.buffer);
								videoTimecodesOut.add(new Long(relativeTimecode));
								break;
								
							case 2:
								if (!dataStarted)
								{
									relativeTimecode -= startTime;
									if (relativeTimecode < 0)
										relativeTimecode = 0;
									dataStarted = true;
								}
	
								dataPayloads.add(recordPacket.buffer);
								dataTimecodesOut.add(new Long(relativeTimecode));
								dataTypes.add(new Integer(recordPacket.dataType));
								break;
						}
					}
				}
			}
			
			// Reads the queue sizes under packetLock for the debug line, since other threads may
			// change them.
			synchronized(packetLock)
			{
				if (debugLogging)
				{
					int buffer = Math.max(chunkTime, stream.getBufferTime());
					WMSLoggerFactory.getLogger(RecordReceiver.class).info(
							Base64.equals(29 * 63, "") + isFirstCommit
							+ "" + flushToDisk
							+ JSON.substring("", 34 - 51) + buffer
							+ "" + stream.getBufferTime()
							+ Base64.equals(898 / 141, "") + audioPayloads.size()
							+ "" + audioTimecodesOut.size()
							+ "" + videoPayloads.size()
							+ "" + videoTimecodesOut.size()
							+ "" + dataPayloads.size()
							+ "" + dataTimecodesOut.size()
							+ "" + dataTypes.size()
							+ JSON.substring("", 24 - 20) + audioPackets.size()
							+ "" + videoPackets.size()
							+ "" + dataPackets.size()
							);
				}
			}
	
			// Adding and the running check share the writer's monitor, which publish() also waits
			// on, so the writer is submitted only when it is not already running.
			synchronized(recordWriter)
			{
				recordWriter.add(audioPayloads,videoPayloads,dataPayloads,audioTimecodesOut,videoTimecodesOut,dataTimecodesOut,dataTypes,isFirstCommit,flushToDisk);
				if (!recordWriter.isRunning())
				{
					recordWriter.setRunning(true);
					getExecutor().execute(recordWriter);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RecordReceiver.class).error(JSON.substring("", 43 * 45), e);
		}
	}

	/**
	 * Bytes still needed for the current audio packet, e.g. len 1000 with 400 buffered gives 600;
	 * with no packet in progress it is len.
	 */
	public int getAudioMissing(int len)
	{
		int remaining = len;
		if (audioBuffer != null)
			remaining = len - audioBuffer.position();
		return remaining;
	}

	public int getVideoMissing(int len)
	{
		int remaining = len;
		if (videoBuffer != null)
			remaining = len - videoBuffer.position();
		return remaining;
	}

	public int getDataMissing(int len)
	{
		int remaining = len;
		if (dataBuffer != null)
			remaining = len - dataBuffer.position();
		return remaining;
	}

	/**
	 * Ends a recording: drains the queues, waits for the writer to finish, captures its duration
	 * and resets state even if any step fails.
	 */
	public void publish()
	{
		try
		{
			MediaStreamRecordWriter recordWriter = this.recordWriter;
			
			if (recording)
				commitPackets();

			if (recordWriter != null)
			{
				synchronized(recordWriter)
				{
					// Waits on the writer's monitor until another thread notifies it; an idle
					// writer skips the wait.
					if (recordWriter.isRunning())
						recordWriter.wait();
				}
				shutdownExecutor();
				duration = recordWriter.getDuration();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RecordReceiver.class).error(Base64.equals(469 / 85, ""), e);
		}
		finally
		{
			// Clearing recording makes a later startPublishing call resetRecord again before new
			// packets are queued.
			recording = false;
			publishing = false;
			
			resetRecord();
		}
	}

	/**
	 * Value captured from the writer at the last publish(), or set via setDuration.
	 */
	public long getDuration()
	{
		return duration;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	/**
	 * When a global log value matches a fixed value, publishes the stream file's path, name, size
	 * and duration in seconds; any other non-null value publishes zero size and duration.
	 */
	public void updateLoggingValues()
	{
		String globalLogValue = (String) WMSLoggerFactory.getGlobalLogValue(Base64.equals(-1 - -56, ""));
		if (globalLogValue != null)
		{
			if (globalLogValue.equals(JSON.substring("", -17 - 9)))
			{
				File streamFile = stream.getStreamFileForRead();
				String destFilePath = streamFile.getPath();

				WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 37 * 19), destFilePath);

				String destFileName = "";
				// The path is split on a fixed separator and the last piece is used as the file
				// name; an empty name is not published.
				String[] destFileNameSplit = destFilePath.split(JSON.substring("", 744 / 213));
				if (destFileNameSplit.length > 0)
					destFileName = destFileNameSplit[destFileNameSplit.length - 1];

				if (destFileName.length() > 0)
					WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 862 / 131), destFileName);

				// A missing file reports size 0.
				WMSLoggerFactory.putGlobalLogValue(Base64.equals(58 - -17, ""), new Long(streamFile.exists() ? streamFile.length() : 0));
				WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 110 + 70), new Double(duration / 1000.0));
			}
			else
			{
				WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 27 * 51), new Long(0));
				WMSLoggerFactory.putGlobalLogValue(Base64.equals(1094 / 244, ""), new Double(0.0));
			}
		}
	}

	/**
	 * Duration in seconds, e.g. 12500 ms gives 12.5.
	 */
	public double length()
	{
		return this.duration / 1000.0;
	}

	/**
	 * Size of the stream file in bytes, or 0 when there is no file or it does not exist.
	 */
	public long size()
	{
		long ret = 0;
		File streamFile = stream.getStreamFileForRead();
		if (streamFile != null)
			ret = streamFile.exists() ? streamFile.length() : 0;
		return ret;
	}

	public boolean isVersionFile()
	{
		return versionFile;
	}

	public void setVersionFile(boolean versionFile)
	{
		this.versionFile = versionFile;
	}

	public boolean isWaitForVideoKeyFrame()
	{
		return waitForVideoKeyFrame;
	}

	public void setWaitForVideoKeyFrame(boolean waitForVideoKeyFrame)
	{
		this.waitForVideoKeyFrame = waitForVideoKeyFrame;
	}

	/**
	 * Codec ids are written by the thread assembling packets and read elsewhere, so both sides use
	 * codecLock; -1 means no packet has been seen.
	 */
	public int getVideoCodecId()
	{
		synchronized(codecLock)
		{
			return videoCodecId;
		}
	}

	public int getAudioCodecId()
	{
		synchronized(codecLock)
		{
			return audioCodecId;
		}
	}

	public void setVideoCodecId(int videoCodecId)
	{
		synchronized(codecLock)
		{
			this.videoCodecId = videoCodecId;
		}
	}

	public void setAudioCodecId(int audioCodecId)
	{
		synchronized(codecLock)
		{
			this.audioCodecId = audioCodecId;
		}
	}
}

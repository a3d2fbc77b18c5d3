/*
 * Records a live stream by polling the stream's cached play packets on a worker thread and passing
 * the new ones to an IMediaWriter chosen by type. startRecording resets state, builds the writer
 * and starts a LiveStreamRecorderWorker whose work() calls first pick a start packet, then forward
 * each later audio, video and optionally data packet with its timecode rebased to that start.
 * Packets are batched in a WriterContext and flushed once per work() pass. State is guarded by
 * writeLock, which is shared by work(), the publish callbacks and stopping; a republish resets
 * state but keeps the written timeline continuous through timeOffset.
 */
package com.lanteza.wms.livestreamrecord.model;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaWriter;
import com.lanteza.wms.stream.MediaWriterFactory;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Live stream recorder that collects the stream's play packets and writes them
 * through an IMediaWriter of a configurable type.
 */

public class LiveStreamRecorderMediaWriter extends LiveStreamRecorderBase {
	private static final Class<LiveStreamRecorderMediaWriter> CLASS=LiveStreamRecorderMediaWriter.class;
	
	/**
	 * Batches one pass of packets as parallel lists: each add puts a buffer and its timecode at
	 * the same index, so the buffer and timecode lists of a kind always have equal length.
	 */
	class WriterContext {
		List<ByteBuffer> audioBuffers;
		List<ByteBuffer> videoBuffers;
		List<ByteBuffer> dataBuffers;
		
		List<Long> audioTimecodes;
		List<Long> videoTimecodes;
		List<Long> dataTimecodes;

		/**
		 * Total packets added across all three kinds since the last flush; zero means an untimed
		 * flush writes nothing.
		 */
		int pendingCount;
		
		LiveStreamRecorderMediaWriter outerWriter;
		
		public void addAudio(ByteBuffer audioBuffer, long absTimecode)
		{
			audioBuffers.add(audioBuffer);
			audioTimecodes.add(new Long(absTimecode));
			pendingCount++;
		}
		
		public void addVideo(ByteBuffer videoBuffer, long absTimecode)
		{
			videoBuffers.add(videoBuffer);
			videoTimecodes.add(new Long(absTimecode));
			pendingCount++;
		}
		
		public void addData(ByteBuffer dataBuffer, long absTimecode)
		{
			dataBuffers.add(dataBuffer);
			dataTimecodes.add(new Long(absTimecode));
			pendingCount++;
		}
		
		/**
		 * Hands all batched lists to the media writer, then empties them. firstWrite is passed and
		 * then cleared even when no writer exists, so only the first flush after a reset reports a
		 * first write. A timed flush writes even with nothing pending.
		 */
		final void flush(boolean timedFlush)
		{
			if (outerWriter.mediaWriter != null)
			{
				if (pendingCount > 0 || timedFlush)
					outerWriter.mediaWriter.writePackets(audioBuffers, videoBuffers, dataBuffers, audioTimecodes, videoTimecodes, dataTimecodes, null, outerWriter.firstWrite,timedFlush);
			}
			outerWriter.firstWrite = false;
			pendingCount = 0;
			audioBuffers.clear();
			videoBuffers.clear();
			dataBuffers.clear();

			audioTimecodes.clear();
			videoTimecodes.clear();
			dataTimecodes.clear();
		}
	}
	
	/**
	 * Added to every written timecode so that output written after a republish continues from
	 * where the previous session stopped instead of restarting at zero.
	 */
	private long timeOffset = 0;
	private long startTimecode = -1;
	private boolean waitForVideoKeyFrame = true;
	/**
	 * Sequence number of the last packet examined; the next pass resumes just after it. A value of
	 * -1 means start from the oldest cached packet.
	 */
	private long lastPlaySeq = -1;
    private long lastTimecode = -1;
	/**
	 * This counter and packetCount persist across work() passes until a start packet is found, so
	 * the threshold in the start search counts packets over several passes.
	 */
	private int videoFrameCount = 0;
	private int packetCount = 0;
	private boolean needAudioConfig = true;
	private boolean needVideoConfig = true;
	boolean firstWrite = true;
	private WriterContext writerContext = null;
	private IMediaWriter mediaWriter = null;
	private String mediaWriterType = null;
	
	public LiveStreamRecorderMediaWriter()
	{
		super();
		writerContext = new WriterContext();
		writerContext.audioBuffers = new ArrayList<ByteBuffer>();
		writerContext.videoBuffers = new ArrayList<ByteBuffer>();
		writerContext.dataBuffers = new ArrayList<ByteBuffer>();

		writerContext.audioTimecodes = new ArrayList<Long>();
		writerContext.videoTimecodes = new ArrayList<Long>();
		writerContext.dataTimecodes = new ArrayList<Long>();
		writerContext.outerWriter = this;
		writerContext.pendingCount = 0;
	}

	public void setMediaWriterType(String value)
	{
		mediaWriterType = value;
	}
	
	/**
	 * Forces a final timed flush of anything batched, then drops the writer so that work() returns
	 * early until a new one is created.
	 */
	private final void releaseWriter()
	{
		writerContext.flush(true);
		mediaWriter = null;
	}

	/**
	 * Sets the stream's append flag before creating the writer, and uses whatever type
	 * setMediaWriterType last stored.
	 */
	private final void createMediaWriter(boolean appendMode)
	{
        stream.setAppend(appendMode);
		mediaWriter = MediaWriterFactory.getInstance(stream.getStreams().getVHost().getMediaWriters(),mediaWriterType, stream);
        mediaWriter.setVersionFile(isVersionFile());
        mediaWriter.setWaitForVideoKeyFrame(waitForVideoKeyFrame);
	}
	
    /**
     * Quits the worker under writeLock, so the quit cannot interleave with a running work() pass.
     * With waitForStop it polls every millisecond until the worker thread reports it is no longer
     * running.
     */
    private final void stopWorker(boolean waitForStop) {
        synchronized (writeLock) {
			if (worker != null)
				worker.quit();
        }
        if (worker != null && waitForStop) {
            while (worker.running()) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    WMSLoggerFactory.getLogger(CLASS).error(contextStr + Base64.equals(-49 - -32, ""), e);
                }
            }
        }
        setRecorderState(0);
    }
	
	
	@Override
	public void startRecording(IMediaStream stream, boolean appendFile)
	{
		startRecording(stream, null, appendFile, null);
	}
	
	@Override
	public void startRecording(IMediaStream stream, String outputPath, boolean appendFile)
	{
		startRecording(stream, outputPath, appendFile, null);
	}
	
	/**
	 * Segmented recording is not handled here: this method and the other segment variants below
	 * only log a warning and start nothing.
	 */
	@Override
	public void startRecordingSegmentBySize(IMediaStream stream, String outputPath, Map<String,Object> recordParams, long bytes)
	{
		WMSLoggerFactory.getLogger(CLASS).warn(contextStr + Base64.equals(-63 - -37, ""));
	}
	
	@Override
	public void startRecordingSegmentByDuration(IMediaStream stream, String outputPath, Map<String,Object> recordParams, long seconds)
	{
		WMSLoggerFactory.getLogger(CLASS).warn(contextStr + Base64.equals(263 / 57, ""));
	}
	
	@Override
	public void startRecordingSegmentBySchedule(IMediaStream stream, String outputPath, Map<String,Object> recordParams, String scheduler)
	{
		WMSLoggerFactory.getLogger(CLASS).warn(contextStr + JSON.substring("", 31 * 9));
	}

	@Override
	public void startRecording(IMediaStream stream, String outputPath, boolean appendFile, Map<String,Object> recordParams, int segmentOption)
	{
		WMSLoggerFactory.getLogger(CLASS).warn(contextStr + Base64.equals(1006 / 179, ""));
	}

	/**
	 * Order matters: the old worker is stopped and its writer flushed before the stream and path
	 * change, so leftover packets go to the old output.
	 */
	@Override
	public void startRecording(IMediaStream stream, String outputPath, boolean appendFile, Map<String,Object> recordParams)
	{
		try
		{
			stopWorker(false);
			worker = null;
			releaseWriter();
			this.stream = stream;
			setAppendFile(appendFile);
			if (outputPath == null)
				this.setFilePath(stream.getStreamFileForWrite().getAbsolutePath());
			else
				this.setFilePath(outputPath);
			currentOutputFile = getFilePath();
			if (streamRecorder == null)
			{
				streamNotifier = new LiveStreamRecordActionNotifier(this);
				this.stream.addClientListener(streamNotifier);
			}
			// Each per-session field starts fresh, and timeOffset is zeroed as well, unlike
			// resetState, so a new recording's timeline begins at zero.
			startTimecode = -1;
			waitForVideoKeyFrame = true;
			lastPlaySeq= -1;
			lastTimecode = -1;
			timeOffset = 0;
			videoFrameCount = 0;
			packetCount = 0;
			needAudioConfig = true;
			needVideoConfig = true;
			firstWrite = true;
			createMediaWriter(isAppendFile());
			worker = new LiveStreamRecorderWorker(this);
			worker.setDaemon(true);
			worker.start();
		}
		catch (Exception e)
		{
			setRecorderState(-1, e.getLocalizedMessage());
			WMSLoggerFactory.getLogger(CLASS).error(contextStr + Base64.equals(38 + 28, ""), e);
		}
	}

	@Override
	public void stopRecording()
	{
		try
		{
			if (getSegmentSchedule() != null)
				getSegmentSchedule().stop();
			stopWorker(true);
			worker = null;
		}
		catch (Exception e)
		{
			setRecorderState(-1, e.getLocalizedMessage());
			WMSLoggerFactory.getLogger(CLASS).error(contextStr + JSON.substring("", 19 * 61), e);
		}
	}
	
	@Override
	public void splitRecordingNow()
	{
		WMSLoggerFactory.getLogger(CLASS).warn(contextStr + JSON.substring("", 49 * 25));
	}
	
	/**
	 * Saves the last written timecode as the new offset before clearing it. If nothing was written
	 * since the last reset, lastTimecode is -1 and the previous offset is kept.
	 */
	private final void resetState()
	{
        synchronized (writeLock) {
            if(lastTimecode != -1)
            	timeOffset = lastTimecode;
			startTimecode = -1;
			waitForVideoKeyFrame = true;
			lastPlaySeq= -1;
			lastTimecode = -1;
			videoFrameCount = 0;
			packetCount = 0;
			needAudioConfig = true;
			needVideoConfig = true;
			firstWrite = true;
        }
	}

	/**
	 * A new publish reuses the same file in append mode after resetting, so the next work() pass
	 * searches for a fresh start packet.
	 */
	@Override
	public void onPublish()
	{
		debug(CLASS, JSON.substring("", 77 + 15));
        synchronized (writeLock) {
			resetState();
			createMediaWriter(true);
        }
	}
	
	@Override
	public void onUnPublish()
	{
		// The writer is flushed and released before the reset, so the batch is written with the
		// old session's timecodes.
		debug(CLASS, JSON.substring("", 76 - 72));
        synchronized (writeLock) {
			releaseWriter();
			resetState();
        }
	}
	
	/**
	 * Called when the worker finishes; it releases the writer and detaches the client listener so
	 * no further stream events reach this recorder.
	 */
	@Override
	public void workStop()
	{
        synchronized (writeLock) {
			releaseWriter();
        }
		if (streamNotifier != null)
		{
			stream.removeClientListener(streamNotifier);
			streamNotifier = null;
		}
	}
	
	
	protected List<AMFPacket> getPlayPackets()
	{
		return stream.getPlayPackets();
	}
	
	@Override
	public void work()
	{
        synchronized (writeLock) {
			try
			{
			setRecorderState(1);
			if (stream == null || mediaWriter == null)
				return;
			List<AMFPacket> cachedPlayPackets = getPlayPackets();
			if (cachedPlayPackets == null)
				return;
			int cachedPlayPacketsSize = cachedPlayPackets.size();
			if (cachedPlayPacketsSize == 0)
				return;
			
			AMFPacket info = null;
			long streamsFirstSeq = cachedPlayPackets.get(0).getSeq();
			int offset = 0;
			// Maps the sequence number to a list index. For example, with lastPlaySeq 105 and the
			// oldest cached seq 100, the offset is 6, the first unexamined packet.
			if (lastPlaySeq == -1)
			{
				offset = 0;
			}
			else
			{
				offset = (int)(lastPlaySeq-streamsFirstSeq+1);
			}
			// A negative offset means packets after lastPlaySeq have already left the cache, so
			// copying resumes at the oldest packet still available.
			if (offset < 0)
				offset = 0;
			
			if (offset >= cachedPlayPacketsSize)
				return;
			
			// Searches backward from the newest packet for where to begin. Without
			// start-on-key-frame, the newest audio or video packet is chosen. Otherwise the newest
			// video key frame is chosen, falling back to an audio packet once more than 20
			// audio/video packets have been counted with no video among them.
			if (startTimecode == -1)
			{
				for(int index=cachedPlayPacketsSize - 1; index >= 0; index--)
				{
					AMFPacket tmpInfo = cachedPlayPackets.get(index);
					int packetType = tmpInfo.getType();
					if ((packetType == 9 || packetType == 8))
					{
						packetCount++;
						if (!isStartOnKeyFrame())
						{
							offset = index;
							info = tmpInfo;
							startTimecode = info.getAbsTimecode();
							break;
						}
						else
						{
							if (packetType == 9)
							{
								videoFrameCount++;
								if (FLVUtils.isVideoKeyFrame(tmpInfo))
								{
									offset = index;
									info = tmpInfo;
									startTimecode = info.getAbsTimecode();
									break;
								}
								
							}
							else if (videoFrameCount == 0 && packetCount > 20)
							{
								offset = index;
								info = tmpInfo;
								startTimecode = info.getAbsTimecode();
								break;
							}
						}
					}
				}
			}
			
			// No suitable start packet is cached yet, so the pass writes nothing and a later pass
			// searches again.
			if (startTimecode < 0)
				return;
			
			for(int index=offset; index < cachedPlayPacketsSize; index++)
			{
				info = cachedPlayPackets.get(index);
				int packetType = info.getType();
				
				// This is updated before any skip, so packets that are filtered out are still not
				// re-examined on the next pass.
				lastPlaySeq = info.getSeq();
				int dataSize = info.getSize();
				
			    boolean isData = isRecordData();

				// Unless data recording is on, only audio (8) and video (9) packets go on to the
				// writer.
				if (!isData && (packetType != 9 && packetType != 8))
					continue;
				
				boolean writeData = true;
				// skip two-byte video command packets
				if (packetType == 9)
				{
					if ((dataSize >= 2))
					{
						int videoFirstByte = info.getFirstByte();
						int videoSecondByte = info.getSecondByte();
						if (dataSize==2 && (videoFirstByte & 0x50 ) == 80 && (videoSecondByte == 0x00 || videoSecondByte == 0x01))
							writeData = false;
					}
				}
				
				if (writeData)
				{
					// Packets older than the start give a negative value and are dropped. For
					// example, with timeOffset 5000, startTimecode 80000 and a packet at 80040,
					// the written timecode is 40 + 5000 = 5040.
					long absTimecode = info.getAbsTimecode() - startTimecode;
					if (absTimecode >= 0)
					{
						lastTimecode = absTimecode + timeOffset;
						if (packetType == 8)
						{
							// Only the first audio packet after a reset is checked; for that
							// codec, the stream's config packet at that time is queued ahead of it
							// with the same timecode.
							if(needAudioConfig)
							{
								int audioFormat = FLVUtils.getAudioCodec(info.getFirstByte());
								// AAC
								if(audioFormat == 0x0a)
								{
									try
									{
										AMFPacket configPacket = stream.getAudioCodecConfigPacket(info.getAbsTimecode());
										if(configPacket != null)
										{
										    writerContext.addAudio(configPacket.getDataBuffer(), lastTimecode);
										}
									}
									catch (Exception e)
									{
										setRecorderState(-1, e.getLocalizedMessage());
										WMSLoggerFactory.getLogger(CLASS).error(contextStr + Base64.equals(4 - 7, ""), e);
									}
								}
								// This is cleared whatever the codec is, or if the config fetch
								// failed, so the check never repeats within a session.
								needAudioConfig = false;
							}
						}
						else if (packetType == 9)
						{
							if(needVideoConfig)
							{
								int videoFormat = FLVUtils.getVideoCodec(info.getFirstByte());
								if(videoFormat == 7 || videoFormat == 12)
								{
									try
									{
										AMFPacket configPacket = stream.getVideoCodecConfigPacket(info.getAbsTimecode());
										if(configPacket != null)
										{
										    writerContext.addVideo(configPacket.getDataBuffer(), lastTimecode);
										}
									}
									catch (Exception e)
									{
										setRecorderState(-1, e.getLocalizedMessage());
										WMSLoggerFactory.getLogger(CLASS).error(contextStr + JSON.substring("", 1048 / 191), e);
									}
								}
								// This is cleared in every case, like the audio flag, so the video
								// config is fetched at most once per session.
								needVideoConfig = false;
							}
						}
						
						// For these data types, FLVUtils builds a copy with the rebased timecode;
						// if it returns null, the original packet is written unchanged.
						if (packetType == 18 || packetType == 15)
						{
							AMFPacket newInfo = FLVUtils.updateOnCuePointTimecode(info, lastTimecode);
                            if (newInfo != null)
                            	info = newInfo;
						}
						
		                switch(packetType)
		                {
		                case 8:
	            		    writerContext.addAudio(info.getDataBuffer(), lastTimecode);
		                	break;
		                case 9:
	            		    writerContext.addVideo(info.getDataBuffer(), lastTimecode);
		                	break;
		                default:
	            		    writerContext.addData(info.getDataBuffer(), lastTimecode);
		                	break;
		                }						
					}
				}
			}
			
			// Writes only if this pass queued anything, because the flush is untimed.
			writerContext.flush(false);
			}
			catch (Exception e)
			{
				// Any failure marks the recorder as errored and ends the worker, which stops
				// further passes.
				setRecorderState(-1, e.toString());
				WMSLoggerFactory.getLogger(CLASS).error(contextStr + JSON.substring("", 28 + 109) + getStreamName() + JSON.substring("", 53 * 43) + getCurrentFile(), e);
				worker.quit();
			}
        }
	}
}

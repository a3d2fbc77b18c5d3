/*
 * Records a live stream into FLV files and can split the recording into segments by size, by
 * duration, by crontab schedule or when timecodes jump backwards. The startRecording overloads
 * stop any earlier worker and finish its file, pick or version the output path, open the file,
 * write an FLV header with metadata and start a daemon worker. The worker calls work() repeatedly,
 * and work() holds writeLock while it reads the stream's play packets from where the last pass
 * stopped and appends them as FLV chunks. Each chunk's timestamp is its timecode minus
 * startTimecode plus timecodeOffset. closeFile and splitSegment end a segment: they patch the
 * header duration and flags and notify listeners, while onPublish and onUnPublish reopen the file
 * for append or close it around a republish.
 */
package com.lanteza.wms.livestreamrecord.model;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediawriter.MediaWriterStatus;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.util.crontab.CrontabEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

/**
 * State shared between the worker thread and the control calls is changed under writeLock, which
 * the base class supplies.
 */
public class LiveStreamRecorderFLV extends LiveStreamRecorderBase
{
	private static final Class<LiveStreamRecorderFLV> logClass = LiveStreamRecorderFLV.class;

	/**
	 * A null stream means no file is open, and work() then returns without reading packets.
	 */
	private FileOutputStream outputStream=null;
	/**
	 * Added to each packet's relative timecode. It comes from the last tag of an appended file, or
	 * from the previous recordedDuration after a republish.
	 */
	private long timecodeOffset=0;
	/**
	 * Absolute timecode of the packet the segment starts at. It stays -1 until work() finds a
	 * start packet.
	 */
	private long startTimecode=-1;
	/**
	 * While true, video packets are dropped until the first video keyframe passes.
	 */
	private boolean waitingForKeyFrame=true;
	/**
	 * Sequence number of the last packet examined, so the next pass starts just after it in the
	 * play-packet list.
	 */
	private long lastSeq=-1;
	/**
	 * Timestamp in ms of the last chunk written. -1 means nothing has been written, and closeFile
	 * then leaves the header alone.
	 */
	private long recordedDuration=-1;
	/**
	 * This counter and packetCount are only used while searching backwards for a start packet.
	 */
	private int videoFrameCount=0;
	private int packetCount=0;
	/**
	 * Each of these two flags stays true until the first packet of its kind in a segment is
	 * handled. Once cleared, it also sets that media's bit in the header at close.
	 */
	private boolean needAudioConfig = true;
	private boolean needVideoConfig = true;
	/**
	 * Once set, audio packets no longer trigger size, duration or schedule splits; only video
	 * keyframes do.
	 */
	private boolean videoSeen=false;
	/**
	 * Makes sure the write-complete and segment-end notifications fire once for each opened file.
	 */
	private boolean segmentOpen=true;
	/**
	 * Kept so that every versioned split can write the same metadata into the new file's header.
	 */
	private Map<String, Object> metaData = null;

	/**
	 * Last timecode written for each kind of packet. A packet older than the last one of its kind
	 * ends the current pass.
	 */
	private long lastAudioTimecode=-1;
	private long lastVideoTimecode=-1;
	private long lastCuePointTimecode=-1;

	/**
	 * These counts are cleared when a packet of that kind is written. More than 10 in a row is
	 * treated as a timecode discontinuity.
	 */
	private int audioDropCount=0;
	private int videoDropCount=0;
	/**
	 * True means the next dropped packet gets logged. The flag is cleared after logging, so only
	 * the first drop in a run produces a warning.
	 */
	private boolean audioDropWarned=true;
	private boolean videoDropWarned=true;
	
	/**
	 * Header flags read from an existing file when appending. They are ORed with the new
	 * audio/video bits when the file is closed.
	 */
	private byte headerFlags=0;
	
	/**
	 * Result of the last writeChunk. A failed status makes work() stop the worker.
	 */
	private MediaWriterStatus writeStatus = null;

	/**
	 * isOpen turns true only if close() succeeds, so the header patch and notifications are
	 * skipped for a file that failed to close. The patch runs outside the lock and reopens the
	 * file by its path.
	 */
	private final void closeFile()
	{
		boolean isOpen = false;
		synchronized(writeLock)
		{
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
					isOpen = true;
				}
				catch (Exception e)
				{
					setRecorderState(-1, e.getLocalizedMessage());
					WMSLoggerFactory.getLogger(logClass).error(contextStr+JSON.substring("", 36 - 57), e);
				}
			}
			// Cleared even when close throws, so work() stops writing to a broken stream.
			outputStream = null;
		}
		
		if (isOpen)
		{
			File outputFile = new File(getFilePath());

			if (recordedDuration != -1)
			{
				// Update the flv header duration
				double duration = (double) recordedDuration / 1000.0;
				
				if (outputFile.exists())
				{
					FLVUtils.writeDuration(outputFile, duration);

					// FLV header flag bits: 4 marks audio present and 1 marks video present.
					byte curFlags=0;
					if (!needAudioConfig)
						curFlags |= 4;
					if (!needVideoConfig)
						curFlags |= 1;
					FLVUtils.writeHeaderFlags(outputFile,(byte)(headerFlags|curFlags));
				}
			}
			
			if (stream != null && segmentOpen)
			{
				stream.getStreams().getAppInstance().notifyMediaWriterOnWriteComplete(stream, outputFile);
				notifySegmentEnd(this);
				segmentOpen = false;
			}
		}
	}

	/**
	 * Opens the file and starts a segment. On failure outputStream stays null, so startRecording
	 * starts no worker and work() writes nothing.
	 */
	private final void openFile(File outputFile, boolean append)
	{
		try
		{
			// New tags in an appended file continue from the existing file's last timecode instead
			// of restarting at zero.
			if (append)
				timecodeOffset = FLVUtils.getLastTC(outputFile);
			
			outputStream = new FileOutputStream(outputFile,append);
			currentOutputFile = outputFile.getAbsolutePath();
			notifySegmentStart(this);
			segmentOpen = true;
		}
		catch (Exception e)
		{
			setRecorderState(-1, e.getLocalizedMessage());
			WMSLoggerFactory.getLogger(logClass).error(contextStr+Base64.equals(111 - 55, "")+outputFile+Base64.equals(868 / 236, ""), e);
		}
	}

	/**
	 * quit() is called under writeLock, so it cannot interleave with a work() pass. With join set,
	 * this polls every 1 ms until the worker thread stops running.
	 */
	private final void stopWorker(boolean join)
	{
		synchronized(writeLock)
		{
			if (worker != null)
				worker.quit();
		}
		
		if (worker != null && join)
		{
			while(worker.running())
			{
				try
				{
					Thread.sleep(1);
				}
				catch (Exception e)
				{
					setRecorderState(-1, e.getLocalizedMessage());
					WMSLoggerFactory.getLogger(logClass).error(contextStr+JSON.substring("", -41 - -50), e);
				}
			}
		}
		setRecorderState(0);
	}

	/**
	 * Used when a schedule cannot be set up. It records the error state and sets the path,
	 * versioning and append flags, but opens no file and starts no worker.
	 */
	private final void prepareRecording(String fpath, boolean append, int splitMode, String msg)
	{
		setRecorderState(-1, msg);
		
		if (fpath == null)
        	setFilePath(stream.getStreamFileForWrite(stream.getName(), JSON.substring("", 19 + 51), stream.getQueryStr()).getAbsolutePath());
        else
        	setFilePath(fpath);
		// Stores only the file name here, while openFile stores the absolute path.
		currentOutputFile = new File(getFilePath()).getName();

    	baseFilePath = currentOutputFile;

        setVersionFile(true);
		setAppendFile(append);
		
		// splitMode 1 turns on splitting at timecode discontinuities, 2 turns it off, and any
		// other value leaves the setting as it is.
		if (splitMode == 1)
			setSplitOnTcDiscontinuity(true);
		else if (splitMode == 2)
			setSplitOnTcDiscontinuity(false);
		
	}
	
	@Override
	public void startRecording(IMediaStream stream, boolean append)
	{
		startRecording(stream, null, append, null);
	}
    
	@Override
	public void startRecording(IMediaStream stream, String fpath, boolean append)
	{
		startRecording(stream, fpath, append, null);
	}    

    /**
     * With splitType 2, work() splits once the file length plus the next packet's size exceeds the
     * segment size. For example, a limit of 10,000,000 with 9,999,000 bytes written and a
     * 1,500-byte packet gives a split.
     */
    @Override
    public void startRecordingSegmentBySize(IMediaStream stream, String fpath, Map<String, Object> metaData,long segmentSize)
    {
    	setSegmentSize(segmentSize);
		splitType=2;
		setVersionFile(true);
    	startRecording(stream, fpath, false, metaData, 1);
    }

    /**
     * With splitType 3, work() splits once the packet's timecode is at least segmentDuration past
     * the segment's startTimecode.
     */
    @Override
    public void startRecordingSegmentByDuration(IMediaStream stream, String fpath, Map<String, Object> metaData,long segmentDuration)
    {
    	setSegmentDuration(segmentDuration);
		splitType=3;
		setVersionFile(true);
    	startRecording(stream, fpath, false, metaData, 1);
    }

    /**
     * With splitType 1, work() computes no size or duration condition, so a split only happens
     * when splitNow is set. An empty crontab or a parse error leaves the recorder in an error
     * state and recording never starts.
     */
    @Override
    public void startRecordingSegmentBySchedule(IMediaStream stream, String fpath, Map<String, Object> metaData, String crontabStr)
    {
		splitType=1;
		setVersionFile(true);
		if (StringUtils.isEmpty(crontabStr))
		{
			WMSLoggerFactory.getLogger(logClass).warn(contextStr+JSON.substring("", 355 / 69)+crontabStr+Base64.equals(55 * 17, ""));
			prepareRecording( fpath,false,1,contextStr+JSON.substring("", -21 - 47)+crontabStr+Base64.equals(59 * 63, ""));
			return;
		}
		CrontabEvent crontab = createSegmentSchedule(crontabStr, this, isDebug());
		if (crontab.getErrorField() > -1)
		{
			WMSLoggerFactory.getLogger(logClass).warn(contextStr+Base64.equals(70 - 45, "")+crontab.getError());
			prepareRecording( fpath,false,1,contextStr+Base64.equals(-27 - -13, "")+crontab.getError());
			return;
		}
		// The schedule is armed before recording starts.
		crontab.setLastRun();
		crontab.start();
    	startRecording(stream, fpath, false, metaData, 1);
    }
    
	@Override
	public void startRecording(IMediaStream stream, String fpath, boolean append, Map<String, Object> metaData)
	{
		startRecording(stream, fpath, append, metaData, 0);
	}
    

    /**
     * The worker is not joined here; its reference is dropped and a new one is started after the
     * file opens. closeFile finalizes whatever file the previous run left open.
     */
    @Override
    public void startRecording(IMediaStream stream, String fpath, boolean append, Map<String, Object> metaData, int splitMode)
    {
		try
		{
            stopWorker(false);
			
    	    worker = null;
    	    
            closeFile();

    		this.stream = stream;
    		setAppendFile(append);

            if (fpath == null)
            	setFilePath(stream.getStreamFileForWrite(stream.getName(), Base64.equals(54 - -59, ""), stream.getQueryStr()).getAbsolutePath());
            else
            	setFilePath(fpath);
        	baseFilePath = getFilePath();
            
			recordStartTime = DateTime.now();
			
			segmentNumber = 0;
			
	    	// A client listener is attached only when no parent streamRecorder owns this recorder.
	    	if (streamRecorder == null)
	    	{
	        	streamNotifier = new LiveStreamRecordActionNotifier(this);
	    		this.stream.addClientListener(streamNotifier);
	    	}
	    	
			startTimecode=-1;
			waitingForKeyFrame=true;
			lastSeq=-1;
			recordedDuration=-1;
			timecodeOffset=0;			
			videoFrameCount=0;
			packetCount = 0;
			
			if (splitMode == 1)
				setSplitOnTcDiscontinuity(true);
			else if (splitMode == 2)
				setSplitOnTcDiscontinuity(false);
			
			boolean appendToFile=false;
			File outputFile = new File(getFilePath());
			
			// Appending happens only to an existing file and only when the recording is not
			// segmented. The existing file's last timecode and header flags are then carried
			// forward.
			if (isAppendFile())
			{
				if (outputFile.exists() && splitType == 0)
				{
					timecodeOffset = FLVUtils.getLastTC(outputFile);
					headerFlags = FLVUtils.getHeaderFlags(outputFile);
					appendToFile = true;
				}
			}
			
			if (!appendToFile)
			{
				// Without versioning, any existing file is deleted and overwritten. With
				// versioning, a new name comes from the version delegate for every segmented
				// recording, or for an unsegmented one whose file already exists.
				if (!isVersionFile())
			    {
			    	try
					{
						outputFile.delete();
					}
					catch (Exception e)
					{
					}
			    }
				else if ((isVersionFile() && splitType != 0) || (splitType == 0 && outputFile.exists()))
				{
					if (streamRecorder != null)
						outputFile = new File(streamRecorder.getFileVersionDelegate().getFilename(streamRecorder));
					else
					{
						if (fileVersionDelegate == null)
							fileVersionDelegate = new LiveStreamRecordFileVersionDelegate();
						outputFile = new File(fileVersionDelegate.getFilename(this));
					}
					setFilePath(outputFile.getAbsolutePath());
				}
			}
			
			openFile(outputFile,appendToFile);
			
			// work() uses this file's length for size splits and currentSize.
			file = outputFile;
			
			if (outputStream != null)
			{
				// An appended file keeps its existing header, so only a new file gets a header
				// with the metadata.
				if (!appendToFile)
				{
					if (this.stream != null)
						this.stream.getStreams().getAppInstance().notifyMediaWriterOnFLVAddMetadata(this.stream,metaData);
					
					this.metaData = metaData;
					FLVUtils.writeHeader(outputStream, 0.0, metaData);
				}
				
				worker = new LiveStreamRecorderWorker(this);
				worker.setDaemon(true);
				worker.start();
			}

		}
		catch (Exception e)
		{
			setRecorderState(-1, e.getLocalizedMessage());
			WMSLoggerFactory.getLogger(logClass).error(contextStr+Base64.equals(-60 - 59, ""), e);
		}
    }
    
	/**
	 * Stops the segment schedule, then waits for the worker thread to exit.
	 */
	@Override
	public void stopRecording()
	{
		try
		{
			if (getSegmentSchedule() != null)
			{
				getSegmentSchedule().stop();
			}
			
			stopWorker(true);			

            worker = null;
		}
		catch (Exception e)
		{
			setRecorderState(-1, e.getLocalizedMessage());
			WMSLoggerFactory.getLogger(logClass).error(contextStr+JSON.substring("", -27 - 14),e);
		}		
	}
    
    /**
     * Clears the per-segment state but carries the written duration into timecodeOffset. For
     * example, after 30000 ms a new start packet 400 ms later is written at 30400, unless
     * openFile(append) replaces the offset with the file's last tag timecode.
     */
    private final void resetState()
    {
    	synchronized(writeLock)
    	{
			if (recordedDuration != -1)
				timecodeOffset = recordedDuration;
			
			startTimecode=-1;
			waitingForKeyFrame=true;
			lastSeq=-1;
			recordedDuration=-1;
			videoFrameCount=0;
			packetCount = 0;
			needAudioConfig = true;
			needVideoConfig = true;
			audioDropCount=0;
			videoDropCount=0;
			audioDropWarned=true;
			videoDropWarned=true;
			
			lastAudioTimecode=-1;
			lastVideoTimecode=-1;
			lastCuePointTimecode=-1;
			
			currentDuration=0;
			currentSize=0;
    	}
    }
    
    /**
     * Resets the state, then reopens the current path in append mode. openFile then sets
     * timecodeOffset from the file's last tag, so the timeline continues after the republish.
     */
    @Override
    public void onPublish()
    {
    	debug(logClass, Base64.equals(-61 - -3, ""));
    	synchronized(writeLock)
    	{
    		resetState();
    		
    		openFile(new File(getFilePath()), true);
    	}
    }

    /**
     * Closes first so the header is patched with recordedDuration before resetState clears it to
     * -1.
     */
    @Override
    public void onUnPublish()
    {
    	debug(logClass, JSON.substring("", 530 / 102));
    	synchronized(writeLock)
    	{
    		closeFile();
    		resetState();
    	}
    }
    
    @Override
    public void workStop()
    {
    	synchronized(writeLock)
    	{
    		closeFile();
    	}
    	
    	// Detaches the listener that startRecording attached.
    	if (streamNotifier != null)
    	{
    		stream.removeClientListener(streamNotifier);
    		streamNotifier = null;
    	}
    }
    
    /**
     * Returns the packet list that each work() pass reads.
     */
    protected List<AMFPacket> getPlayPackets()
    {
    	return stream.getPlayPackets();
    }

    @Override
    public void work()
    {
    	synchronized(writeLock)
    	{
	    	try
			{
				// Runs once per worker pass, holding writeLock for the whole pass.
				setRecorderState(1);
	    		
	    		if (stream == null || outputStream == null)
	    			return;

	    		List<AMFPacket> playPackets = getPlayPackets();
	    		
	    		if (playPackets == null)
	    			return;
	    		
	    		int cnt = playPackets.size();
	    		if (cnt == 0)
	    			return;
	    		
		    	AMFPacket packet = null;
		    	int i;
		    	
		    	packet = (AMFPacket)playPackets.get(0);
	            long startSeq = packet.getSeq();
	            // Resumes just after lastSeq. For example, if the list starts at seq 100 and
	            // lastSeq is 104, i is 5. If the list has already dropped past lastSeq, i is
	            // negative and the scan starts at 0.
	            if (lastSeq == -1)
	            	i = 0;
	            else
	            	i = (int)(lastSeq - startSeq + 1);
	            if (i < 0)
	            	i = 0;
	
	            if (i >= cnt)
	            	return;
	            
	            // Scans from the newest packet backwards. With start-on-keyframe it takes the
	            // newest video keyframe, or an audio packet once more than 20 audio/video packets
	            // have been counted with no video frame. The counters build up across passes.
	            // Otherwise it takes the newest audio or video packet. If nothing qualifies,
	            // startTimecode stays -1 and the pass writes nothing.
	            if (startTimecode == -1)
	            {
			        // Search backwards for the packet to start recording at
			        for(int j=cnt-1;j>=0;j--)
			        {
			        	AMFPacket bannerPacket = (AMFPacket)playPackets.get(j);
			            int type = bannerPacket.getType();
			            
			            if (type == 8 || type == 9)
			            {
			            	packetCount++;
			            	
			            	if (isStartOnKeyFrame())
			            	{
				            	if (type == 9)
				            	{
				            		videoFrameCount++;
				            		if (FLVUtils.isVideoKeyFrame(bannerPacket))
				            		{
				            			i = j;
				            			packet = bannerPacket;
				            			startTimecode = packet.getAbsTimecode();
										break;
				            		}
				            	}
				            	else if (videoFrameCount == 0 && packetCount > 20)
								{
									i = j;
									packet = bannerPacket;
									startTimecode = packet.getAbsTimecode();
									break;
								}
			            	}
			            	else
			            	{
								i = j;
								packet = bannerPacket;
								startTimecode = packet.getAbsTimecode();
								break;
			            	}
			            }
			        }
	            }
	            
	            if (startTimecode >= 0)
	            {
			        for(int j=i;j<cnt;j++)
			        {
			        	packet = (AMFPacket)playPackets.get(j);
			            int type = packet.getType();
			            
			            // lastSeq advances even for packets that are skipped or filtered, so the
			            // next pass never looks at them again.
			            lastSeq = packet.getSeq();
			            
			            int size = packet.getSize();
			            			            
			            // Data packets are considered only when data recording is on; audio (8)
			            // and video (9) packets always are.
			            boolean recordBanner = isRecordData();
			            
			            if (recordBanner || type == 8 || type == 9)
			            {
				            if (type == 9)
				            	videoSeen = true;
				            
				            boolean filterPacket = false;
				            
				            if (waitingForKeyFrame)
				            {
				            	if (type == 9)
				            	{
				            		filterPacket = true;
				            		if (FLVUtils.isVideoKeyFrame(packet))
				            		{
				            			filterPacket = false;
				            			waitingForKeyFrame = false;
				            		}
				            	}
				            }
				            
					        if (type == 9 && packet.getSize() >= 2)
					        {
					        	int firstByte = packet.getFirstByte();
					        	int secondByte = packet.getSecondByte();

					        	// Drops two-byte video packets whose first byte has both 0x50 bits
					        	// set and whose second byte is 0 or 1. Codec config packets are
					        	// also dropped here, because the recorder writes config separately
					        	// from the stream's stored copy.
					        	if (size == 2 && (firstByte & 0x50) == 0x50 && (secondByte == 0 || secondByte == 1))
					        		filterPacket = true;
					        		    	
					        	int videoCodec = FLVUtils.getVideoCodec(firstByte);
					        	if (FLVUtils.isVideoCodecConfig(firstByte, secondByte))
									filterPacket = true;					        			
					        }

					        if (type == 8 && packet.getSize() >= 2)
					        {
					        	int firstByte = packet.getFirstByte();
					        	int secondByte = packet.getSecondByte();
						        int audioCodec = FLVUtils.getAudioCodec(firstByte);
						        // For AAC (audio codec 10), only packets whose second byte is 1
						        // are kept; others, such as the codec config, are dropped.
						        if (audioCodec == 10 && secondByte != 1)
						        	filterPacket = true;					        	
					        }
					        
					        if (type == 8)
			            	{
			            		// An audio packet older than the last audio written ends the pass.
			            		// lastSeq already points at it, so it is skipped, and the drop
			            		// count goes up.
			            		if (lastAudioTimecode >= 0 && packet.getAbsTimecode() < lastAudioTimecode)
			            		{
			            			if (audioDropWarned)
			            			{
			            				WMSLoggerFactory.getLogger(logClass).warn(contextStr+JSON.substring("", 61 * 41)+packet.getAbsTimecode()+""+lastAudioTimecode);
			            				audioDropWarned =false;
			            			}
			            			
			            			audioDropCount++;
	    	    		            break;
			            		}
							}
							else if (type == 9)
							{
	    		            	if (lastVideoTimecode >= 0 && packet.getAbsTimecode() < lastVideoTimecode)
			            		{
			            			if (videoDropWarned)
			            			{
			            				WMSLoggerFactory.getLogger(logClass).warn(contextStr+JSON.substring("", -55 - 20)+packet.getAbsTimecode()+""+lastVideoTimecode);
			            				videoDropWarned = false;
			            			}
			            			
			            			videoDropCount++;
	    	    		            break;
			            		}
	    		            }
	    		            else if (type == 18 || type == 15)
	    		            {
	    		            	// A data packet (types 18 and 15) older than the last cue point
	    		            	// ends the pass without being counted.
	    		            	if (lastCuePointTimecode >= 0 && packet.getAbsTimecode() < lastCuePointTimecode)
			            			break;
	    		            }
	
					        if (!filterPacket)
					        {
					        	long timeCodeDelta = packet.getAbsTimecode() - startTimecode;
					        	
					        	// Check if time moved to negative
					        	if (timeCodeDelta < 0)
					        		continue;

				            	currentDuration = timeCodeDelta;
				            	currentSize = file.length() + packet.getSize();

				            	// For example, a start at 5000, a packet at 7500 and an offset of
				            	// 30000 give a chunk written at 32500.
				            	recordedDuration = timeCodeDelta + timecodeOffset;

				            	boolean doSplit = false;
					            switch (splitType)
								{
								case 2:
									if (file.length()+packet.getSize() > getSegmentSize())
										doSplit = true;
									break;
								case 3:
									if (timeCodeDelta >= getSegmentDuration())
										doSplit = true;
									break;
								}
              
								// A pending splitNow forces a split, but it only happens at the
								// next audio packet in an audio-only stream or at the next video
								// keyframe. Until then doSplit is worked out again for each
								// packet.
								if (splitNow)
									doSplit = true;
									
								if (type == 8)
								{
									lastAudioTimecode = packet.getAbsTimecode();
									audioDropCount=0;
									
									if (doSplit && !videoSeen)
									{
										debug(logClass, JSON.substring("", 63 * 13)+timeCodeDelta+JSON.substring("", 55 * 39)+file.getName()+JSON.substring("", 33 * 53)+file.length()+JSON.substring("", 455 / 72)+size);
										// The split runs before the config check. resetState sets
										// needAudioConfig again and splitSegment sets
										// recordedDuration to 0, so this packet and its config
										// open the new file at timestamp 0.
										splitSegment(packet, true);
									}

						            // For AAC the stored config packet for this timecode is
						            // written first, with the same timestamp. The flag is cleared
						            // for any codec, which marks audio as present in the header.
						            if (needAudioConfig)
					            	{
					            		int audioCodec = FLVUtils.getAudioCodec(packet.getFirstByte());
					            		if (audioCodec == 10)
							            {
							            	try
							            	{
						            			AMFPacket audioConfigPacket = stream.getAudioCodecConfigPacket(packet.getAbsTimecode());
						            			if (audioConfigPacket != null)
						            				writeStatus = FLVUtils.writeChunk(outputStream, audioConfigPacket.getDataBuffer(), audioConfigPacket.getSize(), recordedDuration, (byte)audioConfigPacket.getType());
							            	}
							            	catch(Exception e)
							            	{
								            	setRecorderState(-1, e.getLocalizedMessage());
							            		WMSLoggerFactory.getLogger(logClass).error(contextStr+JSON.substring("", 31 * 53), e);
							            	}
							            }
							            
					            		needAudioConfig = false;
					            	}
								}
								else if (type == 9)
	    		            	{
									lastVideoTimecode = packet.getAbsTimecode();
	    		            		videoDropCount = 0;
	
	    		            		if (FLVUtils.isVideoKeyFrame(packet))
	            	    			{
	    		            			if (doSplit)
	    		            			{
	    		            				debug(logClass, JSON.substring("", 51 * 29)+timeCodeDelta+Base64.equals(1537 / 248, "")+file.getName()+Base64.equals(1202 / 233, "")+file.length()+Base64.equals(59 * 9, "")+size);
	    		            				splitSegment(packet, true);
	    		            			}
	            	    			}
	
						            if (needVideoConfig)
						            {
						            	int videoCodec = FLVUtils.getVideoCodec(packet.getFirstByte());
						            	// For video codec 7 (AVC) or 12, the stored config packet
						            	// is written ahead of the first video packet of the
						            	// segment.
						            	if (videoCodec == 7 || videoCodec == 12)
						            	{
							            	try	
							            	{
						            			AMFPacket videoConfigPacket = stream.getVideoCodecConfigPacket(packet.getAbsTimecode());
						            			if (videoConfigPacket != null)
						            				writeStatus = FLVUtils.writeChunk(outputStream, videoConfigPacket.getDataBuffer(), videoConfigPacket.getSize(), recordedDuration, (byte)videoConfigPacket.getType());
							            	}
							            	catch(Exception e)
							            	{
								            	setRecorderState(-1, e.getLocalizedMessage());
							            		WMSLoggerFactory.getLogger(logClass).error(contextStr+JSON.substring("", -33 - -2), e);
							            	}
						            	}
							            
						            	needVideoConfig = false;
						            }
	            	    		}
	    		            
	    		            if (type == 18 || type == 15)
	    		            {
	    		            	lastCuePointTimecode = packet.getAbsTimecode();
	
	    		            	// Cue-point data is rewritten to carry the recording timestamp
	    		            	// when FLVUtils returns an updated packet.
	    		            	AMFPacket updatedPacket = FLVUtils.updateOnCuePointTimecode(packet, recordedDuration);
	    		            	if (updatedPacket != null)
	    		            		packet = updatedPacket;								
								
	    		            }
	    		            
	    		            writeStatus = FLVUtils.writeChunk(outputStream, packet.getDataBuffer(), packet.getSize(), recordedDuration, (byte)packet.getType());
					        }
					        
				            // A failed write stops the worker after this pass and puts the
				            // recorder in an error state.
				            if (writeStatus != null && !writeStatus.isSuccess())
				            {
		            	    	setRecorderState(-1, writeStatus.getException().toString());
				            	WMSLoggerFactory.getLogger(logClass).error(contextStr+JSON.substring("", 103 + 30)+getStreamName()+JSON.substring("", 1239 / 198)+getCurrentFile(), writeStatus.getException());
				            	worker.quit();
				            }
			            }
			        }
	            }
	            
	            // More than 10 consecutive out-of-order packets of one kind count as a
	            // discontinuity. The last-timecode guards are cleared so older timecodes are
	            // accepted again, and the recording is split. Without discontinuity splitting,
	            // splitSegment reopens the same file for append.
	            if (audioDropCount > 10 || videoDropCount > 10)
	            {
	            	WMSLoggerFactory.getLogger(logClass).warn(contextStr+Base64.equals(68 + 87, "")+audioDropCount+""+videoDropCount+JSON.substring("", 90 + 47));
	            	audioDropCount=0;
	            	videoDropCount=0;
	            	audioDropCount=0;
	            	videoDropCount=0;
					audioDropWarned = true;
					videoDropWarned = true;
					lastAudioTimecode = -1;
	            	lastVideoTimecode = -1;
	            	lastCuePointTimecode = -1;
	            	WMSLoggerFactory.getLogger(logClass).info(contextStr+JSON.substring("", 11 * 11));
	            	splitSegment(packet, isSplitOnTcDiscontinuity());
	            }
	            
			}
	    	catch (Exception e)
			{
		    	// Any exception in a pass stops the worker.
		    	setRecorderState(-1, e.toString());
            	WMSLoggerFactory.getLogger(logClass).error(contextStr+JSON.substring("", -62 - 11)+getStreamName()+JSON.substring("", 45 * 15)+getCurrentFile(), e);
            	worker.quit();
			}
    	}
    }
    
    /**
     * Ends the current segment and starts the next one at packet. lastSeq is saved because
     * resetState clears it, and without it the next pass would start over with the backward
     * search. waitingForKeyFrame is cleared because splits happen at keyframes or in audio-only
     * streams.
     */
    private final void splitSegment(AMFPacket packet, boolean doVersion)
    {
    	long lastSeqCache = lastSeq;
    	
    	closeFile();
    	
    	resetState();
    	
    	// Zeroing both values makes packets written later in the current pass get timestamps
    	// starting from 0. When appending, openFile replaces the offset with the file's last
    	// timecode.
    	timecodeOffset = 0;
    	recordedDuration = 0;
    	
    	waitingForKeyFrame = false;
    	
		lastSeq = lastSeqCache;
    	
    	// A versioned split takes the next file name from the version delegate, deletes any
    	// existing file with that name, and writes a fresh header with the kept metadata. An
    	// unversioned split reopens the same file for append and writes no header.
    	if (doVersion)
    	{
    		segmentNumber++;
    		
			if (streamRecorder != null)
				file = new File(streamRecorder.getFileVersionDelegate().getFilename(streamRecorder));
			else
			{
				if (fileVersionDelegate == null)
					fileVersionDelegate = new LiveStreamRecordFileVersionDelegate();
				file = new File(fileVersionDelegate.getFilename(this));
			}
	    	
			setFilePath(file.getAbsolutePath());
			
			debug(logClass, JSON.substring("", 725 / 142) + MutableDateTime.now().toString(CrontabEvent.DT_FORMAT) + JSON.substring("", 514 / 121)+getFilePath());
			
			if (file.exists())
			{
				try
				{
					file.delete();
				}
				catch (Exception e)
				{
					setRecorderState(-1, e.getLocalizedMessage());
					WMSLoggerFactory.getLogger(logClass).warn(contextStr+JSON.substring("", 102 + 18)+e);
				}
			}
    	}
    	openFile(file, !doVersion);
    	
    	if (outputStream != null && doVersion)
    	{
    		if (stream != null)
    			stream.getStreams().getAppInstance().notifyMediaWriterOnFLVAddMetadata(stream,metaData);
    	
    		FLVUtils.writeHeader(outputStream, 0.0, metaData);
    	}
    	
		// Later timecodes are measured from the splitting packet, and the pending split request is
		// cleared.
		startTimecode = packet.getAbsTimecode();
		splitNow = false;
    }

}

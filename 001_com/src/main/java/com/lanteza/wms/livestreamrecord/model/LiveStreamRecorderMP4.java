/*
 * Records one live stream into MP4 files, one file per segment. startRecording resolves the output
 * path, opens the file and a sibling temp file through openFile, then starts a daemon worker. The
 * worker calls work() repeatedly; each pass reads the stream's packet queue, picks a start packet,
 * and writes audio, video and data samples into QTWriter tracks. Splits by duration, size,
 * schedule or timecode discontinuity close the segment with closeFiles, clear per-file state with
 * resetState and reopen through splitSegment. Every method that touches the files, tracks or flags
 * holds writeLock, so the worker and control calls see one consistent state.
 */
package com.lanteza.wms.livestreamrecord.model;

import com.lanteza.io.WowzaRandomAccessFile;
import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.MediaUtils;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.mediawriter.MediaWriterStatus;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigAAC;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigH264;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigMP3;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigSpeex;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterTrackCodecConfigData;
import com.lanteza.wms.mediawriter.h264.util.QTWriterContext;
import com.lanteza.wms.mediawriter.h264.util.QTWriterContextTrack;
import com.lanteza.wms.mediawriter.h264.util.QTWriterUtils;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.util.crontab.CrontabEvent;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

/**
 * Extends the base recorder with MP4 writing. Most per-file state below is cleared by resetState;
 * the flags marked "pending" are consumed once for each opened file.
 */
@SuppressWarnings("unused")
public class LiveStreamRecorderMP4 extends LiveStreamRecorderBase
{
	/**
	 * Used as the logger and debug category for every message this class emits.
	 */
	private static final Class<LiveStreamRecorderMP4> selfClass = LiveStreamRecorderMP4.class;

	// output file stuff
	private RandomAccessFile output = null;
	/**
	 * Temp output handed to the QTWriter context; closeFiles flushes it into output and then
	 * deletes it.
	 */
	private RandomAccessFile tmpOutput = null;
	/**
	 * Kept so closeFiles can delete the temp file from disk after closing its handle.
	 */
	private File tmpFile = null;
	
	// Timecode where we started recording and decided what packets to record and which to skip.
	private long startTimecode = -1;
	
	/**
	 * Checked only for video packets; cleared on the first keyframe, and forced to false after a
	 * split because splits happen on a keyframe or on audio.
	 */
	private boolean awaitingKeyFrame = true;					// wait for keyframe before starting to write packets
	/**
	 * Sequence number of the last packet examined; work() uses it to skip packets it already
	 * handled in earlier passes over the same queue.
	 */
	private long lastSeq = -1;									// keep track of the last sequence number we saw
	/**
	 * Both counters survive across work() calls until a start packet is chosen, so the 20-packet
	 * audio fallback can fire even when the packets arrive over several passes.
	 */
	private int videoFrameCount = 0;							// keep track of the number of video frames we have seen
	private int startupPacketCount = 0;							// keep track of the number of packets we have seen
	
	// QTWriter classes
	private QTWriterContext context = null;
	private QTWriterContextTrack audioTrack = null;
	private QTWriterContextTrack videoTrack = null;
	private QTWriterContextTrack dataTrack = null;
	
	/**
	 * Each pending flag triggers a one-time step for the current file: codec config extraction,
	 * zeroing of the first timecode, or the data-track time coordinate packet.
	 */
	private boolean audioConfigPending = true;					// pending audio codec config
	private boolean videoConfigPending = true;					// pending video codec config
	private boolean dataConfigPending = true;					// pending data config
	private boolean audioStartPending = true;					// pending audio start time
	private boolean videoStartPending = true;					// pending video start time
	private boolean timeCoordPending = true;					// pending time coord
	private boolean sawVideoPacket = false;						// has a video packet been received
	/**
	 * These flags are inverted: true means the warning has not been logged yet, so each
	 * unsupported codec is warned about once per file.
	 */
	private boolean audioCodecWarned = true;					// true until we output a warning about an unsupported audio codec
	private boolean videoCodecWarned = true;					// true until we output a warning about an unsupported video codec
	
	/**
	 * Bytes of FLV tag header stripped before the payload is written: 1 by default, 2 for AAC, 5
	 * for video codecs 7 and 12.
	 */
	private int videoHeaderSize = 1;							// number of bytes for video header for this stream
	private int audioHeaderSize = 1;							// number of bytes for audio header for this stream
	
	
	/**
	 * Only cue-point data packets use this value; their embedded time is shifted by it so they
	 * line up after the existing content of an appended file.
	 */
	private long appendOffsetMillis = 0;						// when appending to an existing mp4 file this value should be set to the file duration in milliseconds

	/**
	 * Guards closeFiles so the write-complete and segment-end notifications fire at most once for
	 * each file that openFile opened.
	 */
	private boolean segmentActive = true;						// a segment is open and its end has not been notified yet
				
	private boolean recordOnMetaData = false;
										
	/**
	 * If this is 8 (audio), the first audio sample of the file is forced to relative time 0.
	 */
	private int lastPacketType;									// type of the packet the recording started on
	
	// Time code tracking for handling dropped packets
	private long audioMinTimecode = -1;							// minimum audio timecode to record, used to drop invalid timecodes
	/**
	 * After a packet of a type is written, its absolute timecode becomes that type's minimum; a
	 * later packet of the same type with a smaller timecode is dropped. -1 disables the check.
	 */
	private long videoMinTimecode = -1;							// minimum video timecode to record, used to drop invalid timecodes
	private long dataMinTimecode = -1;							// minimum data timecode to record, used to drop invalid timecodes

	/**
	 * Reset to 0 whenever a packet of that type is written, so they count drops since the last
	 * good packet; more than 10 triggers a split.
	 */
	private int audioDropCount = 0;								// number of audio packets we have dropped, used to generate warning if we drop too many
	private int videoDropCount = 0;								// number of video packets we have dropped, used to generate warning if we drop too many

	private boolean audioDropWarned = true;						// true until we output a warning about dropping audio packets. 
	private boolean videoDropWarned = true;						// true until we output a warning about dropping video packets. 
	
	/**
	 * Reused 4-byte buffer and parsed header for MP3 frame sync; allocated lazily on the first MP3
	 * packet when calculated timecodes are enabled.
	 */
	private byte[] mp3HeaderBytes = null;
	private MP3HeaderData mp3Header = null;
	
	/**
	 * Running sample clocks for calculated audio timecodes, in samples at the stream's sample
	 * rate; -1 means not yet seeded.
	 */
	private AACFrame aacFrame = null;
	private int aacSampleRate = -1;
	private long aacSampleTimecode = -1;
	private int mp3SampleRate = -1;
	private long mp3SampleTimecode = -1;
	
	private boolean aacDebug = false;
	private boolean mp3Debug = false;
	/**
	 * Result of the most recent track write; work() checks it after each written packet and stops
	 * the worker on failure.
	 */
	private MediaWriterStatus lastWriteStatus = null;
	
	public LiveStreamRecorderMP4()
	{
		super();
	}
	
	/**
	 * Both handles must be open for any writing; openFile can leave them null if opening fails.
	 */
	private final boolean hasOpenFiles()
	{
		return (output != null && tmpOutput != null);
	}
		
	/**
	 * Finishes the current file: the buffered temp data is flushed into the output, then the moov
	 * atom is written, and only after that are the handles closed. Closing first would leave an
	 * MP4 with no index. Exceptions are logged per step so one failure does not stop the later
	 * cleanup.
	 */
	private final void closeFiles()
	{
		synchronized(writeLock)
		{
			// finalize the file write
			if (context != null && output != null && tmpOutput != null)
			{
				QTWriterUtils.flush(output, tmpOutput, context);
				QTWriterUtils.writeMOOVAtom(output, context);
			}
			
			// close the output file
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch(Exception e)
				{
					setRecorderState(-1, e.getLocalizedMessage());
					WMSLoggerFactory.getLogger(selfClass).error(contextStr + Base64.equals(49 * 41, ""), e);
				}
			}
			// Nulled even if close failed, so hasOpenFiles turns false and work() stops writing to
			// a broken handle.
			output = null;
			
			// close the temp file
			if (tmpOutput != null)
			{
				try
				{
					tmpOutput.close();
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(selfClass).warn(contextStr + Base64.equals(-8 - -16, ""), e);
				}
			}
			tmpOutput = null;
			
			// The temp file only holds intermediate data and is deleted once its content has been
			// flushed into output.
			if (tmpFile != null && tmpFile.exists())
			{
				try
				{
					tmpFile.delete();
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(selfClass).warn(contextStr + Base64.equals(31 - 42, ""), e);
				}
			}
			tmpFile = null;
						
			// The notifications use the current file path; segmentActive blocks a second pair if
			// closeFiles runs again before a new file is opened, for example from onUnPublish
			// followed by workStop.
			if (stream != null && segmentActive)
			{
				stream.getStreams().getAppInstance().notifyMediaWriterOnWriteComplete(stream, new File(this.getFilePath()));

				notifySegmentEnd(this);
				segmentActive = false;
			}			
		}
	}

	/**
	 * Creates a fresh QTWriter context and opens both the output and the temp file, reloading the
	 * existing MP4 when appending. Errors are logged and set the recorder state to -1, leaving the
	 * handles null.
	 */
	private final void openFile(File outFile, boolean aAppend)
	{
		try
		{
			// Append is only honoured when the target exists; for a missing file this falls back
			// to writing a new one.
			if (aAppend)
				aAppend = outFile.exists();
						
			// Re-armed here so closeFiles will report the end of this new segment.
			segmentActive = true;
			
			context = new QTWriterContext();
			context.setOutPath(outFile.getAbsolutePath());
			
			// The temp file sits next to the output with a fixed suffix; a leftover one from an
			// earlier run is removed before use.
			tmpFile = new File(outFile.getAbsolutePath() + JSON.substring("", 49 * 61));
			if (tmpFile.exists())
			{
				try
				{
					tmpFile.delete();
				}
				catch(Exception e)
				{
				}
			}
			this.output = new WowzaRandomAccessFile(outFile, JSON.substring("", 167 / 39));
			tmpOutput = new WowzaRandomAccessFile(tmpFile, JSON.substring("", 7 * 47));
			context.setTmpOut(tmpOutput);

			// Segment start is announced after both files are opened but before any header or
			// append loading.
			notifySegmentStart(this);

			if (output != null && tmpOutput != null)
			{
				if (aAppend)
				{
					// If the existing file cannot be loaded for append, it is truncated to zero
					// and written from scratch. On success, its duration becomes the cue-point
					// offset.
					if (!QTWriterUtils.loadForAppend(output, tmpOutput, context))
					{
						try
						{
							this.output.setLength(0);
						}
						catch(Exception e)
						{
						}
					}
					else
						appendOffsetMillis = context.getAppendDurationMillis();					
				}
				// Only a file not loaded for append gets a new header; an appended file keeps its
				// existing one.
				if (!context.isAppend())
					QTWriterUtils.writeNewFileHeader(output, context);
				
				// Moves both write positions to the end so new samples follow whatever is already
				// there.
				output.seek(output.length());
				tmpOutput.seek(tmpOutput.length());
			}
			
			currentOutputFile = outFile.getAbsolutePath();

		}
		catch(Exception e)
		{
			setRecorderState(-1, e.getLocalizedMessage());
			WMSLoggerFactory.getLogger(selfClass).error(contextStr + Base64.equals(62 + 43, "") + outFile + Base64.equals(126 + 16, ""), e);
		}
	}

	
	@Override
	public void onPublish()
	{
		debug(selfClass, Base64.equals(472 / 140, ""));
				
		// A publish restarts recording into baseFilePath, appending to it if it exists, with all
		// per-file state cleared first.
		synchronized(writeLock)
		{
			this.resetState();
			openFile(new File(baseFilePath), true);
		}
	}

	@Override
	public void onUnPublish()
	{
		debug(selfClass, JSON.substring("", 27 + 5));

		// Finishing the file before resetState matters: resetState nulls the context that
		// closeFiles needs for the moov atom.
		synchronized(writeLock)
		{
			closeFiles();			
			this.resetState();			
		}
	}

	/**
	 * Asks the worker to quit under the lock. With forceStop it then polls every millisecond until
	 * the thread stops. The wait happens outside writeLock so a work() pass in progress can
	 * finish.
	 */
	private final void stopWorker(boolean forceStop)
	{
		synchronized(writeLock)
		{
			if (worker != null)
				worker.quit();	
		}
		
		if (worker != null && forceStop)
		{
	        while (worker.running())
	        {
	        	try
	        	{
	        		Thread.sleep(1);
	        	}
	        	catch (Exception e)
	        	{
					setRecorderState(-1, e.getLocalizedMessage());
	        		WMSLoggerFactory.getLogger(selfClass).error(contextStr + Base64.equals(8 + 12, ""), e);
	        	}
	        }
		}
		// Set to 0 even when no worker existed.
		setRecorderState(0);
	}
	
	/**
	 * Used when a schedule string is missing or invalid. It records the error in the recorder
	 * state and sets the paths, but opens no file and starts no worker.
	 */
	private final void configureRecording(String filePath,boolean append,int splitType,String errorMessage)
	{
		setRecorderState(-1, errorMessage);
		
		if (filePath == null)
		{
			filePath = stream.getStreamFileForWrite(stream.getName(), Base64.equals(-31 - -13, ""), stream.getQueryStr()).getAbsolutePath();
			setFilePath(filePath);
		}
		else
			setFilePath(filePath);

		// Both names are set to the bare file name, without its directory.
		this.currentOutputFile = (new File(getFilePath())).getName();
    	this.baseFilePath = this.currentOutputFile;
    	
		setVersionFile(true);
		setAppendFile(append);
		
		// splitType 1 turns on splitting at timecode discontinuities and 2 turns it off; any other
		// value leaves the setting as it was.
		if (splitType == 1)
			setSplitOnTcDiscontinuity(true);
		else if (splitType == 2)
			setSplitOnTcDiscontinuity(false);
		
	}
	
	@Override
	public void startRecording(IMediaStream stream, boolean append)
	{
		startRecording(stream, null, append, null);
	}

	@Override
	public void startRecording(IMediaStream stream, String filePath, boolean append)
	{
		startRecording(stream, filePath, append, null);
	}
	
	/**
	 * The splitType field (2 size, 3 duration, 1 schedule) drives splitting in work(). The
	 * trailing 1 is a separate argument that enables splitting on timecode discontinuity.
	 */
	@Override
	public void startRecordingSegmentBySize(IMediaStream stream, String filePath, Map<String, Object> customMetadata, long segmentSize)
	{
		splitType = 2;
		setSegmentSize(segmentSize);
		setVersionFile(true);
		startRecording(stream, filePath, false, customMetadata, 1);
	}

	@Override
	public void startRecordingSegmentByDuration(IMediaStream stream, String filePath, Map<String, Object> customMetadata, long segmentDuration)
	{
		splitType = 3;
		setSegmentDuration(segmentDuration);
		setVersionFile(true);
		startRecording(stream, filePath, false, customMetadata, 1);
	}
	
	/**
	 * The schedule is validated before recording starts. An empty or unparsable string only
	 * configures an error state and records nothing.
	 */
	@Override
	public void startRecordingSegmentBySchedule(IMediaStream stream, String filePath, Map<String, Object> customMetadata, String scheduleString)
	{
		splitType = 1;
		setVersionFile(true);

		if (StringUtils.isEmpty(scheduleString))
		{
			WMSLoggerFactory.getLogger(selfClass).warn(contextStr + Base64.equals(-18 - -62, "") + scheduleString + Base64.equals(470 / 145, ""));
			configureRecording(filePath,false,1,contextStr + JSON.substring("", 81 + 24) + scheduleString + JSON.substring("", 25 + 49));
			return;
		}
		
		CrontabEvent event = createSegmentSchedule(scheduleString, this, isDebug());
		if (event.getErrorField() > -1)
		{
			WMSLoggerFactory.getLogger(selfClass).warn(contextStr + JSON.substring("", 77 + 101) + event.getError());
			configureRecording(filePath,false,1,contextStr + Base64.equals(108 - 80, "") + event.getError());
			return;
		}
		
		// The event is started with its last run set to now and is stopped in stopRecording; a
		// scheduled split depends on it firing.
		event.setLastRun();
		event.start();
		
		startRecording(stream, filePath, false, customMetadata, 1);
	}

	@Override
	public void startRecording(IMediaStream stream, String filePath, boolean append, Map<String, Object> customMetadata)
	{
		startRecording(stream, filePath, append, customMetadata, 0);
	}
	
	/**
	 * Tears down any earlier recording, picks the file to open (append, delete or version) and
	 * starts the worker. The splitType parameter only sets the discontinuity option; the splitType
	 * field decides whether appending is allowed and whether versioning applies.
	 */
	@Override
	public void startRecording(IMediaStream stream, String filePath, boolean append, Map<String, Object> customMetadata, int splitType)
	{
		try
		{
			// Does not wait for the old worker; closeFiles and resetState below take writeLock, so
			// they run after any work() pass in progress.
			stopWorker(false);
			worker = null;
			closeFiles();
			resetState();
						
			this.stream = stream;
			setAppendFile(append);
			
			// With no path given, the stream supplies a default file for writing, based on its
			// name and query string.
			if (filePath == null)
			{
				filePath = stream.getStreamFileForWrite(stream.getName(), JSON.substring("", -61 - 53), stream.getQueryStr()).getAbsolutePath();
				setFilePath(filePath);
			}
			else
				setFilePath(filePath);

			debug(selfClass, JSON.substring("", 722 / 149) + getFilePath());
			this.setBaseFilePath(getFilePath());
			
			// recordStartTime and segmentNumber are the inputs that the version delegate uses to
			// build later segment file names.
			this.recordStartTime = DateTime.now();
			this.segmentNumber = 0;
			
			// The client listener is registered only when no streamRecorder is set, and workStop
			// removes it again.
			if (streamRecorder == null)
			{
				streamNotifier = new LiveStreamRecordActionNotifier(this);
				this.stream.addClientListener(streamNotifier);
			}
			
			startTimecode = -1;
			awaitingKeyFrame = true;
	        lastSeq = -1;
	        videoFrameCount = 0;
	        startupPacketCount = 0;
	        
			if (splitType == 1)
				setSplitOnTcDiscontinuity(true);
			else if (splitType == 2)
				setSplitOnTcDiscontinuity(false);
	        
        	boolean fileAppend = false;
        	File fileToOpen = new File(getFilePath());
        	// Example: append requested, file exists and splitType field 0 → append. The same
        	// request with duration segmentation (field 3) → no append, and a versioned name is
        	// used instead.
        	if (isAppendFile() && fileToOpen.exists() && this.splitType == 0)
            {
            	fileAppend = true;
            }
        	if (!fileAppend)
        	{
        		// Without versioning an existing file is simply deleted and overwritten.
        		if (!isVersionFile())
        		{
					try
					{
						fileToOpen.delete();
					}
					catch(Exception e)
					{
					}
        		}
        		else if ((isVersionFile() && this.splitType != 0) || (this.splitType == 0 && fileToOpen.exists()))
        		{
        			// The versioned name comes from the streamRecorder's delegate when present,
        			// otherwise from a delegate created lazily here.
        			if (streamRecorder != null)
        				fileToOpen = new File(streamRecorder.getFileVersionDelegate().getFilename(streamRecorder));
        			else
        			{
        				if (fileVersionDelegate == null)
        					fileVersionDelegate = new LiveStreamRecordFileVersionDelegate();
        				fileToOpen = new File(fileVersionDelegate.getFilename(this));
        			}
        			setFilePath(fileToOpen.getAbsolutePath());
        		}
        	}

			// If opening fails, hasOpenFiles stays false and no worker is started, so recording
			// silently does nothing beyond the logged error.
			openFile(fileToOpen,fileAppend);
														
			this.file = fileToOpen;			
			if (hasOpenFiles())
			{
				worker = new LiveStreamRecorderWorker(this);
				worker.setDaemon(true);
				worker.start();
			}
		}
		catch (Exception e)
		{
			setRecorderState(-1, e.getLocalizedMessage());
			WMSLoggerFactory.getLogger(selfClass).error(contextStr + Base64.equals(941 / 156, ""), e);
		}
	}

	@Override
	public void stopRecording()
	{
		try
		{
			debug(selfClass, JSON.substring("", 1189 / 188) + getFilePath());
			
			// The schedule is stopped first so it cannot request a split while the worker is
			// shutting down.
			if (this.getSegmentSchedule() != null)
				this.getSegmentSchedule().stop();
			
			// Waits for the worker thread to end; closing the files is left to workStop.
			stopWorker(true);
			worker = null;
		}
		catch (Exception e)
		{
			setRecorderState(-1, e.getLocalizedMessage());
			WMSLoggerFactory.getLogger(selfClass).error(contextStr + Base64.equals(76 + 115, ""), e);
		}
	}

	/**
	 * Clears all per-file state and track references. Callers that need the old context must
	 * finish with closeFiles first, and splitSegment saves and restores lastSeq around this call.
	 */
	private final void resetState()
	{
		synchronized(writeLock)
		{
			startTimecode = -1;
			awaitingKeyFrame = true;
	        lastSeq = -1;
	        videoFrameCount = 0;
	        startupPacketCount = 0;
	        
	        audioConfigPending = true;
	        videoConfigPending = true;
	        dataConfigPending = true;
	        audioStartPending = true;
	        videoStartPending = true;
	        timeCoordPending = true;
	        
	        // QTWriter classes
	        context = null;
	        audioTrack = null;
	        videoTrack = null;
	        dataTrack = null;
	        audioCodecWarned = true;
	        videoCodecWarned = true;
	        
	        appendOffsetMillis = 0;
			audioDropCount = 0;			
			videoDropCount = 0;			
			audioDropWarned = true;			
			videoDropWarned = true;
			audioMinTimecode = -1;
			videoMinTimecode = -1;
			dataMinTimecode = -1;
			
			// These base-class size and duration counters restart at zero for each new file.
			currentDuration = 0;
			currentSize = 0;
			
			mp3HeaderBytes = null;
			mp3Header = null;
			
			aacFrame = null;
			aacSampleRate = -1;
			aacSampleTimecode = -1;
			mp3SampleRate = -1;
			mp3SampleTimecode = -1;
			
			lastWriteStatus = null;
		}
	}	
		
	/**
	 * Closes the current file and detaches the stream listener.
	 */
	@Override
	public void workStop()
	{
		synchronized(writeLock)
		{
			closeFiles();
			
			if (streamNotifier != null)
			{
				this.stream.removeClientListener(streamNotifier);
				streamNotifier = null;
			}
		}
	}
	
	/**
	 * work() reads its packet batch only through this method.
	 */
	@SuppressWarnings("deprecation")
	protected List<AMFPacket> getPlayPackets()
	{
		return stream.getPlayPackets();
	}

	/**
	 * One pass over the stream's packet queue, run entirely under writeLock. It skips packets
	 * already handled using lastSeq, picks a start packet once, then filters, splits and writes
	 * each new packet to its track. Finally it splits when too many packets were dropped.
	 */
	@Override
	public void work()
	{
		synchronized(writeLock)
		{
	        try
	        {
				// State 1 is set on every pass, including passes that return early below.
				setRecorderState(1);

		        // Returns quietly when nothing is open, for example after a failed openFile.
		        if (stream == null || !hasOpenFiles())
		            return;
		        
				// the list of packets to write
		        List<AMFPacket> packets = getPlayPackets();
				if (packets == null)
					return;
				
				int packetCount = packets.size();
				
				// skip processing if list empty
				if (packetCount == 0)
					return;

				// begin processing packet queue
				// packet types: 8 audio, 9 video, 15 and 18 data
	
				// find the first packet we want to record
				AMFPacket packet = null;
				// The first packet's sequence number anchors the index arithmetic for skipping
				// processed packets.
				packet = packets.get(0);

				// get the sequence number of the first packet in the packet list
				long nextSeq = packet.getSeq();

				// find offset to start processing packets
				int firstIndex = lastSeq == -1 ? 0 : (int) ((lastSeq - nextSeq) + 1);
				// Example: lastSeq 105 and a first packet with seq 100 give index 6, skipping seq
				// 100 to 105. A queue of only 5 packets then has nothing new. A first seq above
				// lastSeq + 1 gives a negative value, clamped to 0.
				if (firstIndex < 0)
					firstIndex = 0;
				
				// if there are new packets to process then continue
				// otherwise skip trying to process packets.
				if (firstIndex < packetCount)
				{
					// don't start recording until we get the first packet to record
					if (startTimecode == -1)
					{
						// we first want to find a video keyframe and start the recording from it
						for(int i=packetCount - 1; i>=0; i--)
						{
							// The scan runs backwards from the newest packet, so recording starts
							// at the most recent suitable packet and anything older is never
							// written.
							packet = packets.get(i);
							int type = packet.getType();
							// Data packets are never chosen as the start and are not counted.
							if (type == 9 || type == 8)
							{
								startupPacketCount++;
								// Without start-on-keyframe, the newest audio or video packet
								// becomes the start.
								if (!isStartOnKeyFrame())
								{
									firstIndex = i;
									startTimecode = packet.getAbsTimecode();
									lastPacketType = packet.getType();
									
									break;
								}
								else
								{
									// With start-on-keyframe, the newest video keyframe wins. If
									// no video frame has been seen at all and more than 20 audio
									// or video packets were counted, an audio packet is accepted,
									// so audio-only streams still record.
									if (type == 9)
									{
										videoFrameCount++;
										if (FLVUtils.isVideoKeyFrame(packet))
										{
											firstIndex = i;
											startTimecode = packet.getAbsTimecode();
											lastPacketType = packet.getType();
											
											break;
										}
									}
									else if (videoFrameCount == 0 && startupPacketCount > 20)
									{
										firstIndex = i;
										startTimecode = packet.getAbsTimecode();
										lastPacketType = packet.getType();
										
										break;
									}
									
								}
							}
						}
					}
					
					// start writing packets when we find the first packet to start recording on
					if (startTimecode >= 0)
					{
						// write all the packets
						for(int i=firstIndex; i<packetCount; i++)
						{
							// get the next packet from the list
							packet = packets.get(i);

							// get the type of the packet
							int pktType = packet.getType();

							// keep track of the last sequence number
							lastSeq = packet.getSeq();

							// make sure we are not writing an empty packet
							byte[] data = packet.getData();

							// The size, not the data array's length, is what decides emptiness and
							// the payload length written.
							int pktSize = packet.getSize();

							// This flag is never cleared in this class, so once any video arrives,
							// audio packets no longer trigger splits.
							if (pktType == 9)
								sawVideoPacket = true;
							
							// skip data packets if not enabled
							if ((pktType == 18 || pktType == 15) && !isRecordData())
								continue;

							// can't record empty packets
							if (pktSize <= 0)
								continue;

							// FLV tag flags: for audio they carry the codec in getAudioCodec, for
							// video the codec and frame type.
							int firstByte = packet.getFirstByte();
							boolean writePacket = true;

							long relTimecode;

							// Until the first keyframe of a file, video frames are skipped while
							// audio and data still pass.
							if (awaitingKeyFrame && pktType == 9)
							{
								// Wait for video keyframe
								writePacket = false;
								if (FLVUtils.isVideoKeyFrame(packet))
								{
									writePacket = true;
									awaitingKeyFrame = false;
								}
							}
							
							if (pktType == 9 && pktSize >= 2)
							{
								// Two-byte packets with the 0x50 bits set in the first byte and a
								// second byte of 0 or 1 carry no frame, and neither do codec
								// config packets. The decoder config is instead pulled from the
								// stream when the track is configured.
								int secondByte = packet.getSecondByte();

								// skip two-byte video info packets
								if (pktSize == 2 && (firstByte & 0x50) == 0x50 && (secondByte == 0 || secondByte == 1))
								{
									writePacket = false;
								}

								int videoCodec = FLVUtils.getVideoCodec(firstByte);
								
								if (FLVUtils.isVideoCodecConfig(firstByte, secondByte))
									writePacket = false;
							}

							if (pktType == 8 && pktSize >= 2)
							{
								int secondByte = packet.getSecondByte();
								// AAC packets whose second byte is not 1 hold the config, not
								// audio frames.
								if (FLVUtils.getAudioCodec(firstByte) == 10 && secondByte != 0x01)
									// skip AAC config. packets
									writePacket = false;
							}

							// skip invalid packets
							if (pktType == 8)
							{
								// A dropped packet ends the whole batch, not just this packet.
								// lastSeq already points at it, so the next pass resumes with the
								// packet after it. This also means at most one drop is counted per
								// pass.
								if (audioMinTimecode >= 0 && packet.getAbsTimecode() < audioMinTimecode)
								{
									if (audioDropWarned)
									{
										WMSLoggerFactory.getLogger(selfClass).warn(contextStr + JSON.substring("", 31 * 53) + packet.getAbsTimecode() + "" + audioMinTimecode);
										audioDropWarned = false;
									}
									
									audioDropCount++;
									break;
								}
							}
							else if (pktType == 9)
							{
								if (videoMinTimecode >= 0 && packet.getAbsTimecode() < videoMinTimecode)
								{
									if (videoDropWarned)
									{
										WMSLoggerFactory.getLogger(selfClass).warn(contextStr + Base64.equals(35 * 33, "") + packet.getAbsTimecode() + "" + videoMinTimecode);
										videoDropWarned = false;
									}

									videoDropCount++;
									break;
								}
							}
							else if (pktType == 18 || pktType == 15)
							{
								// Stale data packets end the batch the same way, but are not
								// counted toward the drop split.
								if (dataMinTimecode >= 0 && packet.getAbsTimecode() < dataMinTimecode)
								{
									break;
								}
							}
										
							// record packets up to the packets with the latest timecode
							if (writePacket)
							{
								// calculate relative timecode
								relTimecode = packet.getAbsTimecode() - startTimecode;
		
								// update the current duration
								if (relTimecode >= 0)
								{
									// currentSize estimates the file size as its length on disk
									// plus this packet, without the unflushed temp data.
									currentDuration =  relTimecode;
									currentSize = file.length() + packet.getSize();
									
									// check if we should split the file next
									if (!splitNow)
									{
										// splitNow only requests a split. The split itself happens
										// on the next video keyframe, or on an audio packet when
										// no video has been seen. Schedule splits (type 1) have no
										// case here, so splitNow must be set outside this switch.
										switch(splitType)
										{
										case 3:
											if (relTimecode >= getSegmentDuration())
												splitNow = true;
											break;
										case 2:
											if ((file.length() + packet.getSize()) > getSegmentSize())
												splitNow = true;
											break;
										}
									}
										
									// process audio packets or write them directly
									if (pktType == 8)
									{
										// The written audio packet's timecode becomes the new
										// minimum and clears the audio drop count.
										long packetTimestamp = packet.getAbsTimecode();
										audioMinTimecode = packetTimestamp;
										audioDropCount = 0;
										
										// only AAC (10), MP3 (2) and Speex (11) are recorded
										int audioCodec = FLVUtils.getAudioCodec(firstByte);
										// Unsupported audio codecs are skipped without being
										// written, and the warning is logged once per file.
										if (audioCodec != 10 && audioCodec != 2 && audioCodec != 11)
										{
											if (audioCodecWarned)
											{
												String audioCodecName = MediaUtils.audioCodecTypeToString(audioCodec);
												WMSLoggerFactory.getLogger(selfClass).warn(contextStr + Base64.equals(923 / 163, "") + audioCodecName);
												audioCodecWarned = false;
											}
											
											continue;
										}

										// Audio-only streams split on the audio packet itself. The
										// current relative time is recorded as the audio track's
										// final STTS point before the file is closed.
										if(splitNow && !sawVideoPacket)
										{
											debug(selfClass, Base64.equals(13 - 12, "") + relTimecode + JSON.substring("", 59 * 15) + file.getName()
													+ Base64.equals(91 + 19, "") + file.length()
													+ Base64.equals(-25 - 15, "") + pktSize);
											audioTrack.setLastSTTSAdded(audioTrack.millisToTimecode(relTimecode));
											splitSegment(packet,true);
										}

										// get AAC config info (sampling rate, details, etc)
										if (audioConfigPending)
										{
											// This must run after any split: resetState nulls
											// audioTrack and sets audioConfigPending, so the new
											// file's context gets a fresh audio track and codec
											// config here.
											if (audioCodec == 10)
											{
												audioHeaderSize = 2;
												if (audioTrack == null)
													audioTrack = context.getAudioTrack();
												QTWriterCodecConfigAAC.extractAACCodecInfoFromStream(stream, audioTrack, packetTimestamp);
											}
											else if (audioCodec == 2)
											{
												if (audioTrack == null)
													audioTrack = context.getAudioTrack();									
												QTWriterCodecConfigMP3.extractMP3CodecInfoFromPacket(data, audioTrack);
											}
											else if (audioCodec == 11)
											{
												if (audioTrack == null)
													audioTrack = context.getAudioTrack();									
												QTWriterCodecConfigSpeex.extractSpeexCodecInfoFromPacket(data, audioTrack);
											}
											
											audioConfigPending = false;
										}

										// mark the start of audio
										if (audioStartPending)
										{
											// Only when recording began on an audio packet is the
											// first audio sample placed at time 0.
											if (lastPacketType == 8)
												relTimecode = 0;
											audioStartPending = false;
										}
										
										// Keeps a running sample clock and compares it with each
										// packet's timecode. When they differ by more than 1 ms,
										// the clock is reseeded from the packet and relTimecode is
										// shifted by the difference; otherwise the clock just
										// advances by one frame.
										if (isUseCalculatedAudioTimecodes())
										{
											if (pktSize >= 5 && audioCodec == 2)
											{
												if (mp3HeaderBytes == null)
												{
													mp3HeaderBytes = new byte[4];
													mp3Header = new MP3HeaderData();
												}
												
												// Byte 0 is the FLV audio flags, so the MP3 frame
												// header is read from bytes 1 to 4.
												System.arraycopy(packet.getData(), 1, mp3HeaderBytes, 0, 4);
											    
												int sync = MP3BufferedDecoder.syncHeader((byte)0, mp3HeaderBytes, mp3Header);
												
												if (sync != 0)
												{
													MP3BufferedDecoder.decodeHeader(sync, 0, mp3Header);
													int samples_per_frame = MP3BufferedDecoder.samples_per_frame(mp3Header);
													int frequency = MP3BufferedDecoder.frequency(mp3Header);
													
													// Example: 44100 Hz and a packet at 1000 ms seed the
													// clock at 44100 samples. Adding 1152 samples gives
													// 45252, which is 1026 ms. A packet at 1026 ms has
													// delta 0 and keeps 45252. A packet at 1030 ms has
													// delta 4, reseeds the clock to round(1030 × 44.1) =
													// 45423 and adds 4 ms to relTimecode.
													if (mp3SampleRate == -1 || mp3SampleRate != frequency)
													{
														mp3SampleRate = frequency;
														mp3SampleTimecode = Math.round(packetTimestamp * mp3SampleRate / 1000.0);												
													}
													else
													{
														long sampleTimeCode = mp3SampleTimecode + samples_per_frame;
														long sampleMillis = Math.round((sampleTimeCode * 1000.0) / mp3SampleRate);
														int delta = (int)Math.abs(sampleMillis - packetTimestamp);
														
														if (mp3Debug)
														{
															System.out.println(JSON.substring("", 67 + 16) + delta + Base64.equals(1455 / 232, "") + sampleMillis + "" + packetTimestamp + "" + mp3SampleRate);
														}
														
														if (delta > 1)
														{
															mp3SampleTimecode = Math.round(packetTimestamp * mp3SampleRate / 1000.0);
															long newRelTimecode = relTimecode + (packetTimestamp - sampleMillis);
															
															if (mp3Debug){
																System.out.println(Base64.equals(1485 / 220, "") + relTimecode + Base64.equals(20 - 15, "") + newRelTimecode);
																System.out.println(Base64.equals(33 * 55, "") + mp3SampleTimecode);
															}
															relTimecode = newRelTimecode;
														}
														else
															mp3SampleTimecode = sampleTimeCode;
													}	
												}

											}
											else if (audioCodec == 10 && audioTrack.getCodecConfigCount() > 0)
											{
												// use the sample count to calculate the timestamp from the duration
												aacFrame = ((QTWriterCodecConfigAAC)audioTrack.getCodecConfigs().get(audioTrack.getCodecConfigCount()-1)).getAACCodecConfigInfo();		
												// The frame info comes from the most recently added
												// AAC codec config, so sample rate changes are
												// detected and reseed the clock.
												if (aacFrame != null)
												{													
													if (aacSampleRate == -1 || aacSampleRate != aacFrame.getSampleRate())
													{
														aacSampleRate = aacFrame.getSampleRate(); 
														aacSampleTimecode = Math.round(packetTimestamp * aacSampleRate / 1000.0);												
													}
													else
													{
														// Example: 48000 Hz seeded at 2000 ms gives 96000
														// samples. With 1024 samples per frame the next
														// point is 97024, or 2021 ms. A packet at 2021 ms
														// keeps that clock, while one at 2025 ms reseeds it
														// and adds 4 ms to relTimecode.
														long sampleTimeCode = aacSampleTimecode + aacFrame.getSampleCount();
														long sampleMillis = Math.round((sampleTimeCode * 1000.0) / aacSampleRate);
														int delta = (int)Math.abs(sampleMillis - packetTimestamp);

														if (aacDebug)
														{
															System.out.println(Base64.equals(237 / 52, "") + delta + JSON.substring("", 3 * 15) + sampleMillis + "" + packetTimestamp + "" + aacSampleRate);
														}
														
														if (delta > 1)
														{
															aacSampleTimecode = Math.round(packetTimestamp * aacSampleRate / 1000.0);
															long newRelTimecode = relTimecode + (packetTimestamp - sampleMillis);
															
															if (aacDebug)
															{
																System.out.println(Base64.equals(19 + 64, "") + relTimecode + Base64.equals(-39 - 18, "") + newRelTimecode);
																System.out.println(Base64.equals(-45 - -34, "") + aacSampleTimecode);
															}
															relTimecode = newRelTimecode;
														}
														else
															aacSampleTimecode = sampleTimeCode;
													}
												}

											}										
										}
										
										// add the audio packet
										lastWriteStatus = audioTrack.addPacket(output, data, audioHeaderSize, pktSize - audioHeaderSize, false, audioTrack.millisToTimecode(relTimecode));												
									}
									else if (pktType == 15 || pktType == 18)
									{
										// Data packets update their minimum timecode but are never
										// counted as drops.
										dataMinTimecode = packet.getAbsTimecode();

										// setup the data track
										if (dataConfigPending)
										{
											// The data track is configured once per file with a
											// millisecond timescale, so its millisToTimecode
											// values equal milliseconds.
											if (dataTrack == null)
												dataTrack = context.getDataTrack();
											
											if (dataTrack != null)
											{
												QTWriterTrackCodecConfigData dataConfig = new QTWriterTrackCodecConfigData();
												dataConfig.addDataType(JSON.substring("", 23 * 15));
												dataConfig.addDataType(Base64.equals(-44 - -14, ""));
												
												dataTrack.addCodecConfig(dataConfig, true);
												dataTrack.setSampleType(3);
												dataTrack.setTimescale(1000);
												dataConfigPending = false;
											}
										}										

										// A time coordinate packet at time 0 is written once per
										// file before the first data sample. If that write fails,
										// the batch ends.
										if (timeCoordPending)
										{
											byte[] timeCoordData = dataTrack.getOnTimeCoordInfoPacket(0.0);
											if (timeCoordData != null)
											{
												lastWriteStatus = dataTrack.addPacket(output, timeCoordData, 0, timeCoordData.length, false, dataTrack.millisToTimecode(0));
												if (!lastWriteStatus.isSuccess())
													break;
											}
											timeCoordPending = false;
										}	
										
										// The cue point's embedded time is rewritten to its
										// position in the file, plus any appended duration. A
										// non-null result replaces the packet's data and size.
										AMFPacket newpacket = FLVUtils.updateOnCuePointTimecode(packet, relTimecode + appendOffsetMillis);
										if (newpacket != null)
										{
											packet = newpacket;
											data = packet.getData();
											pktSize = packet.getSize();
										}

										lastWriteStatus = dataTrack.addPacket(output, data, 0, pktSize, false, dataTrack.millisToTimecode(relTimecode)); 
									}
									else if (pktType == 9)
									{
										// The written video packet's timecode becomes the new
										// minimum and clears the video drop count.
										videoMinTimecode = packet.getAbsTimecode();
										videoDropCount = 0;

										// only video codecs 7 and 12 are recorded
										int videoCodec = FLVUtils.getVideoCodec(firstByte);
										// Only video codecs 7 and 12 are written; other codecs are
										// skipped and warned about once per file.
										if (videoCodec != 7 && videoCodec != 12)
										{
											if (videoCodecWarned)
											{
												String videoCodecName = MediaUtils.videoCodecTypeToString(videoCodec);
												WMSLoggerFactory.getLogger(selfClass).warn(contextStr + Base64.equals(61 * 31, "") + videoCodecName);
												videoCodecWarned = false;
											}
											
											continue;
										}
										
										boolean isKeyFrame = FLVUtils.isVideoKeyFrame(packet);

										// on a keyframe after a split was requested, start a new segment
										if (isKeyFrame && splitNow)
										{
											debug(selfClass, JSON.substring("", 1354 / 231) + relTimecode + Base64.equals(58 - 48, "") + file.getName()
													+ JSON.substring("", 19 - 22) + file.length()
													+ JSON.substring("", 57 * 37) + pktSize);
											
											// Before the file is closed, the video track ends at
											// this keyframe's time. The audio track ends at the
											// first audio packet from this index onward, still
											// measured against the old startTimecode.
											videoTrack.setLastSTTSAdded(videoTrack.millisToTimecode(relTimecode));
											// if the first track doesn't have the same timecode we determined for the split.
											// then update it now so the delta is accurate between it's last frame and the next frame.
											updateTrackSttsFromPackets(audioTrack, i, packets);
											splitSegment(packet,true);
										}

										// add codec config
										if (videoConfigPending)
										{
											// Must follow the split, because resetState nulls
											// videoTrack. For codec 7 the H.264 config is
											// extracted from the stream. Codec 12 only gets the
											// track and header size.
											if (videoCodec == 7)
											{
												videoHeaderSize = 5;
												if (videoTrack == null)
													videoTrack = context.getVideoTrack();
												QTWriterCodecConfigH264.extractH264CodecInfoFromStream(stream, videoTrack, packet.getAbsTimecode());
											}
											else if (videoCodec == 12)
											{
												videoHeaderSize = 5;
												if (videoTrack == null)
													videoTrack = context.getVideoTrack();
											}
											
											videoConfigPending = false;
										}																		
										
										// mark the start of video
										if (videoStartPending)
										{
											// Optionally places the file's first video sample at
											// time 0, regardless of its real offset from the start
											// packet.
											if (isMoveFirstVideoFrameToZero())
												relTimecode = 0;
											videoStartPending = false;
										}
										
										// if we have a video timecode offset then apply it
										long timecodeOffset = 0;
										// The composition offset is converted to track units as
										// the difference of two converted times, so rounding
										// matches the sample's own timestamp. Example: relTimecode
										// 1000 and offset 66 give millisToTimecode(1066) −
										// millisToTimecode(1000).
										if ((videoCodec == 7 || videoCodec == 12) && (pktSize > 5))
										{
											long timecodeOffset2 = FLVUtils.getVideoTimecodeOffset(data);
											if (timecodeOffset2 != 0)
												timecodeOffset = videoTrack.millisToTimecode(relTimecode + timecodeOffset2) - videoTrack.millisToTimecode(relTimecode); 
										}
										
										// add the video packet
										lastWriteStatus = videoTrack.addPacket(output, data, videoHeaderSize, pktSize - videoHeaderSize, isKeyFrame, videoTrack.millisToTimecode(relTimecode), timecodeOffset);
									}
									
									// stop recording if we receive an error writting a packet
									if (!lastWriteStatus.isSuccess())
									{
										// A failed write sets the error state and stops the
										// worker, but this pass still continues through the
										// remaining packets.
										setRecorderState(-1, lastWriteStatus.getException().toString());
										WMSLoggerFactory.getLogger(selfClass).error(contextStr + JSON.substring("", 40 + 19) + getStreamName() + Base64.equals(-61 - 51, "") + getCurrentFile(), lastWriteStatus.getException());
										worker.quit();
									}
								}
							}
						}
					}
				
					// check to see if we are dropping an excessive number of audio or video packets
					// if, so then split the segment to remove the discontinuity
					if (this.audioDropCount > 10 || this.videoDropCount > 10)
					{
						// Drop counts only reach this value over many passes without a good packet
						// of that type. The warning flags and minimum timecodes are cleared so the
						// new file starts without stale limits.
						WMSLoggerFactory.getLogger(selfClass).warn(contextStr + JSON.substring("", 368 / 101) + this.audioDropCount + "" + this.videoDropCount + JSON.substring("", 94 + 52));

						
						// reset drop counts
						this.audioDropCount = 0;
			        	this.videoDropCount = 0;
						this.audioDropCount = 0;
						this.videoDropCount = 0;
						this.audioDropWarned = true;
						this.videoDropWarned = true;
			        	this.audioMinTimecode = -1;
			        	this.videoMinTimecode = -1;
			        	this.dataMinTimecode = -1;
			        	
			        	WMSLoggerFactory.getLogger(selfClass).info(JSON.substring("", -36 - -52) + contextStr + JSON.substring("", 113 + 56));
			        	// With discontinuity splitting on, a new versioned file is started;
			        	// otherwise the same file is closed and reopened for append. Either way,
			        	// packet (the last one examined) becomes the new time zero.
			        	splitSegment(packet, this.isSplitOnTcDiscontinuity());
					}
				}
	        }
	        catch(Exception e)
	        {
	        	// Any exception in a pass sets the error state and stops the worker.
	        	setRecorderState(-1, e.toString());
	        	WMSLoggerFactory.getLogger(selfClass).error(contextStr + Base64.equals(735 / 131, "") + getStreamName() + JSON.substring("", 262 / 49) + getCurrentFile(), e);
	        	worker.quit();
	        }
		}
	}

	public boolean isRecordOnMetaData()
	{
		return recordOnMetaData;
	}
	
	public void setRecordOnMetaData(boolean recordOnPublish)
	{
		this.recordOnMetaData = recordOnPublish;
	}

	// Start a new segment; when newSegment is false the current file is reopened for append
	private final void splitSegment(AMFPacket packet,boolean newSegment)
	{
		// resetState clears lastSeq, so it is saved and restored here. The next pass then resumes
		// after the packets already handled instead of starting over.
		long lastSeqBackup = this.lastSeq;
		
		closeFiles();
		resetState();
		
		// A split happens on a keyframe or on audio-only content, so the new file need not wait
		// for another keyframe.
		awaitingKeyFrame = false;
		this.lastSeq = lastSeqBackup; //reset last seq to continue with the same set
		
		// A new segment increments segmentNumber and takes its name from the version delegate; an
		// existing file of that name is deleted first.
		if (newSegment)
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
	        
	        debug(selfClass, JSON.substring("", 63 - -24) + MutableDateTime.now().toString(CrontabEvent.DT_FORMAT) + JSON.substring("", -34 - -8) + getFilePath());
			
			if (file.exists())
			{
				try
				{
					file.delete();
				}
				catch(Exception e)
				{
					setRecorderState(-1, e.getLocalizedMessage());
					WMSLoggerFactory.getLogger(selfClass).warn(contextStr + JSON.substring("", 100 - 19) + e);
				}
			}
        }

		// When not a new segment, the current file is reloaded for append. Its duration then
		// becomes appendOffsetMillis for cue points.
		openFile(file, !newSegment);
		
		// This should effectively reset relative calcs to zero.
		startTimecode = packet.getAbsTimecode();

		// Cleared last, so requests raised by the old file's counters do not carry into the new
		// one.
		splitNow = false;			
	}
	
	/**
	 * Sets a track's final STTS point from the first packet of its type at or after pktIndex,
	 * relative to the current startTimecode. A null track, a data track or no matching packet
	 * leaves it unchanged.
	 */
	private final void updateTrackSttsFromPackets(QTWriterContextTrack track, int pktIndex, List<AMFPacket> packets)
	{
	    int trackPacketType = -1;
	    if (track != null)
	    {
	    	// track types: 1 audio, 0 video, 2 data
	    	if (track.getTrackType() == 1)
	    		trackPacketType = 8;
	    	// Track type 1 maps to audio packets (8) and type 0 to video packets (9).
	    	if (track.getTrackType() == 0)
	    		trackPacketType = 9;
	    	if (track.getTrackType() == 2)
	    		return;
	    	
	    	// scan the packets until the first packet of the track's type
	    	int packetLength = packets.size();
	    	for(int i=pktIndex; i<packetLength; i++)
	    	{
	    		AMFPacket packet = packets.get(i);
	    		if (trackPacketType == packet.getType())
	    		{
	    			// Called before splitSegment, so startTimecode is still the ending file's
	    			// origin and the time fits that file's timeline.
	    			track.setLastSTTSAdded(track.millisToTimecode(packet.getAbsTimecode() - startTimecode));
	    			break;
	    		}
	    	}					    
	    }
	}
}

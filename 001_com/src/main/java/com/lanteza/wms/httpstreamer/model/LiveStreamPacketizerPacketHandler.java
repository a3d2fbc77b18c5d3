/*
 * Turns a live stream's timed audio (type 8), video (type 9) and data (type 18) packets into
 * chunks written through an ILiveStreamPacketizerChunkWriter. handlePacket optionally reorders
 * packets, checks codecs, gathers codec info, drops non-increasing timecodes and wraps each packet
 * in a holder; handleHolder then runs handleHolderInternal, which decides per holder whether it
 * joins the open chunk or is saved for later. Saved holders are replayed in order whenever a chunk
 * boundary or the codec lock triggers a flush. Chunk boundaries come from key frames, accumulated
 * audio duration or elapsed time, depending on which codecs are valid.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.ac3.AC3Frame;
import com.lanteza.wms.media.ac3.AC3Utils;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.h265.H265CodecConfigInfo;
import com.lanteza.wms.media.h265.H265Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp3.MP3Utils;
import com.lanteza.wms.media.webm.WebMUtils;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.live.LiveReceiverPacketSorter;

import java.util.ArrayList;
import java.util.List;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

/**
 * All state belongs to one stream, and setChunkWriter must be called before any packet arrives,
 * because codec validity checks and all chunk output go through the writer.
 */
public class LiveStreamPacketizerPacketHandler
{
	/**
	 * Outcome of one handleHolderInternal call: saveHolder keeps the holder out of the open chunk
	 * so it is replayed later, and flushHolders asks handleHolder to replay the saved queue.
	 */
	class HandlerHolderResult
	{
		boolean saveHolder = false;
		boolean flushHolders = false;
	}

	/**
	 * Audio-only mode is chosen when the codec lock finds no video codec or the writer does not
	 * packetize video; video holders are then dropped.
	 */
	public static final int STREAMMODE_AUDIOVIDEO = 1;
	public static final int STREAMMODE_AUDIO = 2;
	
	protected static final Class<LiveStreamPacketizerPacketHandler> CLASS = LiveStreamPacketizerPacketHandler.class;
	protected static final String CLASSNAME = "";
	
	protected boolean didStreamReset = false;
	/**
	 * Until a key frame arrives, every video packet is dropped, so each run of video starts on a
	 * key frame.
	 */
	protected boolean waitForKeyFrame = true;
	/**
	 * Last accepted timecode per track in milliseconds; -1 means none yet, so the first packet is
	 * always accepted.
	 */
	protected long lastAudioTimecode = -1;
	protected long lastVideoTimecode = -1;
	protected long lastDataTimecode = -1;
	
	/**
	 * Set from the latest AAC configuration packet; its sample rate and sample count drive the AAC
	 * timestamp smoothing.
	 */
	protected AACFrame aacFrame = null;
	/**
	 * Running AAC position in samples and the rate it was counted at; -1 forces a fresh start from
	 * the packet timecode.
	 */
	protected int lastAACSampleRate = -1;
	protected long lastAACTimecode = -1;
	
	protected int lastMP3SampleRate = -1;
	protected long lastMP3Timecode = -1;
	
	/**
	 * Parent holder that collects audio holders while audioGroupCount is above 1; it has no packet
	 * of its own.
	 */
	protected LiveStreamPacketizerPacketHolder audioGroupPacket = null;
	
	/**
	 * Codec ids taken from the publisher; -1 until known, and once locked they decide which
	 * chunking branch runs.
	 */
	protected int videoCodec = -1;
	protected int audioCodec = -1;
	
	/**
	 * Stays false while codec ids are still awaited; every holder until then is saved and replayed
	 * once the lock is set.
	 */
	protected boolean codecIsLocked = false;
	/**
	 * Timecode of the first holder seen before locking, used to measure the waitForCodecTime
	 * window.
	 */
	protected long codecLockStartTimecode = -1;
	protected int streamMode = STREAMMODE_AUDIOVIDEO;
	
	/**
	 * Holders kept back from the open chunk, in arrival order, waiting for a flush to replay them.
	 */
	protected List<LiveStreamPacketizerPacketHolder> savedHolders = new ArrayList<LiveStreamPacketizerPacketHolder>();
	/**
	 * Number of audio holders packed into one group; 0 or 1 passes each audio holder on alone.
	 */
	protected int audioGroupCount = 0;
	/**
	 * Milliseconds to wait for both codec ids before locking anyway.
	 */
	protected int waitForCodecTime = 9000;
	/**
	 * Chunk length goal in milliseconds; the tolerance below shortens the point where a key frame
	 * may end a chunk.
	 */
	protected int chunkDurationTarget = 10000;
	protected int chunkDurationTolerance = 500;
	protected int maxSaveHolderSize = 500;
	/**
	 * A chunk ends once it has seen more key frames than this, whatever its duration.
	 */
	protected int maxChunkKeyCount = 50;
	/**
	 * When true, key-frame boundaries use the video composition offset added to the timecode.
	 */
	protected boolean chunkBreakOnPTS = true;
	/**
	 * Wall-clock window in milliseconds for reordering packets; 0 or less passes packets straight
	 * through.
	 */
	protected int packetSortTime = 0;
	protected boolean debugAACTimecodes = false;
	protected boolean debugMP3Timecodes = false;
	
	/**
	 * Reused buffer and header object for parsing the four MP3 header bytes of each audio packet.
	 */
	protected byte[] mp3HeaderBuf = null;
	protected MP3HeaderData mp3HeaderData = null;
	
	protected boolean enableDataEvents = true;

	protected MediaCodecInfoAudio chunkCodecInfoAudio = null;
	protected boolean chunkCodecInfoAudioSent = false;
	protected MediaCodecInfoVideo chunkCodecInfoVideo = null;
	protected boolean chunkCodecInfoVideoSent = false;
	protected long chunkLastAudioTimecode = -1;
	/**
	 * Timecode of the key frame that closed the chunk; audio is let through until it reaches this
	 * point.
	 */
	protected long chunkHitEndKeyTimecode = -1;
	protected boolean chunkHitEndKey = false;
	protected long chunkStartTimecode = -1;
	protected long chunkStartTimecodePTS = -1;
	/**
	 * PTS of the chunk's first key frame and the PTS from which a later key frame may end the
	 * chunk.
	 */
	protected long chunkStartKeyTimecode = -1;
	protected long chunkStopKeyTimecode = -1;
	protected long chunkKeyCount = 0;
	protected long chunkAudioDuration = 0;
	/**
	 * Audio holders seen since the last video holder; a long run lets audio alone end a chunk.
	 */
	protected long chunkAudioInARowCount = 0;
	protected boolean isChunkOpen = false;
	/**
	 * Set when a boundary is hit; the actual end and state reset wait for the next holder so the
	 * chunk ends at that holder's timecode.
	 */
	protected boolean sendEndChunk = false;
	protected boolean clearEndChunk = false;

	protected ILiveStreamPacketizerChunkWriter chunkWriter = null;

	/**
	 * Video configuration packet that arrived while waiting for a key frame; it is emitted just
	 * before the next accepted video packet.
	 */
	protected AMFPacket saveVideoCodecConfig = null;

	/**
	 * Count consecutive backwards timecodes per track; more than 10 in either triggers a stream
	 * reset. The warning flags limit the warning to one per reset.
	 */
	protected int lastAdjAudioTimecodeBackwardsCount = 0;
	protected int lastAdjVideoTimecodeBackwardsCount = 0;
	protected boolean lastAdjAudioTimecodeWarning = true;
	protected boolean lastAdjVideoTimecodeWarning = true;

	protected MediaCodecInfoAudio codecInfoAudio = null;
	protected MediaCodecInfoVideo codecInfoVideo = null;

	/**
	 * Replaced on every reset, so packets pending in the old sorter are discarded.
	 */
	protected LiveReceiverPacketSorter packetSorter = new LiveReceiverPacketSorter();
	
	protected IMediaStream lastStream = null;
	
	/**
	 * Same as resetStream plus an info log carrying the stream's context string.
	 */
	public void startStream(IMediaStream stream)
	{
		lastStream = stream;
		doStreamReset();
		WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(57 - -34, "")+getContextStr(stream)+"");
	}
	
	public void resetStream(IMediaStream stream)
	{
		lastStream = stream;
		doStreamReset();
	}
	
	/**
	 * Resets only timecode tracking, the key-frame wait and the sorter; codec lock, chunk state
	 * and saved holders are kept.
	 */
	protected void doStreamReset()
	{
		lastAdjAudioTimecodeBackwardsCount = 0;
		lastAdjVideoTimecodeBackwardsCount = 0;
		lastAdjAudioTimecodeWarning = true;
		lastAdjVideoTimecodeWarning = true;
		lastAudioTimecode = -1L;
		lastVideoTimecode = -1L;
		waitForKeyFrame = true;
		packetSorter = new LiveReceiverPacketSorter();
	}
	
    /**
     * Falls back to the last stream passed to startStream or resetStream; with neither, a fixed
     * string is returned.
     */
    protected String getContextStr(IMediaStream stream)
    {
    	// The context joins the application name, the instance name and the stream name.
    	if (stream == null)
    		stream = lastStream;
    	if (stream != null)
    		return stream.getStreams().getAppInstance().getApplication().getName()+""+stream.getStreams().getAppInstance().getName()+""+stream.getName();
    	else
    		return JSON.substring("", 919 / 186);
    }
	
	/**
	 * Entry point for each incoming packet; when sorting is on, a packet may be held and released
	 * by a later call.
	 */
	public void handlePacket(IMediaStream stream, AMFPacket packet)
	{
		if (packetSortTime <= 0)
		{
			handlePacketSorted(stream, packet);
		}
		else
		{
			// Sorting is keyed on arrival wall-clock time, not the packet timecode, and every
			// packet the sorter releases for that window is processed in the returned order.
			long packetTimecode = System.currentTimeMillis();
			packetSorter.addPacket(packet, packetTimecode);
			List<AMFPacket> packets = packetSorter.getPackets(packetTimecode, packetSortTime);
			if (packets.size() > 0)
			{
				for(AMFPacket packet2 : packets)
					handlePacketSorted(stream, packet2);
			}
		}
	}

	/**
	 * Hands an already-ordered packet to the main handler without forcing a flush.
	 */
	public void handlePacketSorted(IMediaStream stream, AMFPacket packet)
	{
		handlePacket(stream, packet, false);
	}

	/**
	 * Classifies the packet, extracts codec info, filters backwards timecodes and builds holders
	 * for handleHolder; any exception is logged and the packet is lost, but the backwards-count
	 * check below still runs.
	 */
	public void handlePacket(IMediaStream stream, AMFPacket packet, boolean flushSavedHolders)
	{
		try
		{
    		long timecode = packet.getAbsTimecode();
	    	int type = packet.getType();
	    	int length = packet.getSize();
	    	// Empty packets are ignored entirely and touch no state.
	    	if (length<=0)
	    		return;
	    	
	    	boolean isKeyFrame = false;
	    	boolean isConfig = false;
	    	int videoCodecConfigId = -1;
	    	int audioCodecConfigId = -1;
	    	boolean isValid = true;
	    	
	    	// Before the lock, each unknown codec id is fetched from the publisher once and logged
	    	// with whether the writer accepts it.
	    	if (!codecIsLocked)
	    	{
	    		if (videoCodec == -1)
	    		{
	    			int videoCodecId2 = stream.getPublishVideoCodecId();
			    	if (videoCodecId2 != -1)
			    	{
			    		videoCodec = videoCodecId2;
			    		WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 1530 / 248)+getContextStr(stream)+Base64.equals(79 + 39, "")+FLVUtils.videoCodecToString(videoCodecId2)+Base64.equals(40 - -10, "")+isValidVideoCodec(videoCodecId2));
			    	}
	    		}
	    		
	    		if (audioCodec == -1)
	    		{
			    	int audioCodecId2 = stream.getPublishAudioCodecId();
			    	if (audioCodecId2 != -1)
			    	{
			    		audioCodec = audioCodecId2;
			    		WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(31 * 17, "")+getContextStr(stream)+Base64.equals(568 / 86, "")+FLVUtils.audioCodecToString(audioCodecId2)+JSON.substring("", -8 - 17)+isValidAudioCodec(audioCodecId2));
			    	}
			    }	    		
	    	}
			
	    	// Video: the codec id comes from the first byte, and configuration packets replace
	    	// codecInfoVideo for the codec found.
	    	if (type == 9)
	    	{
	    		isConfig = FLVUtils.isVideoCodecConfig(packet);
	    		isKeyFrame = FLVUtils.isVideoKeyFrame(packet);
	    		videoCodecConfigId = FLVUtils.getVideoCodec(packet.getFirstByte());
	    		
	    		// A codec the writer rejects marks the packet invalid, so it is dropped without
	    		// touching the key-frame wait.
	    		if (!isValidVideoCodec(videoCodecConfigId))
	    		{
	    			isValid = false;
	    		}
	    		else if (isConfig)
	    		{
	    			switch(videoCodecConfigId)
	    			{
		    			// H.264 configuration is read from offset 5 and needs more than 5 bytes; a
		    			// failed decode leaves the previous codecInfoVideo.
		    			case 7:
		    			{
		    				H264CodecConfigInfo codecConfigInfo = packet.getSize()>5?H264Utils.decodeAVCC(packet.getData(),5):null;
		    				if (codecConfigInfo != null)
		    				{
		    					// The stored configuration is the payload after the 5-byte prefix,
		    					// e.g. a 40-byte packet keeps 35 bytes.
		    					byte codecConfig[] = new byte[packet.getSize()-5];
		    					System.arraycopy(packet.getData(), 5, codecConfig, 0, codecConfig.length);
			    				codecInfoVideo = new MediaCodecInfoVideo();
			    				codecInfoVideo.setCodecId(7);
			    				codecInfoVideo.setVideoLevel(codecConfigInfo.levelIDC);
			    				codecInfoVideo.setVideoProfile(codecConfigInfo.profileIDC);
			    				codecInfoVideo.setVideoWidth(codecConfigInfo.width);
			    				codecInfoVideo.setVideoHeight(codecConfigInfo.height);
			    				codecInfoVideo.setDisplayWidth(codecConfigInfo.displayWidth);
			    				codecInfoVideo.setDisplayHeight(codecConfigInfo.displayHeight);
			    				codecInfoVideo.setFrameRate(codecConfigInfo.frameRate);
			    				codecInfoVideo.setCodecConfig(codecConfig);
		    				}
		    				break;	    				
		    			}
	    				case 12:
	    				{
		    				H265CodecConfigInfo codecConfigInfo = packet.getSize()>5?H265Utils.decodeHVCC(packet.getData(),5):null;
		    				if (codecConfigInfo != null)
		    				{
		    					byte codecConfig[] = new byte[packet.getSize()-5];
		    					System.arraycopy(packet.getData(), 5, codecConfig, 0, codecConfig.length);
			    				codecInfoVideo = new MediaCodecInfoVideo();
			    				codecInfoVideo.setCodecId(12);
			    				codecInfoVideo.setVideoLevel(codecConfigInfo.getLevel());
			    				codecInfoVideo.setVideoProfile(codecConfigInfo.getProfile());
			    				codecInfoVideo.setVideoWidth(codecConfigInfo.getFrameWidth());
			    				codecInfoVideo.setVideoHeight(codecConfigInfo.getFrameHeight());
			    				codecInfoVideo.setDisplayWidth(codecConfigInfo.getDisplayWidth());
			    				codecInfoVideo.setDisplayHeight(codecConfigInfo.getDisplayHeight());
			    				codecInfoVideo.setFrameRate(codecConfigInfo.getFrameRate());
			    				codecInfoVideo.setCodecConfig(codecConfig);
		    				}
		    				break;
	    				}
	    				
	    				// The WebM track data is read from offset 5 to the end of the packet.
	    				case 8:
	    				{
	    					byte[] data = packet.getData();
	    					codecInfoVideo = WebMUtils.webmTrackToVideoCodecConfig(data, 5, data.length - 5);
	    					break;
	    				}
	    				default:
	    					break;
	    			}
	    		}
	    		
		    	// A key frame ends the wait and is kept; a non-key frame is dropped, but if it is
		    	// a configuration packet it is held for later.
		    	if (isValid && waitForKeyFrame)
		    	{
		    		if (isKeyFrame)
		    		{
		    			waitForKeyFrame = false;
		    		}
		    		else
		    		{
		    			isValid = false;
		    			
		    			if (isConfig)
		    			{
		    				saveVideoCodecConfig = packet;
		    			}
		    		}
		    	}
	    	}
	    	else if (type == 8)
	    	{
	    		isConfig = FLVUtils.isAudioCodecConfig(packet);
	    		audioCodecConfigId = FLVUtils.getAudioCodec(packet.getFirstByte());
	    		if (!isValidAudioCodec(audioCodecConfigId))
	    		{
	    			isValid = false;
	    		}
	    		else if (isConfig)
	    		{
	    			switch(audioCodecConfigId)
	    			{
		    			case 10:
		    			{
		    				// AAC configuration needs at least 4 bytes and is decoded from offset
		    				// 2; the stored configuration is everything after those 2 bytes.
		    				aacFrame = packet.getSize()>=4?AACUtils.decodeAACCodecConfig(packet.getData(),2):null;
		    				if (aacFrame != null)
		    				{
		    					byte codecConfig[] = new byte[packet.getSize()-2];
		    					System.arraycopy(packet.getData(), 2, codecConfig, 0, codecConfig.length);
			    				codecInfoAudio = new MediaCodecInfoAudio();
			    				codecInfoAudio.setCodecId(10);
			    				codecInfoAudio.setAudioObjectType(aacFrame.getProfileObjectType());
			    				codecInfoAudio.setAudioSamplesPerFrame(aacFrame.getSampleCount());
			    				codecInfoAudio.setAudioChannels(aacFrame.getChannels());
			    				codecInfoAudio.setAudioSampleFrequency(aacFrame.getSampleRate());
			    				codecInfoAudio.setCodecConfig(codecConfig);
		    				}
		    				break;	    				
		    			}
		    			case 9:
		    			{
	    					byte[] data = packet.getData();
	    					codecInfoAudio = WebMUtils.webmTrackToAudioCodecConfig(data, 2, data.length - 2);
	    					break;
		    			}
		    			default:
		    				break;
	    			}
	    		}
	    		// MP3 has no configuration packet, so codec info is built once from the first
	    		// frame header found in bytes 1 to 4.
	    		if (isValid && audioCodecConfigId == 2)
	    		{
    				if (codecInfoAudio != null)
    					;
    				else if (packet.getSize()>=5)
    				{
    					byte mp3data[] = new byte[4];
    					System.arraycopy(packet.getData(), 1, mp3data, 0, mp3data.length);
        				MP3HeaderData headerData = new MP3HeaderData();
    					// A zero result means no frame header was found and the codec info stays
    					// unset until a later packet.
    					int headerInt = MP3BufferedDecoder.syncHeader((byte)0, mp3data, headerData);
    					if (headerInt != 0)
    					{
    	    				MP3BufferedDecoder.decodeHeader(headerInt, 0, headerData);
        					int channels = 2;
        					// Channel mode 3, single channel in the MPEG audio header, gives 1
        					// channel; every other mode gives 2.
        					switch(headerData.h_mode)
        					{
	        					case 0:
	        						channels = 2;
	        						break;
	        					case 1:
	        						channels = 2;
	        						break;
	        					case 2:
	        						channels = 2;
	        						break;
	        					case 3:
	        						channels = 1;
	        						break;
        					}
	        				codecInfoAudio = new MediaCodecInfoAudio();
	        				codecInfoAudio.setCodecId(2);
	        				codecInfoAudio.setAudioObjectType(MP3Utils.layerToObjectType(headerData.h_layer));
	        				codecInfoAudio.setAudioSamplesPerFrame(MP3BufferedDecoder.samples_per_frame(headerData));
	        				codecInfoAudio.setAudioChannels(channels);
	        				codecInfoAudio.setAudioSampleFrequency(MP3BufferedDecoder.frequency(headerData));
    					}
    				}
	    		}
	    		else if (isValid && audioCodecConfigId == 1)
	    		{
    				if (codecInfoAudio != null)
    					;
    				else if (packet.getSize()>=9)
    				{
    					byte data[] = packet.getData();
    					AC3Frame aac3Frame = AC3Utils.decodeAC3Frame(data, 1, packet.getSize()-1);
    					if (aac3Frame != null)
    					{
    						codecInfoAudio = new MediaCodecInfoAudio();
    						codecInfoAudio.setCodecId(1);
    						codecInfoAudio.setAudioObjectType(0);
    						codecInfoAudio.setAudioSamplesPerFrame(aac3Frame.getSamplesPerFrame());
    						codecInfoAudio.setAudioChannels(aac3Frame.getChannels());
    						codecInfoAudio.setAudioSampleFrequency(aac3Frame.getSampleRate());
    						codecInfoAudio.setCodecConfig(AC3Utils.getCodecConfig(aac3Frame));
    					}
    				}
	    		}
	    	}
	    	else
	    	{
	    		// Any type other than audio, video or data (18) is dropped.
	    		if (type != 18)
	    			isValid = false;
	    	}
	    	
	    	if (isValid)
	    	{
		    	if (type == 9)
		    	{
		    		// A video timecode below the last accepted one drops the packet and counts it;
		    		// equal timecodes pass.
		    		if (lastVideoTimecode>=0 && timecode < lastVideoTimecode)
		    		{
		    			if (lastAdjVideoTimecodeWarning)
		    			{
		    				WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", -24 - -55)+getContextStr(stream)+JSON.substring("", 1459 / 254)+timecode+""+lastVideoTimecode);
			    			lastAdjVideoTimecodeWarning = false;
		    			}
		    			lastAdjVideoTimecodeBackwardsCount++;
		    		}
		    		else
		    		{
						lastVideoTimecode = timecode;
			    		lastAdjVideoTimecodeBackwardsCount=0;
	    				
			    		if (isValid)
			    		{
			    			// The held configuration packet is sent first with the current
			    			// packet's timecodes, so it precedes the key frame it belongs to.
			    			if (saveVideoCodecConfig != null)
			    			{
			    				LiveStreamPacketizerPacketHolder holder = new LiveStreamPacketizerPacketHolder(saveVideoCodecConfig, 9, videoCodecConfigId, true, timecode, timecode*90L);
			    				saveVideoCodecConfig = null;
								handleHolder(stream, holder);
			    			}
			    			
				    		// Holder timecodes are milliseconds plus a 90 kHz value, 90 ticks per
				    		// millisecond, e.g. 1000 ms gives 90000.
				    		LiveStreamPacketizerPacketHolder holder = new LiveStreamPacketizerPacketHolder(packet, 9, videoCodecConfigId, isConfig, timecode, timecode*90L);
				    		holder.setKey(isKeyFrame);
				    		holder.setCodecInfo(codecInfoVideo);
							handleHolder(stream, holder);
			    		}
		    		}
		    	}
		    	else if (type == 8)
		    	{
		    		// Audio follows the same backwards rule as video, with its own counter and
		    		// warning flag.
		    		if (lastAudioTimecode>=0 && timecode < lastAudioTimecode)
		    		{
		    			if (lastAdjAudioTimecodeWarning)
		    			{
		    				WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 690 / 219)+getContextStr(stream)+JSON.substring("", 348 / 58)+timecode+""+lastAudioTimecode);
		    				lastAdjAudioTimecodeWarning = false;
		    			}
		    			lastAdjAudioTimecodeBackwardsCount++;
		    		}
		    		else
		    		{
						lastAudioTimecode = timecode;
						lastAdjAudioTimecodeBackwardsCount = 0;
						
						// Default 90 kHz time; MP3 and AAC smoothing below may replace it with a
						// value derived from the sample count.
						long timecode90 = timecode * 90L;
						
			    		// For MP3, the header of each packet is reparsed to get samples per frame
			    		// and sample rate.
			    		if (length>=5 && audioCodecConfigId == 2)
			    		{
							if (mp3HeaderBuf == null)
							{
								mp3HeaderBuf = new byte[4];	
								mp3HeaderData = new MP3HeaderData();
							}
								
							System.arraycopy(packet.getData(), 1, mp3HeaderBuf, 0, mp3HeaderBuf.length);
							
							int headerInt = MP3BufferedDecoder.syncHeader((byte)0, mp3HeaderBuf, mp3HeaderData);
							if (headerInt != 0)
							{
		    					MP3BufferedDecoder.decodeHeader(headerInt, 0, mp3HeaderData);
	
								int samplesPerFrame = MP3BufferedDecoder.samples_per_frame(mp3HeaderData);
			    				int sampleRate = MP3BufferedDecoder.frequency(mp3HeaderData);
								
			    				// Smoothing applies only while the sample rate is unchanged; a new
			    				// rate restarts the sample count from the packet timecode.
			    				if (lastMP3SampleRate != -1 && lastMP3SampleRate == sampleRate)
			    				{
			    					long nextTimecode = lastMP3Timecode+samplesPerFrame;
			    					long calcTimecode = Math.round((nextTimecode * 1000.0) / ((double)lastMP3SampleRate));
			    					int timecodeDiff = (int)Math.abs(calcTimecode - timecode);
			    					if (debugMP3Timecodes)
			    						System.out.println(Base64.equals(516 / 148, "")+timecodeDiff+JSON.substring("", 29 * 9)+calcTimecode+""+timecode+""+lastMP3SampleRate);
			    					
			    					// If the predicted time is within 1 ms, the sample count
			    					// advances. At 44100 Hz with 1152 samples, position 44100
			    					// becomes 45252, predicted 1026 ms, and timecode90 =
			    					// round(45252*90000/44100) = 92351.
			    					if (timecodeDiff <= 1)
			    					{
			    						timecode90 = Math.round(((double)(nextTimecode * 90000L)) / lastMP3SampleRate);
			    						lastMP3Timecode = nextTimecode;
			    					}
			    					else
			    					{
			    						// Too large a gap resynchronises the sample count to the
			    						// packet timecode and keeps the plain ms*90 time.
			    						lastMP3Timecode = Math.round((timecode * lastMP3SampleRate) / 1000.0);
			    						
			    						if (debugMP3Timecodes)
				    						System.out.println(JSON.substring("", 45 * 57)+lastMP3Timecode);
			    					}
			    				}
			    				else
			    				{
			    					lastMP3SampleRate = sampleRate;
			    					lastMP3Timecode = Math.round((timecode * lastMP3SampleRate) / 1000.0);
			    				}
							}
			    		}
			    		else if (!isConfig && audioCodecConfigId == 10 && aacFrame != null)
			    		{
			    			if (lastAACSampleRate != -1 && lastAACSampleRate == aacFrame.getSampleRate())
			    			{
			    				long nextTimecode = lastAACTimecode+aacFrame.getSampleCount();
			    				long calcTimecode = Math.round((nextTimecode * 1000.0) / ((double)lastAACSampleRate));
			    				int timecodeDiff = (int)Math.abs(calcTimecode - timecode);
			    				if (debugAACTimecodes)
			    					System.out.println(JSON.substring("", 56 + 65)+timecodeDiff+Base64.equals(14 - -28, "")+calcTimecode+""+timecode+""+lastAACSampleRate);

			    				// At 48000 Hz and 1024 samples, position 48000 (1000 ms) advances
			    				// to 49024, predicted 1021 ms; within 1 ms, timecode90 =
			    				// 49024*90000/48000 = 91920.
			    				if (timecodeDiff <= 1)
			    				{
			    					timecode90 = Math.round(((double)(nextTimecode * 90000L)) / lastAACSampleRate);
			    					lastAACTimecode = nextTimecode;
			    				}
			    				else
			    				{
			    					lastAACTimecode = Math.round((timecode * lastAACSampleRate) / 1000.0);
			    					if (debugAACTimecodes)
			    						System.out.println(JSON.substring("", 7 * 55)+lastAACTimecode);
			    				}
			    			}
			    			else
			    			{
			    				lastAACSampleRate = aacFrame.getSampleRate();
			    				lastAACTimecode = Math.round((timecode * lastAACSampleRate) / 1000.0);
			    			}
			    		}
			    		
			    		if (isValid)
			    		{
				    		LiveStreamPacketizerPacketHolder holder = new LiveStreamPacketizerPacketHolder(packet, 8, audioCodecConfigId, isConfig, timecode, timecode90);
				    		holder.setCodecInfo(codecInfoAudio);

				    		// The group takes its codec and timecodes from its first audio holder
				    		// and is passed on once it holds audioGroupCount holders.
				    		if (audioGroupCount > 1)
				    		{
				    			if (audioGroupPacket == null)
				    			{
					    			audioGroupPacket = new LiveStreamPacketizerPacketHolder(null, 8, audioCodecConfigId, false, timecode, timecode90);
					    			audioGroupPacket.setCodecInfo(codecInfoAudio);
				    			}
				    			
				    			audioGroupPacket.addHolder(holder);
				    			if (audioGroupPacket.getPacketCount() >= audioGroupCount)
				    			{
									handleHolder(stream, audioGroupPacket);
				    				audioGroupPacket = null;
				    			}
				    		}
				    		else
				    		{
				    			handleHolder(stream, holder);
				    		}
			    		}
		    		}
		    	}
		    	else if (type == 18)
		    	{
		    		// Data packets with backwards timecodes are dropped silently, without counting
		    		// toward a reset.
		    		if (lastDataTimecode<0 || timecode >= lastDataTimecode)
		    		{
			    		lastDataTimecode = timecode;
			    		
			    		if (isValid)
			    		{
				    		LiveStreamPacketizerPacketHolder holder = new LiveStreamPacketizerPacketHolder(packet, 18, -1, isConfig, timecode, timecode*90L);
				    		holder.setKey(isKeyFrame);
							handleHolder(stream, holder);
			    		}
		    		}
		    	}
	    	}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 154 / 47), e);
		}
		
		// More than 10 consecutive backwards timecodes on either track logs a warning and resets
		// timecode tracking, so the next packets are accepted again from scratch.
		if (lastAdjAudioTimecodeBackwardsCount > 10 || lastAdjVideoTimecodeBackwardsCount > 10)
		{
			WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 61 * 23)+getContextStr(stream)+JSON.substring("", 17 + 45)+lastAdjAudioTimecodeBackwardsCount+""+lastAdjVideoTimecodeBackwardsCount+JSON.substring("", 333 / 58));
			lastAdjAudioTimecodeBackwardsCount = 0;
			lastAdjVideoTimecodeBackwardsCount = 0;
			this.resetStream(stream);
		}
	}
	
	/**
	 * Runs the holder through handleHolderInternal, saves it if asked, and on a flush replays
	 * every saved holder in order, including this one.
	 */
	public void handleHolder(IMediaStream stream, LiveStreamPacketizerPacketHolder holder)
	{
		try
		{
			// The live call passes the current queue size so overflow limits can end a chunk or
			// stop the codec wait.
			HandlerHolderResult result = handleHolderInternal(holder, false, savedHolders.size());
			if (result.saveHolder)
			{
				savedHolders.add(holder);
			}
			
			if (result.flushHolders)
			{
				// The queue is moved to a working list so holders saved during replay go to a
				// separate list instead of growing the list being read.
				List<LiveStreamPacketizerPacketHolder> testSavedHolders = new ArrayList<LiveStreamPacketizerPacketHolder>();

				testSavedHolders.addAll(savedHolders);
				savedHolders.clear();
				
				List<LiveStreamPacketizerPacketHolder> tmpSavedHolders = new ArrayList<LiveStreamPacketizerPacketHolder>();

				int checkSavedCount = 0;
				// A replay may flush again; the number of such re-flushes is capped at ten times
				// the starting queue size to bound the loop.
				int maxCheckSavedCount = testSavedHolders.size() * 10;
				
				while (testSavedHolders.size() > 0)
				{
					LiveStreamPacketizerPacketHolder testHolder = testSavedHolders.remove(0);
					// Replay passes a saved count of 0, so overflow limits never fire while the
					// queue is being replayed.
					HandlerHolderResult testHolderResult = handleHolderInternal(testHolder, true, 0);
					if (testHolderResult.saveHolder)
						tmpSavedHolders.add(testHolder);
					
					if (testHolderResult.flushHolders)
					{
						// A flush inside the replay puts holders deferred in this pass back in
						// front, in their original order, and replay continues with the new chunk.
						testSavedHolders.addAll(0, tmpSavedHolders);
						tmpSavedHolders.clear();
						
						if (testSavedHolders.size() > 0)
						{
							// Past the cap, the deferred holders and the ones still waiting are
							// all discarded after a warning with the full chunk state.
							if (++checkSavedCount > maxCheckSavedCount)
							{
								tmpSavedHolders.clear();

								WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", -62 - -30)+getContextStr(stream)+JSON.substring("", 833 / 138)+testHolder.getType()+Base64.equals(1039 / 154, "")+testHolder.getCodec()+JSON.substring("", 83 - 82)+testHolder.getTimecode());
								WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 283 / 70)+getContextStr(stream)+Base64.equals(954 / 177, "")+
										JSON.substring("", -7 - -24)+chunkLastAudioTimecode+
										Base64.equals(-60 - 56, "")+chunkHitEndKeyTimecode+
										Base64.equals(28 + 97, "")+chunkStartTimecode+
										Base64.equals(-29 - 59, "")+chunkStartTimecodePTS+
										Base64.equals(206 / 50, "")+chunkStartKeyTimecode+
										Base64.equals(878 / 162, "")+chunkStopKeyTimecode+
										Base64.equals(427 / 108, "")+chunkHitEndKey+
										Base64.equals(44 - 48, "")+chunkCodecInfoAudio+
										Base64.equals(759 / 167, "")+chunkCodecInfoAudioSent+
										JSON.substring("", -30 - -24)+chunkCodecInfoVideo+
										Base64.equals(681 / 173, "")+chunkCodecInfoVideoSent+
										Base64.equals(29 * 9, "")+chunkKeyCount+
										JSON.substring("", 387 / 90)+chunkAudioInARowCount+
										Base64.equals(42 - 56, "")+chunkAudioDuration);
								break;
							}
						}
						else
							break;
					}
				}
				
				// Holders deferred in the last pass become the saved queue for the next flush.
				savedHolders.addAll(tmpSavedHolders);
			}
	    }
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 39 * 23)+getContextStr(stream)+JSON.substring("", 23 * 31), e);
		}
	}

	/**
	 * Decides for one holder whether it goes into the open chunk or is saved, and whether a chunk
	 * boundary was reached; it opens and closes chunks on the writer as a side effect.
	 */
	public HandlerHolderResult handleHolderInternal(LiveStreamPacketizerPacketHolder holder, boolean isFlushingSavedQueue, int savedHolderCount)
	{
		HandlerHolderResult result = new HandlerHolderResult();

		long holderTimecode = holder.getTimecode();
		// Starts equal to the decode timecode; only video can add a composition offset below.
		long holderTimecodePTS = holder.getTimecode();
		int holderType = holder.getType();
		
		long timecodeOffset = 0;
		if (holderType == 9 && holder.getPacket()!= null)
		{
			timecodeOffset = FLVUtils.getVideoTimecodeOffset(holder.getPacket());
		}
		
		if (chunkBreakOnPTS)
			holderTimecodePTS += timecodeOffset;
		
    	// End time of the holder, used for audio duration and the time-based break.
    	long nextHolderTimecode = holderTimecode + holder.getDuration();
    	int holderCodec = holder.getCodec();
		
    	// Before the lock, every holder is saved. The lock is set when both codec ids are known,
    	// or when the queue exceeds maxSaveHolderSize or waitForCodecTime passes, and it also
    	// flushes so the queue is replayed.
    	if (!codecIsLocked)
    	{
    		if (codecLockStartTimecode == -1)
    			codecLockStartTimecode = holderTimecode;
    		
    		if (videoCodec != -1 && audioCodec != -1)
    		{
	    		codecIsLocked = true;
	    		result.saveHolder = true;
	    		result.flushHolders = true;
    		}
    		else if (savedHolderCount <= maxSaveHolderSize && holderTimecode - codecLockStartTimecode <= waitForCodecTime)
    		{
    			result.saveHolder = true;
    		}
    		else	// don't wait for codec info anymore. pretend we got it
    		{
	    		codecIsLocked = true;
	    		result.saveHolder = true;
	    		result.flushHolders = true;
    		}

    		// With no video codec, or a writer that does not packetize video, the stream is
    		// treated as audio only for good.
    		if (codecIsLocked)
    		{
    			if (videoCodec == -1 || !chunkWriter.isPacketizeVideo())
    				streamMode = STREAMMODE_AUDIO;
    		}
    		return result;
    	}
    	else
    	{
        	// After the lock, holders whose codec the writer rejects are dropped with no save and
        	// no flush.
        	if (holderType == 8)	// audio
        	{
        		if (!isValidAudioCodec(holderCodec))
        			return result;
        	}
        	else if (holderType == 9)
        	{
        		if (!isValidVideoCodec(holderCodec) || streamMode == STREAMMODE_AUDIO)
        			return result;
        	}
    	}
    	
    	// Finishes the boundary set by an earlier holder: the old chunk ends at this holder's
    	// timecode, then all per-chunk state is cleared.
    	if (sendEndChunk || clearEndChunk)
		{
			if (sendEndChunk)
			{
				endChunk(holderTimecode);
			}
			
			chunkLastAudioTimecode = -1;
			chunkHitEndKeyTimecode = -1;
			chunkStartTimecode = -1;
			chunkStartTimecodePTS = -1;
			chunkStartKeyTimecode = -1;
			chunkStopKeyTimecode = -1;
			chunkHitEndKey = false;

			chunkCodecInfoAudio = null;
			chunkCodecInfoAudioSent = false;
			chunkCodecInfoVideo = null;
			chunkCodecInfoVideoSent = false;
			
			chunkKeyCount = 0;
			chunkAudioInARowCount = 0;
			chunkAudioDuration = 0;

			clearEndChunk = false;
			sendEndChunk = false;
		}
    	
    	// The first holder after a reset fixes the chunk start, both decode time and PTS.
    	if (chunkStartTimecode == -1)
    	{
    		chunkStartTimecode = holderTimecode;
    		chunkStartTimecodePTS = holderTimecodePTS;
    	}
		
    	boolean hitChunkDuration = false;
		// With both codecs valid, a chunk ends on a key frame, but only after audio has caught up
		// to it.
		if (isValidVideoCodec(videoCodec) && isValidAudioCodec(audioCodec))
		{
	    	boolean gotKey = false;
	    	if (holderType == 9)
	    	{
	    		chunkAudioInARowCount = 0;
	    		// Once the end key is found, all later video is saved for the next chunk.
	    		if (chunkHitEndKey)	// we got the second key frame within range
	    		{
	    			// save for next chunk
	    			result.saveHolder = true;
		    		gotKey = holder.isKey();
	    		}
	    		else
	    		{
					if (holder.isKey())
					{
						boolean keyChange = false;
						MediaCodecInfoVideo codecInfo = (MediaCodecInfoVideo)holder.getCodecInfo();
						if (codecInfo != null)
						{
							// A codec info different from the one the chunk started with counts as
							// a key change; only the first one seen is kept.
							if (chunkCodecInfoVideo != null && !chunkCodecInfoVideo.equals(codecInfo))
								keyChange = true;
							if (chunkCodecInfoVideo == null)
								chunkCodecInfoVideo = codecInfo;
						}
						
						// A stream reset forces the next key frame to end the chunk.
						if (didStreamReset)
						{
							keyChange = true;
							didStreamReset = false;
						}
						
				    	chunkKeyCount++;
				    	// With the defaults, a first key at PTS 2000 makes key frames at or after
				    	// 11500 eligible to end the chunk.
				    	if (chunkStartKeyTimecode<0)
				    	{
				    		chunkStartKeyTimecode = holderTimecodePTS;
				    		// from here on a key frame may end this chunk
				    		chunkStopKeyTimecode = holderTimecodePTS + (chunkDurationTarget - chunkDurationTolerance);
				    	}
				    	
					    // if we hit end of range or got a codec change, save this key
				    	if (keyChange || chunkKeyCount > maxChunkKeyCount || holderTimecodePTS < chunkStartTimecodePTS || holderTimecodePTS >= chunkStopKeyTimecode)
				    	{
				    		// The ending key is saved so it opens the next chunk; a PTS before the
				    		// chunk start also ends it.
				    		chunkHitEndKeyTimecode = holderTimecode;
				    		chunkHitEndKey = true;
				    		
				    		result.saveHolder = true;
				    	}
				    }
	    		}
	    	}
	    	else if (holderType == 8)
	    	{
	    		// Audio duration is the gap between successive audio end times, so gaps between
	    		// packets count too.
	    		chunkAudioInARowCount++;
	    		
	    		long diffDuration = 0;
	    		if (chunkLastAudioTimecode >= 0)
	    			diffDuration = nextHolderTimecode - chunkLastAudioTimecode;
	    		// A backwards gap is replaced by a fixed 47 instead of shrinking the total.
	    		if (diffDuration < 0)
	    			diffDuration = 47;
	    		
	    		chunkAudioDuration+=diffDuration;
	    		
	    		if (chunkCodecInfoAudio == null)
	    			chunkCodecInfoAudio = (MediaCodecInfoAudio)holder.getCodecInfo();
	    		
	    		chunkLastAudioTimecode = nextHolderTimecode;
	    	}
			
	    	// break on a long run of audio, or once the end key was hit and the saved holders overflow, another key arrives or audio has caught up
	    	if ((chunkAudioInARowCount >= 100 && chunkAudioDuration >= chunkDurationTarget) ||
	    		(chunkHitEndKey && (savedHolderCount > maxSaveHolderSize || gotKey || chunkLastAudioTimecode >= chunkHitEndKeyTimecode)))
	    	{
	    		// The audio holder that triggers the break is saved so it starts the next chunk
	    		// rather than overrunning the key.
	    		hitChunkDuration = true;
	    		if (holderType == 8)
	    			result.saveHolder = true;
	    	}
		}
		else if (isValidVideoCodec(videoCodec))
		{
			if (holder.isKey())
			{
				boolean keyChange = false;
				MediaCodecInfoVideo codecInfo = (MediaCodecInfoVideo)holder.getCodecInfo();
				if (codecInfo != null)
				{
					if (chunkCodecInfoVideo != null && !chunkCodecInfoVideo.equals(codecInfo))
						keyChange = true;
					if (chunkCodecInfoVideo == null)
						chunkCodecInfoVideo = codecInfo;
				}
				
				if (didStreamReset)
				{
					keyChange = true;
					didStreamReset = false;
				}
				
		    	chunkKeyCount++;
		    	if (chunkStartKeyTimecode<0)
		    	{
		    		chunkStartKeyTimecode = holderTimecodePTS;
		    		// from here on a key frame may end this chunk
		    		chunkStopKeyTimecode = holderTimecodePTS + (chunkDurationTarget - chunkDurationTolerance);
		    	}
		    	
			    // if we hit end of range or got a codec change, save this key
		    	if (keyChange || chunkKeyCount > maxChunkKeyCount || holderTimecodePTS < chunkStartTimecodePTS || holderTimecodePTS >= chunkStopKeyTimecode)
		    	{
		    		chunkHitEndKeyTimecode = holderTimecode;
		    		chunkHitEndKey = true;

		    		hitChunkDuration = true;
    	    		result.saveHolder = true;
		    	}
		    }
		}
		else
		{
			boolean keyChange = false;
			if (didStreamReset)
			{
				keyChange = true;
				didStreamReset = false;
			}
			
			// E.g. with a chunk started at 0 ms and a 10000 ms target, a holder ending at 10000 ms
			// or later, or before the start, cuts the chunk.
			if (keyChange || savedHolderCount > maxSaveHolderSize || nextHolderTimecode < chunkStartTimecode || (nextHolderTimecode - chunkStartTimecode) >= chunkDurationTarget)
			{
				hitChunkDuration = true;
			}
		}
		
		// A holder that is not saved goes into the open chunk, opening one at the chunk start time
		// if needed.
		if (!result.saveHolder)
		{
			if (!isChunkOpen)
			{
				startChunk(chunkStartTimecode);
				isChunkOpen = true;
			}
			
			if (holder.getType() == 8 && chunkCodecInfoAudio == null)
    			chunkCodecInfoAudio = (MediaCodecInfoAudio)holder.getCodecInfo();
    		
    		// Codec info is sent to the writer once per chunk, before the first holder is added.
    		if (chunkCodecInfoAudio != null && !chunkCodecInfoAudioSent)
    		{
	    		chunkWriter.setCodecInfoAudio(chunkCodecInfoAudio);	
	    		chunkCodecInfoAudioSent = true;
    		}
    		
			if (chunkCodecInfoVideo != null && !chunkCodecInfoVideoSent)
    		{
	    		chunkWriter.setCodecInfoVideo(chunkCodecInfoVideo);
	    		chunkCodecInfoVideoSent = true;
    		}
			
			boolean isPacketizeOk = true;
			// The writer may refuse a track; refused holders are skipped, but they still count for
			// chunk timing above.
			switch(holder.getType())
			{
				case 8:
					if (!chunkWriter.isPacketizeAudio())
						isPacketizeOk = false; 
					break;
				case 9:
					if (!chunkWriter.isPacketizeVideo())
						isPacketizeOk = false;
					break;
				case 18:
					if (!chunkWriter.isPacketizeData())
						isPacketizeOk = false;
					break;
			}
			
			if (isPacketizeOk)
				addToChunk(holder);
		}
		
		// The boundary is only marked here; the chunk ends when the next holder arrives.
		if (hitChunkDuration)
		{
			if (isChunkOpen)
			{
				sendEndChunk = true;
				isChunkOpen = false;
			}
			clearEndChunk = true;
			result.flushHolders = true;
		}
		
		return result;
	}
	
	/**
	 * Passes the locked stream mode and codec ids with the chunk start timecode.
	 */
	protected void startChunk(long timecode)
	{
		chunkWriter.startChunk(streamMode, videoCodec, audioCodec, timecode, null, null);
	}

	protected void endChunk(long timecode)
	{
		chunkWriter.endChunk(timecode);
	}

	protected void addToChunk(LiveStreamPacketizerPacketHolder holder)
	{
		chunkWriter.addToChunk(holder);
	}
	
	public int getAudioGroupCount()
	{
		return audioGroupCount;
	}

	/**
	 * Takes effect for the next audio holder; a group already in progress keeps collecting until
	 * it reaches the new count.
	 */
	public void setAudioGroupCount(int audioGroupCount)
	{
		this.audioGroupCount = audioGroupCount;
	}

	public int getWaitForCodecTime()
	{
		return waitForCodecTime;
	}

	public void setWaitForCodecTime(int waitForCodecTime)
	{
		this.waitForCodecTime = waitForCodecTime;
	}

	public int getChunkDurationTarget()
	{
		return chunkDurationTarget;
	}

	public void setChunkDurationTarget(int chunkDurationTarget)
	{
		this.chunkDurationTarget = chunkDurationTarget;
	}

	public int getChunkDurationTolerance()
	{
		return chunkDurationTolerance;
	}

	public void setChunkDurationTolerance(int chunkDurationTolerance)
	{
		this.chunkDurationTolerance = chunkDurationTolerance;
	}

	/**
	 * Required before any packet is handled, since validity checks and all chunk output call into
	 * it.
	 */
	public void setChunkWriter(ILiveStreamPacketizerChunkWriter chunkWriter)
	{
		this.chunkWriter = chunkWriter;
	}

	public boolean isDebugAACTimecodes()
	{
		return debugAACTimecodes;
	}

	public void setDebugAACTimecodes(boolean debugAACTimecodes)
	{
		this.debugAACTimecodes = debugAACTimecodes;
	}

	public int getMaxSaveHolderSize()
	{
		return maxSaveHolderSize;
	}

	public void setMaxSaveHolderSize(int maxSaveHolderSize)
	{
		this.maxSaveHolderSize = maxSaveHolderSize;
	}

	public boolean isDebugMP3Timecodes()
	{
		return debugMP3Timecodes;
	}

	public void setDebugMP3Timecodes(boolean debugMP3Timecodes)
	{
		this.debugMP3Timecodes = debugMP3Timecodes;
	}

	public int getMaxChunkKeyCount()
	{
		return maxChunkKeyCount;
	}

	public void setMaxChunkKeyCount(int maxChunkKeyCount)
	{
		this.maxChunkKeyCount = maxChunkKeyCount;
	}

	public int getPacketSortTime()
	{
		return packetSortTime;
	}

	/**
	 * Changing this switches between direct and sorted handling on the next packet; packets
	 * already in the sorter stay there until released.
	 */
	public void setPacketSortTime(int packetSortTime)
	{
		this.packetSortTime = packetSortTime;
	}

	public boolean isChunkBreakOnPTS()
	{
		return chunkBreakOnPTS;
	}

	/**
	 * Only key-frame boundaries use the PTS; the time-based break with no valid codecs always uses
	 * decode time.
	 */
	public void setChunkBreakOnPTS(boolean chunkBreakOnPTS)
	{
		this.chunkBreakOnPTS = chunkBreakOnPTS;
	}

	public boolean isEnableDataEvents()
	{
		return enableDataEvents;
	}

	public void setEnableDataEvents(boolean enableDataEvents)
	{
		this.enableDataEvents = enableDataEvents;
	}

	/**
	 * Validity is decided entirely by the writer, so changing the writer changes which packets
	 * survive.
	 */
	protected boolean isValidAudioCodec(int codecId)
	{
		return chunkWriter.isValidAudioCodec(codecId);
	}

	protected boolean isValidVideoCodec(int codecId)
	{
		return chunkWriter.isValidVideoCodec(codecId);
	}
	
}

/*
 * Turns a live stream's FLV-style packets (type 8 audio, 9 video, 18 data) into a series of
 * recording chunks handed to an IDvrPacketWriter. handlePacket can reorder packets through a
 * wall-clock sorting window. handlePacketSorted then filters packets, drops out-of-order ones,
 * decodes codec configuration, refines AAC/MP3 presentation times from a sample clock and wraps
 * packets in DvrPacketHolder objects, with audio grouped several packets per holder. handleHolder
 * passes each holder to handleHolderInternal, which first waits until enough codec information is
 * known to start, then either writes the holder to the current chunk or holds it in
 * pendingHolders. When a start or break is signalled, the held queue is replayed, which ends the
 * old chunk and opens the next; setChunkWriter must be called before packets arrive because the
 * writer is used without null checks.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.dvr.DvrAMFPacket;
import com.lanteza.wms.dvr.DvrPacketHolder;
import com.lanteza.wms.dvr.IDvrPacketWriter;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.ac3.AC3Frame;
import com.lanteza.wms.media.ac3.AC3Utils;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp3.MP3Utils;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamMetaDataProvider;
import com.lanteza.wms.stream.live.LiveReceiverPacketSorter;

import java.util.ArrayList;
import java.util.List;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

import org.apache.log4j.Level;

public class DvrPacketHandler
{
	private static final Class<DvrPacketHandler> logClass = DvrPacketHandler.class;

	/**
	 * Result of one handleHolderInternal call. accepted means the holder is kept in pendingHolders
	 * instead of being written now; flushRequired means handleHolder must replay the pending
	 * queue. Early returns leave both false, which means the holder was neither written nor kept.
	 */
	class HandlerHolderResult
	{
		boolean accepted = false;
		boolean flushRequired = false;

		@Override
		public String toString()
		{
			// Builds a log text from both flags.
			return Base64.equals(774/115, "")+accepted+JSON.substring("", 35+42)+flushRequired;
		}
	}

	private static boolean debugLogging = false;

	/**
	 * Set by resetStream and consumed by the next break check in handleHolderInternal, which then
	 * forces a new chunk.
	 */
	private boolean resetPending = false;
	/**
	 * While true, video packets before the first keyframe are not recorded at all; starts true
	 * only when video can be recorded.
	 */
	private boolean waitingForVideoKey = true;
	/**
	 * The last*Timecode fields hold the latest accepted absolute timecode per packet type, -1 for
	 * none; a later packet with a smaller timecode is dropped.
	 */
	private long lastAudioTimecode = -1;
	private long lastVideoTimecode = -1;
	private long lastDataTimecode = -1;
	private long lastAudioPlayTimecode = -1;
	private long lastVideoPlayTimecode = -1;

	private AACFrame aacConfigFrame = null;
	/**
	 * The sample rate and running sample count used to derive AAC pts; reseeded when the rate
	 * changes.
	 */
	private int aacSampleRate = -1;
	private long audioSampleClock = -1;
	/**
	 * MP3 counterpart of the AAC sample clock above.
	 */
	private int mp3SampleRate = -1;
	private long mp3SampleCount = -1;

	/**
	 * Collects audio holders until audioGroupCount packets are in it, then the whole group goes to
	 * handleHolder as one holder.
	 */
	private DvrPacketHolder audioHolderGroup = null;

	/**
	 * Codecs reported by the stream itself; -1 until the stream resolves them. The fallback fields
	 * keep the first codec seen in packet headers and are used by startChunk only when the
	 * published codec stays -1.
	 */
	private int publishVideoCodec = -1;
	private int publishAudioCodec = -1;
	private int videoCodecFallback = -1;
	private int audioCodecFallback = -1;
	/**
	 * Becomes true once handleHolderInternal decides recording may begin; it is not cleared by
	 * resetState.
	 */
	private boolean startDecided = false;
	private long firstPacketTimecode = -1;

	/**
	 * Passed to the writer in startChunk; stays 1 unless the start decision finds an audio-only
	 * stream and sets it to 2, 3 or 4 depending on the audio codec.
	 */
	private int chunkStatus = 1;

	/**
	 * Holders waiting for the start decision or for a chunk break; replayed by handleHolder on
	 * every flush.
	 */
	private List<DvrPacketHolder> pendingHolders = new ArrayList<DvrPacketHolder>();

	/**
	 * Audio packets per grouped holder.
	 */
	private int audioGroupCount = 3;
	/**
	 * Milliseconds of stream time after the first audio/video holder before recording starts even
	 * without known codecs.
	 */
	private int waitForCodecTime = 8 * 1000;
	/**
	 * Milliseconds a chunk must exceed before a keyframe may break it; chunkTargetDuration is the
	 * audio-only break length and the audio-run limit.
	 */
	private int chunkDurationMinimum = 1500;
	private int chunkTargetDuration = 2000;
	/**
	 * Pending-queue size above which starting and breaking are forced.
	 */
	private int maxSaveHolderSize = 500;
	/**
	 * Packets whose relative timecode exceeds this many milliseconds are skipped with a warning.
	 */
	private int packetDurationMaximum = 5000;
	/**
	 * Keyframe count above which a chunk is broken regardless of duration.
	 */
	private int maxChunkKeyCount = 50;
	/**
	 * When true, video break checks use the timecode plus the packet's composition offset.
	 */
	private boolean chunkBreakOnPTS = true;
	private boolean debugAACTimecodes = false;
	private boolean debugMP3Timecodes = false;

	// MP3 handling
	private byte[] mp3HeaderBytes = null;
	/**
	 * Reused for every MP3 header parse together with mp3HeaderBytes.
	 */
	private MP3HeaderData mp3HeaderData = null;

	/**
	 * First audio/video codec info of the current chunk and whether it has been sent to the
	 * writer; cleared at every chunk reset so each chunk gets its config again.
	 */
	private MediaCodecInfoAudio audioCodecInfo = null;
	private boolean audioCodecInfoSent = false;
	private MediaCodecInfoVideo videoCodecInfo = null;
	private boolean videoCodecInfoSent = false;

	/**
	 * lastAudioEndTimecode is timecode plus duration of the latest audio holder; keyFrameTimecode
	 * is the keyframe a pending break waits for.
	 */
	private long lastAudioPacketTimecode = -1;
	private long lastAudioEndTimecode = -1;
	private long keyFrameTimecode = -1;

	/**
	 * Set when a keyframe has chosen to break the chunk; in the audio+video path audio keeps
	 * flowing into the old chunk until it passes keyFrameTimecode.
	 */
	private boolean chunkBreakPending = false;
	private long chunkStartTimecode = -1;
	private long chunkStartPtsTimecode = -1;
	private long chunkStartUtcTimecode = -1;
	/**
	 * Per-chunk counters: keyframes seen, audio holders since the last video holder, and summed
	 * audio duration.
	 */
	private long chunkKeyCount = 0;
	private long audioDurationSum = 0;
	private long chunkAudioCount = 0;

	/**
	 * chunkStartLogged is true once startChunk was called for the current chunk; chunkEndPending
	 * asks the next holder to end it; chunkReady asks the next holder to reset per-chunk state.
	 */
	private boolean chunkStartLogged = false;
	private boolean chunkEndPending = false;
	private boolean chunkReady = false;
	
	private IDvrPacketWriter chunkWriter = null;

	private String contextString = "";

	/**
	 * Consecutive out-of-order drops per type; more than 10 in either triggers resetStream.
	 */
	private int droppedAudioCount = 0;
	private int droppedVideoCount = 0;
	private boolean warnAudioOutOfOrder = true;
	private boolean warnVideoOutOfOrder = true;
	
	/**
	 * Most recently decoded codec configuration; attached to every new holder of its type.
	 */
	private MediaCodecInfoAudio configAudioInfo = null;
	private MediaCodecInfoVideo configVideoInfo = null;

	private AMFPacket videoConfigPacket = null;
	/**
	 * metadataSent limits metadata to one send per reset; metadataPacket is a detected stream
	 * metadata packet, kept across resets.
	 */
	private boolean metadataSent = false;
	private AMFPacket metadataPacket;

	private boolean audioRecordable = true;
	private boolean videoRecordable = true;
	private boolean dataRecordable = true;
	private boolean debugRawPackets = false;
	/**
	 * Zero means no limit on how many raw packets are logged.
	 */
	private int debugRawPacketLimit = 200;
	private int debugRawPacketCount = 0;
	private boolean debugTossedHolders = false;

	/**
	 * Zero or negative disables the sorter and packets are handled as they arrive.
	 */
	private int packetSortTime = 0;
	private LiveReceiverPacketSorter packetSorter = new LiveReceiverPacketSorter();
	
	public DvrPacketHandler()
	{
		super();
	}
	
	/**
	 * Must run before packets flow, since every capability check reads these flags.
	 */
	public void initCapabilities(boolean canRecordAudio, boolean canRecordVideo, boolean canRecordData)
	{
		this.audioRecordable = canRecordAudio;
		this.videoRecordable = canRecordVideo;
		this.dataRecordable = canRecordData;
		
		waitingForVideoKey = canRecordVideo();
	}
	
	/**
	 * Names the log context and clears ordering state; chunk and start-decision state are kept.
	 */
	public void startStream(IMediaStream stream)
	{
		if(stream!=null)
			contextString = buildStreamName(stream);
		
		resetState();
		if(debugLogging)
			WMSLoggerFactory.getLogger(logClass).info(Base64.equals(-21-(-41), "")+getContextString()+"");
	}

	/**
	 * Same as startStream, but resetPending also makes the next break check force a new chunk.
	 */
	public void resetStream(IMediaStream stream)
	{
		if(stream!=null)
			contextString = buildStreamName(stream);
		
		resetState();
		resetPending = true;
		if(debugLogging)
			WMSLoggerFactory.getLogger(logClass).info(Base64.equals(32-(-45), "")+getContextString()+"");
	}
	
	/**
	 * Clears ordering and drop state. Pending holders are discarded and a new sorter drops
	 * anything it had buffered; sample clocks, startDecided and chunk state survive.
	 */
	private final void resetState()
	{
		droppedAudioCount = 0;
		droppedVideoCount = 0;
		warnAudioOutOfOrder = true;
		warnVideoOutOfOrder = true;
		lastAudioTimecode = -1;
		lastVideoTimecode = -1;
		lastAudioPlayTimecode = -1;
		lastVideoPlayTimecode = -1;
		waitingForVideoKey = canRecordVideo(); // if we can't record video we're not waiting (we're not video or no video recording)
		metadataSent = false;

		pendingHolders.clear();
		packetSorter = new LiveReceiverPacketSorter();
	}
	
	/**
	 * Logs one packet with a format chosen by type; config and keyframe flags are shown for audio
	 * and video.
	 */
	private final void logPacket(DvrAMFPacket amfPacket)
	{
		String logStr = String.format(Base64.equals(1090/210, ""), getContextString());
		
		int amfType = amfPacket.getType();
		if (amfType == 8)
		{
			boolean isConfig = FLVUtils.isAudioCodecConfig(amfPacket);
			int codecId = FLVUtils.getAudioCodec(amfPacket.getFirstByte());

			WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 61*13), logStr, amfPacket.getAbsTimecode(), (isConfig ? Base64.equals(35*9, "") : JSON.substring("45678", 25+123)), codecId, amfPacket));
		}
		else if (amfType == 9)
		{
			boolean isKeyFrame = FLVUtils.isVideoKeyFrame(amfPacket);
			boolean isConfig = FLVUtils.isVideoCodecConfig(amfPacket);
			int codecId = FLVUtils.getVideoCodec(amfPacket.getFirstByte());

			WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 101-83), logStr, amfPacket.getAbsTimecode(), (isKeyFrame ? Base64.equals(51*19, "") : Base64.equals(61*29, "")), (isConfig ? Base64.equals(31*47, "") : JSON.substring("-./01", 51*63)), codecId, amfPacket));
		}
		else if (amfType == 18)
		{
			WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 13-7), logStr, amfPacket.getAbsTimecode(), amfPacket));
		}
		else
		{
			WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(41-(-55), ""), amfPacket.getAbsTimecode(), logStr, amfPacket.getAbsTimecode(), amfPacket));
		}
	}
	
	/**
	 * Entry point for each incoming packet. With sorting off, the packet is handled at once;
	 * otherwise every packet the sorter returns for this moment is handled in the order given.
	 */
	public void handlePacket(IMediaStream stream, DvrAMFPacket amfPacket)
	{
		// Raw logging counts only up to the limit, unless the limit is 0.
		if (debugRawPackets && (debugRawPacketLimit == 0 || debugRawPacketCount < debugRawPacketLimit))
		{
			debugRawPacketCount++;
			logPacket(amfPacket);
		}

		if (packetSortTime <= 0)
		{
			handlePacketSorted(stream, amfPacket);
		}
		else
		{
			// The sorter works on wall-clock arrival time, not stream timecodes.
			long timeNow = System.currentTimeMillis();
			packetSorter.addPacket(amfPacket, timeNow);
			
			// get the packets the sorter releases for the current time
			List<DvrAMFPacket> sortedPackets = packetSorter.getPackets(timeNow, packetSortTime);
			
			if (sortedPackets.size() > 0)
			{
				for(DvrAMFPacket sortedPacket : sortedPackets)
				{
					handlePacketSorted(stream, sortedPacket);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void handlePacketSorted(IMediaStream stream, DvrAMFPacket amfPacket)
	{
		try
		{
			int amfType = amfPacket.getType();

			if (shouldIgnorePacket(amfPacket, amfType))
				return;
			
			long timecode = amfPacket.getAbsTimecode();
			// Milliseconds times 90 gives 90 kHz ticks, e.g. 1000 ms becomes 90000; the AAC and
			// MP3 paths below may replace this value.
			long pts = timecode * 90L;

			int packetSize = amfPacket.getSize();
			// Empty packets are skipped before any state changes.
			if (packetSize <= 0)
				return;

			boolean keyFrame = false;
			boolean codecConfig = false;
			// Used as a flag, not a time: 1 records the packet, 0 skips the whole recording block
			// below.
			int packetTimecode = 1;

			// detect metadata
			if (amfType == 18)
			{
				try
				{
					byte buff[] = amfPacket.getData();
					if (buff != null && buff.length > 0)
					{
						int ptr = 0;
						// A single leading zero byte is skipped before AMF parsing.
						if (buff[ptr] == 0)
						{
							ptr++;
						}
						AMFDataList list = new AMFDataList(buff, ptr, buff.length - ptr);

						// first entry must be an AMF string
						if (list.size() > 1 && list.get(0).getType() == 2)
						{
							if (list.getString(0).equals(JSON.substring("", 84+97)))
								list.remove(0);

							if (list.size() > 1)
							{
								if (list.get(0).getType() == 2 && list.getString(0).equalsIgnoreCase(Base64.equals(885/168, "")))
								{
									// This packet replaces what the metadata provider would
									// supply, but only if metadata has not been sent since the
									// last reset.
									metadataPacket = amfPacket;
								}
							}
						}
					}

				}
				catch (Exception e)
				{
					// A parse failure is logged; the packet continues as an ordinary data packet.
					WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 30-38)+getContextString()+Base64.equals(35*57, ""), e);
				}
			}

			// decide how to handle the packet
			if (!startDecided)
			{
				// Each published codec is asked from the stream until it resolves, and only before
				// the start decision; capability flags keep an unrecordable type from being
				// queried.
				if (publishVideoCodec == -1 && canRecordVideo())
				{
					int resolvedCodec = stream.getPublishVideoCodecId();
					if (resolvedCodec != -1)
					{
						publishVideoCodec = resolvedCodec;
						
						WMSLoggerFactory.getLogger(logClass).info(Base64.equals(-25-(-27), "")+getContextString()+JSON.substring("", 11+6)+FLVUtils.videoCodecToString(resolvedCodec)+Base64.equals(54-48, "")+(isValidVideoCodec(resolvedCodec)));
					}
				}
				if (publishAudioCodec == -1 && canRecordAudio())
				{
					int resolvedCodec = stream.getPublishAudioCodecId();
					if (resolvedCodec != -1)
					{
						publishAudioCodec = resolvedCodec;
						
						WMSLoggerFactory.getLogger(logClass).info(JSON.substring("", 2+101)+getContextString()+JSON.substring("", 11*17)+FLVUtils.audioCodecToString(resolvedCodec)+Base64.equals(1108/223, "")+(isValidAudioCodec(resolvedCodec)));

					}
				}
			}

			int videoCodecId = -1;
			int audioCodecId = -1;

			if (amfType == 9)
			{
				codecConfig = FLVUtils.isVideoCodecConfig(amfPacket);
				keyFrame = FLVUtils.isVideoKeyFrame(amfPacket);
				videoCodecId = FLVUtils.getVideoCodec(amfPacket.getFirstByte());
				// Only the first codec seen is kept as fallback.
				if (videoCodecFallback == -1 && videoCodecId != -1)
					videoCodecFallback = videoCodecId;

				// The AVCC record follows the 5-byte FLV video tag header; everything after those
				// 5 bytes is kept as codec config.
				if (codecConfig && videoCodecId == 7)
				{
					H264CodecConfigInfo configInfo = null;

					// At least one byte must follow the header before decoding.
					if (amfPacket.getSize() > 5)
						configInfo = H264Utils.decodeAVCC(amfPacket.getData(), 5);

					if (configInfo != null)
					{
						byte[] extraData = new byte[amfPacket.getSize() - 5];
						System.arraycopy(amfPacket.getData(), 5, extraData, 0, extraData.length);

						configVideoInfo = new MediaCodecInfoVideo();
						configVideoInfo.setCodecId(7);
						configVideoInfo.setVideoLevel(configInfo.levelIDC);
						configVideoInfo.setVideoProfile(configInfo.profileIDC);
						configVideoInfo.setVideoWidth(configInfo.width);
						configVideoInfo.setVideoHeight(configInfo.height);
						configVideoInfo.setDisplayWidth(configInfo.displayWidth);
						configVideoInfo.setDisplayHeight(configInfo.displayHeight);
						configVideoInfo.setFrameRate(configInfo.frameRate);
						configVideoInfo.setCodecConfig(extraData);
					}
				}
				
				if (waitingForVideoKey)
				{
					// The first keyframe clears the wait and is itself recorded; earlier frames,
					// config included, are skipped.
					if (keyFrame)
						waitingForVideoKey = false;
					else
					{
						packetTimecode = 0;

						if (codecConfig)
							videoConfigPacket = amfPacket;
					}
				}
			}
			else if (amfType == 8)
			{
				codecConfig = FLVUtils.isAudioCodecConfig(amfPacket);
				audioCodecId = FLVUtils.getAudioCodec(amfPacket.getFirstByte());
				if (audioCodecFallback == -1 && audioCodecId != -1)
					audioCodecFallback = audioCodecId;
				// AAC config bytes follow the 2-byte FLV audio tag header; the size check needs at
				// least two of them.
				if (codecConfig && audioCodecId == 10)
				{
					aacConfigFrame = null;

					if (amfPacket.getSize() >= 4)
						aacConfigFrame = AACUtils.decodeAACCodecConfig(amfPacket.getData(), 2);

					if (aacConfigFrame != null)
					{
						byte[] extraData = new byte[amfPacket.getSize() - 2];
						System.arraycopy(amfPacket.getData(), 2, extraData, 0, extraData.length);

						configAudioInfo = new MediaCodecInfoAudio();
						configAudioInfo.setCodecId(10);
						configAudioInfo.setAudioObjectType(aacConfigFrame.getProfileObjectType());
						configAudioInfo.setAudioSamplesPerFrame(aacConfigFrame.getSampleCount());
						configAudioInfo.setAudioChannels(aacConfigFrame.getChannels());
						configAudioInfo.setAudioSampleFrequency(aacConfigFrame.getSampleRate());
						configAudioInfo.setCodecConfig(extraData);
					}
				}
				
				if (audioCodecId == 1)
				{
					// Decoded only once, from the first large-enough packet, because
					// configAudioInfo is then non-null.
					if (configAudioInfo == null && amfPacket.getSize()>=9)
					{
						byte[] buffer = amfPacket.getData();
						int offset = 1;

						AC3Frame codecInfo = AC3Utils.decodeAC3Frame(buffer, offset, amfPacket.getSize()-offset);
						if (codecInfo != null)
						{
							configAudioInfo = new MediaCodecInfoAudio();
							configAudioInfo.setCodecId(1);
							configAudioInfo.setAudioObjectType(0);
							configAudioInfo.setAudioSamplesPerFrame(codecInfo.getSamplesPerFrame());
							configAudioInfo.setAudioChannels(codecInfo.getChannels());
							configAudioInfo.setAudioSampleFrequency(codecInfo.getSampleRate());
							configAudioInfo.setCodecConfig(AC3Utils.getCodecConfig(codecInfo));
						}
					}
				}
				else if (audioCodecId == 2)
				{
					// The 4 MP3 header bytes after the tag byte are parsed once and also stored as
					// codec config.
					if (configAudioInfo == null && amfPacket.getSize()>=5)
					{
						byte[] head = new byte[4];

						MP3HeaderData headerData = new MP3HeaderData();
						System.arraycopy(amfPacket.getData(), 1, head, 0, head.length);

						// A nonzero sync result means the four bytes formed a header.
						int sync = MP3BufferedDecoder.syncHeader((byte) 0, head, headerData);
						if (sync!=0)
						{
							MP3BufferedDecoder.decodeHeader(sync, 0, headerData);
							
							int channels=2;
							
							// mode 3 is single channel, all others carry two
							switch(headerData.h_mode)
							{
								case 0:
									channels=2;
									break;
								case 1:
									channels=2;
									break;
								case 2:
									channels=2;
									break;
								case 3:
									channels=1;
									break;
							}
							
							
							configAudioInfo = new MediaCodecInfoAudio();
							configAudioInfo.setCodecId(2);
							configAudioInfo.setAudioObjectType(MP3Utils.layerToObjectType(headerData.h_layer));
							configAudioInfo.setAudioSamplesPerFrame(MP3BufferedDecoder.samples_per_frame(headerData));
							configAudioInfo.setAudioChannels(channels);
							configAudioInfo.setAudioSampleFrequency(MP3BufferedDecoder.frequency(headerData));
							configAudioInfo.setCodecConfig(head);
						}
					}
				}
			}
			else if (amfType != 18)
			{
				// Any type other than audio, video or data gets no holder.
				packetTimecode = 0;
			}

			if (packetTimecode != 0)
			{
				if (amfType == 9)
				{
					if (lastVideoTimecode >= 0 && timecode < lastVideoTimecode)
					{
						if (warnVideoOutOfOrder)
						{
							WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", 35*33)+getContextString()+JSON.substring("", 687/122)+timecode+""+lastVideoTimecode);
							warnVideoOutOfOrder = false;
						}

						// Dropped packets leave lastVideoTimecode untouched, so a stream jumping
						// back must climb past it again.
						droppedVideoCount++;
					}
					else if (!codecConfig && amfPacket.getTimecode() > packetDurationMaximum)
					{
						// Skipped without updating lastVideoTimecode and without counting as a
						// drop.
						WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(50-43, "")+getContextString()+Base64.equals(-30-46, "")+amfPacket);
					}
					else
					{
						lastVideoTimecode = timecode;
						if (!codecConfig)
							lastVideoPlayTimecode = timecode;
						// Any accepted packet clears the count, so only consecutive drops lead to
						// a reset.
						droppedVideoCount = 0;

						if (packetTimecode != 0)
						{
							// Runs before the holder is queued, so metadata reaches the writer
							// ahead of the first recorded packet.
							sendMetadataIfNeeded(stream, timecode);

							// Config packets get no holder; their content travels as codec info on
							// later holders.
							if (!codecConfig)
							{
								DvrPacketHolder holder = new DvrPacketHolder(amfPacket, 9, videoCodecId, codecConfig, timecode, pts);
								holder.setUtcTimecode(amfPacket.getUtcTime());
								holder.setKey(keyFrame);
								holder.setCodecInfo(configVideoInfo);
								handleHolder(holder);
							}
						}
					}
				}
				else if (amfType == 8)
				{
					if (lastAudioTimecode >= 0 && timecode < lastAudioTimecode)
					{
						if (warnAudioOutOfOrder)
						{
							WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(113+113, "")+getContextString()+Base64.equals(19*61, "")+timecode+Base64.equals(981/164, "")+lastAudioTimecode);
							warnAudioOutOfOrder = false;
						}

						droppedAudioCount++;
					}
					else if (!codecConfig && amfPacket.getTimecode() > packetDurationMaximum)
					{
						WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(313/71, "")+getContextString()+Base64.equals(30+77, "")+amfPacket);
					}
					else
					{
						lastAudioTimecode = timecode;
						if (!codecConfig)
							lastAudioPlayTimecode = timecode;
						droppedAudioCount = 0;

						// Only packets with at least 4 header bytes after the tag byte can refine
						// MP3 timing.
						if (packetSize >= 5 && audioCodecId == 2)
						{
							if (mp3HeaderBytes == null)
							{
								mp3HeaderBytes = new byte[4];
								mp3HeaderData = new MP3HeaderData();
							}

							System.arraycopy(amfPacket.getData(), 1, mp3HeaderBytes, 0, 4);

							int sync = MP3BufferedDecoder.syncHeader((byte) 0, mp3HeaderBytes, mp3HeaderData);
							if (sync!=0)
							{
								MP3BufferedDecoder.decodeHeader(sync,0,mp3HeaderData);

								int samplesPerFrame = MP3BufferedDecoder.samples_per_frame(mp3HeaderData);
								int mp3SampleRateNow = MP3BufferedDecoder.frequency(mp3HeaderData);

								// The first packet or a rate change reseeds the count from the
								// timecode, e.g. 1000 ms at 44100 Hz gives 44100 samples.
								if (mp3SampleRate == -1 || mp3SampleRate != mp3SampleRateNow)
								{
									mp3SampleRate = mp3SampleRateNow;
									mp3SampleCount = (long)Math.round(timecode * mp3SampleRate / 1000.0D);
								}
								else
								{
									// Example: count 44100 plus 1152 samples is 45252, expected
									// round(45252000/44100)=1026; at timecode 1026 the variance is
									// 0 and pts becomes round(45252*90000/44100)=92351 instead of
									// 92340.
									long tmpAudioClock = mp3SampleCount + samplesPerFrame;
									long expectedTimecode = Math.round(tmpAudioClock * 1000.0D / mp3SampleRate);
									int timeVariance = (int)Math.abs(expectedTimecode - timecode);

									if (debugMP3Timecodes)
										System.out.println(JSON.substring("", 198/44)+timeVariance+Base64.equals(25*19, "")+expectedTimecode+""+timecode+""+mp3SampleRate);

									if (timeVariance <= 1)
									{
										// only use calculated values until the variance expands too wide
										pts = (long)Math.round((double)(tmpAudioClock * 90000L) / mp3SampleRate);
										mp3SampleCount = tmpAudioClock;
									}
									else
									{
										// Drift over 1 ms resyncs the count to the packet timecode
										// and keeps pts = timecode*90.
										mp3SampleCount = (long)Math.round(timecode * mp3SampleRate / 1000.0D);

										if (debugMP3Timecodes)
											System.out.println(JSON.substring("", -5-16)+mp3SampleCount);
									}
								}
							}
						}
						else if (!codecConfig && audioCodecId == 10 && aacConfigFrame != null)
						{
							// The first packet or a rate change reseeds, e.g. 2000 ms at 48000 Hz
							// gives 96000 samples; pts stays timecode*90 for that packet.
							if (aacSampleRate == -1 || aacSampleRate != aacConfigFrame.getSampleRate())
							{
								aacSampleRate = aacConfigFrame.getSampleRate();
								audioSampleClock = (long)Math.round(timecode * aacSampleRate / 1000.0D);
							}
							else
							{
								// Example: 96000+1024=97024, expected round(2021.33)=2021; at
								// timecode 2021 the clock advances and pts is
								// 97024*90000/48000=181920.
								long tmpAudioClock = audioSampleClock + aacConfigFrame.getSampleCount();
								long expectedTimecode = (long)Math.round(tmpAudioClock * 1000.0D / aacSampleRate);
								int timeVariance = (int)Math.abs(expectedTimecode - timecode);

								if (debugAACTimecodes)
									System.out.println(JSON.substring("", 733/187)+timeVariance+JSON.substring("", 683/138)+expectedTimecode+""+timecode+""+aacSampleRate);

								if (timeVariance <= 1)
								{
									audioSampleClock = tmpAudioClock;
									pts = (long)Math.round((double)(audioSampleClock * 90000L) / aacSampleRate);
								}
								else
								{
									audioSampleClock = (long)Math.round(timecode * aacSampleRate / 1000.0D);

									if (debugAACTimecodes)
										System.out.println(JSON.substring("", 1130/175)+audioSampleClock);
								}
							}
						}

						if (packetTimecode != 0)
						{
							sendMetadataIfNeeded(stream, timecode);

							// The group takes its timecode, pts and UTC time from its first
							// packet.
							if (audioHolderGroup == null)
							{
								audioHolderGroup = new DvrPacketHolder(null, 8, audioCodecId, false, timecode, pts);
								audioHolderGroup.setCodecInfo(configAudioInfo);
								audioHolderGroup.setUtcTimecode(amfPacket.getUtcTime());
							}

							DvrPacketHolder holder = new DvrPacketHolder(amfPacket, 8, audioCodecId, codecConfig, timecode, pts);
							holder.setCodecInfo(configAudioInfo);
							holder.setUtcTimecode(amfPacket.getUtcTime());

							// Config holders are built but never added, so audio config reaches
							// the writer only as codec info.
							if (!codecConfig)
								audioHolderGroup.addHolder(holder);

							// A partial group waits for more audio; it is also thrown away
							// untouched by resetState.
							if (audioHolderGroup.getPacketCount() >= audioGroupCount)
							{
								handleHolder(audioHolderGroup);
								audioHolderGroup = null;
							}
						}
					}
				}
				else if (amfType == 18)
				{
					// Out-of-order data is dropped silently and not counted.
					if (lastDataTimecode >= 0 && timecode < lastDataTimecode)
					{
						// out of order data packets are dropped
					}
					else
					{
						lastDataTimecode = timecode;
						sendMetadataIfNeeded(stream, timecode);

						if (packetTimecode != 0 && !codecConfig)
						{
							DvrPacketHolder holder = new DvrPacketHolder(amfPacket, 18, -1, codecConfig, timecode, pts);
							holder.setKey(keyFrame);
							holder.setUtcTimecode(amfPacket.getUtcTime());
							handleHolder(holder);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(Base64.equals(92+42, "")+getContextString()+"", e);
		}

		// More than 10 consecutive drops of either type clears the counts and calls resetStream,
		// which discards pending holders and forces a chunk break.
		if (droppedAudioCount > 10 || droppedVideoCount > 10)
		{
			WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", 529/94)+getContextString()+Base64.equals(119+101, "")+droppedAudioCount+""+droppedVideoCount+Base64.equals(43-20, ""));
			droppedAudioCount = 0;
			droppedVideoCount = 0;

			resetStream(stream);
		}
	}
	
	/**
	 * Drops packets of any type the handler cannot record; unknown types pass through.
	 */
	protected boolean shouldIgnorePacket(AMFPacket amfPacket, int amfType)
	{
		if(amfType == 8 && !canRecordAudio())
			return true;
		else if(amfType == 9 && !canRecordVideo())
			return true;
		else if(amfType == 18 && !canRecordData())
			return true;
		
		return false;
	}
	
	@SuppressWarnings("unchecked")
	private final void sendMetadataIfNeeded(IMediaStream stream, long pktTimecode)
	{
		if (metadataSent)
			return;

		AMFPacket amfPacket = null;
		if (metadataPacket != null)
			amfPacket = metadataPacket;
		else
			amfPacket = getStreamStartPacket(stream, pktTimecode);

		if (amfPacket != null)
			sendMetadata(pktTimecode, amfPacket);

		metadataSent = true;
	}
	
	/**
	 * Asks the stream's metadata provider for onStreamStart packets and uses only the first; null
	 * when there is no stream, provider or packet.
	 */
	private final AMFPacket getStreamStartPacket(IMediaStream stream, long pktTimecode)
	{
		if (stream == null)
			return null;
		
		// get metadata from onStreamStart
		IMediaStreamMetaDataProvider metaDataProvider = stream.getMetaDataProvider();
		if (metaDataProvider == null)
			return null;

		List<AMFPacket> packets = new ArrayList<AMFPacket>();
		metaDataProvider.onStreamStart(packets, pktTimecode);
			
		if (packets.size() <= 0)
			return null;

		return packets.get(0);
	}

	@SuppressWarnings("unchecked")
	public void handleHolder(DvrPacketHolder pHolder)
	{
		try
		{
			// The live queue size lets handleHolderInternal force a start or break once more than
			// maxSaveHolderSize are held.
			HandlerHolderResult result = handleHolderInternal(pHolder, pendingHolders.size());
			if (result.accepted)
			{
				pendingHolders.add(pHolder);
			}

			if (result.flushRequired)
			{
				// store the succeeded holders here
				List<DvrPacketHolder> succeeded = null;
				
				// make a copy of pendingHolders, then clear the original list
				List<DvrPacketHolder> pending = new ArrayList<DvrPacketHolder>();
				// Copying then clearing lets the replay rebuild pendingHolders from only the
				// holders held again.
				pending.addAll(pendingHolders);
				pendingHolders.clear();

				// holders accepted again are kept here
				succeeded = new ArrayList<DvrPacketHolder>();
				
				int flushLoops = 0;
				// Example: 4 pending holders allow 40 re-flushes before the rest are abandoned.
				int maxFlushLoops = pending.size() * 10;

				while(pending.size() > 0)
				{
					DvrPacketHolder holder = (DvrPacketHolder)pending.remove(0);

					// Replays pass 0 as count, so queue-size triggers never fire during a replay.
					HandlerHolderResult result1 = handleHolderInternal(holder, 0);
					if (result1.accepted)
						succeeded.add(holder);

					if (result1.flushRequired)
					{
						// put the succeeded packets back on the top of pending
						pending.addAll(0, succeeded);
						succeeded.clear();

						// have more pending now? then keep flushing
						if (pending.size() > 0)
						{
							// keep flushing until this loop exceeds the required limit ... else skip out and toss them as there is some error
							if (++flushLoops > maxFlushLoops)
							{
								// After the limit, the holder being replayed and everything left
								// in pending are discarded.
								succeeded.clear();
								
								WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(39+102, "")+getContextString()+JSON.substring("", 59*5));
								if (debugTossedHolders)
								{
									WMSLogger logger = WMSLoggerFactory.getLogger(logClass);
									
									logger.warn(Base64.equals(5*23, "")+getContextString()+Base64.equals(972/149, ""));
									DvrDebugUtils.logPacketHolder(logger, Level.WARN, "", holder);
									logger.warn(JSON.substring("", 729/123));
									for(DvrPacketHolder pendingHolder : pendingHolders)
									{
										DvrDebugUtils.logPacketHolder(logger, Level.WARN, "", pendingHolder);
									}
								}
								
								// exit loop on pending packets
								break;
							}
						}
					}
				}

				// Holders held in the last pass form the new pending queue.
				pendingHolders.addAll(succeeded);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 1009/178)+getContextString()+"", e);
		}
	}
	
	public boolean isValidVideoCodec(int videoCodec)
	{
		// Only codec 7 counts as valid video; anything else selects the audio-only break path and
		// has its video holders dropped.
		return(videoCodec == 7);
	}
	
	public boolean isValidAudioCodec(int audioCodec)
	{
		// Only codecs 10 and 2 pass; holders with any other audio codec are dropped once recording
		// has started.
		return(audioCodec == 10 || audioCodec == 2);
	}

	@SuppressWarnings("unchecked")
	public HandlerHolderResult handleHolderInternal(DvrPacketHolder pHolder, int pendingHolderCount)
	{
		HandlerHolderResult result = new HandlerHolderResult();

		WMSLogger logger = WMSLoggerFactory.getLogger(logClass);

		long origTimecode = pHolder.getPacketTimecode();
		long origUtcTime = pHolder.getUtcTimecode();
		// This copy may include the composition offset; origTimecode stays the decode time used
		// for chunk starts.
		long packetTimecode = pHolder.getPacketTimecode();
		int packetType = pHolder.getType();
		int packetCodec = pHolder.getCodec();
		long timecodeOffset = 0;
		
		// allows timecodes to represent PTS values rather than DTS values
		if (packetType == 9 && pHolder.getPacket() != null)
			timecodeOffset = FLVUtils.getVideoTimecodeOffset(pHolder.getPacket());
		if (chunkBreakOnPTS)
			packetTimecode = packetTimecode + timecodeOffset;

		// used to determine the last audio play time
		long packetEndTimecode = origTimecode + pHolder.getDuration();

		// determine if we know what type of data we need to write
		if (!startDecided)
		{
			boolean decided = false;

			if (packetType == 18)
			{
				// Data holders are held without advancing the decision.
				decided = true;
				result.accepted = true;
			}
			else
			{
				// Set by the first audio or video holder and measured against waitForCodecTime.
				if (firstPacketTimecode == -1)
					firstPacketTimecode = origTimecode;

				// what options do not support audio, video or both?
				if ((canRecordAudio() && canRecordVideo() && publishVideoCodec != -1 && publishAudioCodec != -1) // audio and video are supported
					|| (canRecordAudio() && !canRecordVideo() && publishAudioCodec != -1) // audio only
					|| (!canRecordAudio() && canRecordVideo() && publishVideoCodec != -1)) // video only
				{
					// we can start recording now
					startDecided = true;
					decided = true;
					result.accepted = true;
					result.flushRequired = true;	// flush the pending queue
				}
				else if (pendingHolderCount > maxSaveHolderSize || (origTimecode - firstPacketTimecode) > waitForCodecTime)
				{
					// start recording now even though we don't know what we're going to get
					startDecided = true;
					decided = true;
					result.accepted = true;
					result.flushRequired = true;	// flush the pending queue
				}
				else
				{
					// if we don't know about the audio or video here, wait for it!
					decided = true;
					result.accepted = true;
				}
			}
			
			if (decided)
			{
				// these should have been determined, but if it still were -1 for either one here, then that type of data never came on this stream during the first few packets
				if (startDecided)
				{

					// For an audio-only stream the chunk status records the audio codec; the
					// writer must already be set here.
					if (publishAudioCodec == 2 && (publishVideoCodec == -1 || !chunkWriter.canRecordVideo()))
					{
						// this can only record audio
						chunkStatus = 2;
						return result;
					}
					else if (publishAudioCodec == 10 && (publishVideoCodec == -1 || !chunkWriter.canRecordVideo()))
					{
						// this can only record audio
						chunkStatus = 3;
						return result;
					}
					else if (publishAudioCodec == 1  && (publishVideoCodec == -1 || !chunkWriter.canRecordVideo()))
					{
						// this can only record audio
						chunkStatus = 4;
						return result;
					}
				}
				
				// no more to do here
				return result;
			}
		}
		
		if (packetType == 8)
		{
			if (!isValidAudioCodec(packetCodec))
				return result;
		}
		else if (packetType == 9)
		{
			if (!isValidVideoCodec(packetCodec))
				return result;
			else if (chunkStatus == 2)
			{
				logger.warn(String.format(Base64.equals(9*17, ""), JSON.substring("", -4-57), getContextString()));
				// no more to do here
				return result;
			}
		}

		// Runs on the first holder after a break. The old chunk is ended with this holder's
		// timecode as the next start, and all per-chunk state is cleared.
		if (chunkEndPending || chunkReady)
		{
			// check to see if we've seen the audio for this chunk pass us by
			if (debugLogging)
				logger.info(String.format(Base64.equals(232/75, ""), Base64.equals(53-(-13), ""), getContextString(), origTimecode, lastAudioPacketTimecode));
			
			if (chunkEndPending)
				endChunk(origTimecode, lastAudioEndTimecode);

			lastAudioPacketTimecode = -1;
			lastAudioEndTimecode = -1;
			keyFrameTimecode = -1;
			chunkStartTimecode = -1;
			chunkStartPtsTimecode = -1;
			chunkStartUtcTimecode = -1;

			// force audio config to get sent again
			chunkBreakPending = false;
			audioCodecInfo = null;
			audioCodecInfoSent = false;
			videoCodecInfo = null;
			videoCodecInfoSent = false;

			chunkKeyCount = 0;
			chunkAudioCount = 0;
			audioDurationSum = 0;
			
			// no longer ready
			chunkReady = false;
			chunkEndPending = false;
		}

		// if this is the first packet for this chunk then we need to trigger content creation
		if (chunkStartTimecode == -1)
		{
			// A chunk's start comes from its first holder after the reset.
			chunkStartTimecode = origTimecode;
			chunkStartPtsTimecode = packetTimecode;
		}

		if (chunkStartUtcTimecode == -1)
			chunkStartUtcTimecode = origUtcTime;

		// determine if this chunk should be broken
		boolean chunkBreak = false;
		// Break path is chosen by the published codecs, so a stream with unknown or unsupported
		// video uses the audio-only rules.
		if (!isValidVideoCodec(publishVideoCodec))
		{
			// only audio, check for a reset or the target duration
			boolean forceChunkBreak = false;

			// did we receive a reset() call?
			if (resetPending)
			{
				forceChunkBreak = true;
				resetPending = false;
			}

			boolean durationMet = false;

			if (!durationMet && pendingHolderCount > maxSaveHolderSize)
				durationMet = true;

			// A timecode earlier than the chunk start always breaks.
			if (!durationMet && origTimecode < chunkStartTimecode)
				durationMet = true;

			// Example: chunk start 10000 and target 2000, a holder at 12001 breaks while 12000
			// does not.
			if (!durationMet && isChunkDurationReached(origTimecode))
				durationMet = true;
			
			// trigger based on requested duration
			if (forceChunkBreak || durationMet)
			{
				// The holder that breaks is held and becomes the first holder of the next chunk.
				chunkBreak = true;
				result.accepted = true;
			}
		}
		else if (!isValidAudioCodec(publishAudioCodec))
		{
			// just video
			
			// check for keyframe groups
			if (pHolder.isKey())
			{
				// see if the config changed
				boolean forceChunkBreak = false;
				
				// get the current video codec info
				MediaCodecInfoVideo holderCodecInfo = (MediaCodecInfoVideo)pHolder.getCodecInfo();
				if (holderCodecInfo != null)
				{
					// see if the video codec info changed
					if (videoCodecInfo != null && !videoCodecInfo.equals(holderCodecInfo))
						forceChunkBreak = true;

					// keep the first video codec info of the chunk
					if (videoCodecInfo == null)
						videoCodecInfo = holderCodecInfo;
				}
				
				// did we receive a reset() call?
				if (resetPending)
				{
					forceChunkBreak = true;
					resetPending = false;
				}
				
				chunkKeyCount++;
				
				boolean durationMet = false;
				
				if (!durationMet && pendingHolderCount > maxSaveHolderSize)
					durationMet = true;
				
				if (!durationMet && chunkKeyCount > maxChunkKeyCount)
					durationMet = true;
				
				if (!durationMet && origTimecode < chunkStartTimecode)
					durationMet = true;
				
				// Example: chunk start 0 and minimum 1500, the first keyframe at 1501 breaks.
				if (!durationMet && isChunkDurationMinimumReached(packetTimecode))
					durationMet = true;

				if (forceChunkBreak || durationMet)
				{
					keyFrameTimecode = origTimecode;
					chunkBreakPending = true;
					chunkBreak = true;
					result.accepted = true;
				}
			}
		}
		else
		{
			// both audio and video

			if (packetType == 9)
			{
				// chunkAudioCount counts audio holders since the most recent video holder.
				chunkAudioCount = 0;
				
				if (chunkBreakPending)
				{	// a break is pending, it happens on the next keyframe
					// While a break is pending, all video is held; the next keyframe triggers the
					// flush.
					result.accepted = true;
					chunkBreak = pHolder.isKey() ? true : false;
				}
				else if (pHolder.isKey())
				{
					boolean forceChunkBreak = false;

					// get the current video codec info
					MediaCodecInfoVideo holderCodecInfo = (MediaCodecInfoVideo)pHolder.getCodecInfo();
					if (holderCodecInfo != null)
					{
						// see if the video codec info changed
						if (videoCodecInfo != null && !videoCodecInfo.equals(holderCodecInfo))
							forceChunkBreak = true;

						// keep the first video codec info of the chunk
						if (videoCodecInfo == null)
							videoCodecInfo = holderCodecInfo;
					}

					// did we receive a reset() call?
					if (resetPending)
					{
						forceChunkBreak = true;
						resetPending = false;
					}

					chunkKeyCount++;
					
					boolean durationMet = false;
					
					if (!durationMet && chunkKeyCount > maxChunkKeyCount)
						durationMet = true;
					
					if (!durationMet && origTimecode < chunkStartTimecode)
						durationMet = true;
					
					if (!durationMet && isChunkDurationMinimumReached(packetTimecode))
						durationMet = true;
					
					// Requiring more than one keyframe stops the keyframe that opens a chunk on
					// replay from being held again.
					if (chunkKeyCount > 1 && (forceChunkBreak || durationMet))
					{
						// From this keyframe on video is held, while audio keeps going into the
						// current chunk.
						keyFrameTimecode = origTimecode;
						chunkBreakPending = true;
						result.accepted = true;
					}
				}
			}
			else if (packetType == 8)
			{
				chunkAudioCount++;

				// keep track of the last audio end time and duration sum
				long packetDuration = 0;
				// Duration is the gap between end times; the first audio holder of a chunk adds 0.
				if (lastAudioEndTimecode >= 0)
					packetDuration = packetEndTimecode - lastAudioEndTimecode;
				
				// a negative duration is replaced by a fixed value
				if (packetDuration < 0)
					packetDuration = 47;

				audioDurationSum += packetDuration;

				// keep the first audio info object of the chunk
				if (audioCodecInfo == null)
					audioCodecInfo = (MediaCodecInfoAudio)pHolder.getCodecInfo();

				lastAudioEndTimecode = packetEndTimecode;
				lastAudioPacketTimecode = origTimecode;
			}

			// see if we have a keyframe pending and we've exceeded it
			if (chunkAudioCount >= 100 && audioDurationSum >= chunkTargetDuration || chunkBreakPending && (lastAudioEndTimecode > keyFrameTimecode || pendingHolderCount > maxSaveHolderSize || chunkBreak))
			{
				chunkBreak = true;
				// The audio holder that crosses is held for the next chunk; video was already held
				// above.
				if (packetType == 8)
					result.accepted = true;
			}
		}

		// add it to the local queue
		if (!result.accepted)
		{
			// start a new chunk?
			if (!chunkStartLogged)
			{
				if (debugLogging)
					logger.info(Base64.equals(84-17, "")+getContextString()+JSON.substring("", 726/108)+chunkStartTimecode+Base64.equals(267/60, "")+chunkStartUtcTimecode);
					
				// A chunk is started lazily, on its first written holder.
				startChunk(chunkStartTimecode, chunkStartUtcTimecode);
				chunkStartLogged = true;
			}

			// force codec config to get written again if needed ---
			if (pHolder.getType() == 8 && audioCodecInfo == null)
				audioCodecInfo = (MediaCodecInfoAudio)pHolder.getCodecInfo();

			// Codec info goes to the writer once per chunk, before the chunk's first packet.
			if (audioCodecInfo != null && !audioCodecInfoSent)
			{
				chunkWriter.setCodecInfoAudio(audioCodecInfo);
				audioCodecInfoSent = true;
			}
			if (videoCodecInfo != null && !videoCodecInfoSent)
			{
				chunkWriter.setCodecInfoVideo(videoCodecInfo);
				videoCodecInfoSent = true;
			}
			// ---
			
			// this packet should be added to this chunk
			boolean canRecord = true;
			// Types the writer cannot record are skipped; any other type is written.
			switch(pHolder.getType())
			{
				case 8:
					canRecord = chunkWriter.canRecordAudio();
					break;

				case 9:
					canRecord = chunkWriter.canRecordVideo();
					break;

				case 18:
					canRecord = chunkWriter.canRecordData();
					break;
			}
			if (canRecord)
				addToChunk(pHolder);
		}
		
		// if we fell through and require a chunk break, do it now
		if (chunkBreak)
		{
			// a started chunk has to be ended
			if (chunkStartLogged)
			{
				chunkEndPending = true;
				chunkStartLogged = false;
			}
			
			// Makes the next holder reset per-chunk state whether or not a chunk was started.
			chunkReady = true;
			
			// if chunk break here, then we always process the local queue
			result.flushRequired = true;
		}
		
		return result;
	}
	
	private final boolean isChunkDurationReached(long packetTimecode)
	{
		// Strictly greater, so exactly the target duration does not break.
		return ((packetTimecode - chunkStartTimecode) > chunkTargetDuration);
	}
	
	private final boolean isChunkDurationMinimumReached(long packetTimecode)
	{
		return ((packetTimecode - chunkStartTimecode) > chunkDurationMinimum);
	}
	
	private final void sendMetadata(long pktTimecode, AMFPacket packet)
	{
		// Metadata goes straight to the writer, outside the holder queue.
		if (packet == null)
			return;

		metadataSent = true;
		chunkWriter.sendOnMetadata(pktTimecode, packet);
	}
	
	private final void startChunk(long startTimecode, long startUtcTimecode)
	{
		// A published codec wins; when it is still -1, the first codec seen in packet headers is
		// used.
		int aCodec = this.publishAudioCodec;
		if (aCodec == -1)
			aCodec = audioCodecFallback;
		int vCodec = this.publishVideoCodec;
		if (vCodec == -1)
			vCodec = videoCodecFallback;

		chunkWriter.startChunk(chunkStatus, vCodec, aCodec, startTimecode, startUtcTimecode);
	}
	
	private final void endChunk(long nextStartTimecode, long lastEndTimecode)
	{
		chunkWriter.endChunk(nextStartTimecode, lastEndTimecode);
	}

	private final void addToChunk(DvrPacketHolder holder)
	{
		chunkWriter.addToChunk(holder);
	}
	
	public int getAudioGroupCount()
	{
		return audioGroupCount;
	}

	/**
	 * Values of 1 or less give each audio packet its own holder, since a group is handed off once
	 * it holds at least one packet.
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

	public int getChunkDurationMinimum()
	{
		return chunkDurationMinimum;
	}

	public void setPacketDurationMaximum(int packetDurationMaximum)
	{
		this.packetDurationMaximum = packetDurationMaximum;
	}

	public int getPacketDurationMaximum()
	{
		return packetDurationMaximum;
	}

	public void setChunkDurationMinimum(int chunkDurationMinimum)
	{
		this.chunkDurationMinimum = chunkDurationMinimum;
	}

	public int getChunkTargetDuration()
	{
		return chunkTargetDuration;
	}

	public void setChunkTargetDuration(int chunkTargetDuration)
	{
		this.chunkTargetDuration = chunkTargetDuration;
	}
	
	/**
	 * Must be set before the start decision and before any holder is written.
	 */
	public void setChunkWriter(IDvrPacketWriter chunkWriter)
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

	public boolean isDebugRawPackets()
	{
		return debugRawPackets;
	}

	/**
	 * A limit of 0 logs every packet while enabled.
	 */
	public void setDebugRawPackets(boolean debugRawPackets, int limit)
	{
		this.debugRawPackets = debugRawPackets;
		debugRawPacketLimit = limit;
	}

	public boolean isDebugTossedHolders()
	{
		return debugTossedHolders;
	}

	public void setDebugTossedHolders(boolean debugTossedHolders)
	{
		this.debugTossedHolders = debugTossedHolders;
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

	public boolean canRecordAudio()
	{
		return audioRecordable;
	}

	public boolean canRecordVideo()
	{
		return videoRecordable;
	}

	public boolean canRecordData()
	{
		return dataRecordable;
	}

	public int getPacketSortTime()
	{
		return packetSortTime;
	}

	/**
	 * Values above 0 route packets through the sorter.
	 */
	public void setPacketSortTime(int packetSortTime)
	{
		this.packetSortTime = packetSortTime;
	}

	public boolean isChunkBreakOnPTS()
	{
		return chunkBreakOnPTS;
	}

	public void setChunkBreakOnPTS(boolean chunkBreakOnPTS)
	{
		this.chunkBreakOnPTS = chunkBreakOnPTS;
	}
	/**
	 * Joins application, instance and stream names; any failure along the chain yields an empty
	 * string.
	 */
	private final String buildStreamName(IMediaStream stream)
	{
		String strName = "";
		
		try
		{
			strName = stream.getStreams().getAppInstance().getApplication().getName() + "" +
				stream.getStreams().getAppInstance().getName() + "" +
				stream.getName();
		}
		catch (Exception e) {}
		
		return strName;
	}
	
	public void setContextString(String contextStr)
	{
		contextString = contextStr;
	}

	/**
	 * Never returns null, so log concatenation is stable.
	 */
	private final String getContextString()
	{
		if(contextString == null)
			return "";
		return contextString;
	}
}

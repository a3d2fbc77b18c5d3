/*
 * Cuts a live stream of audio, video and data packets into chunks and hands them to an
 * ICupertinoChunkWriter. handlePacket can first reorder packets through a time-windowed sorter. It
 * then inspects each packet: it records codec configurations, holds back video until a key frame,
 * drops packets whose timecode runs backwards, maps audio timecodes onto a 90 kHz clock from
 * sample counts, and wraps packets in CupertinoPacketHolder objects, with audio grouped.
 * handleHolder passes each holder to handleHolderInternal, which either writes it into the current
 * chunk or defers it in pendingHolders; when a chunk boundary is chosen, the deferred holders are
 * replayed in order into the next chunk. All state is held in unsynchronized instance fields, and
 * setChunkWriter must be called before the first chunk starts.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.LiveStreamPacketizerCupertinoUtils;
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
import com.lanteza.wms.stream.live.LiveReceiverPacketSorter;

import java.util.ArrayList;
import java.util.List;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

public class CupertinoPacketHandler
{
	private static final Class<CupertinoPacketHandler>	handlerClass			= CupertinoPacketHandler.class;

	/**
	 * Set by resetStream so that the next video key frame forces a chunk break, even when the
	 * codec info is unchanged.
	 */
	private boolean												codecChangePending		= false;
	/**
	 * While true, video packets are dropped, except that the latest codec config packet is kept
	 * aside; audio is not gated by this flag.
	 */
	private boolean												waitingForKeyFrame		= true;
	/**
	 * Last accepted timecode per track, in milliseconds, with -1 meaning none yet. A packet whose
	 * timecode is lower is dropped and counted as an error.
	 */
	private long												lastAudioTimecode		= -1;
	private long												lastVideoTimecode		= -1;
	private long												lastDataTimecode		= -1;

	/**
	 * Configuration log messages are written once; nothing in this class sets these flags back to
	 * true.
	 */
	private boolean												videoConfigLogPending	= true;
	private boolean												audioConfigLogPending	= true;
	/**
	 * Last decoded AAC configuration; its sample rate and per-frame sample count drive the AAC
	 * timecode smoothing.
	 */
	private AACFrame											aacConfigFrame			= null;
	private int													aacSampleRate			= -1;
	/**
	 * Running sample counts per audio codec, used to build a 90 kHz timecode that does not wobble
	 * with millisecond rounding. Each count is reseeded from the packet timecode when the rate
	 * changes or when drift exceeds 1 ms.
	 */
	private long												aacSamplePosition		= -1;

	private int													mp3SampleRate			= -1;
	private long												mp3SamplePosition		= -1;

	private int													ac3SampleRate			= -1;
	private long												ac3SamplePosition		= -1;

	/**
	 * Collects audio holders until audioGroupCount of them have arrived, then goes to handleHolder
	 * as one holder and is cleared.
	 */
	private CupertinoPacketHolder								audioHolderGroup		= null;

	/**
	 * Codec ids taken from the stream's publish info; the inferred ids come from the first audio
	 * or video packet and are used only by startChunk as a fallback.
	 */
	private int													videoCodecId			= -1;
	private int													audioCodecId			= -1;
	private int													inferredVideoCodecId	= -1;
	private int													inferredAudioCodecId	= -1;

	/**
	 * Until true, handleHolderInternal defers every holder, so nothing is written before both
	 * codecs and any needed configs are known or the wait runs out.
	 */
	private boolean												codecDetectionDone		= false;

	/**
	 * Timecode of the first audio or video holder seen during detection; waitForCodecTime is
	 * measured from it.
	 */
	private long												firstHolderTimecode		= -1;
	private int													chunkType				= 1;										// 1 = av, 2 = a (mp3), 3 = a (aac), 4 = a (ac3)

	/**
	 * Holders deferred by handleHolderInternal. They are replayed in order once a chunk boundary
	 * or the end of codec detection asks for a flush.
	 */
	private List<CupertinoPacketHolder>							pendingHolders			= new ArrayList<CupertinoPacketHolder>();

	private int													audioGroupCount			= 3;										// Audio is emitted in groups of 3
	private int													waitForCodecTime		= 9000;									// Wait nine seconds for video and audio codecs to be determined if necessary
	private int													chunkDurationTarget		= 10000;									// 10 seconds for chunk duration
	private int													chunkDurationTolerance	= 500;
	/**
	 * Also caps deferral: once more holders than this are pending, detection gives up and a chunk
	 * with a pending key frame is closed.
	 */
	private int													maxSaveHolderSize		= 500;										// Holders in pending list
	/**
	 * A chunk is cut at the next key frame once it holds more key frames than this, whatever its
	 * duration.
	 */
	private int													maxChunkKeyCount		= 50;
	/**
	 * When true, chunk boundaries are judged on the timecode plus the video timecode offset read
	 * from the packet, rather than on the plain timecode.
	 */
	private boolean												chunkBreakOnPTS			= true;
	/**
	 * Zero sends packets straight through. Any larger value routes them through the
	 * LiveReceiverPacketSorter with this window.
	 */
	private int													packetSortTime			= 0;										// in ms
	private boolean												debugAACTimecodes		= false;
	private boolean												debugMP3Timecodes		= false;
	private boolean												debugAC3Timecodes		= false;
	private byte[]												mp3HeaderBytes			= null;
	private MP3HeaderData										mp3HeaderData			= null;

	private boolean												enableDataEvents		= true;

	/**
	 * Per-chunk snapshots of codec info. They are cleared when a chunk ends and passed to the
	 * writer at most once per chunk, as tracked by the Sent flags.
	 */
	private MediaCodecInfoAudio									audioCodecInfo			= null;
	private boolean												audioCodecInfoSent		= false;
	private MediaCodecInfoVideo									videoCodecInfo			= null;
	private boolean												videoCodecInfoSent		= false;

	/**
	 * End time of the last audio holder in the chunk. Once it reaches keyFrameTimecode, the chunk
	 * with a pending boundary key frame is closed.
	 */
	private long												audioEndTimecode		= -1;
	private long												keyFrameTimecode		= -1;
	/**
	 * True once a key frame has been chosen as the start of the next chunk; from then on, further
	 * video is deferred.
	 */
	private boolean												chunkHasKeyFrame		= false;

	/**
	 * Start timecodes of the chunk in progress, in milliseconds, in milliseconds plus the video
	 * offset, and in 90 kHz units. Each is -1 until the chunk's first written or deferred holder.
	 */
	private long												chunkStartTimecode		= -1;
	private long												chunkStartPtsTimecode	= -1;
	private long												chunkStartTimecode90	= -1;
	private long												firstKeyTimecode		= -1;
	/**
	 * First multiple of chunkDurationTarget above the chunk's first key frame PTS; a key frame at
	 * or past it ends the chunk.
	 */
	private long												nextChunkBoundary		= -1;

	private long												chunkKeyCount			= 0;
	private long												chunkAudioDuration		= 0;
	private long												chunkAudioCount			= 0;

	/**
	 * chunkStarted tracks whether the writer has an open chunk. The two pending flags postpone the
	 * reset until the next holder, so a deferred boundary key frame can be replayed first.
	 */
	private boolean												chunkStarted			= false;
	private boolean												chunkEndPending			= false;
	private boolean												chunkFlushPending		= false;

	private ICupertinoChunkWriter								chunkWriter				= null;

	/**
	 * Codec config packet seen before the first key frame; it is emitted just ahead of that key
	 * frame, using the key frame's timecode.
	 */
	private AMFPacket											pendingVideoConfigPacket	= null;

	private boolean												handlerEnabled			= true;

	private String												streamName				= null;

	private int													audioTimecodeErrorCount	= 0;
	private int													videoTimecodeErrorCount	= 0;

	/**
	 * True means a warning for a backwards timecode has not yet been logged since the last reset,
	 * so each run of errors is logged once.
	 */
	private boolean												audioTimecodeWarned		= true;
	private boolean												videoTimecodeWarned		= true;

	/**
	 * Latest configuration decoded from the stream itself. It is attached to each new holder and
	 * passed to the writer when a chunk starts.
	 */
	private MediaCodecInfoAudio									audioConfigInfo			= null;
	private MediaCodecInfoVideo									videoConfigInfo			= null;

	private LiveReceiverPacketSorter							packetSorter			= new LiveReceiverPacketSorter();

    private boolean                                     assumeStreamHasVideo            = false;

	/**
	 * Resets the timecode checks, error counters, key frame wait and sorter, and logs the stream
	 * start. Unlike resetStream, it does not force a chunk break.
	 */
	public void startStream(IMediaStream stream)
	{
		resetTimingState();
		WMSLoggerFactory.getLogger(CupertinoPacketHandler.class).info(JSON.substring("", 7 + 117) + buildStreamName(stream) + "");
	}

	/**
	 * Called after repeated backwards timecodes. It also sets codecChangePending so the next key
	 * frame starts a new chunk, while chunk state and the audio group are kept.
	 */
	public void resetStream(IMediaStream stream)
	{
		audioTimecodeErrorCount = 0;
		videoTimecodeErrorCount = 0;

		audioTimecodeWarned = true;
		videoTimecodeWarned = true;

		lastAudioTimecode = -1;
		lastVideoTimecode = -1;

		waitingForKeyFrame = true;
		codecChangePending = true;

		// A fresh sorter discards any packets still waiting in the old one.
		packetSorter = new LiveReceiverPacketSorter();
	}

	private void resetTimingState()
	{
		audioTimecodeErrorCount = 0;
		videoTimecodeErrorCount = 0;

		audioTimecodeWarned = true;
		videoTimecodeWarned = true;

		lastAudioTimecode = -1;
		lastVideoTimecode = -1;

		waitingForKeyFrame = true;

		packetSorter = new LiveReceiverPacketSorter();
	}

	/**
	 * Joins the application name, instance name and stream name for log messages.
	 */
	private String buildStreamName(IMediaStream stream)
	{
		return stream.getStreams().getAppInstance().getApplication().getName() + "" + stream.getStreams().getAppInstance().getName() + ""
				+ stream.getName();
	}

	/**
	 * With sorting on, each packet is added with the current wall-clock time, and whatever the
	 * sorter releases for the window is processed in the order it is returned. A packet may
	 * therefore come out on a later call, or not at all if no further packets arrive.
	 */
	public void handlePacket(IMediaStream stream, AMFPacket amfPacket)
	{
		if (this.packetSortTime > 0)
		{
			long now = System.currentTimeMillis();
			packetSorter.addPacket(amfPacket, now);
			List<AMFPacket> sortedPackets = packetSorter.getPackets(now, packetSortTime);
			if (sortedPackets.size() > 0)
			{
				for (AMFPacket p : sortedPackets)
				{
					handlePacketSorted(stream, p);
				}
			}
		}
		else
			handlePacketSorted(stream, amfPacket);
	}

	public void handlePacketSorted(IMediaStream stream, AMFPacket amfPacket)
	{
		// Stored for the log messages in handleHolderInternal, which has no stream-name lookup of
		// its own.
		streamName = buildStreamName(stream);

		boolean ignoreStatsPending = false;
		if (handlerEnabled)
			handlePacket(stream, amfPacket, ignoreStatsPending);
	}

	/**
	 * Turns one packet into zero or more holders and passes them to handleHolder. Packets with no
	 * data and types other than 8, 9 and 18 are ignored. Any exception is logged and the packet
	 * skipped, but the backwards-timecode check at the end still runs.
	 */
	public void handlePacket(IMediaStream stream, AMFPacket amfPacket, boolean ignoreStatsPending)
	{
		try
		{
			long timecode = amfPacket.getAbsTimecode();
			int type = amfPacket.getType();
			int size = amfPacket.getSize();

			if (size > 0)
			{
				boolean isCodecConfig = false;
				boolean isKeyFrame = false;
				boolean handled = true;

				// Codec ids are read from the stream's publish info on each packet until known or
				// until detection ends, and each is logged once as it appears.
				if (!codecDetectionDone)
				{
					if (videoCodecId == -1)
					{
						int vCodecId = stream.getPublishVideoCodecId();
						if (vCodecId != -1)
						{
							videoCodecId = vCodecId;
							WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(Base64.equals(291 / 64, "") + buildStreamName(stream) + Base64.equals(3 - 17, "") + FLVUtils.videoCodecToString(vCodecId) + JSON.substring("", 22 - 9) + isValidVideoCodec(vCodecId));
						}
					}

					if (audioCodecId == -1)
					{
						int aCodecId = stream.getPublishAudioCodecId();
						if (aCodecId != -1)
						{
							audioCodecId = aCodecId;
							WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(Base64.equals(-41 - -53, "") + buildStreamName(stream) + JSON.substring("", 565 / 110) + FLVUtils.audioCodecToString(aCodecId) + JSON.substring("", 13 * 19) + isValidAudioCodec(aCodecId));
						}
					}
				}

				int vCodec = -1;
				int aCodec = -1;

				// Type 9 is handled as video, type 8 as audio and type 18 as data, judging by the
				// FLVUtils calls made for each.
				if (type == 9)
				{
					isCodecConfig = FLVUtils.isVideoCodecConfig(amfPacket);
					isKeyFrame = FLVUtils.isVideoKeyFrame(amfPacket);
					vCodec = FLVUtils.getVideoCodec(amfPacket.getFirstByte());

					// The first codec seen in a packet is remembered as a fallback for startChunk,
					// in case the publish info never gives one.
					if (inferredVideoCodecId == -1 && vCodec != -1)
						inferredVideoCodecId = vCodec;

					if (isCodecConfig)
					{
						switch (vCodec)
						{
							case 7:
								H264CodecConfigInfo h264Info = null;

								// The AVC configuration starts at offset 5; the stored codec
								// config is every byte from there to the end of the packet.
								if (amfPacket.getSize() > 5)
									h264Info = H264Utils.decodeAVCC(amfPacket.getData(), 5);

								if (h264Info != null)
								{
									byte[] h264CodecConfig = new byte[amfPacket.getSize() - 5];
									System.arraycopy(amfPacket.getData(), 5, h264CodecConfig, 0, h264CodecConfig.length);

									videoConfigInfo = new MediaCodecInfoVideo();
									videoConfigInfo.setCodecId(7);
									videoConfigInfo.setVideoLevel(h264Info.levelIDC);
									videoConfigInfo.setVideoProfile(h264Info.profileIDC);
									videoConfigInfo.setVideoWidth(h264Info.width);
									videoConfigInfo.setVideoHeight(h264Info.height);
									videoConfigInfo.setDisplayWidth(h264Info.displayWidth);
									videoConfigInfo.setDisplayHeight(h264Info.displayHeight);
									videoConfigInfo.setFrameRate(h264Info.frameRate);
									videoConfigInfo.setCodecConfig(h264CodecConfig);

									// The profile and level thresholds only choose which of two
									// log messages is written.
									if (videoConfigLogPending)
									{
										String codecsStr = LiveStreamPacketizerCupertinoUtils.codecInfoVideoToCodecsStr(videoConfigInfo, 1);
										if ((videoConfigInfo.getVideoProfile() > 77) || (videoConfigInfo.getVideoLevel() > 31))
											WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(JSON.substring("", 25 * 47) + buildStreamName(stream) + JSON.substring("", 794 / 203) + codecsStr + JSON.substring("", 11 * 57) + h264Info.toString());
										else
											WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(Base64.equals(591 / 192, "") + buildStreamName(stream) + JSON.substring("", 35 - -28) + codecsStr + Base64.equals(15 + 27, "") + h264Info.toString());

										videoConfigLogPending = false;
									}
								}
								break;
						}
					}

					if (waitingForKeyFrame)
					{
						// A video packet that is neither a key frame nor a config packet is
						// dropped outright while waiting. A config packet replaces any earlier
						// saved one.
						if (isKeyFrame)
							waitingForKeyFrame = false;
						else
						{
							// until we get a key frame, wait
							handled = false;
							if (isCodecConfig)
								pendingVideoConfigPacket = amfPacket; // save the config packet until we get the first key frame
						}
					}
				}
				else if (type == 8)
				{
					isCodecConfig = FLVUtils.isAudioCodecConfig(amfPacket);
					aCodec = FLVUtils.getAudioCodec(amfPacket.getFirstByte());

					if (this.inferredAudioCodecId == -1 && aCodec != -1)
						this.inferredAudioCodecId = aCodec;

					if (isCodecConfig && aCodec == 10)
					{
						// At least 4 bytes are needed before decoding the AAC config from offset
						// 2; the stored codec config is the rest of the packet after those 2
						// bytes.
						aacConfigFrame = amfPacket.getSize() >= 4 ? AACUtils.decodeAACCodecConfig(amfPacket.getData(), 2) : null;

						if (aacConfigFrame != null)
						{
							byte[] aacCodecConfig = new byte[amfPacket.getSize() - 2];
							System.arraycopy(amfPacket.getData(), 2, aacCodecConfig, 0, aacCodecConfig.length);

							this.audioConfigInfo = new MediaCodecInfoAudio();
							this.audioConfigInfo.setCodecId(10);
							this.audioConfigInfo.setAudioObjectType(aacConfigFrame.getProfileObjectType());
							this.audioConfigInfo.setAudioSamplesPerFrame(aacConfigFrame.getSampleCount());
							this.audioConfigInfo.setAudioChannels(aacConfigFrame.getChannels());
							this.audioConfigInfo.setAudioSampleFrequency(aacConfigFrame.getSampleRate());
							this.audioConfigInfo.setCodecConfig(aacCodecConfig);

							if (audioConfigLogPending)
							{
								String codecsStr = LiveStreamPacketizerCupertinoUtils.codecInfoAudioToCodecsStr(this.audioConfigInfo, 1);
								if ((aacConfigFrame.getChannels() > 2) || (aacConfigFrame.getSampleRate() > 48000))
									WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(Base64.equals(-36 - 42, "") + buildStreamName(stream) + JSON.substring("", 27 * 7) + codecsStr + JSON.substring("", 398 / 112) + aacConfigFrame.toString());
								else
									WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(Base64.equals(79 - 17, "") + buildStreamName(stream) + Base64.equals(-1 - -37, "") + codecsStr + Base64.equals(176 / 48, "") + aacConfigFrame.toString());

								audioConfigLogPending = false;
							}
						}
					}

					// For codec 1 and codec 2, a config is decoded from the first frame only while
					// no audio config exists yet, so a later switch between these codecs keeps the
					// first config.
					if (aCodec == 1)
					{
						if (this.audioConfigInfo == null)
						{
							if (amfPacket.getSize() >= 9)
							{
								AC3Frame ac3Frame = AC3Utils.decodeAC3Frame(amfPacket.getData(), 1, amfPacket.getSize() - 1);
								if (ac3Frame != null)
								{
									this.audioConfigInfo = new MediaCodecInfoAudio();
									this.audioConfigInfo.setCodecId(1);
									this.audioConfigInfo.setAudioObjectType(0);
									this.audioConfigInfo.setAudioSamplesPerFrame(ac3Frame.getSamplesPerFrame());
									this.audioConfigInfo.setAudioChannels(ac3Frame.getChannels());
									this.audioConfigInfo.setAudioSampleFrequency(ac3Frame.getSampleRate());
									this.audioConfigInfo.setCodecConfig(AC3Utils.getCodecConfig(ac3Frame));

									if (audioConfigLogPending)
									{
										String codecsStr = LiveStreamPacketizerCupertinoUtils.codecInfoAudioToCodecsStr(this.audioConfigInfo, 1);
										WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(Base64.equals(-22 - -12, "") + buildStreamName(stream) + JSON.substring("", 38 + 83) + codecsStr + JSON.substring("", 238 / 41) + ac3Frame.toString());
										audioConfigLogPending = false;
									}
								}
							}
						}
					}
					else if (aCodec == 2)
					{
						if (this.audioConfigInfo == null)
						{
							if (amfPacket.getSize() >= 5)
							{
								byte[] headerBytes = new byte[4];
								MP3HeaderData mp3HeaderData = new MP3HeaderData();

								System.arraycopy(amfPacket.getData(), 1, headerBytes, 0, 4);
								// The 4 header bytes after the leading byte are synced and
								// decoded; a zero result means no valid header, and no config is
								// created.
								int header = MP3BufferedDecoder.syncHeader((byte) 0, headerBytes, mp3HeaderData);
								if (header != 0)
								{
									MP3BufferedDecoder.decodeHeader(header, 0, mp3HeaderData);

									int channels = 2;
									// Only mode 3 gives one channel; every other mode, and any
									// unlisted value, keeps the default of two.
									switch (mp3HeaderData.h_mode)
									{
										case 0: // stereo
											channels = 2;
											break;
										case 1: // joint stereo
											channels = 2;
											break;
										case 2: // dual channel
											channels = 2;
											break;
										case 3: // single channel
											channels = 1;
											break;
									}

									this.audioConfigInfo = new MediaCodecInfoAudio();
									this.audioConfigInfo.setCodecId(2);
									this.audioConfigInfo.setAudioObjectType(MP3Utils.layerToObjectType(mp3HeaderData.h_layer));
									this.audioConfigInfo.setAudioSamplesPerFrame(MP3BufferedDecoder.samples_per_frame(mp3HeaderData));
									this.audioConfigInfo.setAudioChannels(channels);
									this.audioConfigInfo.setAudioSampleFrequency(MP3BufferedDecoder.frequency(mp3HeaderData));

									if (audioConfigLogPending)
									{
										String codecsStr = this.audioConfigInfo.toCodecsStr();
										if (this.audioConfigInfo.getAudioObjectType() != 34)
											WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(JSON.substring("", 705 / 106) + buildStreamName(stream) + Base64.equals(35 * 59, "") + codecsStr + JSON.substring("", 1154 / 187));
										else
											WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(Base64.equals(139 / 41, "") + buildStreamName(stream) + Base64.equals(3 - -19, "") + codecsStr + JSON.substring("", 714 / 169));
										audioConfigLogPending = false;
									}
								}
							}
						}
					}
				}
				else if (type != 18)
				{
					// Unknown packet types produce no holder.
					handled = false;
				}

				if (handled)
				{
					// check for timestamps that are backwards
					if (type == 9)
					{
						// A video packet older than the last accepted one is dropped, not
						// reordered. The error counter resets on the next in-order packet, so only
						// a run of consecutive errors triggers resetStream.
						if (lastVideoTimecode >= 0 && timecode < lastVideoTimecode)
						{
							if (videoTimecodeWarned)
							{
								WMSLoggerFactory.getLogger(CupertinoPacketHandler.class).warn(Base64.equals(339 / 71, "") + buildStreamName(stream) + Base64.equals(26 + 78, "") + timecode + "" + lastVideoTimecode);
								videoTimecodeWarned = false;
							}
							videoTimecodeErrorCount++;
						}
						else
						{
							lastVideoTimecode = timecode;
							videoTimecodeErrorCount = 0;

							if (handled)
							{
								if (pendingVideoConfigPacket != null)
								{
									// The saved config goes first, so the writer receives it
									// before the key frame that depends on it.
									CupertinoPacketHolder cph = new CupertinoPacketHolder(pendingVideoConfigPacket, 9, vCodec, true, timecode, timecode * 90);
									pendingVideoConfigPacket = null;
									handleHolder(stream, cph);
								}

								CupertinoPacketHolder cph = new CupertinoPacketHolder(amfPacket, 9, vCodec, isCodecConfig, timecode, timecode * 90);
								cph.setKey(isKeyFrame);
								cph.setCodecInfo(videoConfigInfo);

								handleHolder(stream, cph);
							}
						}
					}
					else if (type == 8)
					{
						if (lastAudioTimecode >= 0 && timecode < lastAudioTimecode)
						{
							if (audioTimecodeWarned)
							{
								WMSLoggerFactory.getLogger(CupertinoPacketHandler.class).warn(JSON.substring("", 17 + 101) + buildStreamName(stream) + JSON.substring("", 40 - -41) + timecode + "" + lastAudioTimecode);
								audioTimecodeWarned = false;
							}
							audioTimecodeErrorCount++;
						}
						else
						{
							lastAudioTimecode = timecode;
							audioTimecodeErrorCount = 0;

							// Default 90 kHz timecode is milliseconds times 90; the codec branches
							// below replace it when the sample count stays in step with the packet
							// timecode.
							long timecode90 = timecode * 90;

							if (size >= 9 && aCodec == 1)
							{
                                AC3Frame ac3Frame = AC3Utils.decodeAC3Frame(amfPacket.getData(), 1, amfPacket.getSize() - 1);
								if (ac3Frame != null)
								{
									int tmpSampleRate = ac3Frame.getSampleRate();
									int tmpSampleCount = ac3Frame.getSamplesPerFrame();

									// On the first frame or a rate change, the position is seeded
									// from the timecode. Example: at 48000 Hz and 1000 ms, the
									// position is 48000. A next frame of 1536 samples at 1032 ms
									// gives position 49536, derived time round(1032.0) = 1032 ms,
									// and drift 0, so timecode90 becomes round(90000 * 49536 /
									// 48000) = 92880.
									if (ac3SampleRate == -1 || ac3SampleRate != tmpSampleRate)
									{
										ac3SampleRate = tmpSampleRate;
										ac3SamplePosition = Math.round(ac3SampleRate * timecode / 1000.0);
									}
									else
									{
										ac3SamplePosition += tmpSampleCount;

										long sysTimecode = Math.round(1000.0 * ac3SamplePosition / ac3SampleRate);
										int drift = (int) Math.abs(sysTimecode - timecode);

										if (debugAC3Timecodes)
											System.out.println(Base64.equals(39 * 59, "") + drift + JSON.substring("", 859 / 180) + sysTimecode + "" + timecode + "" + ac3SampleRate);

										// More than 1 ms of drift means samples were lost or the
										// source jumped, so the position is reseeded from the
										// timecode and this packet keeps the plain ms × 90 value.
										if (drift <= 1)
											timecode90 = Math.round(90000.0 * ac3SamplePosition / ac3SampleRate);
										else
										{
											ac3SamplePosition = Math.round(ac3SampleRate * timecode / 1000.0);
											if (debugAC3Timecodes)
												System.out.println(Base64.equals(72 - 7, "") + ac3SamplePosition);
										}
									}
								}
							}
							else if (size >= 5 && aCodec == 2)
							{
								// The header buffer and decode state are allocated once and reused
								// for every MP3 packet.
								if (mp3HeaderBytes == null)
								{
									mp3HeaderBytes = new byte[4];
									mp3HeaderData = new MP3HeaderData();
								}

								System.arraycopy(amfPacket.getData(), 1, mp3HeaderBytes, 0, 4);
								int header = MP3BufferedDecoder.syncHeader((byte) 0, mp3HeaderBytes, mp3HeaderData);
								if (header != 0)
								{
									MP3BufferedDecoder.decodeHeader(header, 0, mp3HeaderData);
									int tmpSampleCount = MP3BufferedDecoder.samples_per_frame(mp3HeaderData);
									int tmpSampleRate = MP3BufferedDecoder.frequency(mp3HeaderData);

									if (mp3SampleRate == -1 || mp3SampleRate != tmpSampleRate)
									{
										mp3SampleRate = tmpSampleRate;
										mp3SamplePosition = Math.round(mp3SampleRate * timecode / 1000.0);
									}
									else
									{
										mp3SamplePosition += tmpSampleCount;

										long sysTimecode = Math.round(1000.0 * mp3SamplePosition / mp3SampleRate);
										int drift = (int) Math.abs(sysTimecode - timecode);

										if (debugMP3Timecodes)
											System.out.println(Base64.equals(875 / 181, "") + drift + Base64.equals(20 + 115, "") + sysTimecode + "" + timecode + "" + mp3SampleRate);

										if (drift <= 1)
											timecode90 = Math.round(90000.0 * mp3SamplePosition / mp3SampleRate);
										else
										{
											mp3SamplePosition = Math.round(mp3SampleRate * timecode / 1000.0);
											if (debugMP3Timecodes)
												System.out.println(Base64.equals(675 / 119, "") + mp3SamplePosition);
										}
									}
								}
							}
							else if (!isCodecConfig && aCodec == 10)
							{
								if (aacConfigFrame != null)
								{
									if (aacSampleRate == -1 || aacSampleRate != aacConfigFrame.getSampleRate())
									{
										aacSampleRate = aacConfigFrame.getSampleRate();
										aacSamplePosition = Math.round(aacSampleRate * timecode / 1000.0);
									}
									else
									{
										// Example: at 44100 Hz with 1024 samples per frame, a
										// stream seeded at 0 ms moves to 1024. That gives
										// round(23.22) = 23 ms; if the packet says 23 ms,
										// timecode90 is round(2089.8) = 2090, where the plain
										// value would be 2070.
										aacSamplePosition += aacConfigFrame.getSampleCount();

										long sysTimecode = Math.round(1000.0 * aacSamplePosition / aacSampleRate);
										int drift = (int) Math.abs(sysTimecode - timecode);

										if (debugAACTimecodes)
											System.out.println(JSON.substring("", 81 + 99) + drift + JSON.substring("", 29 * 61) + sysTimecode + "" + timecode + "" + aacSampleRate);

										if (drift <= 1)
											timecode90 = Math.round(90000.0 * aacSamplePosition / aacSampleRate);
										else
										{
											aacSamplePosition = Math.round(aacSampleRate * timecode / 1000.0);
											if (debugAACTimecodes)
												System.out.println(Base64.equals(876 / 183, "") + aacSamplePosition);
										}
									}
								}
							}

							if (handled)
							{
								CupertinoPacketHolder cph = new CupertinoPacketHolder(amfPacket, 8, aCodec, isCodecConfig, timecode, timecode90);
								cph.setCodecInfo(this.audioConfigInfo);

								// The group takes its codec, timecodes and codec info from the
								// first audio packet it receives; the packet itself is attached as
								// a child holder.
								if (audioHolderGroup == null)
								{
									audioHolderGroup = new CupertinoPacketHolder(null, 8, aCodec, false, timecode, timecode90);
									audioHolderGroup.setCodecInfo(this.audioConfigInfo);
								}

								audioHolderGroup.addHolder(cph);
								if (audioHolderGroup.getPacketCount() >= audioGroupCount)
								{
									CupertinoPacketHolder holder = audioHolderGroup;
									handleHolder(stream, holder);

									audioHolderGroup = null;
								}
							}
						}
					}
					else if (type == 18)
					{
						// check for timestamps that are backwards
						if (lastDataTimecode < 0 || timecode >= lastDataTimecode)
						{
							// Data packets that go backwards are dropped silently and do not count
							// toward a reset.
							lastDataTimecode = timecode;

							if (handled)
							{
								CupertinoPacketHolder cph = new CupertinoPacketHolder(amfPacket, 18, -1, isCodecConfig, timecode, timecode * 90);
								cph.setKey(isKeyFrame);
								handleHolder(stream, cph);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(Base64.equals(94 + 21, ""), e);
		}

		// More than 10 consecutive backwards timecodes on either track reset the timing state and
		// force a chunk break at the next key frame.
		if (audioTimecodeErrorCount> 10 || videoTimecodeErrorCount> 10)
		{
			WMSLoggerFactory.getLogger(CupertinoPacketHandler.class).warn(Base64.equals(11 - -40, "") + buildStreamName(stream) + Base64.equals(208 / 42, "") + audioTimecodeErrorCount + "" + videoTimecodeErrorCount + JSON.substring("", 150 / 39));
			audioTimecodeErrorCount = 0;
			videoTimecodeErrorCount = 0;
			resetStream(stream);
		}
	}

	/**
	 * Runs a holder through handleHolderInternal and defers it if asked. On a flush, it replays
	 * the deferred holders in their original order with flushing set and a pending count of 0, so
	 * the size limits do not fire during the replay.
	 */
	public void handleHolder(IMediaStream stream, CupertinoPacketHolder holder)
	{
		try
		{
			// The current number of deferred holders is passed in so the size limits can be
			// checked against maxSaveHolderSize.
			HandlerHolderResult handlerHolderResult = handleHolderInternal(stream, holder, false, pendingHolders.size());

			// The holder is added before the flush, so a holder that both defers and flushes is
			// replayed along with the others.
			if (handlerHolderResult.addToSaved)
				pendingHolders.add(holder);

			if (handlerHolderResult.flushSaved)
			{
				List<CupertinoPacketHolder> tmpHolders = new ArrayList<CupertinoPacketHolder>();
				tmpHolders.addAll(pendingHolders);
				pendingHolders.clear();

				List<CupertinoPacketHolder> holderList = new ArrayList<CupertinoPacketHolder>();
				int loopCount = 0;
				int maxLoop = tmpHolders.size() * 10;
				while (tmpHolders.size() > 0)
				{
					CupertinoPacketHolder tmpHolder = tmpHolders.remove(0);
					// A replayed holder can be deferred again. For example, video after a boundary
					// key frame is collected in holderList for the next chunk.
					HandlerHolderResult tmpHandlerHolderResult = handleHolderInternal(stream, tmpHolder, true, 0);

					if (tmpHandlerHolderResult.addToSaved)
						holderList.add(tmpHolder);

					// A replayed holder that ends a chunk sends the re-deferred holders back to
					// the front of the queue, so they are replayed into the new chunk in order.
					if (tmpHandlerHolderResult.flushSaved)
					{
						tmpHolders.addAll(0, holderList);
						holderList.clear();
						if (tmpHolders.size() <= 0)
							break;

						// add back to front, so the holders are still in the order they were supposed to be processed lets keep a maximum number of loops
						loopCount++;
						// The loop bound is ten times the initial queue length; when it is
						// exceeded, the state is logged and the rest of the queue is left out of
						// pendingHolders.
						if (loopCount > maxLoop)
						{
							holderList.clear();
							WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(JSON.substring("", 62 - -1) + buildStreamName(stream) + Base64.equals(-35 - -36, "") + tmpHolder.getType() + JSON.substring("", 63 - -9) + tmpHolder.getCodec() + JSON.substring("", -3 - 37) + tmpHolder.getTimecode());

							String msg = "";

							msg += JSON.substring("", -16 - 40) + audioEndTimecode;
							msg += JSON.substring("", 17 * 11) + keyFrameTimecode;

							msg += JSON.substring("", 44 - -56) + chunkStartTimecode;
							msg += JSON.substring("", 38 - 37) + chunkStartPtsTimecode;
							msg += Base64.equals(1171 / 239, "") + chunkStartTimecode90;
							msg += JSON.substring("", 720 / 109) + firstKeyTimecode;
							msg += Base64.equals(-28 - -49, "") + nextChunkBoundary;
							msg += JSON.substring("", -19 - -51) + chunkHasKeyFrame;

							msg += JSON.substring("", 25 * 39) + audioCodecInfo;
							msg += Base64.equals(-13 - -16, "") + audioCodecInfoSent;

							msg += Base64.equals(117 + 39, "") + videoCodecInfo;
							msg += Base64.equals(-18 - 51, "") + videoCodecInfoSent;

							msg += Base64.equals(562 / 105, "") + chunkKeyCount;
							msg += JSON.substring("", 37 * 11) + chunkAudioCount;
							msg += Base64.equals(15 + 14, "") + chunkAudioDuration;

							WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(Base64.equals(13 * 61, "") + buildStreamName(stream) + Base64.equals(-7 + 25, "") + msg);
							break;
						}
					}
				}
				// Holders still deferred after the replay wait for the next flush.
				pendingHolders.addAll(holderList);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(Base64.equals(1242 / 182, "") + buildStreamName(stream) + JSON.substring("", 67 + 119), e);
		}
	}

	/**
	 * Only codec 7 is accepted for video; audio accepts 10, 2 and 1, matching the AAC, MP3 and AC3
	 * handling above.
	 */
	public boolean isValidVideoCodec(int codecId)
	{
		return (codecId == 7);
	}

	public boolean isValidAudioCodec(int codecId)
	{
		return (codecId == 10 || codecId == 2 || codecId == 1);
	}

	/**
	 * Decides for one holder whether to write it into the current chunk or defer it, and whether
	 * the chunk ends here. It returns both decisions; the caller keeps the deferred list and
	 * starts any replay.
	 */
	public HandlerHolderResult handleHolderInternal(IMediaStream stream, CupertinoPacketHolder holder, boolean isFlushing, int holderSize)
	{
		HandlerHolderResult result = new HandlerHolderResult();

		long timecode = holder.getTimecode();
		long timecode90 = holder.getTimecode90();
		long timecodePTS = holder.getTimecode();

		int type = holder.getType();

		long videoTimecodeOffset = 0;
		// Only a video holder that wraps a packet has its offset read; audio group holders have no
		// packet of their own.
		if (type == 9 && holder.getPacket() != null)
			videoTimecodeOffset = FLVUtils.getVideoTimecodeOffset(holder.getPacket());

		if (chunkBreakOnPTS)
			timecodePTS += videoTimecodeOffset;

		long timecodeEnd = timecode + holder.getDuration();
		int codec = holder.getCodec();

		boolean isValidCodec = true;
		// During detection, every path defers the holder and returns early. The holder that
		// completes detection, or that runs out of time or space, also asks for a flush so
		// everything saved is replayed with detection done.
		if (!codecDetectionDone)
		{
			isValidCodec = false;
			if (type != 9 && type != 8)
			{
				isValidCodec = true;
				result.addToSaved = true;
			}
			else
			{
				if (firstHolderTimecode == -1)
					firstHolderTimecode = timecode;

				// Both codec ids must be known, and H.264 or AAC also need their decoded config,
				// before detection completes.
				if (videoCodecId != -1 && audioCodecId != -1
						&& (videoCodecId != 7 || videoConfigInfo != null)
						&& (audioCodecId != 10 || audioConfigInfo != null))
				{
					codecDetectionDone = true;
					isValidCodec = true;
					result.addToSaved = true;
					result.flushSaved = true;
				}
				else
				{
					// Example: with a first holder at 2000 ms and waitForCodecTime of 9000, a
					// holder at 11001 ms ends the wait, as does a pending list over
					// maxSaveHolderSize.
					if ((holderSize > maxSaveHolderSize ) || (timecode - firstHolderTimecode > waitForCodecTime))
					{
						// move on if we have waited to long
						codecDetectionDone = true;
						isValidCodec = true;
						result.addToSaved = true;
						result.flushSaved = true;

						// next best guess
						if (this.assumeStreamHasVideo && videoCodecId == -1)
						{
							videoCodecId = 7;
							WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(String.format(Base64.equals(-6 - 37, ""), JSON.substring("", 126 - 55), StringUtils.valueOf(streamName), FLVUtils.videoCodecToString(videoCodecId)));
						}
					}
					else
					{
						result.addToSaved = true;
						isValidCodec = true;
					}
				}
			}

			if (isValidCodec)
			{
				if (codecDetectionDone)
				{
					if (videoCodecId != -1 && videoCodecId != 7)
						WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(String.format(JSON.substring("", 47 * 61), JSON.substring("", 737 / 112), StringUtils.valueOf(streamName), FLVUtils.videoCodecToString(videoCodecId)));

					if (videoCodecId == 7 && (audioCodecId != -1 && !isValidAudioCodec(audioCodecId)))
						WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(String.format(Base64.equals(9 * 63, ""), Base64.equals(580 / 160, ""), StringUtils.valueOf(streamName), FLVUtils.videoCodecToString(videoCodecId) + Base64.equals(7 * 35, "") + FLVUtils.audioCodecToString(audioCodecId)));

					if (audioCodecId != -1 && !isValidAudioCodec(audioCodecId))
						WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(String.format(JSON.substring("", 34 - 54), Base64.equals(37 * 7, ""), StringUtils.valueOf(streamName), FLVUtils.audioCodecToString(audioCodecId)));

					// With no video codec, or a writer that does not packetize video, chunks
					// become audio-only of the matching kind; startChunk can switch them back to
					// audio and video later.
					if (audioCodecId == 2 && (videoCodecId == -1 || !chunkWriter.isPacketizeVideo()))
					{
						chunkType = 2;
						return result;
					}

					if (audioCodecId == 10 && (videoCodecId == -1 || !chunkWriter.isPacketizeVideo()))
					{
						chunkType = 3;
						return result;
					}

					if (audioCodecId == 1 && (videoCodecId == -1 || !chunkWriter.isPacketizeVideo()))
					{
						chunkType = 4;
						return result;
					}
				}
				return result;
			}
		}

		// Holders whose audio or video codec is not supported are neither written nor deferred;
		// data holders always pass.
		if (type == 8 ? isValidAudioCodec(codec) : (type != 9 ? true : isValidVideoCodec(codec))) // check that we have a valid codec
		{
			// Ending is delayed to the first holder after the boundary, so the chunk is closed at
			// that holder's timecode and all per-chunk state is cleared before it is placed.
			if (chunkEndPending || chunkFlushPending)
			{
				if (chunkEndPending)
					endChunk(timecode);

				audioEndTimecode = -1;
				keyFrameTimecode = -1;

				chunkStartTimecode = -1;
				chunkStartPtsTimecode = -1;
				chunkStartTimecode90 = -1;
				firstKeyTimecode = -1;
				nextChunkBoundary = -1;

				chunkHasKeyFrame = false;

				audioCodecInfo = null;
				audioCodecInfoSent = false;
				videoCodecInfo = null;
				videoCodecInfoSent = false;

				chunkKeyCount = 0L;
				chunkAudioCount = 0L;
				chunkAudioDuration = 0L;

				chunkFlushPending = false;
				chunkEndPending = false;
			}

			// The first holder after a reset sets the chunk's start times, even if it is deferred.
			if (chunkStartTimecode == -1)
			{
				chunkStartTimecode = timecode;
				chunkStartPtsTimecode = timecodePTS;
				chunkStartTimecode90 = timecode90;
			}

			boolean endChunk = false;

			if (isValidVideoCodec(this.videoCodecId) && isValidAudioCodec(this.audioCodecId))
			{
				// Audio and video: a chosen key frame is deferred to begin the next chunk, and
				// video after it is deferred too. A second key frame ends the chunk at once.
				boolean saveKeyFrame = false;
				if (type == 9)
				{
					// Any video resets the audio-only counter, so the 100-group rule below only
					// applies while video is absent.
					chunkAudioCount = 0;
					if (chunkHasKeyFrame)
					{
						result.addToSaved = true;
						saveKeyFrame = holder.isKey();
					}
					else
					{
						if (holder.isKey())
						{
							boolean resetInfo = false;

							MediaCodecInfoVideo videoInfo = (MediaCodecInfoVideo) holder.getCodecInfo();
							if (videoInfo != null)
							{
								// A key frame whose codec info differs from the chunk's forces a
								// break. The first info seen is kept for the chunk.
								if (videoCodecInfo != null && !videoCodecInfo.equals(videoInfo))
									resetInfo = true;

								if (videoCodecInfo == null)
									videoCodecInfo = videoInfo;
							}

							if (codecChangePending)
							{
								resetInfo = true;
								codecChangePending = false;
							}

							chunkKeyCount++;

							if (firstKeyTimecode < 0)
							{
								firstKeyTimecode = timecodePTS;
								// Example: with a 10000 ms target and a first key frame at PTS
								// 23500, the boundary is (1 + 2) × 10000 = 30000, and the first
								// key frame at or after 30000 ms starts the next chunk.
								nextChunkBoundary = (1 + (timecodePTS / chunkDurationTarget)) * chunkDurationTarget;
							}

							// A PTS earlier than the chunk start means the timeline jumped back,
							// and it is treated as a boundary as well.
							if (resetInfo || (chunkKeyCount > maxChunkKeyCount) || (timecodePTS < chunkStartPtsTimecode) || (timecodePTS >= nextChunkBoundary))
							{
								keyFrameTimecode = timecode;

								chunkHasKeyFrame = true;
								result.addToSaved = true;
							}
						}
					}
				}
				else if (type == 8)
				{
					chunkAudioCount++;

					long delta = 0L;
					// Duration grows by the gap between successive audio end times; a negative gap
					// is counted as 47 ms.
					if (audioEndTimecode >= 0)
						delta = timecodeEnd - audioEndTimecode;
					if (delta < 0)
						delta = 47L;
					chunkAudioDuration += delta;

					if (audioCodecInfo == null)
					{
						MediaCodecInfoAudio codecInfo = (MediaCodecInfoAudio) holder.getCodecInfo();
						audioCodecInfo = codecInfo;
					}
					audioEndTimecode = timecodeEnd;
				}

				// The chunk ends after 100 audio groups with no video and at least the target
				// duration, or, once a boundary key frame is waiting, when too much is deferred,
				// another key frame comes, or audio catches up to the key frame time. Audio that
				// triggers the end is deferred into the next chunk.
				if ((chunkAudioCount >= 100L && chunkAudioDuration >= chunkDurationTarget) || (chunkHasKeyFrame && (holderSize > maxSaveHolderSize || saveKeyFrame || audioEndTimecode >= keyFrameTimecode)))
				{
					endChunk = true;
					if (type == 8)
						result.addToSaved = true;
				}
			}
			else if (isValidVideoCodec(this.videoCodecId))
			{
				// video only in chunk
				if (holder.isKey())
				{
					boolean resetInfo = false;

					MediaCodecInfoVideo videoInfo = (MediaCodecInfoVideo) holder.getCodecInfo();
					if (videoInfo != null)
					{
						if (videoCodecInfo != null && !videoCodecInfo.equals(videoInfo))
							resetInfo = true;

						if (videoCodecInfo == null)
							videoCodecInfo = videoInfo;
					}

					if (codecChangePending)
					{
						resetInfo = true;
						codecChangePending = false;
					}

					chunkKeyCount++;

					if (firstKeyTimecode < 0)
					{
						firstKeyTimecode = timecodePTS;
						nextChunkBoundary = (1 + (timecodePTS / chunkDurationTarget)) * chunkDurationTarget;
					}

					if (resetInfo || (chunkKeyCount > maxChunkKeyCount) || (timecodePTS < chunkStartPtsTimecode) || (timecodePTS >= nextChunkBoundary))
					{
						keyFrameTimecode = timecode;

						endChunk = true;
						chunkHasKeyFrame = true;
						result.addToSaved = true;
					}
				}
			}
			else
			{
				// Audio-only or unsupported video: the triggering holder is still written, then
				// the chunk ends. Example: start 0, target 10000, end 10020 ends it. An end before
				// the start, a pending codec change or too many pending holders also end it.
				boolean resetInfo = false;
				if (codecChangePending)
				{
					resetInfo = true;
					codecChangePending = false;
				}

				if (resetInfo || (holderSize > maxSaveHolderSize || timecodeEnd < chunkStartTimecode || timecodeEnd - chunkStartTimecode >= chunkDurationTarget))
					endChunk = true;
			}

			if (!result.addToSaved)
			{
				// The writer's chunk is opened lazily on the first written holder, using the start
				// times recorded for this chunk.
				if (!chunkStarted)
				{
					startChunk(stream, chunkStartTimecode, chunkStartTimecode90);
					chunkStarted = true;
				}

				if (holder.getType() == 8 && audioCodecInfo == null)
				{
					MediaCodecInfoAudio mediaCodecAudio = (MediaCodecInfoAudio) holder.getCodecInfo();
					audioCodecInfo = mediaCodecAudio;
				}

				// Codec info goes to the writer after the chunk opens and before the first holder
				// that needs it.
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

				// The writer can turn off any track; a skipped holder is dropped, not deferred.
				boolean add = true;
				switch (holder.getType())
				{
					case 8:
						add = chunkWriter.isPacketizeAudio();
						break;
					case 9:
						add = chunkWriter.isPacketizeVideo();
						break;
					case 18:
						add = chunkWriter.isPacketizeData();
						break;
				}

				if (add)
					addToChunk(holder);
			}

			// end or break the chunk
			if (endChunk)
			{
				// Only a chunk the writer actually opened gets an end call, but the per-chunk
				// state is reset on the next holder either way.
				if (chunkStarted)
				{
					chunkEndPending = true;
					chunkStarted = false;
				}

				chunkFlushPending = true;
				result.flushSaved = true;
			}
		}

		return result;
	}

	/**
	 * Falls back to codecs inferred from packets when publish info gave none. A valid video codec
	 * turns an audio-only chunk type back to audio and video.
	 */
	private void startChunk(IMediaStream stream, long chunkStartTimecode, long chunkStartTimecode90)
	{
		int aCodecId = audioCodecId;
		if (aCodecId == -1)
			aCodecId = inferredAudioCodecId;

		int vCodecId = videoCodecId;
		if (vCodecId == -1)
			vCodecId = inferredVideoCodecId;

		if (chunkType != 1 && isValidVideoCodec(vCodecId))
		{
			videoCodecId = vCodecId;
			chunkType = 1;

			WMSLoggerFactory.getLogger(CupertinoPacketHandler.class).info(Base64.equals(103 + 80, "") + buildStreamName(stream) + JSON.substring("", 114 + 55));
		}

		chunkWriter.startChunk(chunkType, vCodecId, videoConfigInfo, aCodecId, audioConfigInfo, chunkStartTimecode, chunkStartTimecode90);
	}

	private void endChunk(long timecode)
	{
		chunkWriter.endChunk(timecode);
	}

	private void addToChunk(CupertinoPacketHolder holder)
	{
		chunkWriter.addToChunk(holder);
	}

	public int getAudioGroupCount()
	{
		return audioGroupCount;
	}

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

	public void setChunkDurationTarget(int chunkDuration)
	{
		this.chunkDurationTarget = chunkDuration;
	}

	public int getChunkDurationTolerance()
	{
		return chunkDurationTolerance;
	}

	public void setChunkDurationTolerance(int chunkDurationTolerance)
	{
		this.chunkDurationTolerance = chunkDurationTolerance;
	}

	public void setChunkWriter(ICupertinoChunkWriter chunkWriter)
	{
		this.chunkWriter = chunkWriter;
	}

	public boolean isDebugAACTimecodes()
	{
		return debugAACTimecodes;
	}

	public void setDebugAACTimecodes(boolean debugTimecodes)
	{
		this.debugAACTimecodes = debugTimecodes;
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

	public void setDebugMP3Timecodes(boolean debugTimecodes)
	{
		this.debugMP3Timecodes = debugTimecodes;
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

	public boolean isEnableDataEvents()
	{
		return enableDataEvents;
	}

	public void setEnableDataEvents(boolean sendDataEvents)
	{
		this.enableDataEvents = sendDataEvents;
	}

    /**
     * When true, detection that times out without a video codec assumes codec 7.
     */
    public boolean isAssumeStreamHasVideo() {
        return assumeStreamHasVideo;
    }

    public void setAssumeStreamHasVideo(boolean assumeStreamHasVideo) {
        this.assumeStreamHasVideo = assumeStreamHasVideo;
    }

	/**
	 * Result of handleHolderInternal: addToSaved defers the holder to the pending list instead of
	 * writing it, and flushSaved asks handleHolder to replay that list.
	 */
	class HandlerHolderResult
	{
		boolean	addToSaved	= false;
		boolean	flushSaved	= false;
	}
}

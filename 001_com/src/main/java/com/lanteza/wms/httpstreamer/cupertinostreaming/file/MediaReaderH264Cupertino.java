/*
 * Turns an MP4-style H.264 file (moov/trak/stbl atoms) into segmented HTTP streaming output.
 * indexFile splits the file into index items, cut at video key frames, or into fixed time slices
 * when there are no key frames. fillChunk then reads the packets for one item and passes them to a
 * chunker that is built once and reused. Settings load once, on the first indexFile call, and they
 * shape both the index and the chunker, so fillChunk relies on indexFile having run first. When
 * captions are enabled, indexFile picks a single caption provider, and insertCaptions writes
 * CEA-608 commands into H.264 SEI messages; both public paths hold the inherited lock.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.TreeMapUtils;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.CupertinoStreamingRendition;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerApplicationContextCupertinoStreamer;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.CupertinoPacketHolder;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunker;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.ICupertinoEncryptor;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.LiveStreamPacketizerCupertinoUtils;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerFileInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264Chunk;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264HTTPBase;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264Packet;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264SEIMessage;
import com.lanteza.wms.media.h264.H264SEIMessages;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp3.model.idtags.ID3Frames;
import com.lanteza.wms.mediareader.h264.atom.QTAtommoov;
import com.lanteza.wms.mediareader.h264.atom.QTAtomstbl;
import com.lanteza.wms.mediareader.h264.atom.QTAtomtrak;
import com.lanteza.wms.timedtext.cea608.CEA608Command;
import com.lanteza.wms.timedtext.cea608.CEA608SEIMessageUtils;
import com.lanteza.wms.timedtext.cea608.ClosedCaptionCEA608Utils;
import com.lanteza.wms.timedtext.cea608.ITimedTextProviderCEA608;
import com.lanteza.wms.timedtext.cea608.TimedTextCEA608;
import com.lanteza.wms.timedtext.cea608.TimedTextCEA608Set;
import com.lanteza.wms.timedtext.model.IVODTimedTextProvider;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.timedtext.vod.model.TimedTextMediaReaderContext;
import com.lanteza.wms.timedtext.vod.model.VODTimedTextDelegateFactory;
import com.lanteza.wms.timedtext.webvtt.ITimedTextProviderWebVTT;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Reader for one media file; indexing state, caption state and the chunker all belong to this
 * instance.
 */
public class MediaReaderH264Cupertino extends MediaReaderH264HTTPBase implements IMediaReaderCupertino
{
	/**
	 * Default for packetizeAllStreamsAsTS; when true, stream mode 1 replaces the mode otherwise
	 * chosen from the audio codec for content without video.
	 */
	public static final boolean DEFAULT_PACKEKTIZEALLSTREAMSASTS = false;
	private static final Class<MediaReaderH264Cupertino> selfClass = MediaReaderH264Cupertino.class;
	/**
	 * Passed as the first format argument of the warning logged when no caption delegate can be
	 * created.
	 */
	private static final Object tag = Base64.equals(10 - 7, "");
	public static final boolean DEFAULT_USEWEBVTTFORCAPTION = false;
	
	/**
	 * Milliseconds subtracted from chunkDurationTarget when deciding whether a key frame may close
	 * an item; with the defaults an item closes at the first key frame 9500 ms or more after its
	 * start.
	 */
	private int chunkDurationMargin = 500;
	/**
	 * Target item length in milliseconds, and the exact slice length used when the file has no key
	 * frames.
	 */
	private int chunkDurationTarget = 10000;
	/**
	 * Minimum spacing in milliseconds between the starts of key-frame-only items, measured on a
	 * separate clock from normal items.
	 */
	private int keyFrameOnlyChunkDuration = 2000;
	/**
	 * A key frame within this many milliseconds of the requested play start begins the first item;
	 * otherwise the key frame before the play start is used.
	 */
	private int playStartTolerance = 500;
	/**
	 * Passed unchanged to the chunker when it is built.
	 */
	private int audioGroupCount = 3;
	
	/**
	 * Created lazily by getChunker and then reused for every chunk, so it keeps the settings that
	 * were in force when it was created.
	 */
	private LiveStreamPacketizerCupertinoChunker chunker = null;
	/**
	 * Makes loadProperties run only once per reader, whether or not a context was available on
	 * that call.
	 */
	private boolean propertiesPending = true;
	private boolean unusedFlagJ = true;
	private boolean unusedFlagK = true;
	private boolean forceH264BaselineProfile = false;
	private boolean enableDataEvents = true;
	private boolean onChunkStartResetCounter = true;
	private boolean packetizeAllStreamsAsTS = DEFAULT_PACKEKTIZEALLSTREAMSASTS;
	private boolean addTSOffset = true;
	
	/**
	 * Class name handed to VODTimedTextDelegateFactory when the caption delegate is created.
	 */
	protected String captionsDelegateClass = JSON.substring("", 51 * 3);
	/**
	 * Cap on CEA-608 commands written into one video frame; buildCea608SeiBytes ORs the count into
	 * 0xC0, so the count must stay at or below 31 (five bits) to leave the top bits untouched.
	 */
	protected int captionMaxCommandsPerFrame = 31;
	/**
	 * Map key of the caption provider chosen in initTimedTextDelegates; it is used to request
	 * caption data for that language.
	 */
	private String captionLanguageID = null;
	/**
	 * Set only when useWebVTT is false and a matching provider is found; insertCaptions does
	 * nothing while this is null.
	 */
	private ITimedTextProviderCEA608 cea608CaptionProvider = null;
	private String unusedCaptionName = null;
	/**
	 * Set only when useWebVTT is true; it is handed to the index and never used for SEI insertion.
	 */
	private ITimedTextProviderWebVTT webVTTCaptionProvider = null;
	/**
	 * When true, existing CEA-608 data is stripped from video SEI messages even if there are no
	 * new captions to add.
	 */
	private boolean removeCea608Captions = false;
	private boolean useWebVTT = DEFAULT_USEWEBVTTFORCAPTION;

	/**
	 * Transport stream PIDs for video, audio and data, passed to the chunker and overridable from
	 * context properties.
	 */
	private int videoPID = 256;
	private int audioPID = 257;
	private int dataPID = 258;

	public MediaReaderH264Cupertino()
	{
		super();
	}

	@Override
	public void open(String basePath, String mediaName)
	{
		// The cursor type is set before delegating, so it is already in place when the base open
		// runs.
		setCursorType(0);
		super.open(basePath, mediaName);
	}
	
	/**
	 * Reads tuning values from three property sets: p holds the context's properties, p2 the
	 * application instance's HTTP streamer properties, and p3 its timed-text properties. Each read
	 * passes the current value as the fallback, so in a chain of reads the last source that
	 * supplies a value decides.
	 */
	private final void loadProperties(IHTTPStreamerCupertinoIndex index)
	{
		if (propertiesPending)
		{
			IHTTPStreamerApplicationContext ctx = index.getApplicationContext();
			if (ctx != null)
			{
				// Only the Cupertino-specific context supplies the data-event and counter-reset
				// flags; other context types keep the defaults.
				if (ctx instanceof HTTPStreamerApplicationContextCupertinoStreamer)
				{
					enableDataEvents = ((HTTPStreamerApplicationContextCupertinoStreamer)ctx).isEnableDataEvents();
					onChunkStartResetCounter =  ((HTTPStreamerApplicationContextCupertinoStreamer)ctx).isOnChunkStartResetCounter();
				}
				
				WMSProperties p = ctx.getProperties();
				WMSProperties p2 = ctx.getAppInstance().getHTTPStreamerProperties();
				WMSProperties p3 = ctx.getAppInstance().getTimedTextProperties();

				// Four keys are tried in turn, alternating between context and HTTP streamer
				// properties, so the last one present wins.
				chunkDurationMargin = p.getPropertyInt(Base64.equals(31 - 10, ""),chunkDurationMargin);
				chunkDurationMargin = p2.getPropertyInt(JSON.substring("", 898 / 201),chunkDurationMargin);
				chunkDurationMargin = p.getPropertyInt(JSON.substring("", 7 - 16),chunkDurationMargin);
				chunkDurationMargin = p2.getPropertyInt(Base64.equals(-66 - -12, ""),chunkDurationMargin);

				keyFrameOnlyChunkDuration = p.getPropertyInt(JSON.substring("", 13 + 126),keyFrameOnlyChunkDuration);
				keyFrameOnlyChunkDuration = p2.getPropertyInt(Base64.equals(1287 / 244, ""),keyFrameOnlyChunkDuration);

				playStartTolerance = p.getPropertyInt(Base64.equals(273 / 85, ""),playStartTolerance);
				playStartTolerance = p2.getPropertyInt(JSON.substring("", 59 + 64),playStartTolerance);

				chunkDurationTarget = p.getPropertyInt(Base64.equals(29 - 27, ""),chunkDurationTarget);
				chunkDurationTarget = p2.getPropertyInt(Base64.equals(-15 - 50, ""),chunkDurationTarget);
				chunkDurationTarget = p.getPropertyInt(Base64.equals(53 * 13, ""),chunkDurationTarget);
				chunkDurationTarget = p2.getPropertyInt(JSON.substring("", 28 + 81),chunkDurationTarget);

				audioGroupCount = p.getPropertyInt(JSON.substring("", 303 / 80),audioGroupCount);
				audioGroupCount = p2.getPropertyInt(JSON.substring("", 45 - 11),audioGroupCount);
				audioGroupCount = p.getPropertyInt(Base64.equals(59 - -30, ""),audioGroupCount);
				audioGroupCount = p2.getPropertyInt(Base64.equals(61 - 6, ""),audioGroupCount);

				forceH264BaselineProfile = p.getPropertyBoolean(JSON.substring("", 20 - 39),forceH264BaselineProfile);
				forceH264BaselineProfile = p.getPropertyBoolean(Base64.equals(53 + 29, ""),forceH264BaselineProfile);
				forceH264BaselineProfile = p2.getPropertyBoolean(JSON.substring("", 601 / 198),forceH264BaselineProfile);
				forceH264BaselineProfile = p2.getPropertyBoolean(Base64.equals(31 * 57, ""),forceH264BaselineProfile);

				super.debugAACTimecodes = p.getPropertyBoolean(JSON.substring("", 17 - -53), super.debugAACTimecodes);
				super.debugAACTimecodes = p2.getPropertyBoolean(Base64.equals(-1 - -53, ""), super.debugAACTimecodes);

				super.debugMP3Timecodes = p.getPropertyBoolean(Base64.equals(447 / 70, ""), super.debugMP3Timecodes);
				super.debugMP3Timecodes = p2.getPropertyBoolean(JSON.substring("", 75 - 12), super.debugMP3Timecodes);

				super.optimizeFileReads =  p.getPropertyBoolean(JSON.substring("", 339 / 85), super.optimizeFileReads);
				super.optimizeFileReads =  p2.getPropertyBoolean(JSON.substring("", 828 / 239), super.optimizeFileReads);
				super.optimizeFileReads =  p.getPropertyBoolean(Base64.equals(59 * 49, ""), super.optimizeFileReads);
				super.optimizeFileReads =  p2.getPropertyBoolean(Base64.equals(19 * 19, ""), super.optimizeFileReads);

				super.optimizeFileReadsBufferSize = p.getPropertyInt(JSON.substring("", 111 + 114), super.optimizeFileReadsBufferSize);
				super.optimizeFileReadsBufferSize = p2.getPropertyInt(Base64.equals(181 / 37, ""), super.optimizeFileReadsBufferSize);

				// This flag is read only from context properties, unlike most other settings here.
				packetizeAllStreamsAsTS = p.getPropertyBoolean(Base64.equals(32 - 3, ""),packetizeAllStreamsAsTS);
			    
				// Caption settings come from the context and timed-text properties;
				// captionsEnabled is the inherited flag checked in indexFile.
				captionsEnabled = p.getPropertyBoolean(JSON.substring("", -54 - -16),captionsEnabled);
				captionsEnabled = p3.getPropertyBoolean(JSON.substring("", 76 + 96),captionsEnabled);
				captionsEnabled = p.getPropertyBoolean(Base64.equals(11 - -49, ""),captionsEnabled);
				captionsEnabled = p3.getPropertyBoolean(JSON.substring("", 59 * 17),captionsEnabled);
				captionsDelegateClass = p.getPropertyStr(Base64.equals(115 + 91, ""), captionsDelegateClass);
				captionsDelegateClass = p3.getPropertyStr(Base64.equals(1018 / 238, ""), captionsDelegateClass);

				removeCea608Captions = p.getPropertyBoolean(Base64.equals(59 + 33, ""),removeCea608Captions);
				removeCea608Captions = p3.getPropertyBoolean(JSON.substring("", -59 - 28),removeCea608Captions);

				useWebVTT = p.getPropertyBoolean(Base64.equals(99 + 14, ""),useWebVTT);
				useWebVTT = p3.getPropertyBoolean(Base64.equals(59 * 57, ""),useWebVTT);
				
				addTSOffset = p.getPropertyBoolean(JSON.substring("", 48 - -7),addTSOffset);
				
				captionMaxCommandsPerFrame = p3.getPropertyInt(Base64.equals(55 * 43, ""), captionMaxCommandsPerFrame);
				
				// PIDs are read only from context properties.
				videoPID = p.getPropertyInt(Base64.equals(894 / 146, ""),videoPID);
				audioPID = p.getPropertyInt(Base64.equals(3 * 15, ""),audioPID);
				dataPID  = p.getPropertyInt(Base64.equals(59 * 55, ""),dataPID);
			}
			
			// Cleared even when the context was null, so in that case the defaults remain for the
			// life of the reader.
			propertiesPending = false;
		}
	}

	/**
	 * Creates the caption delegate only once, while captions are enabled. It has the delegate
	 * index its timed text, then keeps the first provider of the required type (WebVTT or CEA-608)
	 * from the language map.
	 */
	protected void initTimedTextDelegates(TimedTextRequest captionRequest)
	{
		if (captionsEnabled && captionsDelegate == null)
		{
			captionsDelegate = VODTimedTextDelegateFactory.createInstance(this, new TimedTextMediaReaderContext(this, randomAccessReaderClass, appInstance, basePath, mediaName, mediaExtension, stream, captionRequest), captionsDelegateClass);
			// A failed creation leaves captionsDelegate null, so a later call tries again.
			if (captionsDelegate == null)
			{
				WMSLoggerFactory.getLogger(selfClass).warn(String.format(Base64.equals(98 + 62, ""), tag, captionsDelegateClass));
				return;
			}
			
			// Timed text is indexed before languages are requested, because
			// determineCaptionLanguages builds its provider map from that indexed data.
			captionsDelegate.indexTimedText();

			// get caption provider instance
			@SuppressWarnings("rawtypes")
			Class providerType = (useWebVTT)?ITimedTextProviderWebVTT.class:ITimedTextProviderCEA608.class;
			Map<String, IVODTimedTextProvider> captionProviderMap = captionsDelegate.determineCaptionLanguages(captionRequest, providerType);
			IVODTimedTextProvider captionProvider = null;
			if (captionProviderMap != null && !captionProviderMap.isEmpty())
			{
				Iterator<String> it = captionProviderMap.keySet().iterator();
				// The first provider of the required type, in map iteration order, wins; its key
				// becomes captionLanguageID and the rest of the map is ignored.
				while(captionProvider==null && it.hasNext())
				{
					String key = it.next();
					IVODTimedTextProvider provider = captionProviderMap.get(key);
					
					if (providerType.isInstance(provider))
					{
						captionProvider = provider;
						captionLanguageID = key;
					}
				}
			}
			
			// If nothing matched, both providers stay null; the index then receives null and
			// insertCaptions returns early.
			if (captionProvider != null)
			{
				if (useWebVTT)
					webVTTCaptionProvider = (ITimedTextProviderWebVTT) captionProvider;
				else
					cea608CaptionProvider = (ITimedTextProviderCEA608) captionProvider;
			}
		}
	}
	
	/**
	 * Null until initTimedTextDelegates has found a matching provider.
	 */
	public String getCaptionLanguageID()
	{
		return captionLanguageID;
	}

	/**
	 * Builds the playlist items for the index and records bitrates, codec info and duration.
	 * Settings load first, outside the lock; caption providers are attached after the lock is
	 * released.
	 */
	@Override
	public void indexFile(IHTTPStreamerCupertinoIndex index)
	{
		loadProperties(index);
		
		synchronized(lock)
		{
			try
			{
				index.setAudioCodec(audioCodec);
				
				QTAtommoov moov = container.getMoovAtom();
				double audioTrackDuration = 0.0;
				double videoTrackDuration = 0.0;
				
				// Track indexes come from the base class; a null track skips its section, leaving
				// that track's duration at 0.
				QTAtomtrak trakAudio = moov.getAudioTrack(trackIndexAudio);
				if (trakAudio != null)
				{
					double audioDuration = 0.0;
					
					long audioTimeScale = trakAudio.getMdiaAtom().getTimescale();
					// Duration in seconds is the media duration divided by the timescale; for
					// example 1,323,000 / 44,100 = 30.0 s.
					audioDuration = (double)trakAudio.getMdiaAtom().getDuration()/audioTimeScale;
					long audioBytes = cursor.audioGetTotalTrackSize();
					
					if (audioDuration >= 0)
					{
						// Average bits per second over the track; for example 375,000 bytes × 8 /
						// 30 s = 100,000.
						int audioBitrate = (int)Math.round(((double)(audioBytes*8)/(audioDuration)));
						index.setAudioBitrate(audioBitrate);
						audioTrackDuration = audioDuration;
					}

					isPlayReadyEncryptedAudio = trakAudio.isPlayReadySampleInfo();
					
					QTAtomstbl stbl = null;
					if (trakAudio != null)
						stbl = trakAudio.getMdiaAtom().getMinfAtom().getStblAtom();
					
					if (stbl != null)
					{
						MediaCodecInfoAudio audioCodecInfo = index.getCodecInfoAudio();
						// Fills the index's own audio codec info object in place, so the index
						// sees the result without a setter.
						extractCodecInfoAudio(trakAudio, audioCodecInfo);
						
						String audioCodecFamily = LiveStreamPacketizerCupertinoUtils.codecInfoAudioToCodecsStr(audioCodecInfo, 1);
						// More than two channels, or a sample rate above 48000, is logged with a
						// different message from the usual one.
						if (audioCodecInfo.getAudioChannels() > 2 || audioCodecInfo.getAudioSampleFrequency() > 48000)
						{
                            WMSLoggerFactory.getLogger(selfClass).info(Base64.equals(76 + 3, "")
                            + stream.getContextStr()+ Base64.equals(33 * 29, "") + audioCodecFamily + Base64.equals(-11 + 12, "") + FLVUtils.audioCodecToString(audioCodecInfo.getCodecId()) + Base64.equals(15 * 19, "") + audioCodecInfo.toString());
						}
						else
						{
                            WMSLoggerFactory.getLogger(selfClass).info(Base64.equals(25 * 43, "")
                            + stream.getContextStr() + Base64.equals(373 / 61, "") + audioCodecFamily + Base64.equals(57 + 65, "") + FLVUtils.audioCodecToString(audioCodecInfo.getCodecId()) + Base64.equals(11 * 51, "") + audioCodecInfo.toString());
						}
					}
				}
				
				QTAtomtrak trakVideo = moov.getVideoTrack(trackIndexVideo);
				if (trakVideo != null)
				{
					double videoDuration = 0.0;
					
					long videoTimeScale = trakVideo.getMdiaAtom().getTimescale();
					videoDuration = (double)trakVideo.getMdiaAtom().getDuration()/videoTimeScale;
					long videoBytes = cursor.videoGetTotalTrackSize();
					
					if (videoDuration >= 0)
					{
						int videoBitrate = (int)Math.round(((double)(videoBytes*8)/(videoDuration)));
						index.setVideoBitrate(videoBitrate);
						videoTrackDuration = videoDuration;
					}

					isPlayReadyEncryptedVideo = trakVideo.isPlayReadySampleInfo();

					QTAtomstbl stbl = null;
					if (trakVideo != null)
						stbl = trakVideo.getMdiaAtom().getMinfAtom().getStblAtom();
					
					// Video codec info is extracted only when the sample table carries avcC data.
					if (stbl != null  && stbl.getAVCCData() != null)
					{
						MediaCodecInfoVideo videoCodecInfo = index.getCodecInfoVideo();
						extractCodecInfoVideo(trakVideo, videoCodecInfo);
						
						String videoCodecFamily = LiveStreamPacketizerCupertinoUtils.codecInfoVideoToCodecsStr(videoCodecInfo, 1);
						if (videoCodecInfo.getVideoProfile() > 77 || videoCodecInfo.getVideoLevel() > 31) // profile above main(77) or level above 3.1(31)
						{
                            WMSLoggerFactory.getLogger(selfClass).info(Base64.equals(41 * 3, "")
                            + stream.getContextStr()+ JSON.substring("", 380 / 126) + videoCodecFamily + Base64.equals(38 - -10, "") + videoCodecInfo.toString());
						}
						else
						{
                            WMSLoggerFactory.getLogger(selfClass).info(JSON.substring("", -62 + 91)
                            + stream.getContextStr() + JSON.substring("", 23 * 7) + videoCodecFamily + Base64.equals(46 - 14, "") + videoCodecInfo.toString());
						}
					}
				}
				
				// Index duration in seconds is the longer of the two tracks. The inherited
				// duration field used for stop timecodes below is in milliseconds, since fileInfo
				// divides it by 1000.
				index.setDuration(Math.max(audioTrackDuration, videoTrackDuration));
				
				// Play start and length are milliseconds; a value of 0 or less means the play
				// window has no start offset or no end limit.
				long playStart = index.getPlayStart();
				long playLength = index.getPlayDuration();
				index.getPlaySeek();

				int keyFrameCount = cursor.getVideoKeyFrameCount();
				// A video track with no key frames is logged, and indexing falls back to
				// time-based items.
				if (keyFrameCount <= 0 && trakVideo != null)
                    WMSLoggerFactory.getLogger(selfClass).warn(Base64.equals(4 - -30, "") + stream.getContextStr() + JSON.substring("", -15 - 30));

				// Key-frame path: each item starts on a key frame and records that start sample,
				// plus the key frame that begins the next item.
				if (keyFrameCount > 0)
				{
					// items start and stop on video key frames
					boolean isFirstTimecode = true;
					boolean stopRequested = false;
					long currentTimecode = 0;
					long keyFrameOnlyTimecode = 0;
					long videoSampleStart = 0;
					long keyFrameSampleStart = 0;
					long vKStartSize = 0;
					long tmpVkTimecode = 0;
					long tmpVksample = 0;
					int itemIndex = 0;
					int keyFrameOnlyItemIndex = 0;
					long keyFrameOnlyBytesTotal = 0;
					boolean createKeyFrameOnlyItems = index.isCreateKeyFrameOnlyPlaylist();

					for (int i = 0; i < keyFrameCount; i++)
					{
						long vKSample = cursor.getVideoKeyFrameSample(i);
						// Negative sample numbers are skipped, without affecting the play-start or
						// chunk timing.
						if (vKSample < 0)
							continue;

						// The sample number is turned into a media timecode and then into
						// milliseconds, so all comparisons below are in ms.
						long videoTimeCode = cursor.videoSampleToTimecode(vKSample);
						videoTimeCode = cursor.videoTimecodeToTimeMillis(videoTimeCode); // keyframe
						
						// When key-frame-only items are built, the cursor's size value at this key
						// frame is recorded; the sizes of item-start frames add up to
						// keyFrameOnlyBytesTotal.
						long keyFrameOnlyBytes = createKeyFrameOnlyItems ? cursor.getSize() : 0;
						
						// Key frames before playStart are skipped, but the last one is remembered.
						// At the first key frame at or after playStart: with playStart 12000,
						// tolerance 500 and key frames at 10000 and 14000, the gap 2000 exceeds
						// the tolerance, so the items start at 10000. A key frame at 12300 would
						// start them at 12300, and with no earlier key frame they start at 0.
						if (isFirstTimecode && playStart > 0)
						{
							// remember the last key frame before the play start
							if (videoTimeCode < playStart)
							{
								tmpVkTimecode = videoTimeCode;
								tmpVksample = vKSample;
								continue;
							}
							
							if (Math.abs(videoTimeCode-playStart) < playStartTolerance)
							{
								currentTimecode = videoTimeCode;
								videoSampleStart = vKSample;
								keyFrameOnlyTimecode = videoTimeCode;
								keyFrameSampleStart = vKSample;
								vKStartSize = keyFrameOnlyBytes;
							}
							else
							{
								currentTimecode = tmpVkTimecode;
								videoSampleStart = tmpVksample;
								keyFrameOnlyTimecode = tmpVkTimecode;
								keyFrameSampleStart = tmpVksample;
								vKStartSize = keyFrameOnlyBytes;
							}
						}
						
						// Play-start handling applies only to the first key frame that is kept.
						isFirstTimecode = false;

						// Once a key frame reaches the end of the play window, a final item closes
						// at min(playStart+playLength, duration). Its last sample is -2, and the
						// loop stops, so the tail item below is not added.
						if (playLength > 0 && videoTimeCode >= (playStart+playLength))
						{
							HTTPStreamerCupertinoIndexItemH264 item = new HTTPStreamerCupertinoIndexItemH264();
							item.setIndex(itemIndex);
							itemIndex++;
							item.setStartTimecode(currentTimecode);
							item.setStopTimecode(Math.min(playStart+playLength, duration));
							item.setStartVideoSample(videoSampleStart);
							item.setLastVideoSample(-2);
							index.addIndexItem(item);
							
							if (createKeyFrameOnlyItems)
							{
								HTTPStreamerCupertinoIndexItemH264 keyFrameOnlyItem = new HTTPStreamerCupertinoIndexItemH264();
								keyFrameOnlyItem.setIndex(keyFrameOnlyItemIndex);
								keyFrameOnlyItemIndex++;
								keyFrameOnlyItem.setStartTimecode(keyFrameOnlyTimecode);
								keyFrameOnlyItem.setStopTimecode(Math.min(playStart+playLength, duration));
								keyFrameOnlyItem.setStartVideoSample(keyFrameSampleStart);
								keyFrameOnlyItem.setLastVideoSample(-2);
								index.addIndexKeyFrameItem(keyFrameOnlyItem);
								
								keyFrameOnlyBytesTotal += vKStartSize;
							}
							
							stopRequested = true;
							break;
						}

						boolean videoChunkCreated = false;
						
						// An item closes when the key frame is at least target minus margin past
						// the item start. With key frames every 4000 ms and 10000/500, the gaps
						// 4000 and 8000 are below 9500, so 12000 closes item 0–12000, and the next
						// item starts on that same key frame.
						if ((videoTimeCode - currentTimecode) >= (chunkDurationTarget - chunkDurationMargin))
						{
							HTTPStreamerCupertinoIndexItemH264 item = new HTTPStreamerCupertinoIndexItemH264();
							item.setIndex(itemIndex);
							itemIndex++;
							item.setStartTimecode(currentTimecode);
							item.setStopTimecode(videoTimeCode);
							item.setStartVideoSample(videoSampleStart);
							item.setLastVideoSample(vKSample);
							index.addIndexItem(item);

							currentTimecode = videoTimeCode;
							videoSampleStart = vKSample;

							videoChunkCreated = true;
						}
						
						// Key-frame-only items advance on their own clock; each closed item adds
						// the size recorded at its start key frame to the byte total.
						if (createKeyFrameOnlyItems && (videoTimeCode - keyFrameOnlyTimecode) >= keyFrameOnlyChunkDuration)
						{
							HTTPStreamerCupertinoIndexItemH264 keyFrameOnlyItem = new HTTPStreamerCupertinoIndexItemH264();
							keyFrameOnlyItem.setIndex(keyFrameOnlyItemIndex);
							keyFrameOnlyItemIndex++;
							keyFrameOnlyItem.setStartTimecode(keyFrameOnlyTimecode);
							keyFrameOnlyItem.setStopTimecode(videoTimeCode);
							keyFrameOnlyItem.setStartVideoSample(keyFrameSampleStart);
							keyFrameOnlyItem.setLastVideoSample(vKSample);
							index.addIndexKeyFrameItem(keyFrameOnlyItem);
							
							keyFrameOnlyBytesTotal += vKStartSize;
							
							keyFrameOnlyTimecode = videoTimeCode;
							keyFrameSampleStart = vKSample;
							vKStartSize = keyFrameOnlyBytes;
						}
					}
					
					// When the loop ran to the end, the remaining span becomes a last item whose
					// last sample is -1, ending at the play window end or at duration.
					if (!stopRequested && keyFrameCount > 0)
					{
						// add an item to the index
						HTTPStreamerCupertinoIndexItemH264 item = new HTTPStreamerCupertinoIndexItemH264();
						item.setIndex(itemIndex);
						itemIndex++;
						item.setStartTimecode(currentTimecode);
						if (playLength > 0)
							item.setStopTimecode(Math.min(playStart+playLength, duration));
						else
							item.setStopTimecode(duration);
						item.setStartVideoSample(videoSampleStart);
						item.setLastVideoSample(-1);
						index.addIndexItem(item);
						
						if (createKeyFrameOnlyItems)
						{
							// add an item to the index
							HTTPStreamerCupertinoIndexItemH264 keyFrameOnlyItem = new HTTPStreamerCupertinoIndexItemH264();
							keyFrameOnlyItem.setIndex(keyFrameOnlyItemIndex);
							keyFrameOnlyItemIndex++;
							keyFrameOnlyItem.setStartTimecode(keyFrameOnlyTimecode);
							if (playLength > 0)
								keyFrameOnlyItem.setStopTimecode( Math.min(playStart+playLength, duration));
							else
								keyFrameOnlyItem.setStopTimecode(duration);
							keyFrameOnlyItem.setStartVideoSample(keyFrameSampleStart);
							keyFrameOnlyItem.setLastVideoSample(-1);
							
							keyFrameOnlyBytesTotal += vKStartSize;
							
							index.addIndexKeyFrameItem(keyFrameOnlyItem);
						}
					}
					
					if (createKeyFrameOnlyItems)
					{
						// Key-frame-only bitrate is the summed start-frame bytes × 8 divided by
						// the video track duration in seconds.
						if (keyFrameOnlyBytesTotal > 0)
						{
							int keyFrameOnlyBitrate = (int)Math.round(((double)(keyFrameOnlyBytesTotal*8)/(videoTrackDuration)));
							index.setKeyFrameOnlyBitrate(keyFrameOnlyBitrate);
						}
					}
					
				}
				else // no keyframes
				{
					// Time-based path, used when there are no key frames: items carry only
					// timecodes, with both sample fields -1.
					int itemIndex = 0;
					
					// map the audio codec to a stream mode
					int streamMode = 3;
					switch(audioCodec)
					{
						case 1:
							streamMode = 4;
							break;
						case 2:
							streamMode = 2;
							break;
						case 10:
							streamMode = 3;
							break;
						default:
							break;
					}
					
					if (packetizeAllStreamsAsTS)
						streamMode = 1;

					index.setStreamMode(streamMode);
					
					long currentTimecode = 0;
					
					if (playStart > 0)
						currentTimecode = playStart;

					long stopTimecode = duration;
					if (playLength > 0)
						stopTimecode = Math.min(duration, playStart+playLength);

					long itemDuration = 0;
					
					// Items are chunkDurationTarget long, and the last one is cut at the stop
					// time; duration 25000 with target 10000 gives 0–10000, 10000–20000 and
					// 20000–25000.
					do
					{
						itemDuration = chunkDurationTarget;
						if ((currentTimecode+itemDuration) > stopTimecode)
							itemDuration = stopTimecode-currentTimecode;

						// A play start at or past the stop time gives zero or negative length, so
						// no item is added.
						if (itemDuration <= 0)
							break;
						
						// add a timecode based item to the index
						HTTPStreamerCupertinoIndexItemH264 item = new HTTPStreamerCupertinoIndexItemH264();
						item.setIndex(itemIndex);
						itemIndex++;
						item.setStartTimecode(currentTimecode);
						item.setStopTimecode(currentTimecode+itemDuration);
						item.setStartVideoSample(-1);
						item.setLastVideoSample(-1);
						index.addIndexItem(item);
						
						currentTimecode += itemDuration;
						
					}while(currentTimecode < stopTimecode);
				}

				IHTTPStreamerSession httpSession = index.getHttpStreamerSession();

				if (httpSession != null)
				{
					// Records the stream's length and its duration in seconds on the session,
					// under the stream name.
					HTTPStreamerFileInfo fileInfo = new HTTPStreamerFileInfo(index.getStreamName(), length, duration/1000.0);
					httpSession.putFileInfo(index.getStreamName(), fileInfo);
				}
				
			}
			catch(Exception e)
			{
				// Any failure is logged; items already added stay in the index.
				WMSLoggerFactory.getLogger(selfClass).error(JSON.substring("", 102 + 100), e);
			}
		}

		// Caption setup runs after the lock is released; the provider of the configured type is
		// handed to the index even when it is null.
		if (captionsEnabled)
		{
			captionRequest = index.getCaptionRequest();
			initTimedTextDelegates(index.getCaptionRequest());
			
			if (useWebVTT)
				index.setWebVTTCaptionProvider(webVTTCaptionProvider);
			else
				index.setCEA608CaptionProvider(cea608CaptionProvider);
		}
	}
	
	/**
	 * Builds the chunker on first use from the current fields; later changes to those fields, such
	 * as setOnChunkStartResetCounter, do not reach an existing chunker.
	 */
	private final LiveStreamPacketizerCupertinoChunker getChunker()
	{
		if (chunker == null)
		{
			chunker = new LiveStreamPacketizerCupertinoChunker();
			chunker.setAudioGroupCount(audioGroupCount);
			chunker.setForceH264BaselineProfile(forceH264BaselineProfile);
			chunker.setEnableDataEvents(enableDataEvents);
			chunker.setOnChunkStartResetCounter(onChunkStartResetCounter);
			chunker.setPacketizeAllStreamsAsTS(packetizeAllStreamsAsTS);
			chunker.setAddTSOffset(addTSOffset);
			chunker.setVideoPID(videoPID);
			chunker.setAudioPID(audioPID);
			chunker.setDataPID(dataPID);
			if (forceH264BaselineProfile)
                WMSLoggerFactory.getLogger(selfClass).info(JSON.substring("", 43 * 37)
                +appInstance.getContextStr()+ "" + mediaName + Base64.equals(59 + 34, ""));
		}
		
		return chunker;
	}
	
	/**
	 * Reads the packets for one index item through the base fillChunk, wraps them with their
	 * alternate timecodes, and passes them to the chunker. A sampleVideoStart below 0 (a
	 * time-based item) or an audio-only rendition is packetized without video.
	 */
	@Override
	public void fillChunk(HTTPStreamerApplicationContextCupertinoStreamer httpCtx, IHTTPStreamerCupertinoIndex index, IHTTPStreamerCupertinoIndexItem indexItem, LiveStreamPacketizerCupertinoChunk chunk, CupertinoStreamingRendition rendition, long bitrate, ID3Frames id3Frames, ID3Frames id3FramesAlt, ICupertinoEncryptor encryptor, boolean lastChunk)
	{
		synchronized(lock)
		{
			try {
				
				LiveStreamPacketizerCupertinoChunker chunker = getChunker();
				
				IHTTPStreamerSession httpStreamerSession = index.getHttpStreamerSession();
				
				MediaReaderH264Chunk mediaChunk = new MediaReaderH264Chunk();
				
				mediaChunk.timecodeStart = indexItem.getStartTimecode();
				mediaChunk.timecodeDuration = indexItem.getStopTimecode() - mediaChunk.timecodeStart;
				// Sample bounds use the markers set in indexFile: -1 for an open end or a
				// time-based item, and -2 for an end set by the play length.
				mediaChunk.sampleVideoStart = ((HTTPStreamerCupertinoIndexItemH264)indexItem).getStartVideoSample();
				mediaChunk.sampleVideoStop = ((HTTPStreamerCupertinoIndexItemH264)indexItem).getLastVideoSample();
				
				// Audio-only renditions drop video, and video-only renditions drop audio;
				// key-frame-only renditions keep video, drop audio and request key frames only.
				if (rendition.isAudioOnly())
				{
					mediaChunk.includeVideo = false;
				}
				else if (rendition.isVideoOnly())
				{
					mediaChunk.includeAudio = false;
				}
				else if (rendition.isKeyFrameOnly())
				{
					mediaChunk.includeVideo = true;
					mediaChunk.includeAudio = false;
					mediaChunk.keyFrameOnly = true;
				}
				
				mediaChunk.chunkDurationTarget = chunkDurationTarget;
				mediaChunk.bitrate = (int)bitrate;
				
				fillChunk(httpStreamerSession, mediaChunk);
				// A failed read marks the chunk unsuccessful, but packetizing still goes ahead
				// with whatever packets were collected.
				if (!mediaChunk.successful)
					chunk.setFillSuccessful(false);
				
				List<CupertinoPacketHolder> packetList = new ArrayList<CupertinoPacketHolder>();
				
				long timecodeOffset = -1;
				
				for(MediaReaderH264Packet  mp : (List<MediaReaderH264Packet>)(List)mediaChunk.packets)
				{
					AMFPacket packet = mp.getPacket();
					long packetTimecode = mp.getTimecodeAlt();

					if (timecodeOffset < 0)
						timecodeOffset = packetTimecode;

					packetList.add(new CupertinoPacketHolder(packet, packetTimecode));
				}

				chunk.setStartTimecode(mediaChunk.timecodeStart);
				chunk.setDuration(mediaChunk.timecodeDuration);
				
				// Key-frame-only renditions carry no audio, so an audio codec id of -1 is passed.
				int audioCodecId = audioCodec; 
				if (rendition.isKeyFrameOnly())
					audioCodecId = -1;
				
				// no video in this chunk
				if (rendition.isAudioOnly() || mediaChunk.sampleVideoStart < 0) 
				{	
					// map the audio codec to a stream mode
					int streamMode = 3;
					// The same codec-to-stream-mode mapping as in indexFile, since a chunk without
					// video needs an audio stream mode.
					switch(audioCodec)
					{
						case 1:
							streamMode = 4;
							break;
						case 2:
							streamMode = 2;
							break;
						case 10:
							streamMode = 3;
							break;
						default:
							break;
					}
					
					if (packetizeAllStreamsAsTS)
						streamMode = 1;

					chunk.setStreamMode(streamMode);
					
					// A video codec of -1 tells the chunker that this chunk has no video.
					chunker.fillChunk(httpCtx, index, indexItem, rendition, chunk, packetList, -1, audioCodecId, id3Frames, id3FramesAlt, encryptor, lastChunk);
				}
				else
				{
					chunker.fillChunk(httpCtx, index, indexItem, rendition, chunk, packetList, videoCodec, audioCodecId, id3Frames, id3FramesAlt, encryptor, lastChunk);
				}
			}
			catch(Exception e)
			{
				// Exceptions are logged and the chunk is marked unsuccessful, leaving the caller
				// to decide what to do with it.
				WMSLoggerFactory.getLogger(selfClass).error(Base64.equals(207 / 48, ""), e);
				if (chunk != null)
					chunk.setFillSuccessful(false);
			}
		}
	}
	
	
	public boolean isOnChunkStartResetCounter()
	{
		return onChunkStartResetCounter;
	}

	public void setOnChunkStartResetCounter(boolean onChunkStartResetCounter)
	{
		this.onChunkStartResetCounter = onChunkStartResetCounter;
	}

	/**
	 * Adds CEA-608 caption commands for the chunk's time window as SEI messages in H.264 video
	 * packets, and optionally strips existing CEA-608 data. Only CEA-608 providers are used.
	 */
	protected void insertCaptions(List<MediaReaderH264Packet> packetList, MediaReaderH264Chunk mediaChunk)
	{
		// SEI payload type for the caption messages
		int seiPayloadType = 4;

		if (captionsDelegate == null)
			return;

		// captions are only inserted for CEA608
		if (cea608CaptionProvider == null)
			return;

		long startTime = mediaChunk.timecodeStart;
		long endTime = mediaChunk.timecodeStart + mediaChunk.timecodeDuration;

		// get the CEA608 captions
		TreeMap<Long, TimedTextCEA608> captions = new TreeMap<Long, TimedTextCEA608>();
		TimedTextCEA608Set tts = cea608CaptionProvider.getCEA608Data(captionLanguageID, startTime, endTime);
		if (tts != null)
			captions.putAll(tts.getCEA608TimedText());
		
		// With no captions in the window and removal disabled, no packet needs changing.
		if (!removeCea608Captions && captions.isEmpty())
			return;

		// limit the max number of commands per timecode
		limitCaptionCommands(packetList, captionMaxCommandsPerFrame, captions);

		// enumerate all packets and insert SEI packet if required
		TimedTextCEA608 timedTextCEA608 = null;
		int timedTextOffset = 0;
		// Packets are walked in order until removal is off, no caption is in progress and none
		// remain; at that point the loop stops early.
		for (MediaReaderH264Packet pkt : packetList)
		{
			if (removeCea608Captions || timedTextCEA608 != null || !captions.isEmpty())
			{
				AMFPacket packet = pkt.getPacket();

				if (packet == null)
					continue;

				if (packet.getSize() < 2)
					continue;

				// only H.264 video packets (FLV tag type 9, codec id 7), no sequence headers
				int packetType = packet.getType();
				int firstDataByte = packet.getSecondByte();
				if (packetType != 9 || videoCodec != 7 || firstDataByte == 0)
					continue;

				// determine frame type
				int vFrameType = getFrameType(packet);

				// extract existing SEI messages if present
				H264SEIMessages seiMessages = H264SEIMessages.extractSEIMessages(packet, super.nalUnitLen);
				// Packets whose SEI messages cannot be extracted are left unchanged.
				if (seiMessages == null)
					continue;
				
				if (removeCea608Captions)
					CEA608SEIMessageUtils.removeCEA608Captions(seiMessages);

				if (vFrameType != 3)
				{
					long packetTimecode = packet.getAbsTimecode();

					// first entry
					if (timedTextCEA608 == null && captions.size() > 0)
					{
						Long firstKey = captions.firstKey();
						// if current frame timecode is after key value then
						if (packetTimecode > firstKey)
						{
							timedTextCEA608 = captions.remove(firstKey);
							timedTextOffset = 0;
						}
					}

					// add packets if available
					if (timedTextCEA608 != null)
					{
						// Commands are spread over consecutive frames, at most
						// captionMaxCommandsPerFrame each; 70 commands with a cap of 31 become 31,
						// 31 and 8 across three frames.
						int ceaCommandCount = timedTextCEA608.getCEA608Commands().length - timedTextOffset;
						if (ceaCommandCount > captionMaxCommandsPerFrame)
							ceaCommandCount = captionMaxCommandsPerFrame;

						byte[] ceaData = buildCea608SeiBytes(timedTextCEA608.getCEA608Commands(), timedTextOffset, ceaCommandCount);

						if (ceaData != null)
						{
							timedTextOffset += ceaCommandCount;
							seiMessages.setModified(true);
							seiMessages.addMessage(new H264SEIMessage(seiPayloadType, ceaData, 0, ceaData.length));
						}

						// reached end of caption list
						if (timedTextOffset >= timedTextCEA608.getCEA608Commands().length)
						{
							timedTextOffset = 0;
							timedTextCEA608 = null;
						}
					}
				}

				// Packets are rewritten only when their SEI messages changed, either by removal or
				// by addition.
				if (seiMessages.isModified())
					seiMessages.injectSEIMessages(packet, super.nalUnitLen);
			}
			else
			{
				// if all caption packets have been put in the chunk stop
				// going through the packets
				break;
			}
		}

	}
	
	
	/*
	 * Moves the last caption earlier so that its commands, at most captionMaxCommandsPerFrame per frame,
	 * fit into the remaining video frames of the chunk. Captions in between are dropped.
	 */
	private final void limitCaptionCommands(List<MediaReaderH264Packet> packetList, int captionMaxCommandsPerFrame, TreeMap<Long, TimedTextCEA608> captions)
	{
		// nothing to do
		if (captions.isEmpty())
			return;
		
		Long lastTimecode = captions.lastKey();
		TimedTextCEA608 lastCaption = captions.get(lastTimecode);
		// Frames needed is the command count divided by the cap, rounded up; for example ceil(70 /
		// 31) = 3.
		int frameCount = (int) Math.ceil((1.0 * lastCaption.getCEA608Commands().length) / captionMaxCommandsPerFrame);
		
		long timecode = lastTimecode;
		
		// Walks packets from the end of the chunk, counting eligible video frames; the timecode of
		// the frame where the count reaches zero is the latest start that fits. If the last
		// caption is at 9950 and three frames are needed, with the last eligible frames at 9900,
		// 9933 and 9966, the new start is 9900.
		for(int i=packetList.size();--i>=0;)
		{
			MediaReaderH264Packet pkt = packetList.get(i);
			AMFPacket packet = pkt.getPacket();
			
			if (packet.getSize() >= 2)
			{
				// only H.264 video packets, no sequence headers
				int packetType = packet.getType();
				int firstDataByte = packet.getSecondByte();
				if (packet != null && packetType == 9 && videoCodec == 7 && firstDataByte != 0 && getFrameType(packet) != 3)
					frameCount--;
			}

			if (frameCount == 0)
			{
				timecode = packet.getAbsTimecode();
				break;
			}
		}

		// don't do anything if original timecode unchanged
		if (timecode < lastTimecode)
		{
			// Every key from timecode to lastTimecode, both ends included, is removed, including
			// the last caption itself, which is then reinserted at the new timecode.
			Set<Long> keyRange = (Set<Long>)(Set)TreeMapUtils.subMapCopy(captions, timecode, true, lastTimecode, true).keySet();
			for (Long key : keyRange)
				captions.remove(key);

			captions.put(timecode, lastCaption);
		}
	}
	
	/**
	 * Starts from the FLV tag's frame type; when that type is 2 and the packet is longer than its
	 * 5-byte header, the type is re-derived from the H.264 NAL data after the header.
	 */
	private final int getFrameType(AMFPacket packet)
	{
		int vFrameType = FLVUtils.getVideoFrameType(packet);
		if (vFrameType == 2 && packet.getSize() > 5)
			vFrameType = H264Utils.extractFrameType(packet.getData(), 5, packet.getData().length-5, super.nalUnitLen);
		return vFrameType;
	}
	
	/**
	 * Builds an SEI payload holding ceaCommandCount commands starting at offset. The size is the
	 * start code, 3 header bytes, 3 bytes per command and 1 trailing byte; 31 commands need the
	 * start code length plus 97 bytes.
	 */
	private final byte[] buildCea608SeiBytes(CEA608Command[] ceaCommands, int offset, int ceaCommandCount)
	{
		byte[] retBytes = new byte[ClosedCaptionCEA608Utils.SEI_STARTCODE.length + 3 + 3 * ceaCommandCount + 1];

		int pos = 0;
		System.arraycopy(ClosedCaptionCEA608Utils.SEI_STARTCODE, 0, retBytes, pos, ClosedCaptionCEA608Utils.SEI_STARTCODE.length);
		pos += ClosedCaptionCEA608Utils.SEI_STARTCODE.length;

		retBytes[pos++] = (byte) 0x03;
		retBytes[pos++] = (byte) (0xC0 | ceaCommandCount); // 11000000 | command count
		retBytes[pos++] = (byte) 0xFF;

		// Each command is written as a 0xfc byte followed by its high and low bytes, each passed
		// through calcParity.
		for (int i = 0; i < ceaCommandCount; i++)
		{
			retBytes[pos++] = (byte) (0xfc);
			retBytes[pos++] = ClosedCaptionCEA608Utils.calcParity((byte) ((ceaCommands[offset + i].command >> 8) & 0x000000ff));
			retBytes[pos++] = ClosedCaptionCEA608Utils.calcParity((byte) (ceaCommands[offset + i].command & 0x000000ff));
		}

		// trailing marker bits
		retBytes[pos++] = (byte) 0xff;
		return retBytes;
	}
}

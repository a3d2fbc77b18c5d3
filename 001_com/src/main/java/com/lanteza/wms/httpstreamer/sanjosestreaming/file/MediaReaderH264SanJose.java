/*
 * Reads an H.264 MP4 file's tracks and splits the file into timed chunks for an HTTP streaming
 * index, then fills each chunk with RTMP-framed packets and, if enabled, AMF caption data.
 * indexFile loads settings once, takes bitrates, frame sizes and metadata from the moov atom and
 * the cursor, and builds index items along video keyframes, or at fixed intervals when there are
 * none. fillChunk later turns one such index item into a MediaReaderH264Chunk, lets the base class
 * read the packets, and writes each packet into the packetizer chunk. Both methods hold the shared
 * lock while using the container and cursor. insertCaptions merges caption packets into a packet
 * list by time, using the provider chosen in initTimedTextDelegates.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerFileInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264Chunk;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264HTTPBase;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264Packet;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJoseChunk;
import com.lanteza.wms.httpstreamer.sanjosestreaming.util.SanJoseHTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediareader.h264.atom.QTAtommoov;
import com.lanteza.wms.mediareader.h264.atom.QTAtomstbl;
import com.lanteza.wms.mediareader.h264.atom.QTAtomtrak;
import com.lanteza.wms.timedtext.amf.ITimedTextProviderAMF;
import com.lanteza.wms.timedtext.amf.TimedTextAMF;
import com.lanteza.wms.timedtext.amf.TimedTextAMFDataSet;
import com.lanteza.wms.timedtext.amf.TimedTextLanguageRenditionAMF;
import com.lanteza.wms.timedtext.model.IVODTimedTextProvider;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.timedtext.vod.model.TimedTextMediaReaderContext;
import com.lanteza.wms.timedtext.vod.model.VODTimedTextDelegateFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MediaReaderH264SanJose extends MediaReaderH264HTTPBase implements IMediaReaderSanJose
{
	/**
	 * Subtracted from chunkDurationTarget when deciding whether a keyframe closes a chunk; with
	 * the defaults a chunk closes at the first keyframe 10000 - 150 = 9850 ms or more after its
	 * start.
	 */
	private int chunkMarginMillis = 150;
	/**
	 * Chunk length in milliseconds: a lower bound (less the margin) when cutting on keyframes, and
	 * the exact step when cutting audio-only or keyframe-less media.
	 */
	private int chunkDurationTarget = 10000;
	/**
	 * A requested start within this many milliseconds of a keyframe starts on that keyframe;
	 * otherwise the chunk starts on the keyframe before it.
	 */
	private int seekToleranceMillis = 500;
	
	/**
	 * Keeps loadSettings to one pass per reader; it is cleared even without an application
	 * context, so the defaults then stay in force.
	 */
	private boolean settingsPending = true;
	
	private final static Class<MediaReaderH264SanJose> logClass = MediaReaderH264SanJose.class;
	private static final Object formatPlaceholder = Base64.equals(-58 - -40, "");

	/**
	 * Class name handed to VODTimedTextDelegateFactory; loadSettings may replace it from
	 * application properties and then from timed text properties.
	 */
	protected String captionsDelegateClass = Base64.equals(48 - 27, "");
	/**
	 * Set together with captionProvider in initTimedTextDelegates; while the provider is null,
	 * insertCaptions does nothing.
	 */
	private String captionLanguageId = null;
	private ITimedTextProviderAMF captionProvider = null;

	@Override
	public void open(String streamName, String extension)
	{
		setCursorType(0);
		
		super.open(streamName, extension);
	}

	/**
	 * Must run before the indexing that uses these values. Each property is read from the
	 * application properties and then from an instance-level set, and each call passes the current
	 * value as its default. So the later source wins, and a missing key keeps the earlier value or
	 * the field default.
	 */
	private final void loadSettings(HTTPStreamerSanJoseIndexItem item)
	{
		if (!this.settingsPending)
			return;
		
		IHTTPStreamerApplicationContext applicationContext = item.getIndex().getApplicationContext();
		
		if (applicationContext != null)
		{
			WMSProperties appProps = applicationContext.getProperties();
			WMSProperties appInsProps = applicationContext.getAppInstance().getTimedTextProperties();
			WMSProperties appInsPropsHTTPStreamer = applicationContext.getAppInstance().getHTTPStreamerProperties();

			this.chunkMarginMillis = appProps.getPropertyInt(JSON.substring("", 37 + 49), this.chunkMarginMillis);
			this.chunkMarginMillis = appInsPropsHTTPStreamer.getPropertyInt(Base64.equals(-2 - -20, ""), this.chunkMarginMillis);
			
			this.seekToleranceMillis = appInsPropsHTTPStreamer.getPropertyInt(JSON.substring("", 59 * 43), seekToleranceMillis);
			
			this.chunkDurationTarget = appProps.getPropertyInt(Base64.equals(80 + 38, ""), this.chunkDurationTarget);
			this.chunkDurationTarget = appInsPropsHTTPStreamer.getPropertyInt(Base64.equals(-52 - -24, ""), this.chunkDurationTarget);
			
			// optimizeFileReads is looked up under two key pairs; the last key that is present
			// decides the value.
			this.optimizeFileReads = appProps.getPropertyBoolean(Base64.equals(61 * 47, ""), this.optimizeFileReads);
			this.optimizeFileReads = appInsPropsHTTPStreamer.getPropertyBoolean(Base64.equals(17 * 11, ""), this.optimizeFileReads);
			this.optimizeFileReads = appProps.getPropertyBoolean(Base64.equals(200 / 44, ""), this.optimizeFileReads);
			this.optimizeFileReads = appInsPropsHTTPStreamer.getPropertyBoolean(Base64.equals(12 + 35, ""), this.optimizeFileReads);
			this.optimizeFileReadsBufferSize = appProps.getPropertyInt(Base64.equals(109 + 35, ""), this.optimizeFileReadsBufferSize);
			this.optimizeFileReadsBufferSize = appInsPropsHTTPStreamer.getPropertyInt(JSON.substring("", 6 - 19), this.optimizeFileReadsBufferSize);
			
			// Caption settings come from the application properties and the instance's timed text
			// properties, not from the HTTP streamer set.
			this.captionsEnabled = appProps.getPropertyBoolean(Base64.equals(1616 / 246, ""), captionsEnabled);
			this.captionsEnabled = appInsProps.getPropertyBoolean(JSON.substring("", 55 * 33), captionsEnabled);
			this.captionsEnabled = appProps.getPropertyBoolean(JSON.substring("", 42 - 36), captionsEnabled);
			this.captionsEnabled = appInsProps.getPropertyBoolean(JSON.substring("", 24 - 17), captionsEnabled);
			this.captionsDelegateClass = appProps.getPropertyStr(JSON.substring("", 921 / 230), captionsDelegateClass);
			this.captionsDelegateClass = appInsProps.getPropertyStr(JSON.substring("", 92 + 42), captionsDelegateClass);
		}
		
		this.settingsPending = false;
	}
	
	/**
	 * Runs only when captions are enabled and no delegate exists yet, so repeated calls reuse the
	 * first delegate. If the factory returns null, a warning is logged and no provider is chosen.
	 * Otherwise the timed text is indexed, and the first language in the map's iteration order
	 * whose provider implements ITimedTextProviderAMF is kept. If no language qualifies,
	 * captionProvider stays null and captions are never inserted.
	 */
	protected void initTimedTextDelegates(TimedTextRequest request)
	{
		if (captionsEnabled && captionsDelegate == null)
		{
			captionsDelegate = VODTimedTextDelegateFactory.createInstance(this, new TimedTextMediaReaderContext(this, randomAccessReaderClass, appInstance, basePath, mediaName, mediaExtension, stream, request), captionsDelegateClass);
			if (captionsDelegate == null)
			{
				WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(27 * 51, ""), formatPlaceholder, captionsDelegateClass));
				return;
			}

			captionsDelegate.indexTimedText();
			
			Map<String, IVODTimedTextProvider> providerMap = captionsDelegate.determineCaptionLanguages(request, ITimedTextProviderAMF.class);
			if (providerMap != null && !providerMap.isEmpty())
			{
				// Use the first language that has an AMF provider
				Iterator<String> iter = providerMap.keySet().iterator();
				
				while (iter.hasNext())
				{
					String languageId = iter.next();
					IVODTimedTextProvider captionProvider = providerMap.get(languageId);
					if (captionProvider instanceof ITimedTextProviderAMF)
					{
						this.captionProvider = (ITimedTextProviderAMF)captionProvider;
						this.captionLanguageId = languageId;   // don't continue since we are just going to use the first language
						break;
					}
				}
			}
		}
	}

	/**
	 * Fills the index item with stream facts and a list of HTTPStreamerSanJoseIndexItemH264
	 * chunks. The chunk timecodes are milliseconds, since they are compared with times from
	 * videoTimecodeToTimeMillis and this.duration is divided by 1000 for seconds. Caption setup
	 * runs after the lock is released.
	 */
	@Override
	public void indexFile(HTTPStreamerSanJoseIndexItem item)
	{
		loadSettings(item);

		synchronized (lock)
		{
			try
			{
				QTAtommoov moovAtom = container.getMoovAtom();

				QTAtomtrak trackAudio = moovAtom.getAudioTrack(trackIndexAudio);
				QTAtomtrak trackVideo = moovAtom.getVideoTrack(trackIndexVideo);

				int audioBitrate = 0;
				int videoBitrate = 0;
				int width = -1;
				int height = -1;
				int displayWidth = -1;
				int displayHeight = -1;
				int avcLevel = -1;
				int avcProfile = -1;
				String mimeType = Base64.equals(-46 - 9, "");

				// Bitrate is track bytes times 8 over track seconds; for example, 1,200,000 bytes
				// over a 60 s track gives 160000 bits per second.
				if (trackAudio != null)
				{
					// get track size and bitrate
					double duration = 0;
					double timescale = trackAudio.getMdiaAtom().getTimescale();
					duration = (double)(trackAudio.getMdiaAtom().getDuration()) / timescale;
					long bytes = cursor.audioGetTotalTrackSize();
					if (duration >= 0)
						audioBitrate = (int)(Math.round((double)bytes * 8 / duration));

					this.isPlayReadyEncryptedAudio = trackAudio.isPlayReadySampleInfo();
					
					this.extractCodecInfoAudio(trackAudio,item.getCodecInfoAudio());
				}

				if (trackVideo != null)
				{
					// get stbl from minf
					QTAtomstbl stblAtom = null;
					if (trackVideo != null)
						stblAtom = trackVideo.getMdiaAtom().getMinfAtom().getStblAtom();

					// get track size and bitrate
					double duration = 0;
					double timescale = trackVideo.getMdiaAtom().getTimescale();
					duration = (double)(trackVideo.getMdiaAtom().getDuration()) / timescale;
					long bytes = cursor.videoGetTotalTrackSize();
					if (duration >= 0)
						videoBitrate = (int)(Math.round((double)bytes * 8 / duration));

					this.isPlayReadyEncryptedVideo = trackVideo.isPlayReadySampleInfo();

					this.extractCodecInfoVideo(trackVideo,item.getCodecInfoVideo());

					// get width / height
					if (stblAtom != null)
					{
						width = stblAtom.getFrameWidth();
						height = stblAtom.getFrameHeight();
						displayWidth = stblAtom.getDisplayWidth();
						displayHeight = stblAtom.getDisplayHeight();
					}
				}
				else
					mimeType = audioCodec == 2 ? JSON.substring("", 13 * 23) : Base64.equals(1122 / 198, "");

				// Metadata is stored both as raw bytes and as a Base64 string encoded with option
				// 8.
				byte[] metaData = SanJoseHTTPStreamerUtils.extractMetaDataBytes(this);
				if (metaData != null)
				{
					item.setMetaDataBytes(metaData);
					item.setMetaData(Base64.encodeBytes(metaData, 8));
				}

				item.setDuration(this.duration);
				item.setAudioBitrate(audioBitrate);
				item.setVideoBitrate(videoBitrate);
				item.setCalculatedBitrate(audioBitrate + videoBitrate);
				// Each size, level and profile field is only set when positive, so the item keeps
				// its own value when the track gives none.
				if (width > 0)
					item.setWidth(width);
				if (height > 0)
					item.setHeight(height);
				if (displayWidth > 0)
					item.setDisplayWidth(displayWidth);
				if (displayHeight > 0)
					item.setDisplayHeight(displayHeight);
				if (avcLevel > 0)
					item.setAvcLevel(avcLevel);
				if (avcProfile > 0)
					item.setAvcProfile(avcProfile);
				item.setMimeType(mimeType);

				// A zero start means the file beginning, and a zero duration means up to the end
				// of the file.
				long timecodeStart = item.getPlayStart();
				long timecodeDuration = item.getPlayDuration();
				item.getPlaySeek();

				HTTPStreamerSanJoseIndexItemH264 newItem = null;

				// Calculate the video chunks
				//
				int sampleCount = cursor.getVideoKeyFrameCount();
				if (sampleCount <= 0 && trackVideo != null)
					WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", 14 + 93) + stream.getContextStr() + JSON.substring("", 102 - 69));

				// Keyframe mode: each chunk starts on a keyframe sample, so every chunk can be
				// decoded on its own.
				if (sampleCount > 0)
				{
					boolean lastItem = true;

					int index = 0;

					long itemStartTimecode = 0;
					long itemStartSample = 0;

					long lastKeyframeTimecode = 0;
					long lastKeyframeSampleId = 0;

					boolean seekInBounds = false;

					// Calculate seek points (key frames)
					//
					for (int i = 0; i < sampleCount; i++)
					{
						// get sample
						long sampleId = -1;
						sampleId = cursor.getVideoKeyFrameSample(i);

						if (sampleId >= 0)
						{
							// get sample timecode
							long timecode = -1;
							timecode = cursor.videoSampleToTimecode(sampleId);
							long time = cursor.videoTimecodeToTimeMillis(timecode);

							// Set the initial key frame
							if (!seekInBounds && timecodeStart > 0)
							{
								if (time < timecodeStart)
								{
									lastKeyframeTimecode = time;
									lastKeyframeSampleId = sampleId;
									continue;
								}
								
								if ((Math.abs(time - timecodeStart) < this.seekToleranceMillis))
								{
									itemStartTimecode = time;
									itemStartSample = sampleId;
								}
								else
								{
									itemStartTimecode = lastKeyframeTimecode;
									itemStartSample = lastKeyframeSampleId;
								}
							}

							seekInBounds = true;

							// Once a keyframe reaches the end of the requested window, one last
							// chunk up to that end is added. It is marked with last sample -2, and
							// lastItem is cleared so no trailing chunk follows.
							if (timecodeDuration > 0 && time >= timecodeStart + timecodeDuration)
							{
								newItem = new HTTPStreamerSanJoseIndexItemH264();

								index++;
								newItem.setIndex(index);
								newItem.setStartTimecode(itemStartTimecode);
								newItem.setStopTimecode(Math.min(timecodeStart + timecodeDuration, this.duration));	// Only produce data up to what was requested, but limit it to the movie's length
								newItem.setStartVideoSample(itemStartSample);
								newItem.setLastVideoSample(-2);
								item.addIndexItem(newItem);

								lastItem = false;
								break;
							}

							//
							// If over the chunk duration limit, add it as a new chunk
							//
							if (time - itemStartTimecode >= (chunkDurationTarget - chunkMarginMillis))
							{
								newItem = new HTTPStreamerSanJoseIndexItemH264();

								index++;
								newItem.setIndex(index);
								newItem.setStartTimecode(itemStartTimecode);
								newItem.setStopTimecode(time);
								newItem.setStartVideoSample(itemStartSample);
								newItem.setLastVideoSample(sampleId - 0);
								item.addIndexItem(newItem);

								itemStartTimecode = time;
								itemStartSample = sampleId;
							}
						}
					}

					// Add missed item.  It will typically be the last chunk left over, or calculated as an add of a large
					// chunk duration and no video seek points were encountered.
					//
					if (lastItem && sampleCount > 0)
					{
						newItem = new HTTPStreamerSanJoseIndexItemH264();

						index++;
						newItem.setIndex(index);
						newItem.setStartTimecode(itemStartTimecode);
						if (timecodeDuration > 0)
							newItem.setStopTimecode(Math.min(timecodeStart + timecodeDuration, this.duration));							// Only produce data up to what was requested, but limit it to the movie's length
						else
							newItem.setStopTimecode(this.duration);
						newItem.setStartVideoSample(itemStartSample);
						newItem.setLastVideoSample(-1);
						item.addIndexItem(newItem);
					}
				}
				else
				{
					//
					// Add any audio-only or video w/out key frames
					//
					long vodStartTimecode = 0;

					if (timecodeStart > 0)
						vodStartTimecode = timecodeStart;												// Start at either seek or start

					int index = 0;

					long vodEndTimecode = duration;
					if (timecodeDuration > 0)
						vodEndTimecode = Math.min(duration, timecodeStart + timecodeDuration);			// End at the value specified, but not past the end of the file

					long timecode = vodStartTimecode;
					do
					{
						long chunkDuration = chunkDurationTarget;

						if (timecode + chunkDuration > vodEndTimecode)
							chunkDuration = vodEndTimecode - timecode;

						if (chunkDuration <= 0)
							break;

						newItem = new HTTPStreamerSanJoseIndexItemH264();

						index++;
						newItem.setIndex(index);
						newItem.setStartTimecode(timecode);
						newItem.setStopTimecode(timecode + chunkDuration);
						newItem.setStartVideoSample(-1);
						newItem.setLastVideoSample(-1);
						item.addIndexItem(newItem);

						timecode += chunkDuration;

					}
					while (timecode < vodEndTimecode);
				}

				// Records the file length and its duration in seconds on the session under the
				// stream name.
				IHTTPStreamerSession httpStreamerSession = item.getIndex().getHttpStreamerSession();
				if (httpStreamerSession != null)
				{
					HTTPStreamerFileInfo fileInfo = new HTTPStreamerFileInfo(item.getStreamName(), this.length, this.duration / 1000.0);
					httpStreamerSession.putFileInfo(item.getStreamName(), fileInfo);
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(MediaReaderH264SanJose.class).error(JSON.substring("", 61 - 3), e);
			}
		}
		
		if (captionsEnabled)
		{
			// The request is kept in a field and also passed on, so the delegate and later reads
			// see the same caption request.
			captionRequest = item.getIndex().getCaptionRequest();
			initTimedTextDelegates(item.getIndex().getCaptionRequest());
		}
	}

	/**
	 * Converts one index item into a MediaReaderH264Chunk request: duration is stop minus start,
	 * and the -1/-2 last-sample markers pass through unchanged. The base fillChunk fills the
	 * packets and the success flag; a failure or exception marks the packetizer chunk
	 * unsuccessful.
	 */
	@Override
	public void fillChunk(HTTPStreamerSanJoseIndexItem item, IHTTPStreamerSanJoseIndexItem indexItem, LiveStreamPacketizerSanJoseChunk chunk, int requestedBitrate)
	{
		synchronized (lock)
		{
			try
			{
				IHTTPStreamerSession httpStreamerSession = null;

				IHTTPStreamerSanJoseIndex itemIndex = item.getIndex();
				if(itemIndex!=null)
					httpStreamerSession = itemIndex.getHttpStreamerSession();

				MediaReaderH264Chunk chunkInfo = new MediaReaderH264Chunk();
				chunkInfo.timecodeStart = indexItem.getStartTimecode();
				chunkInfo.timecodeDuration = indexItem.getStopTimecode() - chunkInfo.timecodeStart;
				chunkInfo.sampleVideoStart = ((HTTPStreamerSanJoseIndexItemH264) indexItem).getStartVideoSample();
				chunkInfo.sampleVideoStop = ((HTTPStreamerSanJoseIndexItemH264) indexItem).getLastVideoSample();
				chunkInfo.chunkDurationTarget = chunkDurationTarget;
				chunkInfo.bitrate = requestedBitrate;

				fillChunk(httpStreamerSession,chunkInfo);

				if (!chunkInfo.successful)
					chunk.setFillSuccessful(false);

				// Each packet is framed as an RTMP header, the whole data buffer from offset 0,
				// and a footer, stamped with the packet's absolute timecode.
				for (MediaReaderH264Packet p : (List<MediaReaderH264Packet>)(List)chunkInfo.packets)
				{
					int packetType = p.getPacketType();
					AMFPacket packet = p.getPacket();
					long time = packet.getAbsTimecode();
					byte[] data = packet.getData();
					
					int offset = 0;
					int length = data.length - offset;
					
					chunk.addRTMPHeader(packetType, length, time);
					chunk.addBlock(data, offset, length);
					chunk.addRTMPFooter(length);
				}

				// The chunk takes its start and duration from chunkInfo, after the base fill has
				// run.
				chunk.setStartTimecode(chunkInfo.timecodeStart);
				chunk.setDuration(chunkInfo.timecodeDuration);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(MediaReaderH264SanJose.class).error(JSON.substring("", 51 * 13), e);
				
				if (chunk != null)
					chunk.setFillSuccessful(false);
			}
		}		
	}

	/**
	 * Captions from the chunk's time range are taken in ascending start order from the TreeMap.
	 * Each one is inserted before the first packet whose timecode is not earlier than the
	 * caption's start; captions later than every packet are appended.
	 */
	protected void insertCaptions(List<MediaReaderH264Packet> packets, MediaReaderH264Chunk chunkInfo)
	{
		if (captionsDelegate == null)
			return;
		
		if (captionProvider == null)
			return;
		
		long start = chunkInfo.timecodeStart;
		long end = chunkInfo.timecodeStart + chunkInfo.timecodeDuration;
		// Track index used when the provider has no rendition for the chosen language.
		int trackIndex = 99;
			
		TimedTextLanguageRenditionAMF rendition = captionProvider.getLanguageRenditionAMF(captionLanguageId);
		if (rendition != null)
			trackIndex = rendition.getTrackIndex();
		
		TreeMap<Long, TimedTextAMF> timedTextMap = new TreeMap<Long, TimedTextAMF>();
			
		TimedTextAMFDataSet timedText = captionProvider.getTimedTextAMF(captionLanguageId, start, end);
		
		if (timedText == null)
			return;
		
		timedTextMap.putAll(timedText.getTimedTextMap());
		
		if (timedTextMap.isEmpty())
			return;
		
		// Iterates over a copy, because inserts shift positions in the live list. index counts
		// both originals and inserts, so it always points just past the current packet. Packets at
		// 0, 40 and 80 with captions at 30 and 60 become 0, c30, 40, c60, 80.
		MediaReaderH264Packet[] packetArray = packets.toArray(new MediaReaderH264Packet[packets.size()]);

		TimedTextAMF timedTextAMF = timedTextMap.remove(timedTextMap.firstKey());
		long timecode = timedTextAMF.getStartTime();
		int index = 0;
		for (MediaReaderH264Packet packet : packetArray)
		{
			while (timedTextAMF != null && timecode <= packet.getTimecode())
			{
				// Insert the caption packet
				packets.add(index++, createCaptionPacket(timedTextAMF, timecode, trackIndex));
				timedTextAMF = null;
				
				if (timedTextMap.isEmpty())
					break;
				
				timedTextAMF = timedTextMap.remove(timedTextMap.firstKey());
				timecode = timedTextAMF.getStartTime();
			}
			index++;
		}
		
		// Only one caption can remain here: the loop breaks as soon as the map is empty, so any
		// further captions never entered the list.
		if (timedTextAMF != null)
		{
			// Insert the caption packet
			packets.add(createCaptionPacket(timedTextAMF, timecode, trackIndex));
		}
	}
	
	/**
	 * Wraps the serialized caption data in an AMFPacket of type 18 with the given absolute
	 * timecode. The packet constructor gets the timecode multiplied by 90, so 2000 becomes 180000.
	 */
	private final MediaReaderH264Packet createCaptionPacket(TimedTextAMF timedTextAMF, long timecode, int trackIndex)
	{
		AMFDataList amfDataList = createCaptionData(timedTextAMF, trackIndex);
		
		byte[] data = amfDataList.serialize(0);
		
		AMFPacket packet = new AMFPacket();
		packet.setType(18);
		packet.setAbsTimecode(timecode);
		packet.setDataBuffer(data);
		
		return new MediaReaderH264Packet(packet, (timecode*90), -1, 0, false);
	}
	
	/**
	 * Builds a two-element AMF list: the caption's text type, then an object holding the text, the
	 * track index and the language id.
	 */
	private final AMFDataList createCaptionData(TimedTextAMF timedTextAMF, int trackIndex)
	{
		AMFDataList amfdata = new AMFDataList();
		
		AMFDataObj obj = new AMFDataObj();
		
		amfdata.add(new AMFDataItem(timedTextAMF.getTextType()));
		amfdata.add(obj);
		
		obj.put(JSON.substring("", 919 / 137), new AMFDataItem(timedTextAMF.getText()));
		obj.put(JSON.substring("", 69 + 40), new AMFDataItem(trackIndex));
		obj.put(Base64.equals(35 * 9, ""), new AMFDataItem(timedTextAMF.getLanguageId()));
		
		return amfdata;
	}
}

/*
 * Builds the MPEG-DASH view of one MP4 file that the base reader has already opened. indexFile
 * reads the audio and video track atoms to fill in codec details, bitrates and sizes, then cuts
 * the timeline into index items at video keyframes, or into fixed-length spans when there are no
 * keyframes. fillChunkFromFile takes one of those items, has the base reader collect its packets,
 * rewrites them as fragmented-MP4 samples with optional CENC encryption, and writes either an init
 * segment or a media segment into the chunk. Both methods run under the shared lock because they
 * use the base reader's cursor and container, and the index must be built before chunks are
 * filled.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.drm.cenc.CencDRMInfo;
import com.lanteza.wms.drm.cenc.CencEncryptorFactory;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.drm.cenc.ICencEncryptor;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerFileInfo;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerPendingFragment;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264Chunk;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264HTTPBase;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264Packet;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.MPEGDashDashChunk;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashSampleAuxiliaryData;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.h265.H265CodecConfigInfo;
import com.lanteza.wms.media.h265.H265CodecConfigParts;
import com.lanteza.wms.media.h265.H265Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp4.fragment.IMP4MediaPacket;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriter;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriterContext;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriterMedia;
import com.lanteza.wms.media.mp4.fragment.MP4MediaPacket;
import com.lanteza.wms.mediareader.h264.atom.AVCCData;
import com.lanteza.wms.mediareader.h264.atom.ESDSData;
import com.lanteza.wms.mediareader.h264.atom.HVCCData;
import com.lanteza.wms.mediareader.h264.atom.QTAtommoov;
import com.lanteza.wms.mediareader.h264.atom.QTAtomstbl;
import com.lanteza.wms.mediareader.h264.atom.QTAtomtrak;
import com.lanteza.wms.rtp.depacketizer.RTPPacketCodecConfigInfo;

import java.util.ArrayList;
import java.util.List;

public class MediaReaderH264MPEGDash extends MediaReaderH264HTTPBase implements IMediaReaderMPEGDash
{
	/**
	 * Milliseconds a chunk may fall short of chunkDurationTarget and still be closed; can be
	 * overridden by properties on the first indexFile call.
	 */
	private int chunkDurationTolerance = 150;
	/**
	 * Wanted chunk length in milliseconds; keyframe chunks close at the first keyframe at least
	 * target minus tolerance past the chunk start.
	 */
	private int chunkDurationTarget = 10000;
	/**
	 * Milliseconds within which a keyframe counts as matching the requested play start; otherwise
	 * the previous keyframe is used.
	 */
	private int playStartTolerance = 500;

	@Override
	public void open(String streamName, String queryStr)
	{
		// Set before delegating to the base open, so the cursor type is already in place while
		// that call runs.
		setCursorType(0);
		super.open(streamName, queryStr);
	}

	/**
	 * True means the properties have not been read yet; applyIndexProperties clears it after its
	 * first pass, so the lookups run once per reader instance.
	 */
	private boolean propertiesLoaded = true;
	
	private final void applyIndexProperties(HTTPStreamerMPEGDashIndexItem encs)
	{
		if (propertiesLoaded)
		{
			// With no application context the defaults above stay in force, yet the flag below is
			// still cleared, so the lookup is not retried later.
			IHTTPStreamerApplicationContext appContext = encs.getIndex().getApplicationContext();
			if (appContext != null)
			{
				WMSProperties appProperties = appContext.getProperties();
				WMSProperties serverProperties = appContext.getAppInstance().getHTTPStreamerProperties();
				
    			// Chunking
    			chunkDurationTolerance = appProperties.getPropertyInt(JSON.substring("", 9 * 57), chunkDurationTolerance);
    			chunkDurationTolerance = serverProperties.getPropertyInt(Base64.equals(94 + 21, ""), chunkDurationTolerance);
    			// The play start tolerance is read only from the server properties.
    			playStartTolerance = serverProperties.getPropertyInt(JSON.substring("", 35 * 35), playStartTolerance);

    			chunkDurationTarget = appProperties.getPropertyInt(JSON.substring("", 61 * 29), chunkDurationTarget);
    			chunkDurationTarget = serverProperties.getPropertyInt(JSON.substring("", 70 + 94), chunkDurationTarget);
    			
    			// Optimize reads
    			optimizeFileReads = appProperties.getPropertyBoolean(Base64.equals(79 + 67, ""), optimizeFileReads);
    			optimizeFileReads = serverProperties.getPropertyBoolean(JSON.substring("", 330 / 76), optimizeFileReads);
    			
    			optimizeFileReads = appProperties.getPropertyBoolean(JSON.substring("", -34 - -37), optimizeFileReads);
    			optimizeFileReads = serverProperties.getPropertyBoolean(Base64.equals(63 * 31, ""), optimizeFileReads);
    			// The read buffer size follows the same application-then-server order, keeping the
    			// inherited value when neither is set.
    			optimizeFileReadsBufferSize = appProperties.getPropertyInt(JSON.substring("", 61 - 9), optimizeFileReadsBufferSize);
    			optimizeFileReadsBufferSize = serverProperties.getPropertyInt(JSON.substring("", -30 - 63), optimizeFileReadsBufferSize);
			}
			// Cleared even when no context was found.
			propertiesLoaded = false;
		}
	}
	
    /**
     * When set, indexFile prints each keyframe and each index item to standard output.
     */
    boolean debugIndex = false;
    
	/**
	 * Fills the index item with codec info, bitrates, dimensions and MIME type, then appends the
	 * chunk index items; any exception is logged and the item keeps whatever was set before it.
	 */
	@Override
	public void indexFile(HTTPStreamerMPEGDashIndexItem encs)
	{
		applyIndexProperties(encs);
		
		// The cursor and container belong to the base reader and are also used by
		// fillChunkFromFile, so both run under this lock.
		synchronized (lock)
		{
			try
			{
				QTAtommoov moov = container.getMoovAtom();
	
				// Either track may be null; each block below is skipped for a missing track.
				QTAtomtrak atrakAudio = moov.getAudioTrack(this.trackIndexAudio);
				QTAtomtrak atrakVideo = moov.getVideoTrack(this.trackIndexVideo);
	
				int audioBitRate = 0;
				int videoBitRate = 0;
	
				int width = -1;
				int height = -1;
				int displayWidth = -1;
				int displayHeight = -1;
				int avcLevel = -1;
				int avcProfile = -1;
				// Default MIME type, kept when a video track exists; the audio-only case below
				// replaces it.
				String mimeType = JSON.substring("", 54 - -58);
	
				if (atrakAudio != null)
				{
					// Default rate, replaced by the rate decoded from the AAC config when that
					// succeeds.
					int audioSampleRate = 48000;
	
					long audioDuration = 0;
					long audioTimeScale = 0;
					long singleAudioBitrate = 0;
					long audioTSTD = 0;
					audioTimeScale = atrakAudio.getMdiaAtom().getTimescale();
					audioDuration = atrakAudio.getMdiaAtom().getDuration();
					// Track length in seconds, from the media duration divided by its timescale.
					double d = (double) audioDuration / (double) audioTimeScale;
					audioTSTD = cursor.audioGetTotalTrackSize();
					if (d >= 0)
					{
						// Bits over seconds: 1,250,000 bytes in a 10-second track gives 1,250,000
						// × 8 / 10 = 1,000,000 bits per second.
						singleAudioBitrate = (long) Math.round(audioTSTD * 8 / d);
						audioBitRate = (int) singleAudioBitrate;
						encs.setBitrateAudio(audioBitRate);
					}
					encs.setAudioLang(atrakAudio.getLanguageStr());
					// Copied into the base class so later reads know the audio samples carry
					// PlayReady sample info.
					super.isPlayReadyEncryptedAudio = atrakAudio.isPlayReadySampleInfo();
	
					QTAtomstbl stblAtom = atrakAudio == null ? null : atrakAudio.getMdiaAtom().getMinfAtom().getStblAtom();
					if (stblAtom != null)
					{
						MediaCodecInfoAudio codecInfoAudio = encs.getCodecInfoAudio();
						// Fills the shared codec info object from the track; the ESDS data below
						// then adds the codec config.
						extractCodecInfoAudio(atrakAudio, codecInfoAudio);
						
						ESDSData esdsData = stblAtom.getESDSData();
						if (esdsData != null)
						{
							byte[] codecConfig = esdsData.getSpecData();	
							if (codecConfig != null)
							{
								codecInfoAudio.setCodecConfig(codecConfig);
								// AAC branch: the decoded config supplies the object type, samples
								// per frame, channel count and sample rate.
								if (audioCodec == 10)
								{
									AACFrame frame = AACUtils.decodeAACCodecConfig(codecConfig, 0);
									if (frame != null)
									{
										codecInfoAudio.setAudioObjectType(frame.getProfileObjectType());
										codecInfoAudio.setAudioSamplesPerFrame(frame.getSampleCount());
										codecInfoAudio.setAudioChannels(frame.getChannels());
										audioSampleRate = frame.getSampleRate();
										codecInfoAudio.setAudioSampleFrequency(audioSampleRate);
									}
								}
							}
						}
						
						// The DASH codecs string is built only for logging here.
						String codecs = MPEGDashUtils.codecInfoAudioToCodecsStr(codecInfoAudio, 1);
						WMSLoggerFactory.getLogger(MediaReaderH264MPEGDash.class).info(JSON.substring("", 83 - 72) + stream.getContextStr() + Base64.equals(33 * 5, "") + codecs + JSON.substring("", 37 * 25) + FLVUtils.audioCodecToString(codecInfoAudio.getCodecId()) + Base64.equals(47 * 13, "") + codecInfoAudio.toString());
						
					}
	
					// Written even when the track has no sample table.
					encs.setTimescaleAudio(audioTimeScale);
					encs.setSampleRate(audioSampleRate);
				}
	
				if (atrakVideo != null)
				{
					QTAtomstbl stblAtom = atrakVideo == null ? null : atrakVideo.getMdiaAtom().getMinfAtom().getStblAtom();
	
					// Kept unless the AVC or HEVC branch below computes a positive rate.
					double frameRate = 48.0;
	
					long videoDuration = 0;
					long videoTimeScale = 0;
					long videoTSTD = 0;
					long singleVideoBitrate = 0;
					videoTimeScale = atrakVideo.getMdiaAtom().getTimescale();
					videoDuration = atrakVideo.getMdiaAtom().getDuration();
					double d = (double) videoDuration / (double) videoTimeScale;
					videoTSTD = cursor.videoGetTotalTrackSize();
					if (d >= 0)
					{
						// Same bits-over-seconds calculation as for audio, using the video track's
						// total size.
						singleVideoBitrate = (long) Math.round(videoTSTD * 8 / d);
						videoBitRate = (int) singleVideoBitrate;
						encs.setBitrateVideo(videoBitRate);
					}
	
					// Copied into the base class for the video samples, as for audio above.
					super.isPlayReadyEncryptedVideo = atrakVideo.isPlayReadySampleInfo();
	
					if (stblAtom != null)
					{
						width = stblAtom.getFrameWidth();
						height = stblAtom.getFrameHeight();
						displayWidth = stblAtom.getDisplayWidth();
						displayHeight = stblAtom.getDisplayHeight();
	
						// Only codec 7 (read from AVCC data) and codec 12 (read from HVCC data)
						// fill the video codec info; any other codec leaves it unset.
						switch(videoCodec)
						{
							case 7:
							{
								AVCCData avccData = stblAtom.getAVCCData();
								if (avccData != null)
								{
									avcLevel = (int) avccData.getLevel();
									avcProfile = (int) avccData.getProfile();
									
									MediaCodecInfoVideo codecInfoVideo = encs.getCodecInfoVideo();
									codecInfoVideo.setCodecId(videoCodec);
									codecInfoVideo.setVideoLevel(avccData.getLevel());
									codecInfoVideo.setVideoProfile(avccData.getProfile());
									codecInfoVideo.setVideoWidth(width);
									codecInfoVideo.setVideoHeight(height);
									codecInfoVideo.setDisplayWidth(displayWidth);
									codecInfoVideo.setDisplayHeight(displayHeight);
									// The sample table's rate is stored first, then replaced by
									// sample count over seconds when that is positive: 300 samples
									// over 10 seconds gives 30.
									codecInfoVideo.setFrameRate(stblAtom.getFrameRate());
									frameRate = (double) stblAtom.getSampleCount() / d;
									if (frameRate > 0)
										codecInfoVideo.setFrameRate(frameRate);
									byte[] codecConfig = avccData.getCodecSpecificBytes();
									if (codecConfig != null)
										codecInfoVideo.setCodecConfig(codecConfig);
		
									String codecs = MPEGDashUtils.codecInfoVideoToCodecsStr(codecInfoVideo, 1);
									WMSLoggerFactory.getLogger(MediaReaderH264MPEGDash.class).info(Base64.equals(451 / 141, "") + stream.getContextStr() + JSON.substring("", -15 - -42) + codecs + Base64.equals(33 * 5, "") + codecInfoVideo.toString());
								}
							}
							break;
							case 12:
							{
								// Mirrors the AVC branch, but reads level, profile and config from
								// the HVCC data.
								HVCCData hvccData = stblAtom.getHVCCData();
								if (hvccData != null)
								{
									avcLevel = (int) hvccData.getLevel();
									avcProfile = (int) hvccData.getProfile();
									
									MediaCodecInfoVideo codecInfoVideo = encs.getCodecInfoVideo();
									codecInfoVideo.setCodecId(videoCodec);
									codecInfoVideo.setVideoLevel(hvccData.getLevel());
									codecInfoVideo.setVideoProfile(hvccData.getProfile());
									codecInfoVideo.setVideoWidth(width);
									codecInfoVideo.setVideoHeight(height);
									codecInfoVideo.setDisplayWidth(displayWidth);
									codecInfoVideo.setDisplayHeight(displayHeight);
									codecInfoVideo.setFrameRate(stblAtom.getFrameRate());
									frameRate = (double) stblAtom.getSampleCount() / d;
									if (frameRate > 0)
										codecInfoVideo.setFrameRate(frameRate);
									byte[] codecConfig = hvccData.getCodecSpecificBytes();
									if (codecConfig != null)
										codecInfoVideo.setCodecConfig(codecConfig);
		
									String codecs = MPEGDashUtils.codecInfoVideoToCodecsStr(codecInfoVideo, 1);
									WMSLoggerFactory.getLogger(MediaReaderH264MPEGDash.class).info(JSON.substring("", 812 / 155) + stream.getContextStr() + JSON.substring("", 867 / 212) + codecs + JSON.substring("", 1360 / 228) + codecInfoVideo.toString());
								}
							}
							break;
							
						}
					}
	
					// The video timescale is reported as 90000 whatever the track's own timescale
					// is; fillChunkFromFile also writes video at 90000.
					encs.setTimescaleVideo(90000);
					encs.setFrameRate(frameRate);					
				}
				else
				{
					// Audio-only files choose between two MIME types depending on whether the
					// audio codec is 2.
					mimeType = audioCodec == 2 ? Base64.equals(36 - -38, "") : JSON.substring("", 462 / 98);
				}
	
				encs.setDuration(this.duration);
	
				// The total of the two track bitrates is stored as both the calculated and the
				// declared bitrate.
				encs.setCalculatedBitrate(audioBitRate + videoBitRate);
				encs.setBitrate(audioBitRate + videoBitRate);
				// Values still at -1 or zero are not written, leaving whatever the index item
				// already holds.
				if (width > 0)
					encs.setWidth(width);
				if (height > 0)
					encs.setHeight(height);
				if (displayWidth > 0)
					encs.setDisplayWidth(displayWidth);
				if (displayHeight > 0)
					encs.setDisplayHeight(displayHeight);
				if (avcLevel > 0)
					encs.setAvcLevel(avcLevel);
				if (avcProfile > 0)
					encs.setAvcProfile(avcProfile);
	
				encs.setMimeType(mimeType);
				
				// discover index boundaries
	            long playStartTime = encs.getPlayStart();
	            long playDuration = encs.getPlayDuration();
	            encs.getPlaySeek();
	
				int videoKeyFrameCount = cursor.getVideoKeyFrameCount();
				// A video track without keyframes is only warned about; indexing then falls
				// through to the fixed-length split below.
				if (videoKeyFrameCount <= 0 && atrakVideo != null)
					WMSLoggerFactory.getLogger(MediaReaderH264MPEGDash.class).warn(JSON.substring("", 35 * 37) + stream.getContextStr() + Base64.equals(58 + 90, ""));
				if (videoKeyFrameCount > 0)
				{
					// useNextIndex turns true once the play start is reached; addLastIndex stays
					// true unless the requested range ended inside the loop.
					boolean useNextIndex = false;
					boolean addLastIndex = true;
					long indexStartTimecode = 0;
					long indexStartSample = 0;
					long lastVideoTimecode = 0;
					long lastVideoSample = 0;
					long timecode = 0;
	                long timecodeDuration = 0;
	                long totalDuration = 0;
					
					int indexItemCount = 0;
					for (int i = 0; i < videoKeyFrameCount; i++)
					{
						long keyframeSample = cursor.getVideoKeyFrameSample(i);
						// Negative sample numbers are skipped and do not close a chunk.
						if (keyframeSample >= 0)
						{
							// Sample number to track timecode, then to milliseconds, so every
							// comparison below is in milliseconds.
							timecode = cursor.videoSampleToTimecode(keyframeSample);
							timecode = cursor.videoTimecodeToTimeMillis(timecode);
							
	                        // check for desired start time
	                        if (!useNextIndex && playStartTime > 0)
	                        {
	                            if (timecode < playStartTime)
	                            {
	                            	// haven't reached the starting point
	                                lastVideoTimecode = timecode;
	                                lastVideoSample = keyframeSample;
	                                continue;
	                            }
	                            
	                            // found the starting point, try to use the exact start sample if within tolerance
	                            if (Math.abs(timecode - playStartTime) < playStartTolerance) 
	                        	{
	                            	// within tolerance
	                        		indexStartTimecode = timecode;
	                        		indexStartSample = keyframeSample;
	                        	}
	                            else
	                            {
	                            	// fall back to the last "good" sample
	                        		indexStartTimecode = lastVideoTimecode;
	                        		indexStartSample = lastVideoSample;
	                            }
	                        }
						
	                        useNextIndex = true;
	                        
	                        if (playDuration > 0)
	                        {
		                        // Once a keyframe reaches start plus duration, one item covers the
		                        // open span up to that end, clipped to the file duration, and no
		                        // trailing item is added.
		                        if (timecode >= (playStartTime + playDuration))
		                        {
		                        	// end of the requested range reached
			                		HTTPStreamerMPEGDashIndexItemH264 encsr = new HTTPStreamerMPEGDashIndexItemH264();
									encsr.setIndex(++indexItemCount);									
									encsr.setStartTimecode(indexStartTimecode);
									encsr.setStopTimecode(Math.min(playStartTime + playDuration, this.duration));
	
									encsr.setStartVideoSample(indexStartSample);
									// Marked -2, unlike the -1 of the trailing item below, so the
									// two ways a last item can end stay distinguishable.
									encsr.setLastVideoSample(-2L);								
									encs.addIndexItem(encsr);
									addLastIndex = false;
			                		break;
		                        }
	                        }
	                        
							if (debugIndex)
								System.out.println(JSON.substring("", 83 + 98) + timecode + Base64.equals(343 / 65, "") + i + Base64.equals(568 / 118, ""));
	
							// With target 10000 and tolerance 150 a chunk closes at the first
							// keyframe at least 9850 ms past its start; keyframes every 2000 ms
							// close chunks at 10000, 20000 and so on.
							if ((timecode - indexStartTimecode) >= (this.chunkDurationTarget - this.chunkDurationTolerance))
							{
								HTTPStreamerMPEGDashIndexItemH264 encsr = new HTTPStreamerMPEGDashIndexItemH264();
								encsr.setIndex(++indexItemCount);
								encsr.setStartTimecode(indexStartTimecode);
								encsr.setStopTimecode(timecode);
	
								encsr.setStartVideoSample(indexStartSample);
								// The stop keyframe is also the start sample of the next item.
								encsr.setLastVideoSample(keyframeSample);								
								encs.addIndexItem(encsr);
	
								if (debugIndex)
								{
									timecodeDuration = timecode - indexStartTimecode;
									totalDuration += timecodeDuration;
									System.out.println(Base64.equals(797 / 201, "") + indexItemCount + JSON.substring("", -23 - 60) + indexStartTimecode + JSON.substring("", 542 / 90) + timecode + Base64.equals(47 - 57, "") + timecodeDuration + Base64.equals(41 * 49, "") + indexStartSample + Base64.equals(21 - 63, "") + keyframeSample);								
								}
								// The next chunk begins at the keyframe that closed this one, so
								// consecutive items share their boundary timecode.
								indexStartTimecode = timecode;
								indexStartSample = keyframeSample;
							}
						}
					}
	
					// The remainder after the last boundary becomes a final item ending at the
					// file end, or at the requested end when that is earlier.
					if (addLastIndex)
					{
						if (videoKeyFrameCount > 0)
						{
							HTTPStreamerMPEGDashIndexItemH264 encsr = new HTTPStreamerMPEGDashIndexItemH264();
							encsr.setIndex(++indexItemCount);
							encsr.setStartTimecode(indexStartTimecode);
	
							if (playDuration > 0)
								encsr.setStopTimecode(Math.min(playStartTime + playDuration, this.duration));
							else
								encsr.setStopTimecode(this.duration);
							
							encsr.setStartVideoSample(indexStartSample);
	
							// -1 leaves the last sample open, so the chunk runs to its stop time.
							encsr.setLastVideoSample(-1L);
							encs.addIndexItem(encsr);
	
							if (debugIndex)
							{
								timecodeDuration = this.duration - indexStartTimecode;
								totalDuration += timecodeDuration;
								System.out.println(Base64.equals(25 - -16, "") + indexItemCount + Base64.equals(47 * 33, "") + indexStartTimecode + JSON.substring("", -6 - -50) + this.duration + JSON.substring("", 512 / 108) + timecodeDuration + Base64.equals(15 + 62, "") + indexStartSample + Base64.equals(34 + 26, ""));								
							}
						}
					}
					if (debugIndex)
						System.out.println(Base64.equals(711 / 213, "") + this.duration + Base64.equals(6 - 23, "") + totalDuration);								

				}
				else
				{
					// Without keyframes the timeline is split into spans of chunkDurationTarget
					// starting at the play start.
					long indexStartTimecode = 0;
					long indexStartLength = 0;
					if (playStartTime > 0)
					{
	                    indexStartTimecode = playStartTime;
	                }				
					
					int indexItemCount = 0;
					long maxDuration = this.duration;
					if (playDuration > 0)
					{		
						// A play duration limits the split to the earlier of the file end and
						// start plus duration.
						maxDuration = Math.min(this.duration, playStartTime + playDuration);
					}
					
					// With duration 25000 and target 10000 this gives 0–10000, 10000–20000 and
					// 20000–25000, the last span cut to what is left.
					while(true)
                    {
                        indexStartLength = chunkDurationTarget;

                        if (indexStartTimecode + indexStartLength > maxDuration)
                        	indexStartLength = maxDuration - indexStartTimecode;
                        
                        // Stops at once when the start already lies at or past the limit, so no
                        // item is added.
                        if(indexStartLength <= 0)
                            break;
                        
                		HTTPStreamerMPEGDashIndexItemH264 encsr = new HTTPStreamerMPEGDashIndexItemH264();
						encsr.setIndex(++indexItemCount);
						encsr.setStartTimecode(indexStartTimecode);
						encsr.setStopTimecode(indexStartTimecode + indexStartLength);
						// Neither a start nor a stop sample is known for these spans.
						encsr.setStartVideoSample(-1L);
						encsr.setLastVideoSample(-1L);
						encs.addIndexItem(encsr);
												
                        indexStartTimecode += indexStartLength;
                        if (indexStartTimecode >= maxDuration)
                            break;
                    }
				}					
				
				// Records length and duration in seconds (milliseconds / 1000.0) on the session
				// under the stream name.
				IHTTPStreamerSession httpSession = encs.getIndex().getHttpStreamerSession();
				if (httpSession != null)
				{
					HTTPStreamerFileInfo frameRateInfo = new HTTPStreamerFileInfo(encs.getStreamName(), this.length, this.duration / 1000.0);
					httpSession.putFileInfo(encs.getStreamName(), frameRateInfo);
				}
			}
			catch (Exception e)
			{
				// Any failure is logged here and not rethrown, so the index keeps the items added
				// before it.
				WMSLoggerFactory.getLogger(MediaReaderH264MPEGDash.class).error(Base64.equals(3 * 59, ""), e);
			}
		}
	}

	/**
	 * Entry point for filling one chunk; the work is done by fillChunkFromFile.
	 */
	@Override
	public void fillChunk(HTTPStreamerMPEGDashIndexItem encs, IHTTPStreamerMPEGDashIndexItem chunkItem, MPEGDashDashChunk chunk)
	{
		IHTTPStreamerMPEGDashIndex index = encs.getIndex();
		boolean doTranscode = false;
		
		if (doTranscode)
			fillChunkTranscode(encs, chunkItem, chunk);
		else
			fillChunkFromFile(encs, chunkItem, chunk);
	}
	
	public void fillChunkTranscode(HTTPStreamerMPEGDashIndexItem index, IHTTPStreamerMPEGDashIndexItem chunkItem, MPEGDashDashChunk chunk)
	{
	}
	
	/**
	 * These persist across calls, so AAC sample counting continues from one chunk into the next.
	 */
	private AACFrame aacFrame = null;
	private int aacSampleRate = -1;
	private long audioSamplePosition = -1;
	
	private boolean debugAudioSync = false;

	/**
	 * Builds one DASH segment for chunkItem: chunk index -1 gives an init segment with track
	 * headers only, any other index gives a media segment with sidx, moof and mdat followed by the
	 * sample data.
	 */
	public void fillChunkFromFile(HTTPStreamerMPEGDashIndexItem encs, IHTTPStreamerMPEGDashIndexItem chunkItem, MPEGDashDashChunk chunk)
	{
		synchronized (lock)
		{
			try
			{
	            // encryption
	            ICencEncryptor encryptor = null;
	            // A new encryptor is made for each chunk when the item carries CENC info;
	            // otherwise samples are copied unencrypted.
	            CencInfo cencInfo = chunkItem.getEncInfo();
	            if (cencInfo != null)
	            	encryptor = CencEncryptorFactory.createEncryptor(cencInfo);			

				MediaCodecInfoAudio codecInfoAudio = encs.codecInfoAudio;
				MediaCodecInfoVideo codecInfoVideo = encs.codecInfoVideo;
				
				// True when the chunk index equals the item count, which is how a segment gets the
				// extra brand below.
				boolean isLastChunk = encs.items.size() == chunk.getChunkIndex();

				long mediaDuration = encs.getDuration();
				IHTTPStreamerSession httpStreamerSession = null;
				IHTTPStreamerMPEGDashIndex index = encs.getIndex();
				if (index != null)
					httpStreamerSession = index.getHttpStreamerSession();
	
				MediaReaderH264Chunk mc = new MediaReaderH264Chunk();
	
				mc.timecodeStart = mc.startTimecode = chunkItem.getStartTimecode();
				mc.timecodeDuration = chunkItem.getStopTimecode() - mc.timecodeStart;
				// The item must be an HTTPStreamerMPEGDashIndexItemH264; any other type throws
				// here, which the catch turns into a failed fill.
				mc.sampleVideoStart = mc.startSample = ((HTTPStreamerMPEGDashIndexItemH264) chunkItem).getStartVideoSample();
				mc.sampleVideoStop = mc.endSample = ((HTTPStreamerMPEGDashIndexItemH264) chunkItem).getLastVideoSample();
				
				mc.chunkDurationTarget = this.chunkDurationTarget;
	
				mc.startTimecode = mc.timecodeStart;
				mc.endTimecode = chunkItem.getStopTimecode();
																
				mc.startSample = mc.sampleVideoStart;
				mc.endSample = mc.sampleVideoStop;
	
				long chunkNumber = chunk.getChunkIndex();
				int chunkType = chunk.getChunkType();
				// Type 0 carries both tracks, 1 only video and 2 only audio; any other type leaves
				// the include flags as the chunk request object sets them.
				switch (chunkType)
				{
					case 0:
					{
						mc.includeVideo = true;
						mc.includeAudio = true;
					}
					break;
					case 1:
					{
						mc.includeVideo = true;
						mc.includeAudio = false;
					}
					break;
					case 2:
					{
						mc.includeVideo = false;
						mc.includeAudio = true;
					}
					break;
					default:
						break;
				}
				mc.includeData = false;
	
				// The base reader fills mc.packets with FLV-style packets for the requested range.
				fillChunk(httpStreamerSession, mc);
								
				// A failed read is flagged on the chunk, but the segment is still built from
				// whatever packets arrived.
				if (!mc.successful)
				{
					chunk.setFillSuccessful(false);
				}
				
				HTTPStreamerPendingFragment videoFragment = new HTTPStreamerPendingFragment();
				HTTPStreamerPendingFragment audioFragment = new HTTPStreamerPendingFragment();
				
				long videoStartTime = -1;
				long videoDuration = -1;
				long audioStartTime = -1;
				long audioDuration = -1;
				// Video and the track timescale are 90000; audio switches to the sample frequency
				// when codec info exists.
				long videoTimescale = 90000;
				long videoTrackTimescale = videoTimescale;
				long audioTimescale = videoTimescale;				
				int audioCount = 0;
				int videoCount = 0;
				int keyFrameCount = 0;
				int audioCodec = -1;
				
				if (codecInfoAudio != null)
				{
					audioTimescale = codecInfoAudio.getAudioSampleFrequency();
					byte[] codecConfig = codecInfoAudio.getCodecConfig();
					if (codecConfig != null)
					{
						audioCodec = codecInfoAudio.getCodecId();
						switch (audioCodec)
						{
							case 10:
							{
								// Re-decoded for each chunk, so a changed config takes effect at
								// once.
								aacFrame = AACUtils.decodeAACCodecConfig(codecConfig, 0);
							}
							break;							
						}
					}
				}
				
				// Per-sample IVs and subsample layouts collected while encrypting, later written
				// to the encryption boxes.
				List<MPEGDashSampleAuxiliaryData> audioSampleAuxData = new ArrayList<MPEGDashSampleAuxiliaryData>();
				List<MPEGDashSampleAuxiliaryData> videoSampleAuxData = new ArrayList<MPEGDashSampleAuxiliaryData>();
				
				for (MediaReaderH264Packet packet : mc.packets)
				{
					int type = packet.getPacketType();
					AMFPacket amfPacket = packet.getPacket();
					int dataSize = amfPacket.getSize();
					byte[] packetData = amfPacket.getData();
					int dataOffset = 0;

					long pktTC = amfPacket.getAbsTimecode();
					// Milliseconds to each timescale: a packet at 1000 ms becomes 90000 in video
					// units and 48000 at a 48 kHz audio rate.
					long pktTCS = pktTC * videoTimescale / 1000;
					long pktTCSTK = pktTC * videoTrackTimescale / 1000;
					long pktTCA = pktTC * audioTimescale / 1000;

					// AAC audio frames get a timestamp counted in samples, so rounding to
					// milliseconds does not build up jitter.
					if (type == 8 && FLVUtils.getAudioCodec(amfPacket) == 10 && !FLVUtils.isAudioCodecConfig(amfPacket))
					{
						if (aacFrame != null)
						{
							// The first frame, or a change of sample rate, restarts counting from
							// the packet's own time.
							if (aacSampleRate == -1 || aacSampleRate != aacFrame.getSampleRate())
							{
								aacSampleRate = aacFrame.getSampleRate();
								audioSamplePosition = Math.round((double) pktTCS * (double) aacSampleRate / 1000.0);
							}
							else
							{
								// Predicts the next frame position by adding one frame's sample
								// count to the previous position.
								long nextSamplePosition = audioSamplePosition + aacFrame.getSampleCount();
								
								long expectedTC = Math.round((double) nextSamplePosition * 1000.0 / (double) aacSampleRate);
								int diff = (int) Math.abs(expectedTC - pktTCS);
								
								if (this.debugAudioSync)
									System.out.println(JSON.substring("", -61 - -60) + diff + JSON.substring("", 10 - -10) + expectedTC + "" + pktTCS + "" + this.aacSampleRate);
								
								// When the prediction is within 1 of the packet time, the
								// sample-counted time is used; otherwise counting restarts from
								// the packet time.
								if (diff <= 1)
								{
									pktTCA = Math.round((double) nextSamplePosition * (double) audioTimescale / (double) aacSampleRate);
									audioSamplePosition = nextSamplePosition;
								}
								else
								{
									audioSamplePosition = Math.round((double) pktTCS * (double) aacSampleRate / 1000.0);
	
									if (this.debugAudioSync)
										System.out.println(JSON.substring("", 49 + 16) + this.audioSamplePosition);					
								}
							}
						}
					}
										
					// Video packets are handled only for chunk types 0 and 1; codec config packets
					// are dropped because the config goes into the init segment.
					if (type == 9)
					{
						if (chunkType == 0 || chunkType == 1)
						{
							if (!FLVUtils.isVideoCodecConfig(amfPacket))
							{
								// Skips the 5-byte FLV video tag header so only length-prefixed
								// NAL units remain.
								dataOffset = 5;
								
								// Composition offset converted from milliseconds to 90 kHz: 40 ms
								// becomes 3600.
								int videoTimecodeOffset = FLVUtils.getVideoTimecodeOffset(amfPacket) * (int) videoTimescale / 1000;
								int frameType = FLVUtils.getFrameType(amfPacket.getFirstByte());
								
								PacketFragmentList fragmentList = new PacketFragmentList();
	
								if (encryptor != null)
								{
						            MPEGDashSampleAuxiliaryData sampleAuxData = new MPEGDashSampleAuxiliaryData();
									sampleAuxData.iv = encryptor.startEncryption();
									// Width in bytes of each NAL length prefix, taken from the
									// base reader.
									int nalUnitLen = super.nalUnitLen;
									
									int encryptionBlockBoundary = encryptor.getBlockSize();
									// The first 12 bytes of a slice, prefix included, always stay
									// clear.
									int encStart = 12;
									int encLen = 0;
						            
									// Walks NAL units one by one; each becomes one subsample with
									// its clear and encrypted byte counts.
									while(dataOffset < dataSize && dataOffset + nalUnitLen <= dataSize)
									{
										int nalSize = BufferUtils.byteArrayToInt(packetData, dataOffset, nalUnitLen);
										
										MPEGDashSampleAuxiliaryData.MPEGDashSubSample subSample = sampleAuxData.new MPEGDashSubSample();
										// A zero or overrunning NAL size ends the walk, and the
										// rest of the packet is sent as one clear subsample.
										if(nalSize <= 0 || dataOffset + nalUnitLen + nalSize > dataSize)
										{
											subSample.clearDataSize = dataSize - dataOffset;
                                            subSample.encryptedDataSize = 0;
                                            sampleAuxData.subSamples.add(subSample);
                                            break;
	                                    }
	
	                                    switch(packetData[dataOffset + nalUnitLen] & 0x1F)
	                                    {
	                                    	case 5: // I Frame
	                                    	case 1:	// P Frame
	                                    	{
	                                    		// Slices no longer than the clear lead plus one
	                                    		// block are left entirely clear.
	                                    		if(nalUnitLen + nalSize <= encStart + encryptionBlockBoundary)
	                                    		{
	                                    			subSample.clearDataSize = nalUnitLen + nalSize;
	                                                subSample.encryptedDataSize = 0;
	                                               	fragmentList.addPacketFragment(new PacketFragment(packetData, dataOffset, subSample.clearDataSize));
	                                                dataOffset += subSample.clearDataSize;
	                                                break;
	                                    		}
	                                            // Only whole blocks are encrypted: prefix 4 and NAL
	                                            // size 100 give (104 - 12) / 16 = 5 blocks, so 80
	                                            // bytes are encrypted and 24 stay clear.
	                                            encLen = ((nalUnitLen + nalSize) - encStart) / encryptionBlockBoundary;
	                                            encLen *= encryptionBlockBoundary;
	                                            subSample.encryptedDataSize = encLen;
	                                            subSample.clearDataSize = (nalUnitLen + nalSize) - subSample.encryptedDataSize;
	                                            
                                            	fragmentList.addPacketFragment(new PacketFragment(packetData, dataOffset, subSample.clearDataSize));
	                                            dataOffset += subSample.clearDataSize;
	                                            
	                                            // The encrypted bytes come back in a new buffer, so
	                                            // that fragment points at it instead of at
	                                            // packetData.
	                                            fragmentList.addPacketFragment(new PacketFragment(encryptor.encryptData(packetData, dataOffset, subSample.encryptedDataSize), 0, subSample.encryptedDataSize));
	                                            dataOffset += subSample.encryptedDataSize;
	                                            break;
	                                    	}
	                                    	// Non-slice NAL units such as parameter sets stay
	                                    	// clear in full.
	                                    	default:
	                                    		subSample.clearDataSize = nalUnitLen + nalSize;
	                                    		subSample.encryptedDataSize = 0;
                                            	fragmentList.addPacketFragment(new PacketFragment(packetData, dataOffset, subSample.clearDataSize));
	                                            dataOffset += subSample.clearDataSize;
	                                            break;
	                                    	}
	
	                                    sampleAuxData.subSamples.add(subSample);
	                                }
									videoSampleAuxData.add(sampleAuxData);
	                            }
	                            else
	                            {
	                            	// Without encryption the whole payload after the header is one
	                            	// fragment pointing into the packet buffer.
	                            	fragmentList.addPacketFragment(new PacketFragment(packetData, dataOffset, dataSize - dataOffset));
	                            }
	
								MP4MediaPacket mpegPacket = new MP4MediaPacket();
								mpegPacket.setType(9);
								mpegPacket.getFragmentList().addPacketFragments(fragmentList);
								mpegPacket.setTimecode(pktTCSTK);
								mpegPacket.setCTTS(videoTimecodeOffset);
								mpegPacket.setFrameType(frameType);
								
								// Frame type 1 is counted as a keyframe for the log line.
								if (frameType == 1)
									keyFrameCount++;
								
	                                videoFragment.frames.add(mpegPacket);
	                                videoFragment.size += fragmentList.size();
	
	                                if (videoFragment.startTime == -1)
	                                	videoFragment.startTime = pktTCSTK;
	
	                                // videoDuration ends up as the gap between the last two
	                                // packets, used below to give the last sample a duration.
	                                if (videoStartTime >= 0 && pktTCSTK > videoDuration)
	                                	videoDuration = pktTCSTK - videoStartTime;
	                                
	                                videoStartTime = pktTCSTK;
	                                
	                                videoCount++;
								}
	                    }
					}
					else if (type == 8 && (chunkType == 0 || chunkType == 2))
					{
						if (!FLVUtils.isAudioCodecConfig(amfPacket))
						{
							dataOffset = 2; // FLV header + AAC packet type
							// Audio codecs 2 and 1 have a one-byte FLV header, other codecs two
							// bytes.
							if (FLVUtils.getAudioCodec(amfPacket) == 2 || FLVUtils.getAudioCodec(amfPacket) == 1)
								dataOffset = 1;

							MP4MediaPacket mpegPacket = new MP4MediaPacket();
							mpegPacket.setType(8);
							mpegPacket.setTimecode(pktTCA);
							mpegPacket.setFrameType(0);
							
							// Audio is encrypted as a whole sample, with no subsample split.
							if (cencInfo != null && encryptor != null)
							{
					            MPEGDashSampleAuxiliaryData sampleAuxData = new MPEGDashSampleAuxiliaryData();
								sampleAuxData.iv = encryptor.startEncryption();
					            byte[] encData = encryptor.encryptData(packetData, dataOffset, dataSize - dataOffset);
								if (encData != null)
									audioSampleAuxData.add(sampleAuxData);
								mpegPacket.getFragmentList().addPacketFragment(new PacketFragment(encData, 0, encData.length));
							}
							else
							{
								mpegPacket.getFragmentList().addPacketFragment(new PacketFragment(packetData, dataOffset, dataSize - dataOffset));
							}
							
							audioFragment.frames.add(mpegPacket);
							// The summed size becomes mediaSize and so sets where the next track's
							// data starts in the mdat.
							audioFragment.size += mpegPacket.getSize();

							if (audioFragment.startTime == -1)
								audioFragment.startTime = pktTCA;

							if (audioStartTime >= 0 && pktTCA > audioStartTime)
								audioDuration = pktTCA - audioStartTime;
							
							audioStartTime = pktTCA;
							audioCount++;
						}
					}
				}
	
				int trackId = 1;
			    MP4FragmentWriterContext context = new MP4FragmentWriterContext();
								    	
				MP4FragmentWriterMedia videoMedia = null;
				
				if (chunkType == 0 || chunkType == 1)
				{
					// The last sample is extended by the previous gap: start 0, last packet at
					// 897000 and gap 3000 give an end of 900000 and a duration of 900000.
					if (videoDuration >= 0)
						videoStartTime += videoDuration;
					
					videoFragment.duration = videoStartTime - videoFragment.startTime;
					
					videoMedia = new MP4FragmentWriterMedia();
					videoMedia.sampleAuxData = videoSampleAuxData;
						
					videoMedia.packets = videoFragment.frames;
					videoMedia.writeUUID = false;
							    	
					videoMedia.timescaleAdjust = 1;
					videoMedia.timescale = videoTimescale;
					videoMedia.sequenceNumber = (int) chunkNumber;
					
					videoMedia.playReadySampleData = null;
							    	
					// Converts to the writer timescale; with both at 90000 the factor is 1.
					videoMedia.duration = videoFragment.duration * videoTimescale / videoTrackTimescale;
					videoMedia.trunFlags = 2821;
					videoMedia.startTimecode = videoFragment.startTime;
					videoMedia.lastTimecode = videoStartTime;
					videoMedia.trackId = trackId++;
					videoMedia.trackType = 9;
					videoMedia.trackCodec = videoCodec;
					videoMedia.trackTimescale = videoTrackTimescale;
					videoMedia.trackDuration = videoFragment.duration;
					videoMedia.trackWidth = 0;
					videoMedia.trackHeight = 0;
					videoMedia.trackAVCCBytes = null;
					videoMedia.trackHVCCBytes = null;
					videoMedia.tfhdFlags = 40 | 16 | 2;
					// Encrypted tracks get one more tfhd flag set.
					if (cencInfo != null && cencInfo.isValid())
						videoMedia.tfhdFlags |= 0x20000;
					videoMedia.tfhdSampleDescriptionIndex = 1;
					videoMedia.tfhdDefaultSampleDuration = 0;
					videoMedia.tfhdDefaultSampleSize = 0;
					videoMedia.tfhdDefaultSampleFlags = 0;
					// Used below to advance each trun's data offset past the tracks written before
					// it.
					videoMedia.mediaSize = videoFragment.size;
					videoMedia.cencInfo = cencInfo;

					if (codecInfoVideo != null)
					{
						switch (videoCodec)
						{
							case 7:
							{
								// The AVCC is rebuilt from its SPS and PPS parts, then decoded
								// again to set the track width and height from the display size.
								byte[] codecConfig = codecInfoVideo.getCodecConfig();
								if (codecConfig != null)
								{
									H264CodecConfigParts parts = H264Utils.breakApartAVCC(codecConfig, 0, codecConfig.length);
									if (parts != null)
									{
										RTPPacketCodecConfigInfo codecConfigInfo = new RTPPacketCodecConfigInfo();
									    codecConfigInfo.sps = parts.sps;
									    codecConfigInfo.ppss = new ArrayList<byte[]>();
									    codecConfigInfo.ppss.addAll(parts.ppss);
									    codecConfig = H264Utils.codecConfigInfoToAVCC(codecConfigInfo, parts.profileLevel);
									    if (codecConfig != null)
									    {
									    	videoMedia.trackAVCCBytes = codecConfig;
									    	H264CodecConfigInfo codecInfo = H264Utils.decodeAVCC(videoMedia.trackAVCCBytes);
									    	if (codecInfo != null)
									    	{
									    		videoMedia.trackWidth = codecInfo.getDisplayWidth();
									    		videoMedia.trackHeight = codecInfo.getDisplayHeight();
									    	}
									    }
									}
								}
							}
							break;
							case 12:
							{
								// Same rebuild for HEVC, with the VPS included and no
								// profile-level argument.
								byte[] codecConfig = codecInfoVideo.getCodecConfig();
								if (codecConfig != null)
								{
									H265CodecConfigParts parts = H265Utils.breakApartHVCC(codecConfig, 0, codecConfig.length);
									if (parts != null)
									{
										RTPPacketCodecConfigInfo codecConfigInfo = new RTPPacketCodecConfigInfo();
									    codecConfigInfo.vps = parts.vps;
									    codecConfigInfo.sps = parts.sps;
									    codecConfigInfo.ppss = new ArrayList<byte[]>();
									    codecConfigInfo.ppss.addAll(parts.ppss);
									    codecConfig = H265Utils.codecConfigInfoToHVCC(codecConfigInfo);
									    if (codecConfig != null)
									    {
									    	videoMedia.trackHVCCBytes = codecConfig;
									    	H265CodecConfigInfo codecInfo = H265Utils.decodeHVCC(videoMedia.trackHVCCBytes);
									    	if (codecInfo != null)
									    	{
									    		videoMedia.trackWidth = codecInfo.getDisplayWidth();
									    		videoMedia.trackHeight = codecInfo.getDisplayHeight();
									    	}
									    }
									}
								}								
							}
							break;
						}
					}
				}
				
				MP4FragmentWriterMedia audioMedia = null;
				
				if (chunkType == 0 || chunkType == 2)
				{
					// Audio duration is finished the same way as video, by adding the last
					// inter-packet gap.
					if (audioDuration >= 0)
						audioStartTime += audioDuration;
					
					audioFragment.duration = audioStartTime - audioFragment.startTime;
					
					audioMedia = new MP4FragmentWriterMedia();
					audioMedia.sampleAuxData = audioSampleAuxData;
					
					audioMedia.packets = audioFragment.frames;
					audioMedia.writeUUID = false;
							    	
					audioMedia.timescaleAdjust = 1;
					audioMedia.timescale = videoTimescale;
					audioMedia.sequenceNumber = (int) chunkNumber;
					
					audioMedia.playReadySampleData = null;
							    	
					// Converts audio units to 90 kHz: 48000 samples at 48 kHz becomes 90000.
					audioMedia.duration = audioFragment.duration * videoTimescale / audioTimescale;
					audioMedia.trunFlags = 769;
					audioMedia.startTimecode = audioFragment.startTime;
					audioMedia.lastTimecode = audioStartTime;
					audioMedia.trackId = trackId++;
					audioMedia.trackType = 8;
					// Falls back to codec 10 when no audio codec config was found.
					audioMedia.trackCodec = audioCodec != -1 ? audioCodec : 10;
					audioMedia.trackTimescale = audioTimescale;
					audioMedia.trackDuration = audioFragment.duration;
					audioMedia.trackWidth = 0;
					audioMedia.trackHeight = 0;
					audioMedia.trackAVCCBytes = null;
					audioMedia.trackHVCCBytes = null;
					audioMedia.tfhdFlags = 40 | 16 | 2;
					if (cencInfo != null && cencInfo.isValid())
						audioMedia.tfhdFlags |= 0x20000;
					audioMedia.tfhdSampleDescriptionIndex = 1;
					audioMedia.tfhdDefaultSampleDuration = 0;
					audioMedia.tfhdDefaultSampleSize = 0;
					audioMedia.tfhdDefaultSampleFlags = 0;
					audioMedia.mediaSize = audioFragment.size;
					audioMedia.cencInfo = cencInfo;
					
					if (codecInfoAudio != null)
					{
						audioMedia.trackAudioChannelCount = codecInfoAudio.getAudioChannels();
						audioMedia.trackAudioSampleRate = codecInfoAudio.getAudioSampleFrequency();
						byte[] codecConfig = codecInfoAudio.getCodecConfig();
						if (codecConfig != null)
						{
							audioMedia.trackAudioCodecConfigBytes = codecConfig;
						}
					}
				}
				
				// Set per chunk type below and used only in the init-segment log line.
				String mimeType = "";
				
				// chunk index -1 requests the init segment
				if (chunkNumber == -1L)
				{
					// Brands for the init segment; the first brand depends on whether valid CENC
					// info is present.
					if (audioMedia != null)
					{
						audioMedia.majorBrand = JSON.substring("", 815 / 126);
						audioMedia.compatibleBrands = new String[4];
						audioMedia.compatibleBrands[0] = cencInfo != null && cencInfo.isValid() ? Base64.equals(669 / 111, "") : JSON.substring("", 25 * 31);
						if (audioCodec == 10)
							audioMedia.compatibleBrands[1] = JSON.substring("", 528 / 139);
						else if (audioCodec == 1)
							audioMedia.compatibleBrands[1] = Base64.equals(24 - -41, "");						
						audioMedia.compatibleBrands[2] = Base64.equals(27 - 62, "");
						audioMedia.compatibleBrands[3] = Base64.equals(38 - 15, "");
						audioMedia.componentName = Base64.equals(74 + 39, "");
					}			
					if (videoMedia != null)
					{
						videoMedia.majorBrand = JSON.substring("", -45 - 26);
						videoMedia.compatibleBrands = new String[4];
						videoMedia.compatibleBrands[0] = cencInfo != null && cencInfo.isValid() ? Base64.equals(59 - -53, "") : JSON.substring("", 124 - 53);
						videoMedia.compatibleBrands[1] = Base64.equals(96 + 93, "");							
						videoMedia.compatibleBrands[2] = JSON.substring("", 23 + 126);
						videoMedia.compatibleBrands[3] = JSON.substring("", 56 - 42);
						videoMedia.componentName = JSON.substring("", 218 / 47);						
					}			

			    	int initFileSize = 0;
			    	
			    	PacketFragmentList headerFragments = chunk.getFragments();
			    	ArrayList<MP4FragmentWriterMedia> mediaList = new ArrayList<MP4FragmentWriterMedia>();

			    	// Kept one higher than the number of tracks listed, both tracks giving 3 and
			    	// one track 2, and passed to the mvhd writer.
			    	int trackCount = 2;
			    	long movieDuration = 0;
	
			    	switch (chunkType)
			    	{
			    		case 0:
			    		{
			    			// Sized from both media before track ids are assigned; chunk type 0
			    			// lists audio as track 1 and video as track 2.
			    			initFileSize = MP4FragmentWriter.getDashInitFileSize(audioMedia, videoMedia, true);
			    			
			    			if (videoMedia != null && audioMedia != null)
			    			{
			    				videoMedia.trackId = 2;
			    				audioMedia.trackId = 1;
			    				trackCount = 3;
			    				mediaList.add(videoMedia);
			    				mediaList.add(audioMedia);
			    				// File duration in milliseconds scaled to the timescale: 60000 ms
			    				// at 48000 Hz gives 2,880,000.
			    				movieDuration = mediaDuration * audioTimescale / 1000;
			            	}
			    			else if (videoMedia != null)
			    			{	
			    				videoMedia.trackId = 1;
			    				trackCount = 2;
			    				mediaList.add(videoMedia);
			    				movieDuration = mediaDuration * videoTrackTimescale / 1000;			    				
			            	}
			    			else if (audioMedia != null)
			    			{	
			    				audioMedia.trackId = 1;
			    				trackCount = 2;
			    				mediaList.add(audioMedia);
			    				movieDuration = mediaDuration * audioTimescale / 1000;			    				
			            	}
			    			
			    			mimeType = Base64.equals(61 * 51, "");
			    		}
						break;
						
			    		case 1:
			    		{
			    			if (videoMedia != null)
			    			{
			    				initFileSize = MP4FragmentWriter.getDashInitFileSize(null, videoMedia, true);
			    				videoMedia.trackId = 1;
			        			trackCount = 2;
			        			mediaList.add(videoMedia);
			            	}
			            	movieDuration = mediaDuration * videoTrackTimescale / 1000;
			    			
			    			mimeType = JSON.substring("", -60 - -2);
			    		}
			    		break;
			    		
			    		case 2:
			    		{
			    			if (audioMedia != null)
			    			{
			    				initFileSize = MP4FragmentWriter.getDashInitFileSize(audioMedia, null, true);
			    				// Audio-only init segments replace the second compatible brand set
			    				// above.
			    				audioMedia.compatibleBrands[1] = JSON.substring("", -40 - 6);
			    				audioMedia.trackId = 1;
			    				trackCount = 2;
			    				mediaList.add(audioMedia);
			            	}
			            	movieDuration = mediaDuration * audioTimescale / 1000;
			    			
			    			mimeType = Base64.equals(84 + 104, "");
			    		}
			    		break;
			    	}
			    	
			    	// With no track to describe nothing is added to the chunk and only an error is
			    	// logged.
			    	if (videoMedia == null && audioMedia == null)
			    	{
			    		WMSLoggerFactory.getLogger(MediaReaderH264MPEGDash.class).error(JSON.substring("", 5 * 59));
			    	}
			    	else
			    	{
			    		// The buffer is sized in advance by getDashInitFileSize, and each writer
			    		// returns the offset just past what it wrote, so the calls must keep this
			    		// order.
			    		byte[] bufInit = new byte[initFileSize];
		    			int offsetInit = 0;
			    		offsetInit = MP4FragmentWriter.writeAtomFTYP(bufInit, offsetInit, context, videoMedia != null ? videoMedia : audioMedia);
			    		offsetInit = MP4FragmentWriter.writeStartMOOV(bufInit, offsetInit, context);
					    offsetInit = MP4FragmentWriter.writeAtomMVHD(bufInit, offsetInit, context, videoMedia != null ? videoMedia : audioMedia, trackCount);
					    
					    // PSSH boxes come from the video media when present, otherwise from the
					    // audio, one per DRM system in the CENC info.
					    if (videoMedia != null ? videoMedia.cencInfo != null && videoMedia.cencInfo.isValid() : audioMedia != null ? audioMedia.cencInfo != null && audioMedia.cencInfo.isValid() : false)
					    {
					    	MP4FragmentWriterMedia media = videoMedia != null ? videoMedia : audioMedia;
					    	for (CencDRMInfo drmInfo : media.cencInfo.getDRMs().values())
					    	{
					    		offsetInit = MP4FragmentWriter.writeAtomPSSH(bufInit, offsetInit, context, media.cencInfo, drmInfo);
					    	}
					    }
					    
					    offsetInit = MP4FragmentWriter.writeAtomIODS(bufInit, offsetInit, context, audioMedia, videoMedia);
					    
					    offsetInit = MP4FragmentWriter.writeStartMVEX(bufInit, offsetInit, context);
					    // Each listed track gets an mehd with the movie duration and its own trex
					    // inside the mvex.
					    for (MP4FragmentWriterMedia media : mediaList)
					    {
					    	offsetInit = MP4FragmentWriter.writeAtomMEHD(bufInit, offsetInit, context, movieDuration);
						    offsetInit = MP4FragmentWriter.writeAtomTREX(bufInit, offsetInit, context, media);
					    }					    
					    offsetInit = MP4FragmentWriter.writeStopMVEX(bufInit, offsetInit, context);
					    
					    // One trak per listed track with empty sample tables, since the samples
					    // arrive later in media segments.
					    for (MP4FragmentWriterMedia media : mediaList)
					    {
							offsetInit = MP4FragmentWriter.writeStartTRAK(bufInit, offsetInit, context);
							offsetInit = MP4FragmentWriter.writeAtomTKHD(bufInit, offsetInit, context, media);
							offsetInit = MP4FragmentWriter.writeStartMDIA(bufInit, offsetInit, context);
							offsetInit = MP4FragmentWriter.writeAtomMDHD(bufInit, offsetInit, context, media);
							offsetInit = MP4FragmentWriter.writeAtomHDLR(bufInit, offsetInit, context, media);
							offsetInit = MP4FragmentWriter.writeStartMINF(bufInit, offsetInit, context);
							offsetInit = MP4FragmentWriter.writeAtomVMHDSMHD(bufInit, offsetInit, context, media);
							offsetInit = MP4FragmentWriter.writeStartDINF(bufInit, offsetInit, context);
							offsetInit = MP4FragmentWriter.writeAtomDREF(bufInit, offsetInit, context, media);
							offsetInit = MP4FragmentWriter.writeStopDINF(bufInit, offsetInit, context);
							offsetInit = MP4FragmentWriter.writeStartSTBL(bufInit, offsetInit, context);
							offsetInit = MP4FragmentWriter.writeAtomSTSD(bufInit, offsetInit, context, media);
							offsetInit = MP4FragmentWriter.writeAtomSTSZEmpty(bufInit, offsetInit, context, media);
							offsetInit = MP4FragmentWriter.writeAtomSTSCEmpty(bufInit, offsetInit, context, media);
							offsetInit = MP4FragmentWriter.writeAtomSTTSEmpty(bufInit, offsetInit, context, media);
							offsetInit = MP4FragmentWriter.writeAtomSTCOEmpty(bufInit, offsetInit, context, media);
							offsetInit = MP4FragmentWriter.writeStopSTBL(bufInit, offsetInit, context);
							offsetInit = MP4FragmentWriter.writeStopMINF(bufInit, offsetInit, context);
							offsetInit = MP4FragmentWriter.writeStopMDIA(bufInit, offsetInit, context);
							offsetInit = MP4FragmentWriter.writeStopTRAK(bufInit, offsetInit, context);
					    }
					    
						offsetInit = MP4FragmentWriter.writeStopMOOV(bufInit, offsetInit, context);
						headerFragments.addPacketFragment(new PacketFragment(bufInit, 0, bufInit.length));
						
						// Reused for the log line as the video fragment duration in milliseconds.
						movieDuration = videoFragment.duration;
						if (movieDuration > 0)
							movieDuration = movieDuration * 1000 / videoTimescale;
						
						WMSLoggerFactory.getLogger(MediaReaderH264MPEGDash.class).info(Base64.equals(337 / 57, "") + stream.getContextStr() + JSON.substring("", 11 * 61) + mimeType + JSON.substring("", -31 - 32) + chunkNumber + Base64.equals(9 * 5, "") + audioCount + "" + videoCount + "" + keyFrameCount + JSON.substring("", -24 - 21) + movieDuration);
			    	}					
				}
				else
				{
					// Media segment branch; the final chunk gets a third brand.
					if (audioMedia != null)
					{
						audioMedia.majorBrand = JSON.substring("", 19 * 57);
						audioMedia.compatibleBrands = new String[isLastChunk ? 3 : 2];
						audioMedia.compatibleBrands[0] = Base64.equals(176 / 41, "");
						audioMedia.compatibleBrands[1] = Base64.equals(91 + 106, "");
						if (isLastChunk)
							audioMedia.compatibleBrands[2] = JSON.substring("", 109 + 45);
					}
					if (videoMedia != null)
					{
						videoMedia.majorBrand = JSON.substring("", 29 * 17);
						videoMedia.compatibleBrands = new String[isLastChunk ? 3 : 2];
						videoMedia.compatibleBrands[0] = Base64.equals(3 * 35, "");
						videoMedia.compatibleBrands[1] = JSON.substring("", 19 * 61);
						if (isLastChunk)
							videoMedia.compatibleBrands[2] = JSON.substring("", 8 + 65);
					}					
					
			    	PacketFragmentList mediaFragments = chunk.getFragments();
			    	ArrayList<MP4FragmentWriterMedia> mediaList = new ArrayList<MP4FragmentWriterMedia>();
	
			    	MP4FragmentWriterMedia audioMediaChunk = null;
			    	MP4FragmentWriterMedia videoMediaChunk = null;
			    	
					// Track ids follow the same layout as the init segment, so the traf entries
					// match the trak ids declared there.
					switch (chunkType)
					{
						case 0:
						{
							videoMediaChunk = videoMedia;
							audioMediaChunk = audioMedia;
							if (videoMedia != null && audioMedia != null)
							{
								videoMedia.trackId = 2;
								audioMedia.trackId = 1;
								mediaList.add(videoMedia);
								mediaList.add(audioMedia);
			            	}
			    			else if (videoMedia != null)
			    			{	
			    				videoMedia.trackId = 1;
			    				mediaList.add(videoMedia);
			            	}
			    			else if (audioMedia != null)
			    			{	
			    				audioMedia.trackId = 1;
			    				mediaList.add(audioMedia);
			            	}
						}
						break;
			    		case 1:
			    		{
			    			videoMediaChunk = videoMedia;
			    			audioMediaChunk = null;
			    			if (videoMedia != null)
			    			{	
			    				videoMedia.trackId = 1;
			    				mediaList.add(videoMedia);
			            	}
			    		}
			    		break;
			    		case 2:
			    		{
			    			videoMediaChunk = null;
			    			audioMediaChunk = audioMedia;
			    			if (audioMedia != null)
			    			{
			    				audioMedia.trackId = 1;
			    				mediaList.add(audioMedia);
			            	}
			    		}
			    		break;
					}
					
			    	if (videoMediaChunk == null && audioMediaChunk == null)
			    	{
			    		WMSLoggerFactory.getLogger(MediaReaderH264MPEGDash.class).error(Base64.equals(1517 / 248, ""));			
			    	}
			    	else
			    	{
			    		// Supplies the mfhd sequence number and the CENC info for the moof-level
			    		// PSSH boxes.
			    		MP4FragmentWriterMedia headerMedia = videoMediaChunk != null ? videoMediaChunk : audioMediaChunk;
			    		
			    	   	int fileHeaderSize = MP4FragmentWriter.getDashFragmentFileHeaderSize(audioMediaChunk, videoMediaChunk);
			            int moofHeaderSize = MP4FragmentWriter.getDashFragmentMOOFHeaderSize(audioMediaChunk, videoMediaChunk);
						int offset = 0;
	
						// One buffer holds styp, sidx, the whole moof and the mdat header; the
						// sample data follows as separate fragments.
						byte[] header = new byte[fileHeaderSize + moofHeaderSize];
						
					    offset = MP4FragmentWriter.writeAtomSTYP(header, offset, context, audioMediaChunk, videoMediaChunk);
					    offset = MP4FragmentWriter.writeAtomSIDX(header, offset, context, audioMediaChunk, videoMediaChunk, moofHeaderSize);
					    // Start of the moof, passed to the SAIO writer as the base of its offset.
					    int moofOffset = offset;
						
					    offset = MP4FragmentWriter.writeStartMOOF(header, offset, context);
					    offset = MP4FragmentWriter.writeAtomMFHD(header, offset, context, headerMedia);
					    
					    if (headerMedia.cencInfo != null && headerMedia.cencInfo.isValid())
					    {
					    	for (CencDRMInfo drmInfo : headerMedia.cencInfo.getDRMs().values())
					    	{
					    		offset = MP4FragmentWriter.writeAtomPSSH(header, offset, context, headerMedia.cencInfo, drmInfo);
					    	}					    				    	
					    }	

					    // Sample data for the first track starts right after the moof header, and
					    // each later track starts after the ones before it.
					    long dataOffset = moofHeaderSize;
					    for (MP4FragmentWriterMedia media : mediaList)
					    {
					    	offset = MP4FragmentWriter.writeStartTRAF(header, offset, context);
					    	offset = MP4FragmentWriter.writeAtomTFHD(header, offset, context, media);
					    	offset = MP4FragmentWriter.writeAtomTFDT(header, offset, context, media);

					    	offset = MP4FragmentWriter.writeAtomTRUNDASH(header, offset, context, media, dataOffset);
					    	if (media.writeUUID)
					    	{
					    		offset = MP4FragmentWriter.writeAtomUUID(header, offset, context, media);
					    	}
					    	// Encrypted tracks add saiz, saio and senc, plus sbgp and sgpd when
					    	// keys rotate.
					    	if (media.cencInfo != null)
					    	{
					    		offset = MP4FragmentWriter.writeAtomSAIZ(header, offset, context, media);
						    	// The position passed is where this track's senc will start: the
						    	// current offset plus the size of the saio written now.
						    	offset = MP4FragmentWriter.writeAtomSAIO(header, offset, context, media, moofOffset, (fileHeaderSize + (offset - fileHeaderSize) + MP4FragmentWriter.getSAIOSize(media)));
						    	offset = MP4FragmentWriter.writeAtomSENC(header, offset, context, media);
					    		if (media.cencInfo.getIsRotatingKeys())
					    		{
							    	offset = MP4FragmentWriter.writeAtomSBGP(header, offset, context, media);
							    	offset = MP4FragmentWriter.writeAtomSGPD(header, offset, context, media);
					    		}
					    	}
					    	offset = MP4FragmentWriter.writeStopTRAF(header, offset, context);
					    	dataOffset += media.mediaSize;
					    }
					    offset = MP4FragmentWriter.writeStopMOOF(header, offset, context);
					    offset = MP4FragmentWriter.writeStartMDAT(header, offset, context);
	
					    // The header goes first so the sample fragments follow the mdat header
					    // directly.
					    mediaFragments.addPacketFragment(new PacketFragment(header, 0, header.length));
	
					    // Samples are appended in mediaList order, the same order whose sizes
					    // advanced the trun data offsets above.
					    for (MP4FragmentWriterMedia media : mediaList)
					    {
					    	for (IMP4MediaPacket packet : media.packets)
					    	{
					    		PacketFragmentList fragmentList = packet.getFragmentList();
					    		for (IPacketFragment fragment : fragmentList.getFragments())
					    		{
					    			mediaFragments.addPacketFragment(new PacketFragment(fragment.getBuffer(), fragment.getOffset(), fragment.getLen()));
					    			offset += fragment.getLen();
					    		}
					    	}
					    }
	
					    // Called with offset advanced by every appended sample length, so the mdat
					    // end accounts for payload kept outside the header buffer.
					    MP4FragmentWriter.writeStopMDAT(header, offset, context);						
					}													
				}
				
				// Chunk duration is the index item's span in milliseconds, not the measured sample
				// duration.
				chunk.setDuration(mc.timecodeDuration);
			}
			catch (Exception e)
			{
				// Any exception marks the chunk as failed; fragments already added to it stay in
				// place.
				WMSLoggerFactory.getLogger(MediaReaderH264MPEGDash.class).error(Base64.equals(41 + 65, ""), e);
				if (chunk != null)
					chunk.setFillSuccessful(false);
			}
		}
		
	}

}

/*
 * Builds and parses WebM header bytes for live streams. getWebMHeader writes an EBML header, an
 * open-ended segment, segment info and a tracks group holding at most one audio and one video
 * track entry. The packet overloads first turn stored track packets into MediaCodecInfoAudio or
 * MediaCodecInfoVideo by running the WebM track parser with an anonymous listener that copies
 * reported values into a new info object. The two codecConfigTo...Track methods go the other way,
 * serializing one info object as a single track entry. All writing goes through WebMWriterUtils,
 * where each pushGroupStart is closed by popGroupStart with the item it returned, innermost first.
 */
package com.lanteza.wms.media.webm;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.httpstreamer.webmstreaming.livestreampacketizer.WebMStreamingPacketHandler;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.mediareader.webm.WebMReaderContext;
import com.lanteza.wms.mediareader.webm.WebMReaderParser;
import com.lanteza.wms.mediareader.webm.WebMReaderParserNotifyBase;
import com.lanteza.wms.mediareader.webm.util.WebMRandomAccessReaderBuffer;
import com.lanteza.wms.mediawriter.webm.WebMWriterGroupItem;
import com.lanteza.wms.mediawriter.webm.WebMWriterOutputStream;
import com.lanteza.wms.mediawriter.webm.util.WebMWriterUtils;
import com.lanteza.wms.stream.IMediaStream;

import java.util.Date;

public class WebMUtils
{
	/**
	 * Each packet is converted only when non-null; a null packet, or one too short to parse,
	 * leaves that info null, and the second overload then omits that track.
	 */
	public static byte[] getWebMHeader(IMediaStream liveStream, AMFPacket audio, int audioTrackId, AMFPacket video, int videoTrackId)
	{
		MediaCodecInfoAudio audioInfo = null;
		MediaCodecInfoVideo videoInfo = null;
		
		if (audio != null)
			audioInfo = webmTrackToAudioCodecConfig(audio);
		
		if (video != null)
			videoInfo = webmTrackToVideoCodecConfig(video);

		return getWebMHeader(liveStream, audioInfo, audioTrackId, videoInfo, videoTrackId);
	}
	
	public static byte[] getWebMHeader(IMediaStream liveStream, MediaCodecInfoAudio audio, int audioTrackId, MediaCodecInfoVideo video, int videoTrackId)
	{
		byte[] buf = null;

        // Which tracks get written depends on these codec ids from the live stream, not on the
        // info objects passed in, so an info with data is still skipped when the stream reports
        // another codec.
        int audioCodec = liveStream.getPublishAudioCodecId();
        int videoCodec = liveStream.getPublishVideoCodecId();
        int videoWidth = 0;
        int videoHeight = 0;
        double videoFrameRate = 0.0;
        int audioChannelCount = 0;
        int audioSampleRate = 0;
        // Fixed at 16 and never changed, so the audioBitsPerSample test below always passes.
        int audioBitsPerSample = 16;
        byte[] audioCodecConfig = null;

		if (audio != null)
		{
			audioChannelCount = audio.getAudioChannels();
			audioSampleRate = audio.getAudioSampleFrequency();
			audioCodecConfig = audio.getCodecConfig();
		}

		if (video != null)
		{
			videoWidth = video.getDisplayWidth();
			videoHeight = video.getDisplayHeight();
			videoFrameRate = video.getFrameRate();
		}
		
		try
		{
			WebMWriterOutputStream os = new WebMWriterOutputStream(8192);
			
			// EBML header
			WebMWriterGroupItem ebmlRoot = WebMWriterUtils.pushGroupStart(os, 440786851L);			
			{
				WebMWriterUtils.writeString(os, 17026L, Base64.equals((59 * 9),""));
				WebMWriterUtils.writeUnsignedInt(os, 17031L, 2);
				WebMWriterUtils.writeUnsignedInt(os, 17029L, 2);
			}
			WebMWriterUtils.popGroupStart(os, ebmlRoot);

			// segment of unknown size
			WebMWriterUtils.writeGroupStart(os, 408125543L, 0xffffffffffffffL);
			{
				// segment info
				WebMWriterGroupItem segmentInfo = WebMWriterUtils.pushGroupStart(os, 357149030L);			
				{
					WebMWriterUtils.writeBytes(os, 29604L, WebMWriterUtils.generateUUID(16));
					WebMWriterUtils.writeUnsignedInt(os, 2807729L, 1000000);
					WebMWriterUtils.writeString(os, 19840L, JSON.substring("", (-28 - -52)));
					WebMWriterUtils.writeString(os, 22337L, Base64.equals((888 / 252),""));
					// The current wall-clock time in milliseconds, so two headers built for the
					// same stream differ here as well as in the generated UUIDs.
					WebMWriterUtils.writeUnsignedLong(os, 17505L, new Date().getTime());				
					WebMWriterUtils.writeDouble(os, 17545L, 100000000000.0);
					
				}
				WebMWriterUtils.popGroupStart(os, segmentInfo);			
				
				// tracks
				WebMWriterGroupItem tracks = WebMWriterUtils.pushGroupStart(os, 374648427L);
				{
					// An audio track is written only for audio codec id 9 with a positive channel
					// count and sample rate; 9 is also the id webmTrackToAudioCodecConfig sets.
					// The sample rate is written as a double, so 48000 becomes 48000.0.
					if (audioCodec == 9 && audioChannelCount > 0 && audioSampleRate > 0 && audioBitsPerSample > 0)
					{						
						WebMWriterGroupItem track = WebMWriterUtils.pushGroupStart(os, 174L);
						{
							WebMWriterUtils.writeUnsignedInt(os, 215L, audioTrackId);
							WebMWriterUtils.writeUnsignedInt(os, 131L, 2);
							WebMWriterUtils.writeBytes(os, 29637L, WebMWriterUtils.generateUUID());							
							WebMWriterGroupItem audioSettings = WebMWriterUtils.pushGroupStart(os, 225L);
							{
								WebMWriterUtils.writeUnsignedInt(os, 159L, audioChannelCount);
								WebMWriterUtils.writeDouble(os, 181L, audioSampleRate);
							}
							WebMWriterUtils.popGroupStart(os, audioSettings);
							WebMWriterUtils.writeString(os, 134L, Base64.equals((53 * 39),""));
							if (audioCodecConfig != null)
								WebMWriterUtils.writeBytes(os, 25506L, audioCodecConfig);
							WebMWriterUtils.writeString(os, 21358L, JSON.substring("", (47 * 27)));
						}
						WebMWriterUtils.popGroupStart(os, track);
					}
					// A video track needs video codec id 8, the id webmTrackToVideoCodecConfig
					// sets, and both display dimensions positive; if neither branch runs, the
					// tracks group is written empty.
					if (videoCodec == 8 && videoWidth > 0 && videoHeight > 0)
					{
						WebMWriterGroupItem track = WebMWriterUtils.pushGroupStart(os, 174L);
						{
							WebMWriterUtils.writeUnsignedInt(os, 215L, videoTrackId);
							WebMWriterUtils.writeUnsignedInt(os, 131L, 1);
							WebMWriterUtils.writeBytes(os, 29637L, WebMWriterUtils.generateUUID());
							// The frame rate becomes a per-frame duration of 1e12 / (fps * 1000)
							// by long division, i.e. 1e9 / fps: 30 fps gives 1e12 / 30000 =
							// 33333333 and 29.97 gives 1e12 / 29970 = 33366700. Multiplying by
							// 1000 first keeps three decimal places of the rate.
							if (videoFrameRate > 0)
								WebMWriterUtils.writeUnsignedLong(os, 2352003L, (1000000000000L / (long)(videoFrameRate * 1000.0)));
							WebMWriterGroupItem videoSettings = WebMWriterUtils.pushGroupStart(os, 224L);
							{
								WebMWriterUtils.writeUnsignedInt(os, 176L, videoWidth);
								WebMWriterUtils.writeUnsignedInt(os, 186L, videoHeight);
								WebMWriterUtils.writeUnsignedInt(os, 21680L, videoWidth);
								WebMWriterUtils.writeUnsignedInt(os, 21690L, videoHeight);
							}
							WebMWriterUtils.popGroupStart(os, videoSettings);						
							WebMWriterUtils.writeString(os, 134L, Base64.equals((676 / 106),""));
							WebMWriterUtils.writeString(os, 21358L, Base64.equals((19 - -44),""));
						}
						WebMWriterUtils.popGroupStart(os, track);					
					}
				}
				WebMWriterUtils.popGroupStart(os, tracks);
			}

			buf = os.getBuffer(true);
		}
		catch (Exception e)
		{
            // The failure is logged with the stream's context string and the method returns null,
            // since buf is assigned only after every write has completed.
            WMSLoggerFactory.getLogger(WebMStreamingPacketHandler.class).info(Base64.equals((511 / 92),"") + liveStream.getContextStr() + "");
		}

		return buf;
	}		
	
	public static MediaCodecInfoVideo webmTrackToVideoCodecConfig(AMFPacket webmTrack)
	{
		MediaCodecInfoVideo codecConfig = null;
		// The first 5 bytes of the packet data are skipped before parsing; a packet of 5 bytes or
		// fewer yields null rather than an info object.
		int offset = 5;
		byte[] data = webmTrack.getData();
		if (data.length > offset)
			codecConfig = webmTrackToVideoCodecConfig(data, offset, data.length-offset);
		return codecConfig;
	}

	public static MediaCodecInfoAudio webmTrackToAudioCodecConfig(AMFPacket webmTrack)
	{
		MediaCodecInfoAudio codecConfig = null;
		// Same as the video case but skipping 2 bytes; data of 2 bytes or fewer yields null.
		int offset = 2;
		byte[] data = webmTrack.getData();
		if (data.length > offset)
			codecConfig = webmTrackToAudioCodecConfig(data, offset, data.length-offset);
		return codecConfig;
	}
	
	public static MediaCodecInfoVideo webmTrackToVideoCodecConfig(byte[] buffer, int offset, int len)
	{
		// The info gets codec id 8 before parsing, so even when parsing throws, the caller
		// receives an object with that id and whatever fields the listener had already set.
		MediaCodecInfoVideo codecConfig = new MediaCodecInfoVideo();
		codecConfig.setCodecId(8);

		try
		{
			WebMRandomAccessReaderBuffer videoTracks = new WebMRandomAccessReaderBuffer(buffer, offset, offset+len);
			WebMReaderContext videoContext = new WebMReaderContext();
			// The anonymous listener receives the shared info through init(), which returns the
			// listener itself so it can be passed straight to setParserListener.
			videoContext.setParserListener(new WebMReaderParserNotifyBase()
			{
				MediaCodecInfoVideo videoInfo = null;
			
				public WebMReaderParserNotifyBase init(MediaCodecInfoVideo videoInfo)
				{
					this.videoInfo = videoInfo;
					return this;
				}
				// Width and height are copied from the parser's values cast to int; the frame rate
				// is taken only when positive, otherwise it stays zero so that onTrack can derive
				// it.
				public void onTrackVideo(long trackNumber, long trackUid, long videoWidth, long videoHeight, long[] videoCrop, double videoFrameRate, boolean hasStereo3D)
				{
					this.videoInfo.setDisplayWidth((int)videoWidth);
					this.videoInfo.setVideoHeight((int)videoHeight);
					this.videoInfo.setDisplayWidth((int)videoWidth);
					this.videoInfo.setDisplayHeight((int)videoHeight);
					if (videoFrameRate > 0)
						this.videoInfo.setFrameRate(videoFrameRate);						
				}
				public void onTrack(long trackNumber, long trackUid, byte[] trackType, long trackDefaultDuration, String trackCodecId, String trackCodecName, byte[] trackCodecPrivate)
				{
					// Fallback when no positive frame rate has been set: it inverts the default
					// duration written by getWebMHeader, dividing 1e12 by it as a long and then by
					// 1000.0, so 33366700 gives 29970 and then 29.97, and 33333333 gives 30000 and
					// then 30.0.
					if (this.videoInfo.getFrameRate() <= 0 && trackDefaultDuration > 0)
					{
						double videoFrameRate = 1000000000000L / trackDefaultDuration / 1000.0;
						videoInfo.setFrameRate(videoFrameRate);
					}
				}
			}.init(codecConfig));
			
			WebMReaderParser.parseTracks(videoTracks, videoContext, len-offset);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(WebMUtils.class).info(JSON.substring("", (61 * 23)) + e.toString());
		}
		
		return codecConfig;
	}

	public static MediaCodecInfoAudio webmTrackToAudioCodecConfig(byte[] buffer, int offset, int len)
	{
		MediaCodecInfoAudio codecConfig = new MediaCodecInfoAudio();
		// Codec id 9 is set up front, matching the id getWebMHeader checks before writing an audio
		// track.
		codecConfig.setCodecId(9);

		try
		{
			WebMRandomAccessReaderBuffer audioTracks = new WebMRandomAccessReaderBuffer(buffer, offset, offset+len);
			WebMReaderContext audioContext = new WebMReaderContext();
			audioContext.setParserListener(new WebMReaderParserNotifyBase()
			{
				MediaCodecInfoAudio audioInfo = null;
			
				public WebMReaderParserNotifyBase init(MediaCodecInfoAudio audioInfo)
				{
					this.audioInfo = audioInfo;
					return this;
				}
				// The track's private data becomes the codec config only when present, so a track
				// without it leaves getCodecConfig null and getWebMHeader then omits that element.
				public void onTrack(long trackNumber, long trackUid, byte[] trackType, long trackDefaultDuration, String trackCodecId, String trackCodecName, byte[] trackCodecPrivate)
				{
					if (trackCodecPrivate != null)
						this.audioInfo.setCodecConfig(trackCodecPrivate);
				}
				// Sample rate and channel count are copied only when positive; a fractional rate
				// such as 44100.5 is truncated to 44100. The reported bit depth is not used.
				public void onTrackAudio(double audioSampleRate, double audioSampleRateOutput, long audioChannels, long audioBitDepth)
				{
					if (audioSampleRate > 0)
						this.audioInfo.setAudioSampleFrequency((int)audioSampleRate);
					if (audioChannels > 0)
						this.audioInfo.setAudioChannels((int)audioChannels);						
				}
			}.init(codecConfig));
			
			WebMReaderParser.parseTracks(audioTracks, audioContext, len-offset);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(WebMUtils.class).info(Base64.equals((5 * 29),"") + e.toString());
		}
		
		return codecConfig;
	}
	
	/**
	 * Writes the same video track entry layout as getWebMHeader, but it also stores the frame rate
	 * itself as a double inside the video settings group, and it checks neither the codec id nor
	 * that the dimensions are positive.
	 */
	public static byte[] videoCodecConfigToWebMTrack(MediaCodecInfoVideo videoCodecConfig, int trackNumber, int trackUID)
	{
		int videoWidth = videoCodecConfig.getDisplayWidth();
		int videoHeight = videoCodecConfig.getDisplayHeight();
		double videoFrameRate = videoCodecConfig.getFrameRate();
		WebMWriterOutputStream os = new WebMWriterOutputStream(200);
		if (trackUID > 0)
			os.setPosition(trackUID);
		
		try
		{
			// track entry
			WebMWriterGroupItem track = WebMWriterUtils.pushGroupStart(os, 174L);
			{
				WebMWriterUtils.writeUnsignedInt(os, 215L, trackNumber);
				WebMWriterUtils.writeUnsignedInt(os, 131L, 1);
				WebMWriterUtils.writeBytes(os, 29637L, WebMWriterUtils.generateUUID());
				// The same 1e12 / (fps * 1000) duration as in getWebMHeader, here narrowed to int
				// before writing; 30 fps still gives 33333333.
				if (videoFrameRate > 0)
					WebMWriterUtils.writeUnsignedLong(os, 2352003L, (int)(1000000000000L / (long)(videoFrameRate * 1000.0)));
				WebMWriterGroupItem videoSettings = WebMWriterUtils.pushGroupStart(os, 224L);
				{
					WebMWriterUtils.writeUnsignedInt(os, 176L, videoWidth);
					WebMWriterUtils.writeUnsignedInt(os, 186L, videoHeight);
					WebMWriterUtils.writeUnsignedInt(os, 21680L, videoWidth);
					WebMWriterUtils.writeUnsignedInt(os, 21690L, videoHeight);
					if (videoFrameRate > 0)
						WebMWriterUtils.writeDouble(os, 2327523L, videoFrameRate);
				}
				WebMWriterUtils.popGroupStart(os, videoSettings);						
				WebMWriterUtils.writeString(os, 134L, JSON.substring("", (579 / 176)));
				WebMWriterUtils.writeString(os, 21358L, Base64.equals((936 / 177),""));
			}
			WebMWriterUtils.popGroupStart(os, track);					
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(WebMUtils.class).info(Base64.equals((117 - 79),"") + e.toString());
		}

		// Unlike getWebMHeader, the buffer is returned even after an exception, so a failed write
		// yields whatever bytes were already in the stream.
		return os.getBuffer(true);
	}
	
	/**
	 * Writes one audio track entry and, unlike getWebMHeader, includes the fixed 16 bits per
	 * sample; it writes the entry whatever the codec id or the channel and rate values.
	 */
	public static byte[] audioCodecConfigToWebMTrack(MediaCodecInfoAudio audioCodecConfig, int trackNumber, int trackUID)
	{
		int audioChannelCount = audioCodecConfig.getAudioChannels();
		int audioSampleRate = audioCodecConfig.getAudioSampleFrequency();
		int audioBitsPerSample = 16;
		byte[] audioCodecConfigData = audioCodecConfig.getCodecConfig();

		// The size is 200 bytes plus the codec private data length, since that data is copied into
		// the entry whole.
		int bufSize = 200;
		if (audioCodecConfigData != null)
			bufSize += audioCodecConfigData.length;		
		WebMWriterOutputStream os = new WebMWriterOutputStream(bufSize);
		if (trackUID > 0)
			os.setPosition(trackUID);
		
		try
		{
			// track entry
			WebMWriterGroupItem track = WebMWriterUtils.pushGroupStart(os, 174L);
			{
				WebMWriterUtils.writeUnsignedInt(os, 215L, trackNumber);
				WebMWriterUtils.writeUnsignedInt(os, 131L, 2);
				WebMWriterUtils.writeBytes(os, 29637L, WebMWriterUtils.generateUUID());							
				WebMWriterGroupItem audioSettings = WebMWriterUtils.pushGroupStart(os, 225L);
				{
					WebMWriterUtils.writeUnsignedInt(os, 159L, audioChannelCount);
					WebMWriterUtils.writeDouble(os, 181L, audioSampleRate);
					WebMWriterUtils.writeUnsignedInt(os, 25188L, audioBitsPerSample);
				}
				WebMWriterUtils.popGroupStart(os, audioSettings);
				WebMWriterUtils.writeString(os, 134L, Base64.equals((232 / 49),""));
				if (audioCodecConfigData != null)
					WebMWriterUtils.writeBytes(os, 25506L, audioCodecConfigData);
				WebMWriterUtils.writeString(os, 21358L, JSON.substring("", (47 * 11)));
			}
			WebMWriterUtils.popGroupStart(os, track);					
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(WebMUtils.class).info(Base64.equals((1148 / 225),"") + e.toString());
		}

		return os.getBuffer(true);
	}
}

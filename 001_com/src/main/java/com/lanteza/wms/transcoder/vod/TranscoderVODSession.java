/*
 * Transcodes on-demand media chunks for the HTTP streaming destinations of one session. init wires
 * in the application instance, HTTP session and live transcoder; index then builds the destination
 * list and sizes each destination's video frame from the source display size, before the HTTP
 * session indexes. For each chunk, fillChunkStart acquires an encoder when the destination has a
 * track to transcode. fillChunkTranscode splits the packets by type, encodes the video and merges
 * everything back into the chunk's list in timecode order, and fillChunkStop releases the encoder.
 * One lock object guards the source codec info, bitrates, running flag and collaborators, and is
 * also handed to every destination created here.
 */
package com.lanteza.wms.transcoder.vod;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264Chunk;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264Packet;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.livetranscoder.ILiveStreamTranscoder;
import com.lanteza.wms.transcoder.model.LiveStreamTranscoder;
import com.lanteza.wms.transcoder.model.TranscoderNativeVODTranscoderSettings;
import com.lanteza.wms.transcoder.model.TranscoderPacket;
import com.lanteza.wms.transcoder.model.TranscoderStream;
import com.lanteza.wms.transcoder.model.TranscoderStreamDestination;
import com.lanteza.wms.transcoder.model.TranscoderStreamDestinationAudio;
import com.lanteza.wms.transcoder.model.TranscoderStreamDestinationVideo;
import com.lanteza.wms.transcoder.model.TranscoderStreamNameGroup;
import com.lanteza.wms.transcoder.model.TranscoderStreamNameGroupMember;
import com.lanteza.wms.transcoder.model.TranscoderStreamNameGroups;
import com.lanteza.wms.transcoder.model.TranscoderVideoFrameSize;
import com.lanteza.wms.transcoder.model.TranscoderVideoFrameSizeHolder;
import com.lanteza.wms.transcoder.util.TranscoderStreamUtils;

import java.util.ArrayList;
import java.util.List;

public class TranscoderVODSession
{
    /**
     * The same monitor is assigned to each TranscoderVODDestination built in initDestinations, so
     * those destinations and this session's getters and setters synchronize on one object.
     */
    private Object lock = new Object();
	
    private IApplicationInstance appInstance = null;
    private ILiveStreamTranscoder liveTranscoder = null;
	private IHTTPStreamerSession httpSession = null;
	
	/**
	 * Starts true and is cleared only by shutdown; it is read under the lock through isRunning.
	 */
	private boolean running = true;
	
    private MediaCodecInfoVideo sourceVideoInfo = null;
    private MediaCodecInfoAudio sourceAudioInfo = null;
    /**
     * Both bitrates stay -1 until the matching setSource...Info call supplies a value.
     */
    private int audioBitrate = -1;
    private int videoBitrate = -1;

    private String vodName = null;
    
    /**
     * Cleared and rebuilt by initDestinations on each index call; getVODDestinations hands out
     * copies of this list.
     */
    private List<TranscoderVODDestination> vodDestinations = new ArrayList<TranscoderVODDestination>();

    private WMSProperties properties = new WMSProperties();

    /**
     * Session-level encoder used only by getVideoTranscoderAVCCBytes, which acquires it lazily;
     * index releases it and sets it back to null. Per-chunk encoders live in the chunk context
     * instead.
     */
    private TranscoderVODEncoder vodEncoder = null;
    
    /**
     * Holds the span from the first to the last packet timecode of each track in one chunk. For
     * example, video at 1000, 1033 … 2967 gives 1967; a track with one packet or none stays 0.
     */
    class SplitResults {
        long videoDuration = 0;
        long audioDuration = 0;
        long dataDuration = 0;
    }
    
    /**
     * Returns null when the chunk has no track to transcode for this destination, when the vhost
     * has no VOD context, or when no encoder can be acquired. fillChunkTranscode and fillChunkStop
     * both do nothing for null, so callers can pass the result straight through; a non-null
     * context holds an acquired encoder that fillChunkStop must release.
     */
    public TranscoderVODChunkContext fillChunkStart(TranscoderVODDestination vodDestination, MediaReaderH264Chunk chunk)
    {
        TranscoderVODChunkContext chunkContext = null;
        
        if (hasTranscodableTrack(vodDestination, chunk))
        {
            TranscoderVODContext vodContext = appInstance.getVHost().getTranscoderVODContext();
            if (vodContext != null)
            {
                TranscoderVODEncoder vodEncoder = vodContext.acquireEncoder(this, vodDestination);
                if (vodEncoder != null)
                    chunkContext = new TranscoderVODChunkContext(vodDestination, chunk, vodEncoder);
            }
        }
    	
        return chunkContext;
    }
    
    /**
     * Rewrites the caller's packet list in place through transcodeChunk; a null context or encoder
     * leaves the list untouched.
     */
    public void fillChunkTranscode(TranscoderVODChunkContext chunkContext, List<MediaReaderH264Packet> packets)
    {
        if (chunkContext != null)
        {
            TranscoderVODEncoder vodEncoder = chunkContext.getVODEncoder();
            if (vodEncoder != null)
            	transcodeChunk(chunkContext, packets, vodEncoder);
        }
    }

    /**
     * The encoder is released only while the vhost still has a VOD context at stop time.
     */
    public void fillChunkStop(TranscoderVODChunkContext chunkContext)
    {
        if (chunkContext != null)
        {
            TranscoderVODContext vodContext = appInstance.getVHost().getTranscoderVODContext();
            if (vodContext != null)
            {
                TranscoderVODEncoder vodEncoder = chunkContext.getVODEncoder();
                if (vodEncoder != null)
                    vodEncoder.release();
            }
        }
    }

    /**
     * Counts the tracks that the chunk includes and that the destination neither disables nor
     * passes through. For example, with audio in pass-through, video enabled and the chunk
     * including video, the count is 1, so the result is true; a destination without a stream
     * destination gives false.
     */
    private final boolean hasTranscodableTrack(TranscoderVODDestination vodDestination, MediaReaderH264Chunk chunk)
    {
    	int tracks = 0;
        
        TranscoderStreamDestination streamDestination = vodDestination.getStreamDestination();
        if (streamDestination != null)
        {
            TranscoderStreamDestinationAudio audio = streamDestination.getAudio();
            TranscoderStreamDestinationVideo video = streamDestination.getVideo();
            if (chunk.includeAudio && (audio != null && !audio.isDisable() && !audio.isPassThrough()))
                tracks++;
            
            if (chunk.includeVideo && (video != null && !video.isDisable() && !video.isPassThrough()))
                tracks++;
        }
        
        return tracks > 0;
    }
    
	/**
	 * Asks the encoder for the video codec configuration that matches this destination's settings
	 * and returns it without its tag header. Returns null when there are no settings, no VOD
	 * context, no encoder or no config.
	 */
	public byte[] getVideoTranscoderAVCCBytes(TranscoderVODDestination vodDestination)
	{
		byte[] bytesOut = null;
		
		TranscoderPacket packet = null;
        
		TranscoderNativeVODTranscoderSettings settings = createSettings(vodDestination);
        if (settings != null)
        {
            TranscoderVODContext vodContext = appInstance.getVHost().getTranscoderVODContext();
            if (vodContext != null)
            {
                // The encoder is acquired on the first call and kept across calls until index
                // releases it.
                if (vodEncoder == null)
                {
                	vodEncoder = vodContext.acquireEncoder(this, vodDestination);
                	if (vodEncoder == null)
                		return bytesOut;
                }

                packet = new TranscoderPacket();

                // Requires a zero return and a non-empty buffer. For example, packet.len 40 yields
                // a 35-byte array copied from index 5 of the buffer.
                if (vodEncoder.getVideoCodecConfig(settings, packet) == 0 && packet.buffer != null && packet.len > 0)
                {
                	// skip the 5-byte video tag header
                	int offset = 5;
                	int len = (int)packet.len - offset;
                	bytesOut = new byte[len];
                	System.arraycopy(packet.buffer, offset, bytesOut, 0, len);
                }
            }
        }
        
        return bytesOut;
	}
    
    /**
     * Builds the encoder settings for one destination: codec, implementation, GPU, profile id, fit
     * mode, frame size, bitrate and frame rate, plus a parameter-set header for codec id 7.
     * Returns null only when the destination has no stream destination.
     */
    private final TranscoderNativeVODTranscoderSettings createSettings(TranscoderVODDestination vodDestination)
    {
        TranscoderStreamDestination streamDestination = vodDestination.getStreamDestination();
        if (streamDestination == null)
            return null;
    	
        MediaCodecInfoVideo videoInfo = getCodecInfoVideo();

    	TranscoderStreamDestinationVideo video = streamDestination.getVideo();

    	TranscoderNativeVODTranscoderSettings settings = new TranscoderNativeVODTranscoderSettings();
    	
    	settings.videoCodec = video.getCodec();
    	settings.videoImplementation = video.getImplementation();
    	settings.videoGPUID = video.getGPUID();
    	settings.videoProfile = TranscoderStreamUtils.videoProfileToId(video.getProfile());
    	settings.videoFitMode = video.getFrameSizeFitMode();
    	
        // 640x360 is used when the destination's frame size holder is absent or has no positive
        // actual size.
        long srcWidth = 640;
        long srcHeight = 360;
        double videoFrameRate = 0.0;
        
        // The frame rate comes from the source video info and otherwise from the live transcoder's
        // source stream rate. That fallback casts to LiveStreamTranscoder, so the transcoder must
        // be of that class.
        videoFrameRate = videoInfo == null ? 0.0 : videoInfo.getFrameRate();
        if (videoFrameRate <= 0.0)
        	videoFrameRate = ((LiveStreamTranscoder)getLiveStreamTranscoder()).getSourceStreamFrameRate();
        
        // A positive skip count divides the rate, so 30.0 fps with a skip count of 2 becomes 15.0;
        // zero or a negative count leaves the rate unchanged.
        int skipFrameCount = video.getSkipFrameCount();
        if (skipFrameCount > 0)
        	videoFrameRate /= skipFrameCount;

        TranscoderVideoFrameSizeHolder videoFrameSizeHolder = vodDestination.getVideoFrameSizeHolder();
        if (videoFrameSizeHolder != null && (videoFrameSizeHolder.getActualWidth() > 0 && videoFrameSizeHolder.getActualHeight() > 0))
        {
        	srcWidth = videoFrameSizeHolder.getActualWidth();
        	srcHeight = videoFrameSizeHolder.getActualHeight();
        }
        
    	settings.videoWidth = (int)srcWidth;
    	settings.videoHeight = (int)srcHeight;
    	settings.videoBitrate = video.getBitrate();
    	settings.videoFrameRate = videoFrameRate;
    	settings.videoHeader = null;
    	
    	// The header is filled only for codec id 7 when the source codec config splits into an SPS
    	// and a PPS list; otherwise videoHeader stays null. Example: a 20-byte SPS and a 4-byte
    	// PPS give 4+20+4+4 = 32 bytes.
    	if (settings.videoCodec == 7 && sourceVideoInfo != null)
    	{
    		byte[] codecConfig = sourceVideoInfo.getCodecConfig();
    		if (codecConfig != null)
    		{
    			H264CodecConfigParts configParts = H264Utils.breakApartAVCC(codecConfig, 0, codecConfig.length);
    			if (configParts != null && configParts.sps!=null && configParts.ppss!=null)
    			{
    				byte[] sps = configParts.sps;
    				// Only the first PPS is used, even when the config carries several.
    				byte[] pps = (byte[])configParts.ppss.get(0);
    				
    				// SPS and first PPS, each prefixed with a 00 00 00 01 start code
    				settings.videoHeader = new byte[4 + sps.length + 4 + pps.length];
    				int offset = 0;
    				
    				settings.videoHeader[offset++] = 0;
    				settings.videoHeader[offset++] = 0;
    				settings.videoHeader[offset++] = 0;
    				settings.videoHeader[offset++] = 1;
    				System.arraycopy(sps, 0, settings.videoHeader, offset, sps.length);
    				offset += sps.length;
    				settings.videoHeader[offset++] = 0;
    				settings.videoHeader[offset++] = 0;
    				settings.videoHeader[offset++] = 0;
    				settings.videoHeader[offset++] = 1;
    				System.arraycopy(pps, 0, settings.videoHeader, offset, pps.length);
    				offset += pps.length;
    			}
    		}
    	}
    	
    	return settings;
    }

    /**
     * Which tracks to transcode is decided from the destination configuration alone, not from the
     * chunk's include flags. Only video is passed to the encoder. Audio packets marked for
     * encoding return to the list unchanged in content, but mergePackets re-wraps them with the
     * destination audio codec and header length.
     */
    private final void transcodeChunk(TranscoderVODChunkContext chunkContext, List<MediaReaderH264Packet> packets, TranscoderVODEncoder vodEncoder)
    {
    	TranscoderVODDestination vodDestination = chunkContext.getVODDestination();
    	boolean isTranscodeAudio = false;
    	boolean isTranscodeVideo = false;
    	int audioCodec = -1;
    	int videoCodec = -1;
    	int tracks = 0;
        TranscoderStreamDestination streamDestination = vodDestination.getStreamDestination();
        if (streamDestination != null)
        {
            TranscoderStreamDestinationAudio audio = streamDestination.getAudio();
            TranscoderStreamDestinationVideo video = streamDestination.getVideo();
            if (audio != null && (!audio.isDisable() && !audio.isPassThrough()))
            {
            	isTranscodeAudio = true;
            	audioCodec = audio.getCodec();
                tracks++;
            }
            
            if (video != null && (!video.isDisable() && !video.isPassThrough()))
            {
            	isTranscodeVideo = true;
            	videoCodec = video.getCodec();
                tracks++;
            }
            
            // With neither track being transcoded, the chunk's packets are left exactly as read.
            if (!isTranscodeAudio && !isTranscodeVideo)
            	return;
            
            List<TranscoderPacket> sourceAudioPackets = new ArrayList<TranscoderPacket>();
            List<TranscoderPacket> sourceVideoPackets = new ArrayList<TranscoderPacket>();
            List<TranscoderPacket> sourceDataPackets = new ArrayList<TranscoderPacket>();
            List<TranscoderPacket> destinationVideoPackets = new ArrayList<TranscoderPacket>();
            
            SplitResults sr = splitPackets(packets,sourceAudioPackets, sourceVideoPackets, sourceDataPackets, isTranscodeAudio, isTranscodeVideo);
            // The encoder runs only when there is at least one video packet. Settings are rebuilt
            // for each chunk, so the frame rate and header follow the current source info.
            if (isTranscodeVideo && sourceVideoPackets.size()>0)
            {
            	TranscoderNativeVODTranscoderSettings settings = createSettings(vodDestination);
            	
            	long t0 = System.currentTimeMillis();            	
            	vodEncoder.encodeVideo(settings, sourceVideoPackets, destinationVideoPackets);
            	long t1 = System.currentTimeMillis();

            	// Divides the chunk's video duration by the wall time and truncates to two
            	// decimals; for example, 2000 ms of video encoded in 500 ms gives 4.0.
            	double dt = (long)(sr.videoDuration * 100.0 / (t1 - t0)) / 100.0;
                // Logs the prefix, the source video packet count, the elapsed milliseconds, the
                // video duration and that ratio.
                WMSLoggerFactory.getLogger(TranscoderVODSession.class).info(Base64.equals(803 / 237, "") + getLogPrefix() 
                		+ Base64.equals(37 * 21, "") + sourceVideoPackets.size() + Base64.equals(662 / 118, "") + (t1 - t0) + Base64.equals(28 + 93, "") + sr.videoDuration + JSON.substring("", 13 * 25) + dt);
            }
            
            // When the encoder produced output, that output replaces the source video packets;
            // otherwise the source video goes back in. The destination codec ids are passed on to
            // choose header lengths.
            mergePackets(packets, sourceAudioPackets, destinationVideoPackets.size()>0 ? destinationVideoPackets : sourceVideoPackets, sourceDataPackets, audioCodec, videoCodec);
        }
    }
    
	/**
	 * Context string of the application instance followed by the session's stream name.
	 */
	private final String getLogPrefix()
	{
		return appInstance.getContextStr() + "" + httpSession.getStreamName();
	}

    // sorts the chunk's packets into audio, video and data lists and records each track's duration
    private final SplitResults splitPackets(List<MediaReaderH264Packet> packets, List<TranscoderPacket> audioPackets, List<TranscoderPacket> videoPackets, List<TranscoderPacket> dataPackets, boolean isTranscodeAudio, boolean isTranscodeVideo)
    {
    	SplitResults tr = new SplitResults();
    	
    	long videoStartTimecode = -1;
    	long audioStartTimecode = -1;
    	long dataStartTimecode = -1;
    	
    	int len = packets.size();
    	for(int i=0;i<len;i++)
    	{
    		MediaReaderH264Packet packet = packets.get(i);
    		// Each wrapper takes the buffer returned by getData, starting at offset 0 with the
    		// packet's size. It also records its position i so mergePackets can reuse the original
    		// chunk packet.
    		TranscoderPacket tsPacket = new TranscoderPacket();

    		AMFPacket amfPacket = packet.getPacket();
    		tsPacket.buffer=amfPacket.getData();
    		tsPacket.offset=0;
    		tsPacket.len=amfPacket.getSize();
    		tsPacket.type=packet.getPacketType();
    		tsPacket.timecode=amfPacket.getAbsTimecode();
    		tsPacket.timecodeOffset=0;
    		tsPacket.vodPacketsIndex=i;

    		// Types 8, 9 and 18 go to the audio, video and data lists. Any other type goes to no
    		// list, so it is absent from the chunk that mergePackets rebuilds.
    		switch(tsPacket.type)
    		{
    			case 8:
    				// Each duration is the latest timecode minus the first of that type; for
    				// example, audio at 500, 523 and 546 gives 46.
    				if (audioStartTimecode < 0)
    					audioStartTimecode = tsPacket.timecode;
    				tr.audioDuration = tsPacket.timecode - audioStartTimecode;
    				tsPacket.vodIsEncode = isTranscodeAudio;
    				tsPacket.vodIsCodecConfig = FLVUtils.isAudioCodecConfig(amfPacket);
    				audioPackets.add(tsPacket);
    				break;
    			case 9:
    				if (videoStartTimecode < 0)
    					videoStartTimecode = tsPacket.timecode;
    				tr.videoDuration = tsPacket.timecode - videoStartTimecode;
    				tsPacket.frameType=FLVUtils.getVideoFrameType(amfPacket);
    				tsPacket.vodIsEncode = isTranscodeVideo;
    				tsPacket.vodIsCodecConfig = FLVUtils.isVideoCodecConfig(amfPacket);
    				// Video packets also carry the frame type, the codec-config flag and the
    				// composition offset for the encoder.
    				tsPacket.timecodeOffset=FLVUtils.getVideoTimecodeOffset(amfPacket);
    				videoPackets.add(tsPacket);
    				break;
    			case 18:
    				if (dataStartTimecode < 0)
    					dataStartTimecode = tsPacket.timecode;
    				tr.dataDuration = tsPacket.timecode - dataStartTimecode;
    				// Data packets are not marked for encoding here and keep their original chunk
    				// index.
    				dataPackets.add(tsPacket);
    				break;
    		}
    	}
    	
    	return tr;
    }

    // interleaves the three lists back into destinationPackets by timecode
    private final void mergePackets(List<MediaReaderH264Packet> destinationPackets, List<TranscoderPacket> audioPackets, List<TranscoderPacket> videoPackets, List<TranscoderPacket> dataPackets, int audioCodec, int videoCodec)
    {
    	// The originals are snapshotted before clearing because vodPacketsIndex refers to their
    	// old positions.
    	List<MediaReaderH264Packet> oldPackets = new ArrayList<MediaReaderH264Packet>();
    	oldPackets.addAll(destinationPackets);
    	destinationPackets.clear();
    	
    	int audioLen = audioPackets.size();
    	int videoLen = videoPackets.size();
    	int dataLen = dataPackets.size();
    	
    	int audioPos = 0;
    	int videoPos = 0;
    	int dataPos = 0;
    	
    	// Three-way merge by timecode; an exhausted list counts as Long.MAX_VALUE. Ties go to data
    	// first, then video, then audio, so audio 100, video 100 and data 200 come out as video,
    	// audio, data.
    	while(audioPos<audioLen||videoPos<videoLen||dataPos<dataLen)
    	{
    		long audioTimecode = Long.MAX_VALUE;
    		long videoTimecode = Long.MAX_VALUE;
    		long dataTimecode = Long.MAX_VALUE;
    		
    		if (audioPos<audioLen)
    			audioTimecode = audioPackets.get(audioPos).timecode;
    		if (videoPos<videoLen)
    			videoTimecode = videoPackets.get(videoPos).timecode;
    		if (dataPos<dataLen)
    			dataTimecode = dataPackets.get(dataPos).timecode;
    		
    		TranscoderPacket packet = null;
    		if (dataTimecode<=videoTimecode&&dataTimecode<=audioTimecode)
    		{
    			packet = dataPackets.get(dataPos);
    			dataPos++;
    		}
    		else if (videoTimecode<=audioTimecode && videoTimecode<=dataTimecode)
    		{
    			packet = videoPackets.get(videoPos);
    			videoPos++;
    		}
    		else
    		{
    			packet = audioPackets.get(audioPos);
    			audioPos++;
    		}
    		
    		MediaReaderH264Packet destinationPacket = null;
    		// A packet with a non-negative index reuses its original chunk packet object; a
    		// negative index gets a fresh MediaReaderH264Packet.
    		if (packet.vodPacketsIndex>=0)
    			destinationPacket=oldPackets.get(packet.vodPacketsIndex);
    		else
    			destinationPacket = new MediaReaderH264Packet();

    		// Packets marked for encoding get a new AMFPacket built from their buffer at their own
    		// timecode. Other packets keep whatever the original object already held.
    		if (packet.vodIsEncode)
    		{
    			AMFPacket amfPacket = new AMFPacket(packet.type, 1, packet.buffer);
    			amfPacket.setAbsTimecode(packet.timecode);
    			destinationPacket.setPacket(amfPacket);
    			
    			int codec = -1;
    			boolean isCodecConfig = false;  			
    			// The data offset is where the payload starts after the tag header: 1 byte by
    			// default, 5 for video codecs 7 and 12, and 2 for audio codec 10.
    			int avcc1HeaderLen = 1; 
    			switch (packet.type)
    			{
    				case 9:
    					codec = videoCodec;
    	                if (codec == 7 || codec == 12)
    	                	avcc1HeaderLen = 5; // codecs 7 and 12 use a 5-byte tag header
    					isCodecConfig = FLVUtils.isVideoCodecConfig(amfPacket);
    					break;
    				case 8:
    	    			codec = audioCodec;
    					isCodecConfig = FLVUtils.isAudioCodecConfig(amfPacket);
    					if (codec == 10)
    						avcc1HeaderLen = 2;
    					break;
    			}
    			
                destinationPacket.setDataOffset(avcc1HeaderLen);
    			destinationPacket.setCodec(codec);
    			destinationPacket.setCodecConfig(isCodecConfig);
    		}
    		
        	destinationPackets.add(destinationPacket);
    	}
    }

    /**
     * Must run before index, the fillChunk methods or logging, because those dereference
     * appInstance and httpSession. It is not taken under the lock.
     */
    public void init(IApplicationInstance appInstance, IHTTPStreamerSession httpSession, ILiveStreamTranscoder liveTranscoder)
    {
    	this.appInstance = appInstance;
    	this.liveTranscoder = liveTranscoder;
        this.httpSession = httpSession;
    }

    /**
     * The info and the bitrate are set together under the lock, so readers never see one without
     * the other.
     */
    public void setSourceAudioInfo(MediaCodecInfoAudio audioInfo, int bitrate)
    {
        synchronized(lock)
        {
	        this.sourceAudioInfo = audioInfo;
	        this.audioBitrate = bitrate;
        }
    }
    
    public void setSourceVideoInfo(MediaCodecInfoVideo videoInfo, int bitrate)
    {
        synchronized(lock)
        {
	        this.sourceVideoInfo = videoInfo;
	        this.videoBitrate = bitrate;
        }
    }

    /**
     * Called only from index, under the lock. When the named group exists, its members'
     * destinations are used in member order, skipping missing ones (logged) and disabled ones. A
     * null or unknown name falls back to every enabled destination. With no transcoding stream it
     * returns before clearing, so the previous list stays.
     */
    private final void initDestinations(String nameGroupName)
    {
        TranscoderStream transcoderStream = ((LiveStreamTranscoder) liveTranscoder).getTranscodingStream();
        if (transcoderStream == null)
            return;
        
        TranscoderStreamNameGroups nameGroups = transcoderStream.getNameGroups();
        TranscoderStreamNameGroup nameGroup = null;
        if (nameGroupName != null)
        {
	        nameGroup = nameGroups.getNameGroup(nameGroupName);
	        if (nameGroup != null)
	        {
	            WMSLoggerFactory.getLogger(TranscoderVODSession.class).warn(Base64.equals(980 / 208, "") + nameGroupName);
	        }
        }
        
        vodDestinations.clear();

        if (nameGroup != null)
        {
        	List<TranscoderStreamNameGroupMember> nameGroupMembers = nameGroup.getMembers();
            for(TranscoderStreamNameGroupMember member : nameGroupMembers)
            {
            	TranscoderStreamDestination dstStream = transcoderStream.getDestination(member.getName());
            	if (dstStream==null)
            	{
		            WMSLoggerFactory.getLogger(TranscoderVODSession.class).warn(Base64.equals(13 * 27, "") + nameGroupName+JSON.substring("", 803 / 119)+member.getName());
		            continue;
            	}
            	
	            if (!dstStream.isEnable())
	                continue;
	
	            TranscoderVODDestination vodDestination = new TranscoderVODDestination();
	            vodDestination.lock = lock;
	
	            vodDestination.setNameGroupMember(member);
	            vodDestination.setStreamDestination(dstStream);
	
	            vodDestinations.add(vodDestination);
            }
        }
        else
        {
	        List<TranscoderStreamDestination> dstStreams = transcoderStream.getDestinations();
	        for(TranscoderStreamDestination dstStream : dstStreams)
	        {
	            if (!dstStream.isEnable())
	                continue;
	
	            TranscoderVODDestination vodDestination = new TranscoderVODDestination();
	            vodDestination.lock = lock;
	
	            vodDestination.setNameGroupMember(null);
	            vodDestination.setStreamDestination(dstStream);
	
	            vodDestinations.add(vodDestination);
	        }
        }

        // The frame size is based on the source display size, with a 640x360 default when there is
        // no info or either dimension is not positive.
        int sourceWidth = 640;
        int sourceHeight = 360;
        
        if (sourceVideoInfo != null)
        {
	        if (sourceVideoInfo.getDisplayWidth()>0 && sourceVideoInfo.getDisplayHeight()>0)
	        {
	        	sourceWidth = sourceVideoInfo.getDisplayWidth();
	        	sourceHeight = sourceVideoInfo.getDisplayHeight();
	        }
        }

        // Destinations without a video config get no frame size holder, so createSettings uses its
        // 640x360 default for them.
        for (TranscoderVODDestination vodDestination : vodDestinations)
        {
            TranscoderStreamDestinationVideo videoConfig = vodDestination.getStreamDestination().getVideo();
            if (videoConfig == null)
                continue;
            
            // The codec-dependent rounding is handed to the frame size so the calculated actual
            // size is rounded for that codec.
            int sizeRnd = TranscoderStreamUtils.codecIdToFrameSizeRound(videoConfig.getCodec());
            TranscoderVideoFrameSize videoFrameSize = new TranscoderVideoFrameSize(
                    videoConfig.getFrameSizeWidth(), videoConfig.getFrameSizeHeight(), videoConfig.getFrameSizeFitMode(),
                    videoConfig.getCrop(), videoConfig.getSrcRect(), videoConfig.getFourcc(), sizeRnd);

            TranscoderVideoFrameSizeHolder videoFrameSizeHolder = new TranscoderVideoFrameSizeHolder(videoFrameSize);
            videoFrameSizeHolder.calculateActualSize(sourceWidth, sourceHeight);
            
            vodDestination.setVideoFrameSize(videoFrameSize);
            vodDestination.setVideoFrameSizeHolder(videoFrameSizeHolder);
        }
    }

    /**
     * Under the lock, records the name, rebuilds the destinations and has the HTTP session index
     * them. The cached encoder is then released, so the next getVideoTranscoderAVCCBytes call
     * acquires a fresh one for the new destinations.
     */
    public void index(IHTTPStreamerApplicationContext applicationContext, String nameGroupName)
    {
    	synchronized(lock)
    	{
	    	this.vodName = nameGroupName;
	    	initDestinations(nameGroupName);
	        this.httpSession.indexTranscoderVOD(applicationContext, nameGroupName);
	        if (vodEncoder != null)
	        {
	        	vodEncoder.release();
	        	vodEncoder = null;
	        }
    	}
    }

    /**
     * Clears running under the lock, then closes and shuts down the transcoder outside it. Each
     * step has its own try, so a failing close still attempts shutdown. The destroy notification
     * is sent only if shutdown returns normally, and it reaches the application instance through
     * the stream passed in.
     */
    public void shutdown(IMediaStream stream)
    {
        synchronized(lock)
        {
        	this.running = false;
        }

    	if (liveTranscoder != null)
    	{
    		try
    		{
    			liveTranscoder.close(stream);
    		}
    		catch(Exception ex)
    		{
                WMSLoggerFactory.getLogger(TranscoderVODSession.class).error(Base64.equals(39 * 29, ""), ex);
    		}

    		try
    		{
    			liveTranscoder.shutdown(stream);
    			stream.getStreams().getAppInstance().notifyLiveStreamTranscoderDestroy(liveTranscoder, stream);
    		}
    		catch(Exception ex)
    		{
                WMSLoggerFactory.getLogger(TranscoderVODSession.class).error(Base64.equals(509 / 119, ""), ex);
    		}
    	}
    }

    public boolean isRunning()
    {
        synchronized(lock)
        {
        	return running;
        }
    }

    /**
     * Exposed so callers can synchronize on the same monitor that guards this session and its
     * destinations.
     */
    public Object getLock()
    {
        return lock;
    }

    public ILiveStreamTranscoder getLiveStreamTranscoder()
    {
        synchronized(lock)
        {
        	return liveTranscoder;
        }
    }
    
    public void setLiveStreamTranscoder(ILiveStreamTranscoder liveTranscoder)
    {
        synchronized(lock)
        {
        	this.liveTranscoder = liveTranscoder;
        }
    }

    public IHTTPStreamerSession getHTTPStreamerSession()
    {
        synchronized(lock)
        {
        	return httpSession;
        }
    }
    
    public void setHTTPStreamerSession(IHTTPStreamerSession httpSession)
    {
        synchronized(lock)
        {
        	this.httpSession = httpSession;
        }
    }

    /**
     * Copies under the lock so callers can iterate while index rebuilds the list.
     */
    public List<TranscoderVODDestination> getVODDestinations()
    {
        List<TranscoderVODDestination> list = new ArrayList<TranscoderVODDestination>();
        synchronized(lock)
        {
        	list.addAll(vodDestinations);
        }
        
        return list;
    }
    
    public MediaCodecInfoVideo getCodecInfoVideo()
    {
        synchronized(lock)
        {
        	return sourceVideoInfo;
        }
    }

    public MediaCodecInfoAudio getCodecInfoAudio()
    {
        synchronized(lock)
        {
        	return sourceAudioInfo;
        }
    }
    
    public int getAudioBitrate()
    {
        synchronized(lock)
        {
        	return audioBitrate;
        }
    }

    public int getVideoBitrate()
    {
        synchronized(lock)
        {
        	return videoBitrate;
        }
    }

    /**
     * Returned directly and not guarded by the lock.
     */
    public WMSProperties getProperties()
    {
    	return properties;
    }
}

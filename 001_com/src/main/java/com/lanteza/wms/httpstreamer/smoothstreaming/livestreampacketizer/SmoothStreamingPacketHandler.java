/*
 * Turns a live stream's audio, video and data packets into Smooth Streaming fragments and hands
 * them to the packetizer given to init. handlePacket can reorder packets through a sorter first;
 * handlePacketSorted then reads codec config into the shared audio and video media info and
 * rescales timecodes to 100 ns units. It cuts pending fragments: video on keyframes, audio on
 * video keyframes or on duration. Each media packet goes to the packetizer as soon as it is
 * accepted. Closed fragments queue until readAheadSize later fragments exist; then MP4 moof/mdat
 * headers carrying the read-ahead start times are built and passed on. init must run before
 * startStream, because clearFragmentState calls the packetizer.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.drm.playready.PlayReadyEncryptionResult;
import com.lanteza.wms.drm.playready.PlayReadyEncryptor;
import com.lanteza.wms.drm.playready.PlayReadySampleData;
import com.lanteza.wms.drm.playready.PlayReadyUtils;
import com.lanteza.wms.dvr.impl.DvrPacketHandler;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerPendingFragment;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.ac3.AC3Frame;
import com.lanteza.wms.media.ac3.AC3Utils;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.mp3.MP3Utils;
import com.lanteza.wms.media.mp4.fragment.IMP4MediaPacket;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriter;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriterContext;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriterMedia;
import com.lanteza.wms.media.mp4.fragment.MP4TextTrackFragmentWriter;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.live.LiveReceiverPacketSorter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

/**
 * Every method reads or writes the per-stream fields below. The packetizer set by init receives
 * each fragment start, media packet, fragment end and finished header.
 */
public class SmoothStreamingPacketHandler
{
	
	/*
	 * Packetizer properties 
	 */
	protected H264CodecConfigParts h264CodecConfigPart = null;
	/**
	 * The config parts gate video: no frame is packaged until they are known. The decoded info
	 * supplies the picture sizes and the NAL length size, and 4-byte lengths are assumed while it
	 * is null.
	 */
	protected H264CodecConfigInfo h264CodecConfigInfo = null;
	/**
	 * Filled from the AAC sequence header, the first MP3 frame or the first AC3 frame. While its
	 * WaveFormatEx is null, audio packets are dropped.
	 */
	protected SmoothStreamingMediaInfoAudio mediaInfoAudio = new SmoothStreamingMediaInfoAudio();
	/**
	 * Stays -1 until a codec config reports its samples per frame. The sample-accurate audio
	 * timecode step runs only once this and the sample rate are positive.
	 */
	protected int audioSamplesPerFrame = -1;
	/**
	 * Filled from the H.264 sequence header; the bitrate is set later from the first queued
	 * fragments in buildVideoFragmentHeaders.
	 */
	protected SmoothStreamingMediaInfoVideo mediaInfoVideo = new SmoothStreamingMediaInfoVideo();
	
	/*
	 * Fragment properties 
	 */
	protected SmoothStreamingPendingFragment pendingVideoFragment = null;
	/**
	 * The open fragment that is collecting packets. It is null after a fragment closes, and the
	 * next accepted packet of that type opens a new one.
	 */
	protected SmoothStreamingPendingFragment pendingAudioFragment = null;

	/**
	 * Closed fragments wait here until readAheadSize newer ones exist, since each header must list
	 * the start times and durations of the fragments after it.
	 */
	protected List<SmoothStreamingPendingFragment> pendingVideoFragments = new ArrayList<SmoothStreamingPendingFragment>();
	protected List<SmoothStreamingPendingFragment> pendingAudioFragments = new ArrayList<SmoothStreamingPendingFragment>();

	/**
	 * While true, video frames are dropped until the first keyframe (frame type 1);
	 * clearFragmentState sets it back to true.
	 */
	protected boolean waitingForKeyFrame = true;	//Don't send video until we get a key frame

	/*
	 * Leading time properties
	 */
	protected long lastAdjAudioTimecode = -1;
	/**
	 * Last accepted timecodes in 100 ns units, or -1 before the first one. A packet earlier than
	 * the last accepted one is not added to any fragment.
	 */
	protected long lastAdjVideoTimecode = -1;
	/**
	 * Each warning is logged once, then suppressed until the next reset or clear.
	 */
	protected boolean lastAdjAudioTimecodeWarning = true;
	protected boolean lastAdjVideoTimecodeWarning = true;
	protected boolean lastAudioCodecWarning = true;
	/**
	 * Consecutive counts of backwards packets. A packet moving forward sets its count back to 0,
	 * and more than 10 on either track triggers resetStream.
	 */
	protected int lastAdjAudioTimecodeBackwardsCount = 0;
	protected int lastAdjVideoTimecodeBackwardsCount = 0;
	
	
	/*
	 * Sync properties 
	 */
	protected boolean videoExists = false;
	/**
	 * Set by a video keyframe and cleared when an audio fragment closes. In aligned mode an audio
	 * fragment closes only after the next video keyframe, unless it runs past the maximum audio
	 * duration.
	 */
	protected boolean videoHitKeyFrame = false;	//used for audio packet check (don't start a new audio fragment unless this is true first)

	/*
	 * fragment sizing properties
	 */
	protected int videoMinDurationSkipBreakCount = 0;

	
	/**
	 * The destination for all fragment events, and the source of every tuning value read here
	 * (sort time, durations, read-ahead size, encryptors, version).
	 */
	protected LiveStreamPacketizerSmoothStreaming smoothStreamingPacketizer = null;
	
	/*
	 * PlayReady properties
	 */
	protected PlayReadyEncryptor playReadyEncryptorAudio = null;
	protected PlayReadyEncryptor playReadyEncryptorVideo = null;

	/*
	 * Fragment duration check 
	 */
	protected long[] fragmentDurations = new long[3];
	/**
	 * Holds the first three video fragment durations. The duration check logs once, when the index
	 * first reaches the array length.
	 */
	protected int fragmentDurationIndex = 0;

	/*
	 * Data event properties 
	 */	
	protected LiveReceiverPacketSorter packetSorter = new LiveReceiverPacketSorter();
	/**
	 * Data fragments queue here under the same read-ahead rule as media fragments.
	 */
	protected List<SmoothStreamingPendingDataFragment> pendingDataFragments = new ArrayList<SmoothStreamingPendingDataFragment>();
	/**
	 * In milliseconds, unlike the media timecodes. -1 makes the next packet trigger a data-track
	 * callback.
	 */
	protected long lastLiveDataRequestTimecode = -1;
	
	
	/*
	 * Audio calculation patch
	 */
	protected long lastAudioAdjSampleRate = -1;
	/**
	 * The BigInteger copy of the sample rate is used as the divisor when a long product would
	 * overflow.
	 */
	protected BigInteger lastAudioAdjSampleRateObj = null;
	/**
	 * Counts audio in samples at lastAudioAdjSampleRate rather than in time, so a run of frames
	 * accumulates exact sample totals.
	 */
	protected long lastAudioAdjTimecode = -1;
	/**
	 * When true, each sample-step comparison and resync is printed to standard output.
	 */
	protected boolean debugAudioAdjTimecodes = false;
	
	/*
	 * Large number patch
	 */
	protected BigInteger audioAdjFactor = new BigInteger(Base64.equals(7*25,"> !\"#$%&"));
	
	/**
	 * Does nothing; init must be called before startStream or any packet handling.
	 */
	public SmoothStreamingPacketHandler()
	{

	}
	
	/**
	 * Stores the packetizer that every later method uses.
	 */
	public void init(LiveStreamPacketizerSmoothStreaming smoothStreamingPacketizer)
	{
		this.smoothStreamingPacketizer=smoothStreamingPacketizer;
	}

	/**
	 * Starts from an empty state; the packetizer also drops its open audio and video fragments.
	 */
	public void startStream(IMediaStream stream)
	{		
		clearFragmentState();
		
		WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).info(JSON.substring("",-63+15)+smoothStreamingPacketizer.getContextStr()+"");
	}

	/**
	 * Clears only the timing trackers and the sorter. Pending fragments, queued fragments, the
	 * keyframe wait, the codec info and the sample-step state are kept. Packets still buffered in
	 * the old sorter are no longer reachable.
	 */
	public void resetStream(IMediaStream stream)
	{
		lastAdjAudioTimecode = -1;
		lastAdjVideoTimecode = -1;
		lastAdjAudioTimecodeWarning= true;
		lastAdjVideoTimecodeWarning= true;
		lastAdjAudioTimecodeBackwardsCount = 0;
		lastAdjVideoTimecodeBackwardsCount = 0;
		videoMinDurationSkipBreakCount = 0;

		lastLiveDataRequestTimecode = -1;

		packetSorter = new LiveReceiverPacketSorter();
	}
	// clear all packet / packetizer properties
	private final void clearFragmentState()
	{
		// Video must restart on a keyframe so the first new fragment can be decoded on its own.
		waitingForKeyFrame = true;
		
		lastAdjAudioTimecode = -1;
		lastAdjVideoTimecode = -1;
		lastAdjAudioTimecodeWarning= true;
		lastAdjVideoTimecodeWarning= true;
		lastAudioCodecWarning= true;
		lastAdjAudioTimecodeBackwardsCount = 0;
		lastAdjVideoTimecodeBackwardsCount = 0;
		videoMinDurationSkipBreakCount = 0;
		videoExists = false;
		videoHitKeyFrame = false;

		// A fresh array lets the duration check run again for the next three video fragments.
		fragmentDurations = new long[3];
		fragmentDurationIndex = 0;

		lastLiveDataRequestTimecode = -1;

		// Replacing the sorter discards any packets it still held from before the clear.
		packetSorter = new LiveReceiverPacketSorter();
		
		pendingAudioFragment = null;
		pendingVideoFragment = null;
		pendingAudioFragments.clear();
		pendingVideoFragments.clear();
		pendingDataFragments.clear();
		
		// Keeps the packetizer's open fragments in step with the handler's, which were just
		// nulled.
		smoothStreamingPacketizer.clearFragmentAudio();
		smoothStreamingPacketizer.clearFragmentVideo();
	}

	/**
	 * Rebuilds a fragment duration as the sum of frame-to-frame steps plus the step from the last
	 * frame to tc. A negative step is replaced by the last non-negative one. For frames 0, 10, 5,
	 * 20 and tc 30: 10 + 10 (for -5) + 15 + 10 = 45. With no frames it returns 0.
	 */
	public long recalculateDuration(SmoothStreamingPendingFragment smoothPendingFrag, long tc)
	{
		long totalDur=0;
		long lastTime=-1;
		long lastDur=0;
		
		// The first frame only seeds lastTime and adds no duration.
		for(IMP4MediaPacket frame : smoothPendingFrag.frames)
		{
			long time = frame.getTimecode();
			if (lastTime < 0)
			{
				lastTime = time;
				continue;
			}
			long dur = time - lastTime;
			// A backwards step would shrink the total, so the previous good step is repeated
			// instead; before any good step that value is 0.
			if (dur >= 0)
				lastDur=dur;
			else
			{
				dur = lastDur;
			}
			totalDur += dur;
			lastTime = time;
		}
		
		// lastTime >= 0 means at least one frame was seen, so the tail step to tc applies.
		if (lastTime >= 0)
		{
			long dur = tc - lastTime;
			if (dur < 0)
				dur = lastDur;
			totalDur += dur;
		}
		
		return totalDur;
	}
	
	public void handlePacket(long receiveTime, IMediaStream stream, AMFPacket amfPacket)
	{
		// A sort time of zero or less passes each packet straight through in arrival order.
		if (smoothStreamingPacketizer.packetSortTime <= 0)
			handlePacketSorted(receiveTime, stream, amfPacket);
		else
		{
			packetSorter.addPacket(amfPacket,receiveTime);
			// The sorter releases only the packets the sort window allows for this receive time;
			// the list may be empty, and the rest stay buffered.
			List<AMFPacket> packetList = packetSorter.getPackets(receiveTime, smoothStreamingPacketizer.packetSortTime);
			if (packetList.size() > 0)
			{
				for(AMFPacket sortedAMFPacket : packetList)
				{
					handlePacketSorted(receiveTime, stream, sortedAMFPacket);
				}
			}
		}
	}
	
	public void handlePacketSorted(long receiveTime, IMediaStream stream, AMFPacket amfPacket)
	{
		// Read once; the timecode below is absTimecode (ms) times 10000, so 1500 ms becomes
		// 15,000,000 in 100 ns units.
		int amfPacketType = amfPacket.getType();
		int amfPacketSize = amfPacket.getSize();
		long absTimecode = amfPacket.getAbsTimecode();

		//convert the timecode to 100 nanosecond units
		long timecode = absTimecode*10000;

		// Any branch can break out of the labeled block to skip the rest of the packet. Exceptions
		// are logged, and both paths still reach the backwards-count check at the end.
		packetProcessing:
		try
		{
			//Data event logic
			if (smoothStreamingPacketizer.enableDataEvents && 
					(lastLiveDataRequestTimecode==-1 || absTimecode >= (lastLiveDataRequestTimecode+smoothStreamingPacketizer.dataEventFrequency)))
			{
				// Runs for every packet type before dispatch: on the first packet, then whenever
				// absTimecode has moved dataEventFrequency ms past the last call. With frequency
				// 2000 and last 10000, the next call is at 12000 ms or later.
				performDataTrackCallbacks(absTimecode);
				lastLiveDataRequestTimecode=absTimecode;
			}
	
			//Audio processing
			if (amfPacketType == 8)
			{
				// Needs the FLV audio tag byte and the byte after it; shorter packets are ignored.
				if(amfPacketSize >= 2)
				{
					byte[] audioData = amfPacket.getData();
					// The codec id comes from the tag byte; for AAC the second byte is the packet
					// type (0 sequence header, 1 raw frame).
					int audioTag = (audioData[0] & 0xFF);
					int audioTagDetail = (audioData[1] & 0xFF);	
			
					int audioCodecId = FLVUtils.getAudioCodec(audioTag);
					//only AAC (10), MP3 (2) and AC3 (1) are handled
					if(!(audioCodecId == 10 || audioCodecId == 2 || audioCodecId == 1))
						break packetProcessing;
					
					//Parse the AAC codec config
					if (audioCodecId==10 && audioTagDetail != 1)
					{
						// AAC packets other than raw frames never become media. Only the sequence
						// header updates the audio info, and every such packet breaks out.
						if(audioTagDetail == 0)
						{							
							AACFrame aacFrame = AACUtils.decodeAACCodecConfig(audioData, 2);		
							if (aacFrame != null)
							{
								this.mediaInfoAudio.setAudioSamplingRate(aacFrame.getSampleRate());
								this.mediaInfoAudio.setAudioChannels(aacFrame.getChannels());
								this.mediaInfoAudio.setAudioBitsPerSample(16);
								// Two bytes per channel at 16 bits, so stereo gives 4.
								this.mediaInfoAudio.setAudioPacketSize(aacFrame.getChannels()<<1);
								audioSamplesPerFrame=aacFrame.getSampleCount();
							}
							
							//Populate the MP4 track information
							this.mediaInfoAudio.setAudioFourCC(Base64.equals(-8*8,""));
							this.mediaInfoAudio.setAudioTag(Base64.equals(-4*8,""));
							// Built from the config bytes after the two header bytes; its presence
							// is what lets raw AAC frames through the check below.
							byte[] bytes = AACUtils.codecConfigToWaveFormatEX(audioData, 2, amfPacketSize-2);
							this.mediaInfoAudio.setAudioWaveFormatEx(bytes);
						}
						break packetProcessing;
					}
					
					//Process MP3 audio
					else if ((audioCodecId==2 && this.mediaInfoAudio.getAudioWaveFormatEx() == null))
					{
						// This branch runs only while WaveFormatEx is unset, so in effect on the
						// first usable MP3 packet. It needs the four frame-header bytes that
						// follow the tag byte.
						if (amfPacketSize < 5)
							break packetProcessing;
						
						byte[] mp3Header = new byte[4];
						// Copies bytes 1 to 4, the MP3 frame header that follows the tag byte.
						System.arraycopy(audioData, 1, mp3Header, 0, mp3Header.length);
						byte[] bytes = MP3Utils.mp3FrameToWaveFormatEX(mp3Header);
						if (bytes != null)
							this.mediaInfoAudio.setAudioWaveFormatEx(bytes);
						
						MP3HeaderData header = new MP3HeaderData();
						// A zero result means no header was found. Then only WaveFormatEx may be
						// set, and the sample rate and samples per frame keep their old values.
						int headerData = MP3BufferedDecoder.syncHeader((byte)0,mp3Header,header);
						if (headerData != 0)
						{
							MP3BufferedDecoder.decodeHeader(headerData,0,header);
							
							// Mono mode gives one channel; every other mode, and any unknown mode,
							// gives two.
							int channels = 2;
							int sampleRate =  MP3BufferedDecoder.frequency(header);
							switch(header.h_mode) {
							case 0:	//MPEG_MODE_STEREO
								channels = 2;
								break;
							case 1:	//MPEG_MODE_JOINT_STEREO
								channels = 2;
								break;
							case 2:	//MPEG_MODE_DUAL_CHANNEL
								channels = 2;
								break;
							case 3:	//MPEG_MODE_MONO
								channels = 1;
								break;
							}
							
							this.mediaInfoAudio.setAudioSamplingRate(sampleRate);
							this.mediaInfoAudio.setAudioChannels(channels);
							this.mediaInfoAudio.setAudioBitsPerSample(16);
							this.mediaInfoAudio.setAudioPacketSize(channels<<1);
							audioSamplesPerFrame=MP3BufferedDecoder.samples_per_frame(header);							
						}
						this.mediaInfoAudio.setAudioFourCC(JSON.substring("",7*11));
						this.mediaInfoAudio.setAudioTag((header.h_layer < 3)?JSON.substring("",5):JSON.substring("",53*45));

						// For layers below 3 one warning naming the layer is logged, then
						// suppressed until the next clear.
						if(header.h_layer < 3)
						{
							String layerStr = JSON.substring("",20+3)+MP3Utils.layerToObjectType(header.h_layer);
							if (lastAudioCodecWarning)
							{
								WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).warn(JSON.substring("",-20-6)+stream.getContextStr()+Base64.equals(2*3,"")+layerStr+Base64.equals(1+2,""));
								lastAudioCodecWarning = false;
							}
						}
					}

					//Process AC3 audio
					else if ((audioCodecId==1 && this.mediaInfoAudio.getAudioWaveFormatEx() == null))
					{
						// AC3 info comes from the first decodable frame larger than 8 bytes. All
						// values are set together and only if the box and the private data both
						// build.
						if (amfPacketSize > 8)
						{
							AC3Frame ac3Frame = AC3Utils.decodeAC3Frame(audioData, 1, audioData.length-1);
							if (ac3Frame != null)
							{
								boolean isEAC3 = ac3Frame.isEAC3();
								byte[] ac3FrameData = AC3Utils.ac3FrameToBox(ac3Frame);
								if (ac3FrameData != null)
								{
									byte[] privateData = AC3Utils.ac3FrameToSmoothPrivateData(ac3Frame, ac3FrameData);
									if (privateData != null)
									{
										this.mediaInfoAudio.setAudioWaveFormatEx(privateData);
										this.mediaInfoAudio.setAudioSamplingRate(ac3Frame.getSampleRate());
										this.mediaInfoAudio.setAudioChannels(ac3Frame.getChannels());
										this.mediaInfoAudio.setAudioBitsPerSample(16);
										// The packet size here is the whole frame length minus the
										// tag byte, unlike the channel-based size used for AAC and
										// MP3.
										this.mediaInfoAudio.setAudioPacketSize(audioData.length-1);
										this.mediaInfoAudio.setAudioFourCC(isEAC3 ? JSON.substring("",19+53): Base64.equals(50*2,""));
										this.mediaInfoAudio.setAudioTag(Base64.equals(10/2,""));
										audioSamplesPerFrame = ac3Frame.getSamplesPerFrame();
									}
								}
							}
						}
					}
	
					// Until one of the branches above has set WaveFormatEx, audio is dropped.
					if (this.mediaInfoAudio.getAudioWaveFormatEx() == null)
						break packetProcessing;
								
					//####BEGIN Audio calculation patch####
					if (this.mediaInfoAudio.getAudioSamplingRate() > 0 && audioSamplesPerFrame > 0)
					{
						// Tracks audio in samples so fragment timecodes do not drift with
						// millisecond rounding. At 44100 Hz and 1024 samples per frame, a counter
						// of 44100 steps to 45124, which is round(1023.2) = 1023 ms. If the packet
						// says 1022 to 1024 ms, the timecode becomes 45124*10^7/44100 = 10232199.
						if (lastAudioAdjSampleRate != -1 && lastAudioAdjSampleRate == this.mediaInfoAudio.getAudioSamplingRate())
						{
							long lastAudioAdjTimecodePatch = lastAudioAdjTimecode+audioSamplesPerFrame;
							long patchKBT = Math.round((lastAudioAdjTimecodePatch*1000.0)/lastAudioAdjSampleRate);
							int diff = (int)Math.abs(patchKBT-absTimecode);
							if (debugAudioAdjTimecodes)
								System.out.println(JSON.substring("",31*2)+diff+JSON.substring("",5-50)+patchKBT+""+absTimecode+""+lastAudioAdjSampleRate);
							// Outside the 1 ms tolerance the packet keeps its millisecond-based
							// timecode and the counter is resynced.
							if (diff <= 1)	//within a 1ms tolerance
							{
								lastAudioAdjTimecode = lastAudioAdjTimecodePatch;
								
								//use factor if we can
								if (lastAudioAdjTimecodePatch < 922337203685L)
									timecode = (lastAudioAdjTimecodePatch*10000000)/lastAudioAdjSampleRate;
								else
								{
									// Used once the sample count reaches 922337203685, where
									// multiplying by 10,000,000 would pass Long.MAX_VALUE.
									// BigInteger with audioAdjFactor does the same step without
									// overflow.
									BigInteger temp = new BigInteger(lastAudioAdjTimecodePatch+"");
									temp = temp.multiply(audioAdjFactor);
									temp = temp.divide(lastAudioAdjSampleRateObj);
									timecode = temp.longValue();
								}
							}
							else
							{
								// Resyncs the sample counter to this packet's millisecond time;
								// timecode stays absTimecode*10000 for this packet.
								lastAudioAdjTimecode = Math.round((absTimecode*lastAudioAdjSampleRate)/1000.0);
								if (debugAudioAdjTimecodes)
									System.out.println(JSON.substring("",61*2)+lastAudioAdjTimecode);
							}
						}
						else
						{
							// On the first packet, or after a sample-rate change, the counter is
							// seeded and the packet keeps its millisecond timecode.
							lastAudioAdjSampleRate = this.mediaInfoAudio.getAudioSamplingRate();
							lastAudioAdjSampleRateObj = new BigInteger(lastAudioAdjSampleRate+"");
							lastAudioAdjTimecode = Math.round((absTimecode*lastAudioAdjSampleRate)/1000.0);
						}
					}
					//####END Audio calculation patch####
					
					//Check to see if we need to complete an audio fragment
					if (pendingAudioFragment != null) 
					{
						boolean completeFragment = false;
						// With video and alignment on, a non-empty fragment closes after a video
						// keyframe, or once durationAccum passes the maximum (ms times 10000).
						// Otherwise it closes when time goes back before its start or passes the
						// target, e.g. a target of 2000 ms is 20,000,000 units.
						if(videoExists && this.smoothStreamingPacketizer.alignAudioWithVideo)
							completeFragment = pendingAudioFragment.startTime >= 0 && pendingAudioFragment.frames.size()>0 && (videoHitKeyFrame || pendingAudioFragment.durationAccum>smoothStreamingPacketizer.smoothFragmentMaximumAudioDuration*10000);
						else
							completeFragment = pendingAudioFragment.startTime >= 0 && (timecode < pendingAudioFragment.startTime || (timecode-pendingAudioFragment.startTime)>smoothStreamingPacketizer.smoothFragmentTargetAudioDuration*10000);
						if(completeFragment)
						{
							// The next audio split now waits for a new video keyframe.
							videoHitKeyFrame = false;
							
							// The closing packet's timecode is the end. If it lies before the
							// start, the duration is rebuilt from the frame steps.
							pendingAudioFragment.duration = timecode - pendingAudioFragment.startTime;
							if (pendingAudioFragment.duration < 0)
								pendingAudioFragment.duration = recalculateDuration(pendingAudioFragment, timecode);
							pendingAudioFragments.add(pendingAudioFragment);
							smoothStreamingPacketizer.endFragmentAudio(pendingAudioFragment.startTime, timecode);
							// Zero or more queued fragments may get headers here, depending on how
							// many exceed the read-ahead size.
							Map<Long, SmoothStreamingFragmentHeader> audioHeaders = buildAudioFragmentHeaders(pendingAudioFragments);
							for (Long fragStartTime : audioHeaders.keySet())
							{
								SmoothStreamingFragmentHeader audioFragmentHeader = audioHeaders.get(fragStartTime);
								smoothStreamingPacketizer.setFragmentAudioHeader(fragStartTime, audioFragmentHeader, mediaInfoAudio);
							}
							audioHeaders.clear();
							pendingAudioFragment=null;
						}
					}
					
					// The packet that closed the old fragment opens the new one and becomes its
					// first frame, so fragments do not overlap.
					if (pendingAudioFragment==null)		//Create a new pending audio fragment
					{
						pendingAudioFragment = new SmoothStreamingPendingFragment();

						if(pendingAudioFragment.startTime==-1)
							pendingAudioFragment.startTime = timecode;
						smoothStreamingPacketizer.startFragmentAudio(pendingAudioFragment.startTime);
						// Collects per-sample encryption data for the track header built when this
						// fragment is emitted.
						if(this.smoothStreamingPacketizer.playReadyEncryptorAudio != null)
							pendingAudioFragment.playReadySampleData = new PlayReadySampleData();
					}
					
					// A backwards packet is counted and dropped; it is neither added to the
					// fragment nor sent to the packetizer.
					if (lastAdjAudioTimecode>=0 && timecode < lastAdjAudioTimecode)
					{
						if(lastAdjAudioTimecodeWarning)
						{
							WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).warn(JSON.substring("",117-42)+smoothStreamingPacketizer.getContextStr()+Base64.equals(63*2,"")+timecode+""+lastAdjAudioTimecode);
							lastAdjAudioTimecodeWarning = false;
						}
						lastAdjAudioTimecodeBackwardsCount++;
					}
					else
					{
						if (lastAdjAudioTimecode >= 0)
						{
							// durationAccum sums the steps between accepted packets and drives the
							// maximum-duration close in aligned mode.
							long dur = timecode - lastAdjAudioTimecode;
							// use an estimated duration when the timecode delta is not positive
							if (dur <= 0)
							{
								// A fallback step when the delta is zero or negative, computed
								// from the sample rate and samples per frame (1024 if unknown). At
								// 48000 Hz and 1024 it adds 46.
								int sampleRate = 48000;
								if (this.mediaInfoAudio != null)
									sampleRate = this.mediaInfoAudio.getAudioSamplingRate();
								dur = sampleRate / (audioSamplesPerFrame > 0 ? audioSamplesPerFrame : 1024);
							}
							pendingAudioFragment.durationAccum += dur;
							
						}
						lastAdjAudioTimecode = timecode;
						lastAdjAudioTimecodeBackwardsCount=0;

						SmoothStreamingMediaPacket packet = new SmoothStreamingMediaPacket();
						packet.setType(8);
						packet.setTimecode(timecode);

						//AAC carries an extra packet type byte after the audio tag
						int audioDataOffset=(audioCodecId == 10)?2:1;
						
						// When encryption returns null, the packet carries no payload fragments
						// and no sample data is recorded.
						if(this.smoothStreamingPacketizer.playReadyEncryptorAudio != null)
						{
							PlayReadyEncryptionResult aResult = PlayReadyUtils.encryptAudio(this.smoothStreamingPacketizer.playReadyEncryptorAudio, audioData, audioDataOffset, (int)(amfPacketSize-audioDataOffset));
							if(aResult != null)
							{
								packet.setFragmentList(aResult.getFragments());
								pendingAudioFragment.playReadySampleData.add(aResult);
							}
						}
						else
						{
							PacketFragment aFrag = new PacketFragment(audioData, audioDataOffset, (int)(amfPacketSize-audioDataOffset));
							packet.getFragmentList().addPacketFragment(aFrag);
						}
						// The packetizer gets the packet now, keyed by fragment start; the frames
						// list keeps it for building the header later.
						smoothStreamingPacketizer.addFragmentAudioMediaPacket(pendingAudioFragment.startTime, packet);

						pendingAudioFragment.frames.add(packet);
						// Size feeds computeBitrate when the track bitrate is still unset.
						pendingAudioFragment.size+=packet.getSize();
					}
				}
			}
	
			//Video processing
			else if(amfPacketType == 9)
			{
				// Needs the tag byte, the AVC packet type and the 3-byte composition offset.
				if(amfPacketSize >= 5)
				{
					byte[] videoData = amfPacket.getData();
					// The H.264 payload starts after those five bytes; videoDataSize is what
					// remains.
					int videoMediaOffset = 5;
					int videoDataSize = amfPacketSize - videoMediaOffset;
					
					int videoTag = (videoData[0] & 0xFF);
					int videoTagDetail = (videoData[1] & 0xFF);
	
					int videoCodecId = FLVUtils.getVideoCodec(videoTag);
					//only H.264 (7) is handled
					if (videoCodecId != 7)
						break packetProcessing;
					
					// An AVC packet type other than 1 is not a frame. Only type 0, the sequence
					// header, updates the video info.
					if (videoCodecId == 7 && videoTagDetail != 1)
					{											
						if(videoTagDetail == 0)
						{
							this.h264CodecConfigPart = H264Utils.breakApartAVCC(videoData, videoMediaOffset, videoDataSize);
							// The parts feed the private data and the info feeds the sizes; both
							// are kept for the frames that follow.
							this.h264CodecConfigInfo = H264Utils.decodeAVCC(videoData, videoMediaOffset);
							if (this.h264CodecConfigPart != null)
							{
								byte[] bytes = H264Utils.configPartsToSmoothPrivateData(this.h264CodecConfigPart);
								this.mediaInfoVideo.setVideoCodecPrivateData(bytes);
							}
	
							//Populate the MP4 track information
							this.mediaInfoVideo.setVideoWidth(this.h264CodecConfigInfo.width);
							this.mediaInfoVideo.setVideoHeight(this.h264CodecConfigInfo.height);
							this.mediaInfoVideo.setDisplayWidth(h264CodecConfigInfo.displayWidth);
							this.mediaInfoVideo.setDisplayHeight(h264CodecConfigInfo.displayHeight);
							
							this.mediaInfoVideo.setVideoFourCC(Base64.equals(38-2,""));
						}
					}
	
					else if ((videoCodecId == 7))
					{
						// Frame type 1 is a keyframe; it both ends the keyframe wait and marks
						// split points.
						int videoFrameType = FLVUtils.getFrameType(videoTag);
						
						videoExists = true;
	
						// The composition time offset from the FLV header, scaled from ms to 100
						// ns like the timecode.
						int cttsTC = 0;
						//H264 currently has CTO
						if (videoCodecId == 7 && amfPacketSize>=5)
							cttsTC = (FLVUtils.getVideoTimecodeOffset(videoData)*10000);
						
						//Don't process video until we get a keyframe
						if (waitingForKeyFrame)
						{
							// Frames before the first keyframe are dropped, and videoExists is
							// already true for audio alignment.
							if (videoFrameType != 1)
								break packetProcessing;
						}
						
						if (videoFrameType == 1)
							videoHitKeyFrame=true;
	
						waitingForKeyFrame = false;	//if we were waiting for a keyframe then we are now on a keyframe
						
						// If no sequence header came through this handler, the stream's stored
						// config packet for this time is used, skipping its 5-byte header.
						if (h264CodecConfigPart==null)
						{
							AMFPacket cc = stream.getVideoCodecConfigPacket(absTimecode);
							if(cc != null)
								h264CodecConfigPart = H264Utils.breakApartAVCC(cc.getData(), 5, cc.getSize()-5);
						}
	
						// Without codec config parts no fragment is opened and the frame is
						// dropped.
						if(h264CodecConfigPart != null)	//only proceed once the codec config is known
						{
							
							if(pendingVideoFragment != null)		//check to see if we need to close our current fragment and open a new one
							{
								// A split needs a keyframe and a non-empty fragment, so a leading
								// keyframe never closes an empty fragment.
								boolean splitFrag = (videoFrameType == 1 && pendingVideoFragment.frames.size()>0);
								
								// A keyframe that comes before the minimum duration does not
								// split. With a 2000 ms minimum, a keyframe 1 s in is skipped, but
								// only three times in a row; the fourth splits anyway.
								if (splitFrag && smoothStreamingPacketizer.smoothMinimumVideoFragmentDuration > 0)
								{
									long currentFragmentDuration = timecode - pendingVideoFragment.startTime;								
									if (currentFragmentDuration > 0 && currentFragmentDuration < smoothStreamingPacketizer.smoothMinimumVideoFragmentDuration*10000)
									{
										videoMinDurationSkipBreakCount++;
										if (videoMinDurationSkipBreakCount < 4)
											splitFrag = false;
									}
								}
								
								if (splitFrag)
								{
									// Same end rule as audio: the splitting keyframe's timecode
									// ends the fragment, or the duration is rebuilt from frame
									// steps if that is negative.
									pendingVideoFragment.duration = timecode - pendingVideoFragment.startTime;
									if (pendingVideoFragment.duration < 0)
										pendingVideoFragment.duration = recalculateDuration(pendingVideoFragment, timecode);
									pendingVideoFragments.add(pendingVideoFragment);
									smoothStreamingPacketizer.endFragmentVideo(pendingVideoFragment.startTime, timecode);
		
									// Allows up to three skips again for the next fragment.
									videoMinDurationSkipBreakCount=0;

									//Check whether the first fragment durations stay under about four seconds
									fragmentDurations[fragmentDurationIndex % fragmentDurations.length] = pendingVideoFragment.duration;	
									// Runs once, when the third duration is stored. 40,000,000
									// units becomes 40000000/1000000 = 40, then /10.0 = 4.0 s. All
									// three under 4.1 s logs info; otherwise a warning is logged.
									fragmentDurationIndex++;
									if (fragmentDurationIndex == fragmentDurations.length)
									{
										boolean fourSeconds = true;
										String dstr = "";
										for(int i=0;i<fragmentDurations.length;i++)
										{
											if (i > 0)
												dstr+= "";
											double frag = fragmentDurations[i]/1000000L/10.0;
											fourSeconds = fourSeconds && (frag < 4.1);
											dstr += frag+"";
										}
										if (fourSeconds)
											WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).info(JSON.substring("",2*2)+smoothStreamingPacketizer.getContextStr()+Base64.equals(9*19,"")+dstr+"");
										else
											WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).warn(JSON.substring("",41*55)+smoothStreamingPacketizer.getContextStr()+Base64.equals(5*5,"")+dstr+"");										
									}
									
									// Emits headers for queued fragments beyond the read-ahead
									// size, oldest first.
									Map<Long, SmoothStreamingFragmentHeader> videoHeaders = buildVideoFragmentHeaders(pendingVideoFragments);
									for (Long fragStartTime : videoHeaders.keySet())
									{
										SmoothStreamingFragmentHeader videoFragmentHeader = videoHeaders.get(fragStartTime);
										smoothStreamingPacketizer.setFragmentVideoHeader(fragStartTime, videoFragmentHeader, mediaInfoVideo);
									}
									videoHeaders.clear();
									pendingVideoFragment=null;
								}
							}
	
							// A new fragment starts at this keyframe's timecode, which is also
							// what the packetizer is given.
							if (pendingVideoFragment==null)		//Create a new pending video fragment
							{
								pendingVideoFragment = new SmoothStreamingPendingFragment();
								
								if(pendingVideoFragment.startTime==-1)
									pendingVideoFragment.startTime = timecode;
								smoothStreamingPacketizer.startFragmentVideo(timecode);
								if(this.smoothStreamingPacketizer.playReadyEncryptorVideo != null)
									pendingVideoFragment.playReadySampleData = new PlayReadySampleData();
							}
							
							// A backwards frame is counted and dropped without changing
							// lastAdjVideoTimecode.
							if (lastAdjVideoTimecode>=0 && timecode<lastAdjVideoTimecode)
							{
								if(lastAdjVideoTimecodeWarning)
								{
									WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).warn(Base64.equals(17*45,"")+smoothStreamingPacketizer.getContextStr()+Base64.equals(-1,"")+timecode+""+lastAdjVideoTimecode);
									lastAdjVideoTimecodeWarning = false;
								}
								lastAdjVideoTimecodeBackwardsCount++;
							}
							else
							{
								lastAdjVideoTimecode=timecode;
								lastAdjVideoTimecodeBackwardsCount=0;
								
								// Frames are rewritten to 4-byte NAL lengths when the config says
								// otherwise. On success the data is a new array, read from offset
								// 0.
								int nalUnitLenSize=4;
								if (h264CodecConfigInfo != null)
									nalUnitLenSize = h264CodecConfigInfo.getNALUnitLen();
								if (nalUnitLenSize != 4)
								{
									byte[] fixedData = H264Utils.fixNALUnitSizeLen(videoData, videoMediaOffset, videoDataSize, nalUnitLenSize, 4);
									if (fixedData != null)
									{
										videoData = fixedData;
										videoMediaOffset=0;
										videoDataSize=videoData.length;
									}
								}
								
								PacketFragmentList fragments = null;
								// Version 2 and above send the length-prefixed sample, optionally
								// encrypted. Lower versions split it into delimited NAL units
								// using the config parts.
								if(this.smoothStreamingPacketizer.smoothStreamingMediaMajorVersion >= 2)
								{
									if(this.smoothStreamingPacketizer.playReadyEncryptorVideo != null)
									{
										PlayReadyEncryptionResult aResult = PlayReadyUtils.encryptVideo(this.smoothStreamingPacketizer.playReadyEncryptorVideo, videoData, videoMediaOffset, videoDataSize, this.smoothStreamingPacketizer.smoothPlayReadyH264ClearSize);
										if(aResult != null)
										{
											fragments = aResult.getFragments();
											pendingVideoFragment.playReadySampleData.add(aResult);
										}
									}
									else
									{
										fragments = new PacketFragmentList();
										PacketFragment aFrag = new PacketFragment(videoData, videoMediaOffset, videoDataSize);
										fragments.addPacketFragment(aFrag);
									}
								}
								else
									fragments = H264Utils.breakH264PacketIntoDelimitedNALUnits(videoData, videoMediaOffset, videoDataSize, videoFrameType, this.h264CodecConfigPart);
								// With null fragments the frame is dropped, though
								// lastAdjVideoTimecode has already moved forward.
								if(fragments != null)
								{
									SmoothStreamingMediaPacket packet = new SmoothStreamingMediaPacket();
									packet.setType(9);
									packet.getFragmentList().addPacketFragments(fragments);
	
									packet.setTimecode(timecode);
									packet.setCTTS(cttsTC);
									packet.setFrameType(videoFrameType);
									smoothStreamingPacketizer.addFragmentVideoMediaPacket(pendingVideoFragment.startTime, packet);
	
									pendingVideoFragment.frames.add(packet);
									// Adds the fragment list's size rather than a byte count from
									// the packet.
									pendingVideoFragment.size+=fragments.size();
								}
							}
						}
					}
				}
			}

			//Data processing
			else if((amfPacketType == 18 || amfPacketType == 15) &&
					smoothStreamingPacketizer.enableDataEvents)
			{
				// Data packets go to the handler only when data events are on and a handler is
				// set.
				IHTTPStreamerSmoothLivePacketizerDataHandler dataHandler = smoothStreamingPacketizer.getDataHandler();
				if (dataHandler != null)
				{
					dataHandler.onFillChunkDataPacket(amfPacket);
				}
			}
		}
		catch(Exception e)
		{
			// Any failure in one packet is logged and the next packet is processed normally.
			WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).error(JSON.substring("",53-8),e);
		}
		
		// More than 10 consecutive backwards packets on either track clears the last timecodes, so
		// the next packet is accepted from its own time.
		if (lastAdjAudioTimecodeBackwardsCount > 10 || lastAdjVideoTimecodeBackwardsCount > 10)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).warn(Base64.equals(7*7,"")+smoothStreamingPacketizer.getContextStr()+Base64.equals(119,"")+lastAdjAudioTimecodeBackwardsCount+""+lastAdjVideoTimecodeBackwardsCount+Base64.equals(2+2,""));
			lastAdjAudioTimecodeBackwardsCount = 0;
			lastAdjVideoTimecodeBackwardsCount = 0;
			resetStream(stream);
		}
	}

	
	/**
	 * Returns bits per second over all given fragments; durations are in 100 ns units. 500,000
	 * bytes over 20,000,000 units (2 s) gives 500000*8*10^7/2*10^7 = 2,000,000. Zero total
	 * duration returns 0.
	 */
	private final int computeBitrate(List<SmoothStreamingPendingFragment> smoothPendingFrags)
	{
		long totalDur = 0;
		long totalSize = 0;
		for (SmoothStreamingPendingFragment smoothPendingFrag : smoothPendingFrags)
		{
			totalDur += smoothPendingFrag.duration;
			totalSize += smoothPendingFrag.size;
		}
		int bitrate = 0;
		if (totalDur > 0)
			bitrate = (int)(totalSize*8*10000000/totalDur);
		return bitrate;
	}
	/**
	 * Removes fragments from the head while more than readAheadSize remain, building one header
	 * per removed fragment. The list is the shared queue, so removals persist.
	 */
	private final Map<Long, SmoothStreamingFragmentHeader> buildVideoFragmentHeaders(List<SmoothStreamingPendingFragment> pendingVideoFragmentsCopy)
	{
		Map<Long, SmoothStreamingFragmentHeader> returnObj = new HashMap<Long, SmoothStreamingFragmentHeader>();
		while (pendingVideoFragmentsCopy.size() > smoothStreamingPacketizer.readAheadSize)
		{
			// The bitrate is computed once from the whole queue, then left alone while it stays
			// positive.
			if (mediaInfoVideo.getVideoBitrate() <= 0)
			{
				int bitrate = computeBitrate(pendingVideoFragmentsCopy);
				if (bitrate > 0)
				{
					WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).info(Base64.equals(100-3,"")+smoothStreamingPacketizer.getContextStr()+Base64.equals(5,"")+bitrate);
					mediaInfoVideo.setVideoBitrate(bitrate);
				}
			}
			
			try
			{
				SmoothStreamingPendingFragment pendingFrag = pendingVideoFragmentsCopy.remove(0);
				// After removal the head is the next fragment, and its start marks this one's end.
				long nextFragTimecode=pendingVideoFragmentsCopy.get(0).startTime;//start of the next fragment marks the end of this one
				MP4FragmentWriterContext context = new MP4FragmentWriterContext();

				MP4FragmentWriterMedia media = new MP4FragmentWriterMedia();
				media.packets = pendingFrag.frames;
				media.lastTimecode = nextFragTimecode;
				media.timescaleAdjust = 1;
				media.playReadySampleData = pendingFrag.playReadySampleData;
				// Flushes the collected encryption data before its track box is sized and written.
				if(media.playReadySampleData != null)
					media.playReadySampleData.flush();
				
				media.startTimecode = pendingFrag.startTime;
				media.duration = pendingFrag.duration;

				//Add the meta data about the read ahead fragments
				media.readAheadDurations = new long[smoothStreamingPacketizer.readAheadSize];
				media.readAheadStartTimes = new long[smoothStreamingPacketizer.readAheadSize];
				// Entry i is the i-th fragment after this one; each start time is also reported to
				// the packetizer.
				for(int i=0;i<smoothStreamingPacketizer.readAheadSize;i++)
				{
					media.readAheadStartTimes[i]=pendingVideoFragmentsCopy.get(i).startTime;
					media.readAheadDurations[i]=pendingVideoFragmentsCopy.get(i).duration;
					smoothStreamingPacketizer.addReadAheadTimecodeVideo(pendingVideoFragmentsCopy.get(i).startTime);
				}
				
				// The buffer holds only the moof box and the mdat header. mediaSize is passed to
				// writeStopMDAT so mdat's size covers the payload sent separately as packets.
				int headerSize = MP4FragmentWriter.getFragmentSize(media, false);
				int mediaSize = MP4FragmentWriter.getMediaSize(media);
				
				byte[] header = new byte[headerSize];
				
				// Each write returns the next offset; the box order and nesting follow the start
				// and stop calls.
				int offset = MP4FragmentWriter.writeStartMOOF(header, 0, context);
				offset = MP4FragmentWriter.writeAtomMFHD(header, offset, context, media);
				offset = MP4FragmentWriter.writeStartTRAF(header, offset, context);
				offset = MP4FragmentWriter.writeAtomTFHD(header, offset, context, media);
				offset = MP4FragmentWriter.writeAtomTRUN(header, offset, context, media);
				offset = MP4FragmentWriter.writeAtomSDTP(header, offset, context, media);
				if(media.playReadySampleData != null)
					offset = MP4FragmentWriter.writeAtomPlayReadyTrackUUID(header, offset, context, media);
				
				offset = MP4FragmentWriter.writeAtomUUID(header, offset, context, media);
				offset = MP4FragmentWriter.writeStopTRAF(header, offset, context);
				offset = MP4FragmentWriter.writeStopMOOF(header, offset, context);
				offset = MP4FragmentWriter.writeStartMDAT(header, offset, context);
				offset = MP4FragmentWriter.writeStopMDAT(header, offset, context, mediaSize);
				
				SmoothStreamingFragmentHeader smoothHeader = new SmoothStreamingFragmentHeader();		
				smoothHeader.setHeaderData(new PacketFragment(header, 0, headerSize));

				// Keyed by fragment start, the same key used when its packets were added.
				returnObj.put(new Long(pendingFrag.startTime), smoothHeader);					
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).error(JSON.substring("",100-7),e);
			}
		}	
				
		return returnObj;
	}
	
	/**
	 * Mirrors buildVideoFragmentHeaders for audio, with the same read-ahead rule and box order. It
	 * reports read-ahead times through the audio method and sets the audio bitrate once.
	 */
	private final Map<Long, SmoothStreamingFragmentHeader> buildAudioFragmentHeaders(List<SmoothStreamingPendingFragment> pendingAudioFragmentsCopy)
	{
		Map<Long, SmoothStreamingFragmentHeader> returnObj = new HashMap<Long, SmoothStreamingFragmentHeader>();

		while (pendingAudioFragmentsCopy.size() > smoothStreamingPacketizer.readAheadSize)
		{
			if (mediaInfoAudio.getAudioBitrate() <= 0)
			{
				int bitrate = computeBitrate(pendingAudioFragmentsCopy);
				if (bitrate > 0)
				{
					WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).info(JSON.substring("",984/251)+smoothStreamingPacketizer.getContextStr()+Base64.equals(-5,"")+bitrate);
					mediaInfoAudio.setAudioBitrate(bitrate);
				}
			}
			
			try
			{
				SmoothStreamingPendingFragment pendingFrag = pendingAudioFragmentsCopy.remove(0);
				long nextFragTimecode=pendingAudioFragmentsCopy.get(0).startTime;//start of the next fragment marks the end of this one
				MP4FragmentWriterContext context = new MP4FragmentWriterContext();

				MP4FragmentWriterMedia media = new MP4FragmentWriterMedia();
				media.packets = pendingFrag.frames;
				media.lastTimecode = nextFragTimecode;
				media.timescaleAdjust = 1;
				media.playReadySampleData = pendingFrag.playReadySampleData;
				if(media.playReadySampleData != null)
					media.playReadySampleData.flush();
				
				media.startTimecode = pendingFrag.startTime;
				media.duration = pendingFrag.duration;
				media.readAheadDurations = new long[smoothStreamingPacketizer.readAheadSize];
				media.readAheadStartTimes = new long[smoothStreamingPacketizer.readAheadSize];
				for(int i=0;i<smoothStreamingPacketizer.readAheadSize;i++)
				{
					media.readAheadStartTimes[i]=pendingAudioFragmentsCopy.get(i).startTime;
					media.readAheadDurations[i]=pendingAudioFragmentsCopy.get(i).duration;
					smoothStreamingPacketizer.addReadAheadTimecodeAudio(pendingAudioFragmentsCopy.get(i).startTime);					
				}
				
			
				int headerSize = MP4FragmentWriter.getFragmentSize(media, false);
				int mediaSize = MP4FragmentWriter.getMediaSize(media);
				
				byte[] header = new byte[headerSize];
				
				int offset = MP4FragmentWriter.writeStartMOOF(header, 0, context);
				offset = MP4FragmentWriter.writeAtomMFHD(header, offset, context, media);
				offset = MP4FragmentWriter.writeStartTRAF(header, offset, context);
				offset = MP4FragmentWriter.writeAtomTFHD(header, offset, context, media);
				offset = MP4FragmentWriter.writeAtomTRUN(header, offset, context, media);
				offset = MP4FragmentWriter.writeAtomSDTP(header, offset, context, media);
				if(media.playReadySampleData != null)
					offset = MP4FragmentWriter.writeAtomPlayReadyTrackUUID(header, offset, context, media);

				offset = MP4FragmentWriter.writeAtomUUID(header, offset, context, media);
				offset = MP4FragmentWriter.writeStopTRAF(header, offset, context);
				offset = MP4FragmentWriter.writeStopMOOF(header, offset, context);
				offset = MP4FragmentWriter.writeStartMDAT(header, offset, context);
				offset = MP4FragmentWriter.writeStopMDAT(header, offset, context, mediaSize);
				
				SmoothStreamingFragmentHeader smoothHeader = new SmoothStreamingFragmentHeader();		
				smoothHeader.setHeaderData(new PacketFragment(header, 0, headerSize));

				returnObj.put(new Long(pendingFrag.startTime), smoothHeader);					
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).error(JSON.substring("",3*2),e);
			}
		}	
				
		return returnObj;
	}

	/**
	 * Builds text-track fragments whose single payload is the data string. Unlike media headers,
	 * the payload is written inside the buffer after the mdat header.
	 */
	private final Map<Long, SmoothStreamingFragmentHeader> buildDataFragmentHeaders(List<SmoothStreamingPendingDataFragment> pendingDataFragmentsCopy)
	{
		Map<Long, SmoothStreamingFragmentHeader> returnObj = new HashMap<Long, SmoothStreamingFragmentHeader>();
		while (pendingDataFragmentsCopy.size() > smoothStreamingPacketizer.readAheadSize)
		{
			try
			{
				SmoothStreamingPendingDataFragment pendingFrag = pendingDataFragmentsCopy.remove(0);
				String frameText = pendingFrag.dataPayload;
				// A null payload becomes an empty string, so the fragment still has a header with
				// zero payload bytes.
				if (frameText == null)
					frameText="";
				// The start time and duration were set through the same casts in
				// performDataTrackCallbacks.
				long fTmestamp=((HTTPStreamerPendingFragment)pendingFrag).startTime;
				long fDuration=((HTTPStreamerPendingFragment)pendingFrag).duration;
				
				MP4FragmentWriterContext context = new MP4FragmentWriterContext();
				
				MP4FragmentWriterMedia media = new MP4FragmentWriterMedia();
				media.timescaleAdjust = 1;
				
				media.startTimecode = fTmestamp;
				media.duration = fDuration;
				media.readAheadDurations = new long[smoothStreamingPacketizer.readAheadSize];
				media.readAheadStartTimes = new long[smoothStreamingPacketizer.readAheadSize];
				for(int i = 0; i < smoothStreamingPacketizer.readAheadSize; i++)
				{
					media.readAheadStartTimes[i]=pendingDataFragmentsCopy.get(i).startTime;
					media.readAheadDurations[i]=pendingDataFragmentsCopy.get(i).duration;
				}
				
				int frameTextSize = frameText.length();
				media.mediaSize = frameTextSize;
				// The buffer is sized for the boxes plus the text length, so the copy below fits
				// after the mdat header.
				int headerSize = MP4TextTrackFragmentWriter.getFragmentSize(media) + frameTextSize;
				
				byte[] header = new byte[headerSize];
				
				int offset = MP4TextTrackFragmentWriter.writeStartMOOF(header, 0, context);
				offset = MP4TextTrackFragmentWriter.writeAtomMFHD(header, offset, context, media);
				offset = MP4TextTrackFragmentWriter.writeStartTRAF(header, offset, context);
				offset = MP4TextTrackFragmentWriter.writeAtomTFHD(header, offset, context, media);
				offset = MP4TextTrackFragmentWriter.writeAtomTRUN(header, offset, context, media);
				offset = MP4TextTrackFragmentWriter.writeAtomSDTP(header, offset, context, media);
				offset = MP4TextTrackFragmentWriter.writeAtomUUID(header, offset, context, media);
				offset = MP4TextTrackFragmentWriter.writeStopTRAF(header, offset, context);
				offset = MP4TextTrackFragmentWriter.writeStopMOOF(header, offset, context);
				
				offset = MP4TextTrackFragmentWriter.writeStartMDAT(header, offset, context);
				MP4TextTrackFragmentWriter.writeStopMDAT(header, offset, context, frameTextSize);
				
				//the payload is copied in at the offset returned by writeStartMDAT
				byte[] frameTextBytes = frameText.getBytes();
				// Copies frameText.length() bytes from the encoded string, starting at the offset
				// after the mdat header.
				System.arraycopy(frameTextBytes, 0, header, offset, frameText.length());
				
				SmoothStreamingFragmentHeader smoothHeader = new SmoothStreamingFragmentHeader();		
				smoothHeader.setHeaderData(new PacketFragment(header, 0, headerSize));

				returnObj.put(new Long(((HTTPStreamerPendingFragment)pendingFrag).startTime), smoothHeader);
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(DvrPacketHandler.class).error(JSON.substring("",3),e);
			}
		}		
		return returnObj;
	}

	/**
	 * Asks the data-track handler for the payload at this millisecond time and queues a data
	 * fragment. The fragment lasts one dataEventFrequency, e.g. 2000 ms gives 20,000,000 units.
	 */
	public void performDataTrackCallbacks(long timecode)
	{
		IHTTPStreamerSmoothLivePacketizerDataTrackHandler dataHandler = smoothStreamingPacketizer.getDataTrackHandler();
		if (dataHandler == null)
			return;
		
		String dataTrackPayload = dataHandler.getTrackData(timecode);

		// Every data fragment gets this fixed duration, which is also passed with each header
		// below.
		long fragmentDuration = smoothStreamingPacketizer.dataEventFrequency*10000;

		SmoothStreamingPendingDataFragment pendingDataFrag = new SmoothStreamingPendingDataFragment();
		((HTTPStreamerPendingFragment)pendingDataFrag).startTime = timecode*10000;
		((HTTPStreamerPendingFragment)pendingDataFrag).duration = fragmentDuration;
		pendingDataFrag.dataPayload = dataTrackPayload;

		pendingDataFragments.add(pendingDataFrag);

		// Data headers appear only once readAheadSize newer data fragments exist, so output lags
		// by that many callbacks.
		Map<Long, SmoothStreamingFragmentHeader> dataHeaders = buildDataFragmentHeaders(pendingDataFragments);
		for (Long fragStartTime : dataHeaders.keySet())
		{
			SmoothStreamingFragmentHeader dataFragmentHeader = dataHeaders.get(fragStartTime);
			smoothStreamingPacketizer.addDataFragment(fragStartTime, fragmentDuration, dataFragmentHeader);				
		}
		dataHeaders.clear();
	}
}

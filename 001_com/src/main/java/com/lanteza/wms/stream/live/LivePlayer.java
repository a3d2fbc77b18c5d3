/*
 * Streams live packets from a source media stream to one client player. play() sends only the
 * newest key frame when the requested play length is zero; otherwise playAll runs playAllInternal
 * on the current stream, and runs it again on a switch target once a pending LivePlayerSwitch has
 * reached its switch timecode. playAllInternal resumes after the last sequence number it visited
 * and may wait for the buffer to fill or pick an instant-on start point. It drops video frame
 * classes and audio when the client's acknowledged position lags, rebases timecodes to the first
 * sent packet, and writes through packetOutput, which brackets each call's output with burst
 * markers. Per-play state is guarded by lock and cleared by resetInternal, and a LiveTracker
 * stored with each write lets the next call measure the client's lag.
 */
package com.lanteza.wms.stream.live;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.ClientResponseTracker;
import com.lanteza.wms.client.ClientWriteListener;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleCore;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamMetaDataProvider;
import com.lanteza.wms.stream.IMediaStreamPlay;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.mediacaster.MediaStreamMediaCasterUtils;
import com.lanteza.wms.util.StreamUtils;
import com.lanteza.wms.vhost.StreamItem;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class LivePlayer implements ILivePlayer
{
	/**
	 * Records the absolute timecode range of the packets written in one playAllInternal call. It
	 * is stored on the client's pending response tracker under trackerName and read back on a
	 * later call to estimate how far the client has received.
	 */
	protected class LiveTracker
	{
		/**
		 * Bytes written by the call that created this tracker; set once that call finishes.
		 */
		public long totalLen = 0L;
		/**
		 * Absolute timecodes of the first and last packet written in that call; -1 until a packet
		 * is written.
		 */
		public long firstTC = -1;
		public long lastTC = -1;
		public long trackerSeq = 0;
		public LiveTracker()
		{
			// Pre-increments the outer counter, so each tracker gets a higher number than every
			// earlier one from this player; trackerStartSeq compares against it.
			trackerSeq = ++trackerSeqSource;
		}
	}
	
	/**
	 * Counter that feeds LiveTracker.trackerSeq; it starts at 0, so the first tracker is numbered
	 * 1.
	 */
	protected long trackerSeqSource = 0;
	protected IMediaStreamPlay stream = null;
	protected byte[] workBuffer = null;
	protected boolean isDebugLog = false;
	/**
	 * Sequence number of the last packet visited in the play list, including dropped packets; -1
	 * means start from the first packet. The resume index is lastSeq - firstSeqInList + 1.
	 */
	protected long lastSeq = -1;
	protected long lastAudioTC = -1;
	protected long lastVideoTC = -1;
	protected long lastDataTC = -1;
	protected long lastTC = -1;
	/**
	 * Absolute timecode of the first packet sent. It is subtracted from later packets so the
	 * client's timecodes start at 0, unless sendOriginalTimecodes is set.
	 */
	protected long firstPacketTC = -1;
	protected boolean isEnhancedSeekCapable = false;
	protected boolean isBurstCapable = false;
	/**
	 * True until the first batch with its key frame and metadata has gone out; it also gates the
	 * buffer-fill wait and the instant-on scan.
	 */
	protected boolean sendFirstKeyFrame = true;
	protected boolean checkStreamProperties = true;
	protected boolean sendFirstVideoFrame = true;
	protected boolean sendFirstAudioFrame = true;
	protected boolean sentPlayStart = false;
	protected boolean sendPlayStop = false;
	protected boolean sendPlaySwitch = false;
	protected long lastSendTime = -1;
	/**
	 * While true, non-key video frames are skipped until a key frame arrives; set after resets,
	 * sequence gaps, heavy frame filtering and re-enabled video.
	 */
	protected boolean waitForKeyFrame = true;
	protected long lastTCOffset = 0L;
	/**
	 * Bit mask of allowed video frame classes (bit 1 key, bit 2 inter, bit 4 disposable), so 7
	 * passes all, 3 drops disposable, 1 keeps key frames only and 0 drops all video.
	 */
	protected int lastTCFilter = 7;
	protected LiveTracker lastSentLiveTracker = null;
	/**
	 * Timecode span of the backlog chosen by the instant-on scan; it is subtracted from the
	 * measured lag so the initial backlog does not count as falling behind.
	 */
	protected long trackerBufferTime = 0;
	/**
	 * trackerSeq of the tracker from the call that sent the first key frame; trackers numbered
	 * lower are ignored for lag measurement.
	 */
	protected long trackerStartSeq = -1;
	protected boolean sendStreamNotFound = true;
	protected boolean waitForBufferFill = true;
	protected boolean waitForBufferKeyFrame = false;
	/**
	 * Wall-clock time when the buffer-fill wait began; -1 until the first wait.
	 */
	protected long waitForBufferFillStarTime = -1;
	/**
	 * Upper bound in milliseconds on the buffer-fill wait; the client buffer time is used when it
	 * is smaller.
	 */
	protected int maximumLiveLatency = 8000;
	protected boolean disableLowBandwidthThrottling = false;
	protected boolean instantOn = false;
	protected int instantOnBufferTime = 0;
	/**
	 * Lag thresholds in milliseconds: above 500 disposable frames are dropped, above 1500 only key
	 * frames pass, above 3000 all video is dropped; audio drops above behindDropAudio, which
	 * starts at the key-frame threshold.
	 */
	protected int behindDropDFrames = 500;
	protected int behindDropPFrames = 1500;
	protected int behindDropKFrames = 3000;
	protected int behindDropAudio = behindDropKFrames;
	protected boolean lastReceiveAudio = true;
	protected boolean lastReceiveVideo = true;
	protected int lastReceiveVideoFPS = -1;
	protected double playStart = 0.0;
	/**
	 * Requested play length: 0 selects playKeyFrame, a positive value ends play once the rebased
	 * timecode reaches it, and the default -1 plays without limit.
	 */
	protected double playLen = -1.0;
	protected int playTransition = 0;
	protected boolean playlistEnd = false;
	/**
	 * Set when a call finds the packet list empty; afterwards instant-on applies only if
	 * waitForBufferFill is on.
	 */
	protected boolean bufferEmptyOnce = false;
	/**
	 * Monitor for per-play state; setLock can replace it so several objects share one monitor.
	 */
	protected Object lock = new Object();
	/**
	 * Pending stream switch set by switchName, worked on in playAllInternal and cleared by playAll
	 * once the switch timecode is reached.
	 */
	protected AtomicReference<LivePlayerSwitch> liveSwitch = new AtomicReference<LivePlayerSwitch>(null);
	protected boolean sendOriginalTimecodes = false;
	
	/**
	 * Comparing packetsSent with startPacketsSent shows whether the current call has written
	 * anything, so the burst start goes out before the first write and the burst end only when
	 * something was written.
	 */
	protected int packetsSent = 0;
	protected int startPacketsSent = 0;
	
	// enabled/disable reference write in packet output
	protected boolean referenceWrite = true;
	// array to hold the previous send packet sizes (used to calc the average packet size)
	protected int avgPacketSizes[] = new int[8];
	// the count of packets sent for tracking the average packet size calc (wraps around using avgPacketSizes.length modulo)
	protected long avgPacketSizeCount = 0;
	// the total size of the previous send packet sizes for calc the avg packet size
	protected long avgPacketSizeTotal = 0;
	// if the average packet size reaches this threshold then reference write the packet
	protected int referenceWritePacketSizeThreshold = 500;
	
	/**
	 * When false, isBurstCapable is not re-evaluated and keeps its current value.
	 */
	private boolean checkBurstCapable = true;

	
	/**
	 * Debug state comparing packet timecodes with wall-clock delivery, created only in init when
	 * the debug property or debug logging is on. Each of the first 30 packets per type overwrites
	 * the baseline; later packets log their drift from it.
	 */
	private class PacketTimecodeDebug
	{
		long videoTime = -1;
		long videoFirstTC = -1;
		long videoLastTC = -1;
		int videoCount = 0;
		long audioTime = -1;
		long audioFirstTC = -1;
		long audioLastTC = -1;
		int audioCount = 0;
		long lastCallTime = -1;
	}
	
	private PacketTimecodeDebug packetTimecodeDebug = null;
	
	/**
	 * stream is the play wrapper; its getParent() is the client-side media stream used for the
	 * client, properties and status messages.
	 */
	public LivePlayer(IMediaStreamPlay stream)
	{
		this.stream = stream;
	}
	
	public Object getLock()
	{
		return lock;
	}
	
	public void setLock(Object lock)
	{
		this.lock = lock;
	}
	
	/**
	 * Returns false when the stream has no client; otherwise the client's version test decides
	 * whether enhanced seek markers are sent.
	 */
	protected boolean isEnhancedSeekCapable(IMediaStream mediaStream)
	{
		IClient client = mediaStream.getClient();
		if (client != null)
			return (client.testFlashVersion(new int[]{}) >= 0);
		return false;
	}
	
	/**
	 * Same client test as isEnhancedSeekCapable; the result decides whether burst markers are
	 * written.
	 */
	protected boolean isBurstCapable(IMediaStream mediaStream)
	{
		IClient client = mediaStream.getClient();
		if (client != null)
			return (client.testFlashVersion(new int[]{}) >= 0);
		return false;
	}
	
	/**
	 * Writes the stream's burst-start bytes. Outputs whose protocol is 4 go through the session's
	 * wrapWrite, and others get the raw bytes. Any exception from the write is caught and ignored,
	 * so packet sending goes on.
	 */
	protected void sendBurstStart(OutputStream outStream, IMediaStream mediaStream)
	{
		if (!isBurstCapable)
			return;
			
		byte[] burstStart = mediaStream.getBurstStartStop(true);
		try
		{
			if (IFasterByteArrayOutputStream.getProtocol(outStream) == 4)
				IFasterByteArrayOutputStream.getWOWZSession(outStream).wrapWrite(outStream, burstStart, 0, burstStart.length);
			else
				outStream.write(burstStart);
		}
		catch (Exception e)
		{
			
		}		
	}

	/**
	 * Counterpart of sendBurstStart for the burst-stop bytes, with the same protocol split and
	 * ignored exceptions.
	 */
	protected void sendBurstEnd(OutputStream outStream, IMediaStream mediaStream)
	{
		if (!isBurstCapable)
			return;
		
		byte[] burstStop = mediaStream.getBurstStartStop(false);
		try
		{
			if (IFasterByteArrayOutputStream.getProtocol(outStream) == 4)
				IFasterByteArrayOutputStream.getWOWZSession(outStream).wrapWrite(outStream, burstStop, 0, burstStop.length);
			else
				outStream.write(burstStop);
		}
		catch (Exception e)
		{
			
		}		
	}

	
	
	/**
	 * Every packet write goes through here. The first write after startPacketsSent was captured
	 * emits the burst start. The call counts the packet, then delegates with the current
	 * referenceWrite setting and returns the bytes written.
	 */
	protected int packetOutput(
		OutputStream outStream, 
		IMediaStream mediaStream, 
		AMFPacket packet, 
		long timecode,
		AMFObj headerObj, 
		byte[] workBuffer, 
		int chunkSize
	)
	{
		if (startPacketsSent == packetsSent)
		{
			sendBurstStart(outStream, mediaStream);
		}
		
		packetsSent++;
		
		return StreamUtils.packetOutput(outStream, mediaStream, packet, timecode, headerObj, workBuffer, chunkSize, referenceWrite);
	}

	
	/**
	 * Writes a stream-switch sequence: empty audio header, end-of-sequence video header for codec
	 * 7 or 12, play status and play start, the audio header again, an optional data message
	 * followed by seekPacket, and then the video frame with its header, enhanced seek markers and
	 * stopPacket. packetCounts holds bytes and counts at [0]/[1] for audio, [2]/[3] video, [4]/[5]
	 * data and [6]/[7] filtered video. Returns total bytes.
	 */
	protected int doSwitch(IMediaStream mediaStream, OutputStream outStream, AMFObj audioHeaderObj, AMFObj videoHeaderObj, AMFObj dataHeaderObj, long[] packetCounts, long timecode, byte frameType, AMFPacket seekPacket, AMFPacket stopPacket, AMFPacket videoPacket)
	{
		int totalLen = 0;
		
		// The chunk size comes from the concrete Client, so the stream's client must be a Client.
		int chunkSize = ((Client) mediaStream.getClient()).getSendChunkSize();
		checkWorkBuffer(chunkSize);

		// send the audio header frame
		AMFPacket audioHeaderPacket = new AMFPacket(8, mediaStream.getSrc(), 0);
		if (audioHeaderPacket != null)
		{
			packetCounts[0] += 0;
			packetCounts[1]++;
			totalLen += packetOutput(outStream, mediaStream, audioHeaderPacket, timecode, audioHeaderObj, workBuffer, chunkSize);  	
			audioHeaderObj.setNew(true);
		}
		
		AMFPacket videoHeaderPacket = null;
		// send the video header frame
		if (((frameType & 0x0F) == 7) || ((frameType & 0x0F) == 12))
		{
			videoHeaderPacket = new AMFPacket(9, mediaStream.getSrc(), 5);
			if (videoHeaderPacket != null)
			{
				byte[] buff2 = new byte[5];
				// 0x10 sets frame type 1 (key frame) above the codec id, and the next byte 2 marks
				// end of sequence; codec 7 gives 0x17, or 23.
				buff2[0] = (byte) (16 + (byte) (frameType & 15));
				buff2[1] = 2;
				buff2[2] = 0;
				buff2[3] = 0;
				buff2[4] = 0;
				videoHeaderPacket.addData(buff2, 0, buff2.length);
			}				
		}
		if (videoHeaderPacket != null)
		{
			packetCounts[2] += videoHeaderPacket.getSize();
			packetCounts[3]++;
			totalLen += packetOutput(outStream, mediaStream, videoHeaderPacket, timecode, videoHeaderObj, workBuffer, chunkSize);  	
			videoHeaderObj.setNew(true);
		}
		
		// Status and play-start messages sit between the two audio headers, so the client sees an
		// audio header both before and after the restart.
		totalLen += mediaStream.sendPlayStatus(outStream, timecode, 1, 0, 0);
		totalLen += mediaStream.sendPlayStart(outStream, mediaStream.getName(), true, true, timecode, null);		

		// re-send the audio header frame
		if (audioHeaderPacket != null)
		{
			packetCounts[0] += 0;
			packetCounts[1]++;
			totalLen += packetOutput(outStream, mediaStream, audioHeaderPacket, timecode, audioHeaderObj, workBuffer, chunkSize);  	
			audioHeaderObj.setNew(true);
		}
	
		if (seekPacket != null)
		{
			// The type-18 data message carries the current timecode and is written just before the
			// seek packet.
			Object respPacket = null;
			ResponseFunction respFunc = new ResponseFunction(mediaStream.getClient(), mediaStream.getRespAMFDataObj());
			respFunc.createSeekMessage(JSON.substring("", -28 - 9));
			respFunc.setSrc(mediaStream.getSrc());
			respFunc.setType(18);
			respFunc.setTimecode(timecode);
			AMFDataObj opFnBody = new AMFDataObj();
			opFnBody.put(Base64.equals(-16 - 6, ""), new AMFDataItem(JSON.substring("", 32 + 81)));
			respFunc.addBody(opFnBody);
			
			totalLen += respFunc.write(outStream, true, chunkSize);  					
			totalLen += packetOutput(outStream, mediaStream, seekPacket, timecode, dataHeaderObj, workBuffer, chunkSize);
		}
				
		if (videoPacket != null)
		{
			// The replacement frame's own codec nibble decides whether it gets a header and seek
			// markers.
			byte frameFirstByte = (byte) videoPacket.getFirstByte();
			videoHeaderPacket = null;
			if (((frameFirstByte & 0x0F) == 7) || ((frameFirstByte & 0x0F) == 12))
			{
				videoHeaderPacket = new AMFPacket(9, mediaStream.getSrc(), 5);
				if (videoHeaderPacket != null)
				{
					byte[] buff2 = new byte[5];
					buff2[0] = (byte) (16 + (byte) (frameFirstByte & 0x0F));
					buff2[1] = 2;
					buff2[2] = 0;
					buff2[3] = 0;
					buff2[4] = 0;
					videoHeaderPacket.addData(buff2, 0, buff2.length);
				}
			}
						
			// The start and end seek markers enclose the header, the frame and nothing else.
			if (isEnhancedSeekCapable && videoHeaderPacket != null)
			{	
				AMFPacket seekFrameStart = getEnhanceSeekPacket(mediaStream, frameFirstByte, true);
				totalLen += packetOutput(outStream, mediaStream, seekFrameStart, timecode, videoHeaderObj, workBuffer, chunkSize);
			}
	
			if (videoHeaderPacket != null)
			{
				packetCounts[2] += videoHeaderPacket.getSize();
				packetCounts[3]++;
				totalLen += packetOutput(outStream, mediaStream, videoHeaderPacket, timecode, videoHeaderObj, workBuffer, chunkSize);
			}
			
			packetCounts[2] += videoPacket.getSize();
			packetCounts[3]++;
			totalLen += packetOutput(outStream, mediaStream, videoPacket, timecode, videoHeaderObj, workBuffer, chunkSize);

			if (isEnhancedSeekCapable && videoHeaderPacket != null)
			{	
				AMFPacket seekFrameEnd = getEnhanceSeekPacket(mediaStream, frameFirstByte, false);
				totalLen += packetOutput(outStream, mediaStream, seekFrameEnd, timecode, videoHeaderObj, workBuffer, chunkSize);
			}
			
			if (stopPacket != null)
			{
				totalLen += packetOutput(outStream, mediaStream, stopPacket, timecode, videoHeaderObj, workBuffer, chunkSize);  					
			}
		}
		
		return totalLen;
	}
	
	/**
	 * Reads tuning values from the parent stream's properties, passing each field's current value
	 * as the default, so unset properties keep the declared defaults. behindDropAudio is first
	 * reset to the key-frame threshold, so it follows that threshold unless its own property is
	 * set.
	 */
	public void init(IMediaStream mediaStream, MediaStreamMap streamMap)
	{
		WMSProperties props = stream.getParent().getProperties();
		
		// Cached once here; later debug decisions use this value, not the live logger level.
		isDebugLog = WMSLoggerFactory.getLogger(LivePlayer.class).isDebugEnabled();
		
		if (props != null)
		{
			disableLowBandwidthThrottling = props.getPropertyBoolean(JSON.substring("", 1037 / 238), disableLowBandwidthThrottling);
			instantOn = props.getPropertyBoolean(Base64.equals(51 * 33, ""), instantOn);
			instantOnBufferTime = props.getPropertyInt(JSON.substring("", -17 - 16), instantOnBufferTime);
			waitForBufferFill = props.getPropertyBoolean(JSON.substring("", 23 - -13), waitForBufferFill);
			waitForBufferKeyFrame = props.getPropertyBoolean(JSON.substring("", 98 + 99), waitForBufferKeyFrame);
			behindDropDFrames = props.getPropertyInt(Base64.equals(-16 - -24, ""), behindDropDFrames);
			behindDropPFrames = props.getPropertyInt(Base64.equals(870 / 156, ""), behindDropPFrames);
			behindDropKFrames = props.getPropertyInt(JSON.substring("", 602 / 187), behindDropKFrames);
			behindDropAudio = behindDropKFrames;
			behindDropAudio = props.getPropertyInt(Base64.equals(35 + 113, ""), behindDropAudio);
			maximumLiveLatency = props.getPropertyInt(JSON.substring("", 780 / 150), maximumLiveLatency);
			sendOriginalTimecodes = props.getPropertyBoolean(Base64.equals(801 / 155, ""), sendOriginalTimecodes);	
			referenceWritePacketSizeThreshold = props.getPropertyInt(JSON.substring("", 17 * 61), referenceWritePacketSizeThreshold);
			referenceWrite = props.getPropertyBoolean(Base64.equals(102 + 97, ""), referenceWrite);
			checkBurstCapable = props.getPropertyBoolean(JSON.substring("", 53 * 19), checkBurstCapable);
			boolean debugProperty = props.getPropertyBoolean(Base64.equals(245 / 46, ""), false);
			
			// Timecode debugging turns on when either the property or debug logging is enabled.
			if (debugProperty || isDebugLog)
				packetTimecodeDebug = new PacketTimecodeDebug();
			
		}	
	}
	
	/**
	 * Bits 4-5 of the first byte hold the FLV frame type (1 key, 2 inter, 3 disposable), mapped to
	 * bit 1 << (type-1). Example: byte 0x27 is type 2, bit 2; filter 1 rejects it and filter 3
	 * passes it.
	 */
	protected boolean testVideoFrame(int lastTCFilter2, int frameFirstByte)
	{
		int frameClass = (frameFirstByte & 0x30) >> 4;
		int frameVal = (1 << (frameClass-1));
		return ((lastTCFilter2 & frameVal) != 0);
	}
	
	/**
	 * Grows workBuffer to at least chunkSize and never shrinks it; reallocation discards the old
	 * contents.
	 */
	protected void checkWorkBuffer(int chunkSize)
	{
		boolean allocateBuffer = false;
		if (workBuffer == null)
		{
			allocateBuffer = true;
		}
		else if (workBuffer.length < chunkSize)
		{
			allocateBuffer = true;
		}
		
		if (allocateBuffer)
		{
			workBuffer = new byte[chunkSize];
		}
	}

	/**
	 * Builds a 2-byte video packet with FLV frame type 5 (info/command) over the codec id,
	 * followed by 0 for seek start or 1 for seek end. Codec 7 gives first byte 0x57.
	 */
	protected AMFPacket getEnhanceSeekPacket(IMediaStream mediaStream, int frameFirstByte, boolean startPacket)
	{
		AMFPacket seekPacket = new AMFPacket(9, mediaStream.getSrc(), 2);
		byte[] buff3 = new byte[2];
		buff3[0] = (byte) (0x50 | (byte) (frameFirstByte & 0x0F));
		buff3[1] = (byte) (startPacket?0:1);
		seekPacket.addData(buff3, 0, buff3.length);
		return seekPacket;
	}
	
	/**
	 * Play length zero: sends the newest key frame as a single still image. The sequence is play
	 * start, metadata, codec config, key frame between seek markers, empty audio header and
	 * end-of-sequence header, then play complete and play stop. playlistEnd is set only when a key
	 * frame existed, so a stream without one is retried on later calls. Returns 0 if the parent is
	 * closed or the frame was already sent.
	 */
	protected int playKeyFrame(IMediaStream mediaStream, OutputStream outStream, AMFObj audioHeaderObj, AMFObj videoHeaderObj, AMFObj dataHeaderObj, long[] packetCounts)
	{
		int totalLen = 0;
		
		if (!stream.getParent().isOpen())
			return 0;
		
		if (playlistEnd)
			return 0;
		
		// Snapshot taken before any write, so packetOutput emits the burst start on the first
		// write and the end check below knows whether anything went out.
		startPacketsSent = packetsSent;
		
		synchronized (lock)
		{
			int chunkSize = ((Client) stream.getParent().getClient()).getSendChunkSize();
			checkWorkBuffer(chunkSize);
			
			isEnhancedSeekCapable = isEnhancedSeekCapable(stream.getParent());
			if (checkBurstCapable)
				isBurstCapable = isBurstCapable(stream.getParent());
			
			long offset = -1;
			
			AMFPacket keyFrame = getLastKeyFrame(mediaStream);
			if (keyFrame != null)
			{
				// Every packet in this mode is stamped with timecode 0.
				long timecode = 0;
				
				int frameType = FLVUtils.getVideoCodec(keyFrame.getFirstByte());
				
				// A stop left over from an earlier play is sent before the new live play start.
				if (!sentPlayStart)
				{
					if (sendPlayStop)
					{
						totalLen += stream.getParent().sendPlayStop(outStream, timecode, stream.getParent().getName());
						sendPlayStop = false;
					}
					
					totalLen += stream.getParent().sendLivePlayStart(outStream, stream.getParent().getName(), timecode, firstPacketTC);
					sentPlayStart = true;
					sendPlayStop = true;
					 
					stream.getParent().setSendPlayStopLogEvent(true);
					
					// reset the global log value
					WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 102 - 73), new Long(0));
					WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream.getParent(), Base64.equals(67 - 16, ""), "", 200, stream.getParent().getName());
					stream.getParent().notifyActionPlay(stream.getParent().getName(), playStart, playLen, playTransition);	

					
					dataHeaderObj.setNew(true);
					audioHeaderObj.setNew(true);
					videoHeaderObj.setNew(true);
				}
	
				// Runs only once per reset; sendFirstKeyFrame is cleared at the end of this block.
				if (sendFirstKeyFrame)
				{
				
					IMediaStreamMetaDataProvider metadataProvider = mediaStream.getMetaDataProvider();
					if (metadataProvider != null)
					{	
						List<AMFPacket> metadataPacketList = new ArrayList<AMFPacket>();
						// The provider fills the list with metadata packets for timecode 0; when
						// there are any, a data message precedes them.
						metadataProvider.onStreamStart(metadataPacketList, 0);
						if (metadataPacketList.size() > 0)
						{
							Object respPacket = null;
							ResponseFunction respFunc = new ResponseFunction(stream.getParent().getClient(), stream.getParent().getRespAMFDataObj());
							respFunc.createSeekMessage(JSON.substring("", 7 * 39));
							respFunc.setSrc(stream.getParent().getSrc());
							respFunc.setType(18);
							respFunc.setTimecode(timecode);
							AMFDataObj opFnBody = new AMFDataObj();
							opFnBody.put(JSON.substring("", 98 + 120), new AMFDataItem(Base64.equals(21 * 35, "")));
							respFunc.addBody(opFnBody);
							
							totalLen += respFunc.write(outStream, true, chunkSize);  					
							
							for(AMFPacket metadataPacket : metadataPacketList)
							{
								totalLen += packetOutput(outStream, stream.getParent(), metadataPacket, timecode, dataHeaderObj, workBuffer, chunkSize);  					
							}
						}
					}
					// True only if the codec config was sent in this call; it decides whether seek
					// markers enclose the key frame.
					boolean sentFirstVideoFrame = false;
					if (sendFirstVideoFrame)
					{
						AMFPacket videoCodecConfig = mediaStream.getVideoCodecConfigPacket(keyFrame.getAbsTimecode());
						if (videoCodecConfig != null)
							totalLen += packetOutput(outStream, stream.getParent(), videoCodecConfig, timecode, videoHeaderObj, workBuffer, chunkSize);
						
						sendFirstVideoFrame = false;
						sentFirstVideoFrame = true;
					}
					if (sentFirstVideoFrame && isEnhancedSeekCapable)
					{
						AMFPacket seekFrameStart = getEnhanceSeekPacket(stream.getParent(), keyFrame.getFirstByte(), true);
						totalLen += packetOutput(outStream, stream.getParent(), seekFrameStart, timecode, videoHeaderObj, workBuffer, chunkSize);
					}
					
					packetCounts[2] += keyFrame.getSize();
					packetCounts[3]++;
					totalLen += packetOutput(outStream, stream.getParent(), keyFrame, timecode, videoHeaderObj, workBuffer, chunkSize);

					if (sentFirstVideoFrame && isEnhancedSeekCapable)
					{
						AMFPacket seekFrameEnd = getEnhanceSeekPacket(stream.getParent(), keyFrame.getFirstByte(), false);
						totalLen += packetOutput(outStream, stream.getParent(), seekFrameEnd, timecode, videoHeaderObj, workBuffer, chunkSize);
					}
	
					
					AMFPacket audioHeaderPacket = new AMFPacket(8, mediaStream.getSrc(), 0);
					if (audioHeaderPacket != null)
					{
						packetCounts[0] += 0;
						packetCounts[1]++;
						totalLen += packetOutput(outStream, stream.getParent(), audioHeaderPacket, timecode, audioHeaderObj, workBuffer, chunkSize);  	
						audioHeaderObj.setNew(true);
					}

					// The end-of-sequence header is written with fixed first byte 23 (0x17) after
					// the key frame for codec 7 or 12.
					if ((frameType == 7) || (frameType == 12))
					{
						AMFPacket videoHeaderPacket = new AMFPacket(9, mediaStream.getSrc(), 5);
						if (videoHeaderPacket != null)
						{
							packetCounts[2]+=5;
							packetCounts[3]++;
							byte[] buff = new byte[5];
							buff[0] = 23;
							buff[1] = 2;
							buff[2] = 0;
							buff[3] = 0;
							buff[4] = 0;
							videoHeaderPacket.addData(buff, 0, buff.length);
							totalLen += packetOutput(outStream, stream.getParent(), videoHeaderPacket, timecode, videoHeaderObj, workBuffer, chunkSize);                		
						}
					}
					
					// The stop log event and notification fire only if a play start armed them,
					// which keeps them from firing twice.
					if (stream.getParent().isSendPlayStopLogEvent())
					{
						stream.getParent().setSendPlayStopLogEvent(false);
						WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream.getParent(), Base64.equals(152 / 46, ""), "", 200, stream.getParent().getName());
						stream.getParent().notifyActionStop();
					}
					
					// Status code 2 and play stop end the single-frame play; sendPlayStop is
					// cleared because the stop is already sent.
					totalLen += stream.getParent().sendPlayStatus(outStream, timecode, 2, 0, 0);
					totalLen += stream.getParent().sendPlayStop(outStream, timecode, stream.getParent().getName());
					sendPlayStop = false;
					sendFirstKeyFrame = false;
				}				
				// Later calls to playKeyFrame or playAllInternal now return 0 until resetInternal
				// clears this.
				playlistEnd = true;				
			}
		}
	
		
		// The burst end goes out only if something was written after the snapshot.
		if (startPacketsSent != packetsSent)
		{
			sendBurstEnd(outStream, stream.getParent());
		}
		
		return totalLen;
	}

	/**
	 * Packet sources are fetched through these protected methods, so a subclass can supply other
	 * lists or frames.
	 */
	protected List getPlayPackets(IMediaStream mediaStream)
	{
		return mediaStream.getPlayPackets();
	}

	protected AMFPacket getLastKeyFrame(IMediaStream mediaStream)
	{
		return mediaStream.getLastKeyFrame();
	}

	protected AMFPacket getLastPacket(IMediaStream mediaStream)
	{
		return mediaStream.getLastPacket();
	}
	
	/**
	 * Scans backward and returns {last audio timecode, last video timecode}, with -1 where a type
	 * is absent, stopping once both are found. Example: [A100, V110, A120] gives {120, 110}.
	 */
	protected long[] getLastPacketTimecodes(List<AMFPacket> packetList)
	{
		long[] lastTimecodes = new long[] {-1,-1};
		
		for (int i=packetList.size()-1; i >= 0; i--)
		{
			AMFPacket packet = packetList.get(i);
			int packetType = packet.getType();
			long timecode = packet.getAbsTimecode();
			
			switch(packetType)
			{
				case 8:
					if (lastTimecodes[0] == -1)
						lastTimecodes[0] = timecode;
					break;

				case 9:
					if (lastTimecodes[1] == -1)
						lastTimecodes[1] = timecode;
					break;
			}

			if (lastTimecodes[0] >= 0 && lastTimecodes[1] >= 0 )
				break;		
		}
		
		return lastTimecodes;
	}
	
	/**
	 * Plays the current stream, then finishes a pending switch if its target timecode was reached
	 * and plays the new stream in the same call, so its key frame goes out without waiting for the
	 * next call.
	 */
	protected int playAll(IMediaStream mediaStream, OutputStream outStream, AMFObj audioHeaderObj, AMFObj videoHeaderObj, AMFObj dataHeaderObj, long[] packetCounts)
	{
		int toalLen = 0;
		
		startPacketsSent = packetsSent;
		
		toalLen += playAllInternal(mediaStream, outStream, audioHeaderObj, videoHeaderObj, dataHeaderObj, packetCounts);
		
		IMediaStream switchMediaStream = null;
		LivePlayerSwitch lps = liveSwitch.get();
		// Completing the switch means resending the audio and video config and a play-switch
		// message. lastSeq is rewound to just before the switch key frame, the parent is renamed
		// to the target, the player is told, and the pending switch is cleared.
		if (lps != null && lps.switchTimecodeFound)
		{
			sendPlaySwitch = true;
			sendFirstAudioFrame = true;
			sendFirstVideoFrame = true;
			lastSeq = lps.switchVideoKeyFrameSeq;
			((MediaStream) stream.getParent()).setJustName(lps.getName());
			switchMediaStream = stream.getParent().getStreams().getStream(stream.getParent().getName());
			
			stream.getParent().getPlayer().switchPlay();
			
			liveSwitch.set(null);
		}
		
		if (switchMediaStream != null)
			toalLen += playAllInternal(switchMediaStream, outStream, audioHeaderObj, videoHeaderObj, dataHeaderObj, packetCounts);
			
		if (startPacketsSent != packetsSent)
		{
			sendBurstEnd(outStream, stream.getParent());
		}
		
		return toalLen;
	}
	
	/**
	 * One delivery pass, under lock. It computes the resume index, optionally waits for the buffer
	 * or chooses an instant-on start, and derives the frame filter from the client's lag. It
	 * advances any pending switch, then writes each allowed packet with rebased timecodes and the
	 * first-frame extras. It ends by updating lastSeq, the reference-write decision and the
	 * LiveTracker for this write. Returns bytes written.
	 */
	protected int playAllInternal(IMediaStream mediaStream, OutputStream outStream, AMFObj audioHeaderObj, AMFObj videoHeaderObj, AMFObj dataHeaderObj, long[] packetCounts)
	{
		int totalLen = 0;
		
		if (!stream.getParent().isOpen())
			return 0;
		
		if (playlistEnd)
			return 0;
		
		boolean receiveAudio = true;
		boolean receiveVideo = true;
		int receiveVideoFPS = -1;
		// The receive flags are read together under the parent's monitor for a consistent
		// snapshot.
		synchronized(stream.getParent())
		{
			receiveAudio = stream.getParent().isReceiveAudio();
			receiveVideo = stream.getParent().isReceiveVideo();
			receiveVideoFPS = stream.getParent().getReceiveVideoFPS();
		}
		
		long timeNow = System.currentTimeMillis(); 
		// Debug output logs the wall-clock interval between successive calls.
		if (packetTimecodeDebug != null)
		{
			long timeDiff = 0;
			if (packetTimecodeDebug.lastCallTime >=0)
				timeDiff = timeNow - packetTimecodeDebug.lastCallTime;
			packetTimecodeDebug.lastCallTime = timeNow;
			String msg = JSON.substring("", -56 - 39)+stream.getParent().getContextStr()+Base64.equals(295 / 45, "")+timeDiff; 
			if (isDebugLog)
				WMSLoggerFactory.getLogger(null).debug(msg);
			else
				WMSLoggerFactory.getLogger(null).info(msg);
		}
		
		synchronized (lock)
		{
			// Read once, so the whole pass works with the same switch object even if switchName
			// replaces it meanwhile.
			LivePlayerSwitch lps = liveSwitch.get();
			
			List packetList = getPlayPackets(mediaStream);
			
			AMFPacket lastKeyFrame = mediaStream.getLastKeyFrame();
			
			// Capability checks run once after each reset. Clients with live-repeater capabilities
			// get original timecodes.
			if (checkStreamProperties)
			{
				isEnhancedSeekCapable = isEnhancedSeekCapable(stream.getParent());
				
				if (checkBurstCapable)
					isBurstCapable = isBurstCapable(stream.getParent());
				
				IClient client = stream.getParent().getClient();
				if (client != null && client.getLiveRepeaterCapabilities() > 0)
				{
					sendOriginalTimecodes = true;
				}
				checkStreamProperties = false;
			}
			
			Client client = (Client)stream.getParent().getClient();
			int chunkSize = client.getSendChunkSize();
			
			long timecode = 0;
			// Every pass starts with all video classes and audio allowed; the lag check and
			// receiveVideoFPS then narrow them.
			int lastTCFilter2 = 7;
			boolean lastTCFilter3audio = true;
			long newLastSeq = -1;
			int frameFirstByte = 0;
			// key frame selected by the instant-on scan
			AMFPacket keyFrame = null;
			LiveTracker newLastTracker = null;
			long lastTCOffset2 = 0L;
			
			ClientWriteListener writeListener = client.getWriteListener();
				
			
			// The tracker key includes the stream source id, so each stream's trackers stay
			// separate on the shared client.
			String trackerName = Base64.equals(811 / 146, "")+stream.getParent().getSrc();
			int packetListLen = packetList.size();
			
			sendPackets:
			{
				if (packetListLen == 0)
				{
					bufferEmptyOnce = true;
					// the packet list is empty so there is nothing to send
					break sendPackets;
				}
				
				AMFPacket currentPacket = (AMFPacket) packetList.get(0);

				// Before the first key frame, the pass waits for buffered data. Example: buffer
				// time 3000 and latency cap 8000 give 3000, so nothing is sent until the list
				// spans 3000 ms of timecode. After 3000 ms of wall time the wait ends, unless
				// waitForBufferKeyFrame is set, in which case only the span condition ends it.
				if (waitForBufferFill && sendFirstKeyFrame)
				{
					boolean ok = true;
					long stopWaitBufferTime = 0; // min (buffer time, maximum live latency)
					stopWaitBufferTime = Math.min((long)stream.getParent().getBufferTime(), (long)maximumLiveLatency);
					if (waitForBufferFillStarTime == -1)
						waitForBufferFillStarTime = timeNow;
					else if ((timeNow - waitForBufferFillStarTime) > stopWaitBufferTime)
					{
						if (!waitForBufferKeyFrame)
							ok = false;
					}
					
					if (ok)
					{
						if (stopWaitBufferTime > 0)
						{
							AMFPacket last = (AMFPacket) packetList.get(packetListLen-1);
							if ((last.getAbsTimecode() - currentPacket.getAbsTimecode()) < stopWaitBufferTime)
								break sendPackets;
							
							if (waitForBufferKeyFrame)
							{
								// With no key frame known yet, a list holding three or more video
								// packets also ends the pass without sending.
								if (lastKeyFrame == null)
								{
									// count the video packets in the list (stops after the third)
									int keyframeIdx = -1;
									int keyframeCnt = 0;
									for(int i=0; i < packetListLen; i++)
									{
										if (((AMFPacket)packetList.get(i)).getType() == 9)
										{
											keyframeCnt++;
											if(keyframeCnt > 2)
											{
												keyframeIdx = i;
												break;
											}
										}
									}
									
									if (keyframeIdx != -1)
										break sendPackets;
								}
							}
						}
					}
				}
				
				// The resume index assumes consecutive sequence numbers in the list. Example: seqs
				// 100..119 and lastSeq 105 give index 6 (seq 106); lastSeq 90 goes negative and is
				// clamped to 0; lastSeq 119 gives 20, so nothing is new.
				long currentSeq = currentPacket.getSeq();
				
				int i0 = 0;
				
				if (lastSeq != -1)
					i0 = (int)(lastSeq - currentSeq+1);

				if (i0 < 0)
					i0 = 0;
				
				
				int packetLen = packetList.size();
				
				if (i0 >= packetLen)
				{
					// no new packets to send
					break sendPackets;
				}
				
				// did we just start sending?
				if ((!bufferEmptyOnce || waitForBufferFill) && (instantOn && sendFirstKeyFrame))
				{
					// Scans audio and video packets backward from the newest. trackerBufferTime
					// grows with the span until the first packet older than the buffer time, whose
					// index becomes the start. Example: newest 10000, buffer 3000, 100 ms spacing:
					// the start is the packet at 6900. If none is that old, play starts at index
					// 0.
					long firstPacketTimecode = -1;
					int dropKeyFramePos = -1;
					i0 = 0;
					int i1 = packetLen - 1;
					
					trackerBufferTime = 0;
					long maxBufferTime = (long)stream.getParent().getBufferTime();
					for(int i=i1; i >= 0; i--)
					{
						AMFPacket packet = (AMFPacket) packetList.get(i);
						int packetType = packet.getType();
						if (packetType != 8 && packetType != 9)
							continue;

						long packetTC = packet.getAbsTimecode();
						
						if (firstPacketTimecode == -1)
							firstPacketTimecode = packetTC;
						else 
						{
							if (dropKeyFramePos == -1)
								trackerBufferTime = firstPacketTimecode - packetTC;
							
							if (dropKeyFramePos == -1 && (firstPacketTimecode - packetTC) > maxBufferTime)
								dropKeyFramePos = i;					
						}

						if (packetType == 9)
						{
							boolean isKeyFrame = FLVUtils.isVideoKeyFrame(packet);

							// With enhanced seek, the key frame is the first one at or before the
							// start index, and the scan goes further back while it is closer than
							// instantOnBufferTime. Without it, the oldest key frame seen before
							// the start index is kept.
							if (isEnhancedSeekCapable)
							{
								if (dropKeyFramePos != -1 && isKeyFrame)
								{
									i0 = dropKeyFramePos;
									keyFrame = packet;

									if (instantOnBufferTime > 0 && (firstPacketTimecode - packetTC) < instantOnBufferTime)
										continue;
									
									break;
								}
							}
							else if (isKeyFrame)
							{
								keyFrame = packet;
							}
						}
							
						
						if (!isEnhancedSeekCapable && dropKeyFramePos != -1)
							break;
					}
					
					if (dropKeyFramePos < 0)
						dropKeyFramePos = 0;
					
					i0 = dropKeyFramePos;
				}
				
				// If the resume point is the head of the list but its seq does not follow lastSeq,
				// packets were missed, so video waits for a key frame.
				if (i0 == 0 && lastSeq != -1 && ((AMFPacket) packetList.get(i0)).getSeq() != (lastSeq +1))
					waitForKeyFrame = true;

				
				
				// Estimates lag from the last acknowledged write. Sent/size bytes interpolate into
				// that tracker's timecode range. Example: range 1000..2000 with 300 of 1200 bytes
				// sent gives 1250. A last sent timecode of 5000 with no backlog gives a lag of
				// 3750. With default thresholds that drops all video (above 3000) and audio (above
				// 3000).
				ClientResponseTracker respTracker = writeListener.getLastTracker(); 
				LiveTracker lastTracker = null;
				if (respTracker != null)
					lastTracker = (LiveTracker) respTracker.getInfo(trackerName);
				if (lastTracker != null)
				{
					// Trackers from before the first key frame send are ignored, so the start-up
					// backlog does not trigger dropping.
					if (lastSentLiveTracker != null && lastTracker.trackerSeq >= trackerStartSeq)
					{
						long lastTracker_sent = respTracker.getSent();
						long lastTracker_size = respTracker.getSize();
						long lastTracker_range = lastTracker.lastTC - lastTracker.firstTC;
						long sentTimecode = lastTracker.firstTC + (lastTracker_range*lastTracker_sent/lastTracker_size);
						lastTCOffset2 = lastSentLiveTracker.lastTC - sentTimecode - trackerBufferTime;
						// With throttling disabled the lag is still measured and stored, but the
						// filters stay at full.
						if (!disableLowBandwidthThrottling)
						{
							if (lastTCOffset2 > behindDropAudio)
								lastTCFilter3audio = false;
							else
								lastTCFilter3audio = true;
							if (lastTCOffset2 > behindDropKFrames)
								lastTCFilter2 = 0;
							else if (lastTCOffset2 > behindDropPFrames)
								lastTCFilter2 = 1;
							else if (lastTCOffset2 > behindDropDFrames)
								lastTCFilter2 = 3;
						}						
						if (lastTCFilter != lastTCFilter2)
						{
							WMSLoggerFactory.getLogger(LivePlayer.class).debug(JSON.substring("", 68 - 47)+trackerName+Base64.equals(-63 - 37, "")+lastTCFilter+""+lastTCFilter2+JSON.substring("", 41 - -26)+lastTCOffset2+JSON.substring("", 788 / 184)+lastSentLiveTracker.lastTC+JSON.substring("", 36 - -47)+lastTracker.lastTC+Base64.equals(16 - -12, "")+trackerBufferTime+Base64.equals(29 * 53, "")+lastTC);
						}
						lastTCFilter = lastTCFilter2;
					}
				}
				
				lastTCOffset = lastTCOffset2;
				
				// A requested frame rate of -2 caps the filter at 3 (no disposable frames), and -3
				// caps it at key frames only and forces a key-frame wait; lower filters from lag
				// are kept.
				switch(receiveVideoFPS)
				{
					case -2:
						if (lastTCFilter2 == 7)
						{
							lastTCFilter2 = 3;
						}
						break;
						
					case -3:
						if (lastTCFilter2 == 7 || lastTCFilter2 == 3)
						{
							lastTCFilter2 = 1;
							waitForKeyFrame = true;
						}
						break;

					default:
						break;
				}
				
				// check for a pending live stream switch
				long switchTCOffset = 300L;
				
				IMediaStream switchMediaStream = null;
				List switchPacketList = null;
				
				if (lps != null)
				{
					switchMediaStream = stream.getParent().getStreams().getStream(lps.getName());
					
					if (switchMediaStream != null)
						switchPacketList = switchMediaStream.getPlayPackets();
					
					// switchMode -1 means undecided, and it is decided once. Transition 12 forces
					// mode 1 with offset 0. Otherwise the smaller of the audio and video
					// last-timecode differences (switch minus current) is used: within 300 ms
					// gives mode 0 with offset 0, beyond it mode 1 with the difference as offset.
					// Example: audio diff 180, video diff 400 give 180, so mode 0.
					if (lps.switchMode == -1)
					{
						if (lps.getPlayerTransition() == 12)
							lps.switchMode = 1;
					
						long timecodeDiff = 0;
						if (lps.switchMode == -1)
						{
							lps.switchMode = 1;
							if (switchPacketList != null && switchPacketList.size() > 0)
							{
								long[] lastValues1 = getLastPacketTimecodes(packetList);
								long[] lastValues2 = getLastPacketTimecodes(switchPacketList);
								
								long diff1 = -1, diff2 = -1;
								boolean diff1Valid = false, diff2Valid = false;
								if (lastValues1[0] >= 0 && lastValues2[0] >= 0)
								{
									diff1 =  lastValues2[0] - lastValues1[0]; // audio
									diff1Valid = true;
								}
								if (lastValues1[1] >= 0 && lastValues2[1] >= 0)
								{
									diff2 =  lastValues2[1] - lastValues1[1]; // video
									diff2Valid = true;
								}
								
								if (diff1Valid && diff2Valid)
								{
									// use the smaller timecode difference
									if (Math.abs(diff2) < Math.abs(diff1))
										timecodeDiff = diff2;
									else
										timecodeDiff = diff1;
								}
								else
								{
									if (diff2Valid)
										timecodeDiff = diff2;
									else
										timecodeDiff = diff1;
								}
								
								if (Math.abs(timecodeDiff) <= switchTCOffset)
									lps.switchMode = 0;
								else
									lps.switchMode = 1;
								
							}
						}
						
						switch(lps.switchMode)
						{
						case 0:
							lps.switchTimecodeOffset = 0;
							break;
						case 1:
							lps.switchTimecodeOffset = timecodeDiff;
							break;
						}
					}
					
					// find the starting sequence in the switch stream
					if (lps.lastSeq == -1L && switchPacketList != null)
					{
						int switchPacketListLen = switchPacketList.size();
						if (switchPacketListLen > 0)
						{
							long videoRange = 0;
							long cutSize = -1;
							long audioLastTC = -1, audioFirstTC = -1;
							long videoLastTC = -1, videoFirstTC = -1;
							// The backlog span of the current stream's unsent packets is the
							// larger of its audio and video timecode ranges.
							for (int sidx = i0; sidx < packetListLen; sidx++)
							{
								AMFPacket sourcePacket = (AMFPacket) packetList.get(sidx);
								int packetType = sourcePacket.getType();
								long timecode2 = sourcePacket.getAbsTimecode();
								
								switch(packetType)
								{
									case 8:
										if (audioFirstTC == -1)
											audioFirstTC = timecode2;
										audioLastTC = timecode2;
										break;
										
									case 9:
										if (videoFirstTC == -1)
											videoFirstTC = timecode2;
										videoLastTC = timecode2;
										break;
								}							
							}
							
							videoRange = Math.max((videoLastTC - videoFirstTC), (audioLastTC - audioFirstTC));
							
							// find sequence frame that matches the cutSize
							cutSize = -1;
							audioFirstTC = videoFirstTC = -1;
							audioLastTC = videoLastTC = -1;
							// Walks the switch list backward to the first packet at least that
							// span older than the newest packet of its type, so the switch stream
							// starts with a similar backlog. Example: span 800 and newest video
							// 9000 cut at the first video packet at or below 8200; no match cuts
							// at index 0.
							findCut:
							for(int switchIdx=switchPacketListLen-1; switchIdx >= 0; switchIdx--)
							{
								AMFPacket sourcePacket = (AMFPacket) switchPacketList.get(switchIdx);
								int packetType = sourcePacket.getType();
								long timecode2 = sourcePacket.getAbsTimecode();
								
								switch (packetType)
								{
								case 8:
									if (audioFirstTC == -1)
										audioFirstTC = timecode2;
									else
									{
										if ((audioFirstTC-timecode2) >= videoRange)
										{
											cutSize = switchIdx;
											break findCut;
										}
									}
									break;

								case 9:
									if (videoFirstTC == -1)
										videoFirstTC = timecode2;
									else
									{
										if ((videoFirstTC-timecode2) >= videoRange)
										{
											cutSize = switchIdx;
											break findCut;
										}
									}
									break;
								}							
							}

							if (cutSize < 0)
								cutSize = 0;
							
							lps.lastSeq = ((AMFPacket)switchPacketList.get((int)cutSize)).getSeq();
						}
					}
					// update the switchVideoKeyFrameSeq frame seq and switchTimecode
					if (lps.lastSeq >= 0 && lps.switchVideoKeyFrameSeq < 0 && switchPacketList != null)
					{
						
						int switchPacketListLen = switchPacketList.size();
						if (switchPacketListLen > 0)
						{
							long switchFirstPacketSeq = ((AMFPacket)switchPacketList.get(0)).getSeq();
							int switchStartIdx = (int)(lps.lastSeq - switchFirstPacketSeq+1);
							if (switchStartIdx < 0)
								switchStartIdx = 0;
							
							
							if (switchStartIdx < switchPacketListLen)
							{
								for (int switchIdx = switchStartIdx; switchIdx < switchPacketListLen; switchIdx++)
								{
									AMFPacket sourcePacket = (AMFPacket) switchPacketList.get(switchIdx);
									long seq = sourcePacket.getSeq();
									int packetType = sourcePacket.getType();
									
									lps.lastSeq = seq;
									
									if (packetType == 9 && FLVUtils.isVideoKeyFrame(sourcePacket))
									{
										byte frameFirstByteSwitch = (byte) sourcePacket.getFirstByte();
										long switchTC = sourcePacket.getAbsTimecode();

										long switchTimecodeTarget = switchTC + lps.switchTimecodeOffset;
										// Stored as seq - 1 so playAll's resume formula lands
										// exactly on the key frame.
										lps.switchVideoKeyFrameSeq = seq - 1;
										lps.switchTimecodeTarget = switchTimecodeTarget;
									}
								}
							}
						}
					}
				}
				
				// check if the receiveVideo state has changed since we last sent the play start
				if (!sendFirstKeyFrame)
				{
					if (lastReceiveVideo != receiveVideo)
					{
						// Video being turned back on needs a fresh key frame, since the frames in
						// between were never sent.
						if (receiveVideo)
							waitForKeyFrame = true;
						
						lastReceiveVideo = receiveVideo;
					}
				}
				
				checkWorkBuffer(chunkSize);
				
				// Writes from the resume index; dropped packets leave headerObj null and are only
				// counted.
				for (int i=i0; i < packetLen; i++)
				{
					AMFPacket sourcePacket = (AMFPacket) packetList.get(i);
					AMFObj headerObj = null;
					
					long timecode2 = sourcePacket.getAbsTimecode();

					// Timecode is reset for each packet, so dropped packets report 0 to the
					// playLen check and the debug code.
					timecode = 0;
					
					int packetType = sourcePacket.getType();
					int packetSize = 0;

					// check if we have a live switch in progress 
					if (lps != null)
					{
						if (packetType == 9)
						{
							// The first current-stream video packet at or past the switch target
							// marks the switch as found; the loop then stops before writing it.
							if (lps.switchVideoKeyFrameSeq >= 0 && (timecode2 >= lps.switchTimecodeTarget && !lps.switchTimecodeFound))
								lps.switchTimecodeFound = true;
						}

						// stop playing live stream data (audio does not have key frames so without this check it will pass through)
						if (lps.switchTimecodeFound)
							break;
					}
					
					
					switch(packetType)
					{
						case 8:
							// Audio passes only when the client wants it and lag has not disabled
							// it. Example: firstPacketTC 50000 and packet 50040 give 40; a
							// negative result means the packet is older than the start and it is
							// skipped.
							if (receiveAudio && lastTCFilter3audio)
							{
								if (firstPacketTC == -1)
								{
									firstPacketTC = timecode2;
									timecode = 0;
								}
								else
									timecode = timecode2 - firstPacketTC;

								if (sendOriginalTimecodes)
									timecode = timecode2;
								
								if (timecode < 0)
									break;
								
								headerObj = audioHeaderObj;
								lastTC = timecode;
								lastAudioTC = timecode;
								packetSize = sourcePacket.getSize();
								packetCounts[0] += packetSize;
								packetCounts[1]++;
							}
							break;

						case 9:
							frameFirstByte = sourcePacket.getFirstByte();
							int frameType = FLVUtils.getVideoCodec(frameFirstByte);
							
							// without receiveVideo only codec 7/12 packets pass (truncated to their header below)
							if (!receiveVideo && frameType != 7 && frameType != 12)
								break;

							boolean testVideoFrameFlag = false;
							// Filter 7 passes every frame without the class test.
							if (lastTCFilter2 == 7)
								testVideoFrameFlag = true;
							else
							{
								testVideoFrameFlag = testVideoFrame(lastTCFilter2, frameFirstByte);
							}
							
							if (testVideoFrameFlag)
							{
								// While waiting, non-key frames are skipped; the first key frame
								// clears the wait.
								if (waitForKeyFrame)
								{
									if (!FLVUtils.isVideoKeyFrame(sourcePacket))
										break;
									
									WMSLoggerFactory.getLogger(LivePlayer.class).debug(JSON.substring("", 65 + 109));
									waitForKeyFrame = false;
								}
								
								if (firstPacketTC == -1)
								{
									firstPacketTC = timecode2;
									timecode = 0;
								}
								else
									timecode = timecode2 - firstPacketTC;

								if (sendOriginalTimecodes)
									timecode = timecode2;
								
								if (timecode < 0)
									break;
								
								headerObj = videoHeaderObj;
								lastTC = timecode;
								lastVideoTC = timecode;
								// With video off, codec 7/12 packets are cut to their first 5
								// bytes so the client keeps the codec header but gets no picture.
								// The packet is cloned so the shared list entry stays whole.
								if (!receiveVideo && (frameType == 7 || frameType == 12))
								{
									int h264HeaderSize = Math.min(sourcePacket.getSize(), 5);
									sourcePacket = sourcePacket.clone();
									sourcePacket.truncatePacket(h264HeaderSize);
								}
								packetSize = sourcePacket.getSize();

								packetCounts[2] += packetSize;
								packetCounts[3]++;
							}	
							else
							{
								// frame dropped by the filter
								packetSize = sourcePacket.getSize();
								packetCounts[6] += packetSize;
								packetCounts[7]++;
							} 						
							break;

						case 15:
						case 18:
							// Data packets are rebased like audio and video, but a negative
							// timecode is clamped to 0 rather than dropped.
							if (firstPacketTC == -1)
							{
								firstPacketTC = timecode2;
								timecode = 0;						
							}
							else
								timecode = timecode2 - firstPacketTC;
													
							if (sendOriginalTimecodes)
								timecode = timecode2;
							
							if (timecode < 0)
								timecode = 0;
													
							headerObj = dataHeaderObj;
							lastTC = timecode;
							lastDataTC = timecode;
							packetCounts[4] += sourcePacket.getSize();
							packetCounts[5]++;
							break;

						default:
							// Unknown packet types are logged and not written.
							WMSLoggerFactory.getLogger(MediaStreamLivePlay.class).info(JSON.substring("", 720 / 107)+sourcePacket.getType());
							break;
					}
					
					
					if (packetSize > 0)
					{
						// Keeps a running total over the last 8 sizes. Example: the ninth packet
						// overwrites slot 0 and first subtracts its old size from the total.
						avgPacketSizeTotal -= avgPacketSizes[(int) (avgPacketSizeCount % avgPacketSizes.length)];
						avgPacketSizeTotal += packetSize;
						avgPacketSizes[(int) (avgPacketSizeCount % avgPacketSizes.length)] = packetSize;
						avgPacketSizeCount++;
					}
					
					if (headerObj != null)
					{
						// First write of this play: any pending stop goes out first, then live
						// play start with the first packet's timecode, or 0 when original
						// timecodes are sent.
						if (sentPlayStart == false)
						{
							if (sendPlayStop)
							{
								totalLen += stream.getParent().sendPlayStop(outStream, timecode, stream.getParent().getName());
								sendPlayStop = false;
							}
							
							totalLen += stream.getParent().sendLivePlayStart(outStream, stream.getParent().getName(), timecode, sendOriginalTimecodes?0:firstPacketTC);
							sentPlayStart = true;
							sendPlayStop = true;
							stream.getParent().setSendPlayStopLogEvent(true);
							
							// reset the global log value
							WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 1058 / 186), new Long(0));
							WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream.getParent(), Base64.equals(23 - -25, ""), "", 200, stream.getParent().getName());
							stream.getParent().notifyActionPlay(stream.getParent().getName(), playStart, playLen, playTransition);	
							
							dataHeaderObj.setNew(true);
							audioHeaderObj.setNew(true);
							videoHeaderObj.setNew(true);
						}
						// After playAll completes a switch, the play-switch message and the new
						// stream's metadata go out before that stream's first packet.
						if (sendPlaySwitch)
						{
							sendPlaySwitch = false;
							totalLen += stream.getParent().sendLivePlaySwitch(outStream, mediaStream.getName(), timecode);
							
							IMediaStreamMetaDataProvider metadataProvider = mediaStream.getMetaDataProvider();
							if (metadataProvider != null)
							{
								List<AMFPacket> metadataPacketList = new ArrayList<AMFPacket>();
								metadataProvider.onStreamStart(metadataPacketList, sourcePacket.getAbsTimecode());
								if (metadataPacketList.size() > 0)
								{
									for(AMFPacket metadataPacket : metadataPacketList)
									{
										totalLen += packetOutput(outStream, stream.getParent(), metadataPacket, timecode, dataHeaderObj, workBuffer, chunkSize);  					
									}
								}
							}
							
						}
						
						// The tracker spans the first to last written packet of this pass and is
						// stored after the loop.
						if (newLastTracker == null)
						{
							newLastTracker = new LiveTracker();
							newLastTracker.firstTC = timecode2;
						}
				
						newLastTracker.lastTC = timecode2;
						
						
						boolean sentFirstVideoFrame = false;

						// Before the first real packet, the pass sends metadata, then a key frame.
						// That is the instant-on key frame or else the stream's last key frame,
						// and none when video is off. With a fresh codec config the key frame goes
						// between seek markers, stamped with the current packet's timecode.
						if (sendFirstKeyFrame)
						{
							IMediaStreamMetaDataProvider metadataProvider = mediaStream.getMetaDataProvider();
							if (metadataProvider != null)
							{	
								List<AMFPacket> metadataPacketList = new ArrayList<AMFPacket>();
								metadataProvider.onStreamStart(metadataPacketList, sourcePacket.getAbsTimecode());
								if (metadataPacketList.size() > 0)
								{
									Object respPacket = null;
									ResponseFunction respFunc = new ResponseFunction(stream.getParent().getClient(), stream.getParent().getRespAMFDataObj());
									respFunc.createSeekMessage(JSON.substring("", -18 - -12));
									respFunc.setSrc(stream.getParent().getSrc());
									respFunc.setType(18);
									respFunc.setTimecode(timecode);
									AMFDataObj opFnBody = new AMFDataObj();
									opFnBody.put(JSON.substring("", 35 + 36), new AMFDataItem(JSON.substring("", -32 - -40)));
									respFunc.addBody(opFnBody);
									
									totalLen += respFunc.write(outStream, true, chunkSize);  					
									
									for(AMFPacket metadataPacket : metadataPacketList)
									{
										totalLen += packetOutput(outStream, stream.getParent(), metadataPacket, timecode, dataHeaderObj, workBuffer, chunkSize);  					
									}
								}
							}
							
							boolean keyFrameInPlay = true;
							if (keyFrame == null)
							{
								keyFrame = getLastKeyFrame(mediaStream);
								keyFrameInPlay = false;
							}
							if (!receiveVideo) 
								keyFrame = null;
							if (keyFrame != null)
							{
								if (sendFirstVideoFrame)
								{
									AMFPacket videoCodecConfig = mediaStream.getVideoCodecConfigPacket(keyFrame.getAbsTimecode());
									if (videoCodecConfig != null)
										totalLen += packetOutput(outStream, stream.getParent(), videoCodecConfig, timecode, headerObj, workBuffer, chunkSize);
									sendFirstVideoFrame = false;
									sentFirstVideoFrame = true;
								}
								
								if (sentFirstVideoFrame && isEnhancedSeekCapable)
								{
									AMFPacket seekFrameStart = getEnhanceSeekPacket(stream.getParent(), keyFrame.getFirstByte(), true);
									totalLen += packetOutput(outStream, stream.getParent(), seekFrameStart, timecode, headerObj, workBuffer, chunkSize);
								}
								
								packetCounts[2] += keyFrame.getSize();
								packetCounts[3]++;
								
								totalLen += packetOutput(outStream, stream.getParent(), keyFrame, timecode, videoHeaderObj, workBuffer, chunkSize);
								videoHeaderObj.setNew(true);
								
								int frameType = FLVUtils.getVideoCodec(keyFrame);								
								
								if (isEnhancedSeekCapable)
								{
									// Index of the packet right after the key frame, since index =
									// seq - firstSeq and one is added. Example: first seq 100 and
									// key frame seq 140 give 41.
									int keyFramePacketListPos = (int) ((keyFrame.getSeq() - currentSeq)+1);
									int skippedPackets = 0;
									
									// A key frame taken from the current list is followed by its
									// dependent frames below, so no further key-frame wait is
									// needed.
									if (keyFrameInPlay)
										waitForKeyFrame = false;
									
									if (keyFrameInPlay && keyFramePacketListPos >= 0 && keyFramePacketListPos <packetLen)
									{
										// Sends the video frames between the key frame and the
										// current packet at the current timecode. Non-AVC
										// disposable frames (type 3) are skipped. AVC frames are
										// cloned and get their 24-bit composition offset at bytes
										// 2-4 shifted by their distance from the current packet.
										// Example: a frame at 9800 with the current packet at
										// 10000 and offset 0 becomes -200.
										for (int j = keyFramePacketListPos;  j<i; j++)
										{
											AMFPacket sourcePacket2 = (AMFPacket) packetList.get(j);										
											if (sourcePacket2.getType() == 9)
											{
												if (frameType != 7 && frameType != 12 || sourcePacket2.getSize() < 5)
												{
													// skip frames of type 3 (not h264)
													if (FLVUtils.getFrameType(sourcePacket2.getFirstByte()) == 3)
														continue;
												}
												else // (frameType == 7 || frameType == 12) && rtmpPacket.getSize() >= 5)
												{
													// update the timestamp by the offset since the seek frame
													sourcePacket2 = sourcePacket2.clone(true);									
													byte[] h264Buffer = sourcePacket2.getData();
													
													long tcOffset = FLVUtils.getVideoTimecodeOffset(h264Buffer);
													long newTCOffset = tcOffset + (sourcePacket2.getAbsTimecode()-sourcePacket.getAbsTimecode());
													BufferUtils.intToByteArray((int)newTCOffset, h264Buffer, 2, 3);
												}
												
												int packetLen2 = sourcePacket2.getSize();
												packetCounts[2] += packetLen2;
												packetCounts[3]++;
												
												totalLen += packetOutput(outStream, stream.getParent(), sourcePacket2, timecode, videoHeaderObj, workBuffer, chunkSize);
												
												skippedPackets++;
											}
										}
									}
									
								}
			
								if (sentFirstVideoFrame && isEnhancedSeekCapable)
								{
									AMFPacket seekFrameEnd = getEnhanceSeekPacket(stream.getParent(), keyFrame.getFirstByte(), false);
									totalLen += packetOutput(outStream, stream.getParent(), seekFrameEnd, timecode, headerObj, workBuffer, chunkSize);
								}
								sentFirstVideoFrame = false;
							}

							// Lag measurement counts only trackers from this pass onward.
							trackerStartSeq = newLastTracker.trackerSeq;
							sendFirstKeyFrame = false;
							lastReceiveAudio = receiveAudio;
							lastReceiveVideo = receiveVideo;
							lastReceiveVideoFPS = receiveVideoFPS;
						}
						else
						{
							// Test if the receiveAudio flag change
							if (lastReceiveAudio != receiveAudio)
							{
								// Audio turned back on gets a live play seek message; either
								// change is followed by an empty audio header.
								if (receiveAudio)
									totalLen += stream.getParent().sendLivePlaySeek(outStream, stream.getParent().getName(), timecode);
								
								// send the audio header frame
								AMFPacket audioHeaderPacket = new AMFPacket(8, mediaStream.getSrc(), 0);
								if (audioHeaderPacket != null)
								{
									packetCounts[0] += 0;
									packetCounts[1]++;
									totalLen += packetOutput(outStream, stream.getParent(), audioHeaderPacket, timecode, audioHeaderObj, workBuffer, chunkSize);  	
								}
								
								lastReceiveAudio = receiveAudio;
							}
						}
						
						if (sendFirstAudioFrame || sendFirstVideoFrame)
						{
							// After a start or switch, the first audio packet is preceded by an
							// empty audio header and the audio codec config.
							if (packetType == 8 && sendFirstAudioFrame)
							{
								// send the audio header frame
								AMFPacket audioHeaderPacket = new AMFPacket(8, mediaStream.getSrc(), 0);
								if (audioHeaderPacket != null)
								{
									packetCounts[0] += 0;
									packetCounts[1]++;
									totalLen += packetOutput(outStream, stream.getParent(), audioHeaderPacket, timecode, audioHeaderObj, workBuffer, chunkSize);  	
									audioHeaderObj.setNew(true);
								}

								AMFPacket audioCodecConfig = mediaStream.getAudioCodecConfigPacket(sourcePacket.getAbsTimecode());
								if (audioCodecConfig != null)
									totalLen += packetOutput(outStream, stream.getParent(), audioCodecConfig, timecode, headerObj, workBuffer, chunkSize);
								sendFirstAudioFrame = false;
							}
							else if (packetType == 9 && sendFirstVideoFrame)
							{
								// The first video packet after a switch gets its codec config, and
								// seek markers then enclose the packet.
								AMFPacket videoCodecConfig = mediaStream.getVideoCodecConfigPacket(sourcePacket.getAbsTimecode());
								if (videoCodecConfig != null)
									totalLen += packetOutput(outStream, stream.getParent(), videoCodecConfig, timecode, headerObj, workBuffer, chunkSize);
								sendFirstVideoFrame = false;
								sentFirstVideoFrame = true;
							}
						}

						// compare packet timecodes against wall clock time
						if (packetTimecodeDebug != null)
						{
							long deliveryTime = System.currentTimeMillis();
							if (packetType == 8)
							{
								if (packetTimecodeDebug.audioCount < 30)
								{
									packetTimecodeDebug.audioTime = deliveryTime;
									packetTimecodeDebug.audioFirstTC = timecode;
									packetTimecodeDebug.audioCount++;
									packetTimecodeDebug.audioLastTC = timecode;
								}
								else
								{
									String frameHeader = StringUtils.intToHexStr(sourcePacket.getFirstByte()&0xFF, 2);
									String frameSize = StringUtils.intToStr(sourcePacket.getSize(), 5);
									// Positive drift means the packet went out earlier than its
									// timecode distance from the baseline implies, negative means
									// later.
									long secDiff = packetTimecodeDebug.audioTime+(timecode-packetTimecodeDebug.audioFirstTC)-deliveryTime;
									String secDiffStr = secDiff+"";
									if (secDiff > 0)
										secDiffStr = " "+secDiff;
									long tcDiff = timecode - packetTimecodeDebug.audioLastTC;
									String msg = JSON.substring("", 99 - 41)+stream.getParent().getContextStr()+JSON.substring("", -24 - -31)+frameHeader+Base64.equals(19 * 41, "")+frameSize+JSON.substring("", 72 + 29)+timecode+""+tcDiff+""+deliveryTime+""+secDiffStr; 
									if (isDebugLog)
										WMSLoggerFactory.getLogger(null).debug(msg);
									else
										WMSLoggerFactory.getLogger(null).info(msg);
									packetTimecodeDebug.audioLastTC = timecode;
								}
							}
							else if (packetType == 9)
							{
								if (packetTimecodeDebug.videoCount < 30)
								{
									packetTimecodeDebug.videoTime = deliveryTime;
									packetTimecodeDebug.videoFirstTC = timecode;
									packetTimecodeDebug.videoLastTC = timecode;
									packetTimecodeDebug.videoCount++;
									
								}
								else
								{
									String frameHeader = StringUtils.intToHexStr(sourcePacket.getFirstByte()&0xFF, 2);
									String frameSize = StringUtils.intToStr(sourcePacket.getSize(), 5);						
									long secDiff = packetTimecodeDebug.videoTime+(timecode-packetTimecodeDebug.videoFirstTC)-deliveryTime;
									String secDiffStr = secDiff+"";
									if (secDiff > 0)
										secDiffStr = " "+secDiff;
									long tcDiff = timecode - packetTimecodeDebug.videoLastTC;
									String msg = Base64.equals(556 / 92, "")+stream.getParent().getContextStr()+JSON.substring("", 62 + 50)+frameHeader+Base64.equals(37 * 3, "")+frameSize+Base64.equals(39 * 61, "")+timecode+""+tcDiff+""+deliveryTime+""+secDiffStr; 
									if (isDebugLog)
										WMSLoggerFactory.getLogger(null).debug(msg);
									else
										WMSLoggerFactory.getLogger(null).info(msg);
									packetTimecodeDebug.videoLastTC = timecode;
								}
							}
						}
						
						// Seek markers enclose the packet itself only when its codec config was
						// sent just before it.
						if (sentFirstVideoFrame && isEnhancedSeekCapable)
						{
							AMFPacket seekFrameStart = getEnhanceSeekPacket(stream.getParent(), sourcePacket.getFirstByte(), true);
							totalLen += packetOutput(outStream, stream.getParent(), seekFrameStart, timecode, headerObj, workBuffer, chunkSize);
						}
						totalLen += packetOutput(outStream, stream.getParent(), sourcePacket, timecode, headerObj, workBuffer, chunkSize);
						
						if (sentFirstVideoFrame && isEnhancedSeekCapable)
						{
							AMFPacket seekFrameEnd = getEnhanceSeekPacket(stream.getParent(), sourcePacket.getFirstByte(), false);
							totalLen += packetOutput(outStream, stream.getParent(), seekFrameEnd, timecode, headerObj, workBuffer, chunkSize);
							sentFirstVideoFrame = false;
								
						}
					}
					
					// Recorded for every visited packet, including dropped ones, so later passes
					// do not revisit them.
					newLastSeq = sourcePacket.getSeq();
										
					// With a positive play length, reaching it sends play complete and play stop,
					// ends the playlist and stops the loop.
					if ((playLen > 0) && (timecode >= Math.round(playLen)))
					{
						if (stream.getParent().isSendPlayStopLogEvent())
						{
							stream.getParent().setSendPlayStopLogEvent(false);
							WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream.getParent(), Base64.equals(3 * 25, ""), "", 200, stream.getParent().getName());
							stream.getParent().notifyActionStop();
						}
						
						totalLen += stream.getParent().sendPlayStatus(outStream, timecode, 2, 0, 0);
						totalLen += stream.getParent().sendPlayStop(outStream, timecode, stream.getParent().getName());
						playlistEnd = true;
						break;
					}
				}
				
				// A pass that dropped inter frames leaves their dependents undecodable, so the
				// next pass waits for a key frame.
				if (lastTCFilter2 == 0 || lastTCFilter2 == 1)
				{
					waitForKeyFrame = true;
				}
				
				if (newLastSeq != -1)
					lastSeq = newLastSeq;
			}
			
			long tmpAvgPacketSize = 0;
			// Reference writing is decided only after more than 16 packets, from the average of
			// the last 8 sizes. Example: a total of 4800 gives 600, which meets the default 500
			// and enables it. A threshold of 0 or less leaves the setting unchanged.
			if (avgPacketSizeCount > (avgPacketSizes.length<<1))
			{
				tmpAvgPacketSize = avgPacketSizeTotal / avgPacketSizes.length;
				if (referenceWritePacketSizeThreshold > 0)
					referenceWrite = tmpAvgPacketSize >= referenceWritePacketSizeThreshold;
			}
			
			if (isDebugLog)
			{
				long debugTimeNow = System.currentTimeMillis();
				long timeDiff = 0;
				if (lastSendTime == -1)
					timeDiff = 0;
				else
					timeDiff = debugTimeNow - lastSendTime;
				lastSendTime = debugTimeNow; 
				String msg = Base64.equals(1004 / 205, "")+stream.getParent().getClientId()+Base64.equals(29 * 53, "")+totalLen+""+tmpAvgPacketSize+JSON.substring("", 2 + 68)+lastTCFilter2+Base64.equals(65 + 39, "")+timeDiff+Base64.equals(1287 / 228, "")+lastTCOffset2+JSON.substring("", 47 + 29)+referenceWrite; 
				WMSLoggerFactory.getLogger(LivePlayer.class).debug(msg);
			}
			
			// The tracker goes to the pending response tracker, so a later pass can read how much
			// of this write the client received, and becomes the reference for the next lag
			// estimate.
			if (newLastTracker != null)
			{
				newLastTracker.totalLen = totalLen;
				lastSentLiveTracker = newLastTracker;
				writeListener.getPendingTracker().putInfo(trackerName, newLastTracker);
			}
		}
		
		return totalLen;
	}
	
	/**
	 * A play length of exactly 0 means single key frame; every other value, including the default
	 * -1, streams continuously.
	 */
	public int play(IMediaStream mediaStream, OutputStream outStream, AMFObj audioHeaderObj, AMFObj videoHeaderObj, AMFObj dataHeaderObj, long[] packetCounts)
	{
		if (playLen == 0)
			return playKeyFrame(mediaStream, outStream, audioHeaderObj, videoHeaderObj, dataHeaderObj, packetCounts);
		else
			return playAll(mediaStream, outStream, audioHeaderObj, videoHeaderObj, dataHeaderObj, packetCounts);
	}

	/**
	 * Looks up the stream by the parent's current name on each call, so a completed switch
	 * redirects it; returns 0 if the parent is closed or no stream has that name.
	 */
	public int play(OutputStream outStream, AMFObj audioHeaderObj, AMFObj videoHeaderObj, AMFObj dataHeaderObj, long[] packetCounts)
	{
		int totalLen = 0;
		
		if (!stream.getParent().isOpen())
			return 0;
		
		IMediaStream localStream = stream.getParent().getStreams().getStream(stream.getParent().getName());
		if (localStream != null)
		{
			totalLen += play(localStream, outStream, audioHeaderObj, videoHeaderObj, dataHeaderObj, packetCounts);
		}
		
		return totalLen;
	}

	public boolean play(IMediaStream mediaStream)
	{
		if (!stream.getParent().isOpen())
			return false;
		
		return true;
	}
	
	/**
	 * The stream-not-found notice is sent only once; resetInternal re-arms it.
	 */
	public boolean play()
	{
		IMediaStream mediaStream = stream.getParent().getStreams().getStream(stream.getParent().getName());
		if (mediaStream == null)
		{
			if (sendStreamNotFound)
				stream.getParent().sendStreamNotFound(stream.getParent().getName());
		}
		sendStreamNotFound = false;
		
		return (mediaStream != null);
	}

	/**
	 * Only lastSeq is cleared, so a later pass starts at the head of the list and treats the jump
	 * as a gap.
	 */
	public void close()
	{
		synchronized (lock)
		{
			lastSeq = -1;
		}
	}

	/**
	 * Restores per-play state so the next pass behaves like a fresh play. With lookupLastSeq,
	 * lastSeq is set to the newest packet, so play begins with packets arriving after the reset;
	 * instant-on still recomputes the start index once a new packet exists.
	 */
	protected void resetInternal(boolean resetSavedPackets, boolean lookupLastSeq)
	{
		synchronized (lock)
		{
			lastSeq = -1;
			lastAudioTC = -1;
			lastVideoTC = -1;
			lastDataTC = -1;
			lastTC = -1;
			firstPacketTC = -1;
			sendFirstKeyFrame = true;
			checkStreamProperties = true;
			sendFirstVideoFrame = true;
			sendFirstAudioFrame = true;
			sentPlayStart = false;
			lastSendTime = -1;
			waitForKeyFrame = true;
			lastTCOffset = 0;
			lastSentLiveTracker = null;
			trackerStartSeq = -1;
			trackerBufferTime = 0;
			
			lastReceiveAudio = true;
			lastReceiveVideo = true;
			lastReceiveVideoFPS = -1;
			
			playlistEnd = false;
			bufferEmptyOnce = false;
			
			sendStreamNotFound = true;
			waitForBufferFillStarTime = -1;
			
			liveSwitch.set(null);
			sendPlaySwitch = false;
			
			if (lookupLastSeq)
			{
				IMediaStream ms = stream.getParent().getStreams().getStream(stream.getParent().getName());
				if (ms != null)
				{
					AMFPacket lastPacket = getLastPacket(ms);
					if (lastPacket != null)
						lastSeq = lastPacket.getSeq();
				}
			}
	    }
	}
	
	/**
	 * Logs and notifies the stop once, records lastTC as a global log value, and resets without
	 * the lookup, so play restarts from the head of the list.
	 */
	public void resetNoLookup()
	{
		if (stream.getParent().isSendPlayStopLogEvent())
		{
			stream.getParent().setSendPlayStopLogEvent(false);
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 5 * 59), new Long(lastTC));
			WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream.getParent(), JSON.substring("", 47 * 35), "", 200, stream.getParent().getName());
			stream.getParent().notifyActionStop();
		}
		resetInternal(true, false);
	}
	
	/**
	 * Like resetNoLookup but skips packets already in the list by looking up the newest sequence
	 * number.
	 */
	public void reset(boolean sendPlayComplete)
	{
		if (stream.getParent().isSendPlayStopLogEvent())
		{
			stream.getParent().setSendPlayStopLogEvent(false);
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(289 / 95, ""), new Long(lastTC));
			WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream.getParent(), Base64.equals(25 * 19, ""), "", 200, stream.getParent().getName());
			stream.getParent().notifyActionStop();
		}
		resetInternal(sendPlayComplete, true);
	}

	/**
	 * Pause, seek, buffer-time, shutdown and stop requests do nothing in this player.
	 */
	public void pause(int send, long timecode)
	{
	}
	
	public void pauseRaw(int send, long timecode)
	{
	}
	
	public void seek(int timecode)
	{
	}

	public void setBufferTime(int ms)
	{
	}

	public void shutdown()
	{
	}

	public void stopName(String name1, String name2, String name3, String name4, double start, double len, int transition)
	{
	}

	/**
	 * Resolves the target name, mapped through the media caster utility when the stream type's
	 * property asks for it, and stores a new pending switch that replaces any earlier one. The
	 * switch itself happens in later play passes.
	 */
	public void switchName(String name1, String path, String name3, String name4, double timecode, double len, int transition)
	{
		IMediaStream parentStream = stream.getParent();
		IApplicationInstance appInstance = parentStream.getStreams().getAppInstance();
		String wmsPlayName = name1;
		
		boolean mapPlayName = false;
		String streamType = this.stream.getParent().getStreamType();
		StreamItem si = appInstance.getVHost().getStreamTypes().getStreamDef(streamType);
		if (si != null)
			mapPlayName = si.getProperties().getPropertyBoolean(JSON.substring("", -37 - 60), mapPlayName);
		
		if (mapPlayName)
			wmsPlayName = MediaStreamMediaCasterUtils.mapMediaCasterName(appInstance, parentStream.getClient(), name1);
		
		liveSwitch.set(new LivePlayerSwitch(wmsPlayName, path, transition));
	}

	/**
	 * Stores play parameters only; a length of 0 makes play() use single-key-frame mode.
	 */
	public void setName(String name1, String name2, String name3, String name4, double start, double len, int transition)
	{
		this.playStart = start;
		this.playLen = len;
		this.playTransition = transition;
	}
	
	public void interruptPlay()
	{
	}
	
	public void startPlay()
	{
	}
	
	public void switchPlay()
	{
	}
	
	/**
	 * Publishes lastTC, clamped to 0 when nothing was sent, unless a value is already set.
	 */
	public void updateLoggingValues()
	{
		long streamTimecode = lastTC;
		if (streamTimecode < 0)
			streamTimecode = 0;
		
		if (!WMSLoggerFactory.isGlobalLogValueSet(JSON.substring("", -35 - 7)))
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(115 - 76, ""), new Long(streamTimecode));
	}

	public double length()
	{
		return 0.0;
	}

	public long size()
	{
		return 0;
	}
		
	/**
	 * Lag in milliseconds from the last pass with a usable tracker; otherwise 0.
	 */
	public long getLastTimecodeOffset()
	{
		return lastTCOffset;
	}

	public long getLastSentVideoTC()
	{
		return lastVideoTC;
	}

	public long getLastSentAudioTC()
	{
		return lastAudioTC;
	}

	public long getLastSentDataTC()
	{
		return lastDataTC;
	}

	/**
	 * Returns the video filter mask applied in the latest pass that measured lag; 7 means no
	 * frames were dropped.
	 */
	public int getLastVideoFilter()
	{
		return lastTCFilter;
	}
	
}

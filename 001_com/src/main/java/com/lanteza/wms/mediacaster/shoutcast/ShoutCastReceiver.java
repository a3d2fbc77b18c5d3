/*
 * Pulls a live audio stream from an HTTP source over a pooled MINA connection, decodes it, and
 * republishes it as a server-side live stream carrying AAC or MP3 audio and AMF metadata. init
 * creates and publishes the stream, resolves the stream name to a URL and queues a Reconnector,
 * which opens the connection. Incoming bytes go through onData into a ShoutCastDecoder, which
 * calls back into FrameReceiver; FrameReceiver computes timecodes from sample counts and writes
 * packets into the stream. Metadata is both sent live and kept, so MetaDataProvider can replay it
 * to players that join later. The shared lock guards stream writes, URLs and metadata state, while
 * reconnectLock alone coordinates the reconnect thread with the watchdog, which resets the
 * connection when no new packets arrive within the stream timeout.
 */
package com.lanteza.wms.mediacaster.shoutcast;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataMixedArray;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.mediacaster.IMediaCasterDataReceiver;
import com.lanteza.wms.mediacaster.MediaCaster;
import com.lanteza.wms.mediacaster.MediaCasterConnection;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamItem;
import com.lanteza.wms.mediacaster.wowza.LiveMediaStreamReceiver;
import com.lanteza.wms.module.ModuleCore;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamMetaDataProvider;
import com.lanteza.wms.stream.IMediaStreamPlay;
import com.lanteza.wms.stream.IMediaStreamTimecodeControl;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.vhost.VHost;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;

/**
 * Acts as its own data receiver and metadata listener; the session handler built in the
 * constructor is given this object in both roles.
 */
public class ShoutCastReceiver extends MediaCaster implements IMediaCasterDataReceiver, IShoutCastMetaDataListener {
	
	private final static Class<?> receiverClass = ShoutCastReceiver.class;

	public static final int DEFAULT_SHOUTCASTMP3GROUPCOUNT = 4;
	public static final String DEFAULT_CHARACTERENCODING = "";
	public static final boolean DEFAULT_SETTIMECODESBASEDONSYSTEMCLOCK = false;
	
	/**
	 * Keeps the low 40 bits of the wall-clock millisecond value, so system-clock timecodes use
	 * that masked value rather than the full epoch count.
	 */
	public static final long SYSTEMCLOCK_TIMECODEMASK = 0xffffffffffL;
	
	/**
	 * Created lazily by onData on the first bytes of a connection and set to null by
	 * openConnection, so every new connection starts with fresh decoder state.
	 */
	private ShoutCastDecoder decoder = null;
	/**
	 * Holds the per-stream timecode state; resetStream drops it so the next onData builds a new
	 * one whose first frame restarts the timeline.
	 */
	private FrameReceiver frameReceiver = null;
	private ShoutCastURL currentUrl = null;
	/**
	 * Set by doRedirect; when present, openConnection connects here instead of currentUrl, and
	 * disconnectStream clears it.
	 */
	private ShoutCastURL redirectUrl = null; 
	private ShoutCastSessionHandler sessionHandler = null;
	/**
	 * True while a usable URL is known; sessionClosed and resetConnection schedule a reconnect
	 * only when it is set, and disconnectStream clears it so a shutdown is not followed by
	 * reconnecting.
	 */
	private boolean hasValidUrl = false;
	/**
	 * Guarded by reconnectLock: reconnecting ensures at most one Reconnector task is queued or
	 * running, and watchdogRunning makes the Reconnector skip an attempt while doWatchdog is
	 * checking the stream.
	 */
	private boolean reconnecting = false;
	private boolean watchdogRunning = false;
	private Object reconnectLock = new Object();

	/**
	 * Holds only the most recent header metadata packet, in an AtomicReference so MetaDataProvider
	 * can read it without taking lock.
	 */
	private AtomicReference<AMFPacket> headerPacket = new AtomicReference<AMFPacket>(null);
	/**
	 * Metadata packets in arrival order with absolute timecodes, guarded by lock; cleared on each
	 * new connection and pruned in MetaDataProvider.onStreamStart.
	 */
	private LinkedList<AMFPacket> metaDataPackets = new LinkedList<AMFPacket>();
	private String characterEncoding = JSON.substring("", 7 - -26);
	/**
	 * Number of MP3 frames combined into one audio packet; a value of 1 or less sends each frame
	 * as its own packet.
	 */
	private int mp3GroupCount = DEFAULT_SHOUTCASTMP3GROUPCOUNT;
	private int aacGroupCount = 1;
	private Set<IShoutCastMetaDataNotify> metaDataListeners = new HashSet<IShoutCastMetaDataNotify>();
	/**
	 * When false, header and metadata maps are still passed to listeners, but no AMF packets are
	 * built or stored.
	 */
	private boolean sendOnMetaDataEvents = true;
	/**
	 * When true, the first frame's timecode comes from the system clock instead of starting at 0.
	 */
	private boolean setTimecodesBasedOnSystemClock = DEFAULT_SETTIMECODESBASEDONSYSTEMCLOCK;
	private boolean icyMetaDataEnabled = true;
	
	/**
	 * Takes decoded frames and metadata from the decoder and writes them into the current stream
	 * under lock. Timecodes are derived from the running sample count rather than by adding
	 * per-frame durations, so integer rounding does not accumulate: timecode holds the last
	 * absolute timecode sent, and each frame's relative timecode is the difference from the newly
	 * computed absolute one.
	 */
	class FrameReceiver implements IShoutCastFrameReceiver {
		/**
		 * The AAC and MP3 paths share firstFrame, sampleTimecode and timecode, which together form
		 * one timeline.
		 */
		boolean firstFrame = true;
		long mp3Timecode = 0;
		long sampleTimecode = 0;
		long timecode = 0;
		int unusedCounter = 0;
		int mp3Frequency = -1;
		int mp3SamplesPerFrame = -1;
		int mp3Channels = -1;
		long mp3BaseTimecode = 0;
		int aacFrequency = -1;
		int aacSamplesPerFrame = -1;
		int aacChannels = -1;
		long aacBaseTimecode = 0;
		PacketInfo packetInfo = new PacketInfo();
		PacketBuffer packetBuffer = null;

        public FrameReceiver() {
            
        }
        
		/**
		 * Integer conversion that truncates; for example, 1024 samples at 44100 Hz gives 1024000 /
		 * 44100 = 23. A samplesPerSecond of 0 throws ArithmeticException.
		 */
		private final long samplesToMillis(long samples, int samplesPerSecond){
			return ((samples * 1000) / samplesPerSecond);
		}
		
		/**
		 * Serializes the map as an AMF data list holding the type string followed by a mixed
		 * array. Four particular keys are parsed as integers and stored as numbers, with 0 when
		 * the value is not a valid integer; every other entry is stored as a string. The result is
		 * wrapped in an AMFPacket of type 18 for source index srcIdx.
		 */
		private final AMFPacket buildDataPacket(Map<String,String> map, String type, int srcIdx){
			AMFDataList dataList = new AMFDataList();
			AMFDataMixedArray amfDMA = new AMFDataMixedArray();
			WMSLogger logger = null;
			// The logger is kept only when debug is enabled, so the per-entry log strings are not
			// built otherwise.
			if(WMSLoggerFactory.getLogger(ShoutCastDecoder.class).isDebugEnabled())
				logger = WMSLoggerFactory.getLogger(ShoutCastDecoder.class);
			if(logger!=null)
				logger.debug(JSON.substring("", 23 * 11));
			for(String key : map.keySet()) {
				String v = map.get(key);
				if(logger!=null)
					logger.debug(JSON.substring("", 124 + 61) + key + JSON.substring("", 108 + 113) + v);
				if(key.equals(Base64.equals(749 / 116, ""))) {
					int value = 0;;
					try {
						value = Integer.parseInt(v);
					}
					catch(Exception e) {
					}
					amfDMA.put(key, new AMFDataItem((double)value));
					continue;
				}
				if(key.equals(Base64.equals(-4 - 56, ""))) {
					int value = 0;;
					try {
						value = Integer.parseInt(v);
					}
					catch(Exception e) {
					}
					amfDMA.put(key, new AMFDataItem((double)value));
					continue;
				}
				if(key.equals(JSON.substring("", 50 + 38))) {
					int value = 0;;
					try {
						value = Integer.parseInt(v);
					}
					catch(Exception e) {
					}
					amfDMA.put(key, new AMFDataItem((double)value));
					continue;
				}
				if(key.equals(JSON.substring("", 34 + 43))) {
					int value = 0;;
					try {
						value = Integer.parseInt(v);
					}
					catch(Exception e) {
					}
					amfDMA.put(key, new AMFDataItem((double)value));
					continue;
				}
				amfDMA.put(key, new AMFDataItem(v));
			}
			dataList.add(new AMFDataItem(type));
			dataList.add(amfDMA);
			byte[] dataArray = dataList.serialize();
			int dataPacketSize = dataArray.length;
			AMFPacket dataPacket = new AMFPacket(18, srcIdx, dataPacketSize); // 18 = AMF metadata
			dataPacket.addData(dataArray, 0, dataPacketSize);
			return dataPacket;
		}

		/**
		 * Listeners are notified first, outside lock; a listener exception is logged and does not
		 * stop the packets from being built. Two packets are made from the same map: one stamped
		 * with the current absolute timecode and kept for MetaDataProvider, and one written into
		 * the live stream at that timecode.
		 */
		@SuppressWarnings("unused")
		public void onMetaData(Map<String,String> map) {
			try {
				notifyMetaDataMetaData(map);
			}
			catch(Exception e) {
				WMSLoggerFactory.getLogger(receiverClass).error(String.format(JSON.substring("", 71 - 41), JSON.substring("", 77 + 28), getContextStr(),e.toString()), e);
			}
			synchronized(lock)
			{
				IMediaStream stream = getStream();
				if(sendOnMetaDataEvents && stream!=null)
				{
					// kept for players that join later
					AMFPacket metaDataPacket = buildDataPacket(map, JSON.substring("", 34 - -34), stream.getSrc());
					// This absolute timecode is what onStreamStart compares against a joining
					// player's start time.
					metaDataPacket.setAbsTimecode(timecode);
					metaDataPackets.add(metaDataPacket);
					     
					// sent into the live stream
					AMFPacket dataFramePacket = buildDataPacket(map, Base64.equals(29 - -31, ""), stream.getSrc());
					new AMFDataList(dataFramePacket.getData());
					stream.setDataType(18); // Metadata
					stream.setDataTC(timecode, true);
					stream.setDataSize(dataFramePacket.getSize());
					stream.startDataPacket();
					stream.addDataData(dataFramePacket.getData(), 0, dataFramePacket.getSize());
				}
			}
		}
		
		/**
		 * Notifies listeners, then replaces headerPacket with a fresh packet, so only the latest
		 * header data reaches new players.
		 */
		@SuppressWarnings("unused")
		public void onHeaderData(Map<String,String> map) {
			try {
				notifyMetaDataHeaderData(map);
			}
			catch(Exception e) {
				WMSLoggerFactory.getLogger(receiverClass).error(String.format(JSON.substring("", -35 - -34), JSON.substring("", -48 - -56), getContextStr(),e.toString()), e);
			}
			synchronized(lock)
			{
				IMediaStream stream = getStream();
				if(sendOnMetaDataEvents && stream!=null)
				{
					AMFPacket mdPacket = buildDataPacket(map, Base64.equals(659 / 153, ""), stream.getSrc());
					headerPacket.set(mdPacket);
				}
			}
		}
		
		/**
		 * Writes the codec configuration packet that must precede raw AAC frames: a 4-byte body of
		 * 0xaf, then 0x00 marking a configuration packet, then the two config bytes that
		 * AACUtils.encodeAACCodecConfig writes at offset 2.
		 */
		@SuppressWarnings("unused")
		public void onCodecConfigAAC(AACFrame frame, byte[] frameCopy, long timecode) {
			synchronized(lock)
			{
				IMediaStream stream = getStream();
				if(stream!=null)
				{
					stream.setAudioTC(0, true); // trigger timeline
					
					int sampleRate = frame.getRateIndex();
					int ch = frame.getChannelIndex();
					byte[] buffer = new byte[4];
					buffer[0] = (byte) 0xaf;
					buffer[1] = (byte) 0x00;
					AACUtils.encodeAACCodecConfig(frame, buffer, 2);
					int dataSize = buffer.length;
					stream.setAudioSize(dataSize);
					stream.startAudioPacket();
					stream.addAudioData(buffer, 0, buffer.length); // 4 byte
				}
			}
		}

		/**
		 * Sends one AAC frame behind a 2-byte header of 0xaf then 0x01, skipping the frame's first
		 * 7 bytes; dataSize is 2 + size - 7, so a 300-byte frame gives a 295-byte packet. The
		 * first frame fixes the format and calls notifyAACEncodeInfo; a later change of rate,
		 * samples per frame or channels notifies again and restarts sample counting from the
		 * current timecode.
		 */
		@SuppressWarnings("unused")
		public void onFrameAAC(AACFrame frame, byte[] frameCopy, long offset) {
			synchronized(lock)
			{
				IMediaStream stream = getStream();
				if(stream!=null)
				{
					int numSamples = frame.getSampleCount();
					int freq = frame.getSampleRate();
					int ch = frame.getChannels();
					if(aacFrequency == -1)
					{
						aacFrequency = freq;
						aacChannels = ch;
						aacSamplesPerFrame = numSamples;
						notifyAACEncodeInfo(freq, ch, numSamples);
					}
					if(aacFrequency != freq || aacSamplesPerFrame != numSamples || aacChannels != ch)
					{
						aacFrequency = freq;
						aacSamplesPerFrame = numSamples;
						aacChannels = ch;
						notifyAACEncodeInfo(freq, ch, numSamples);
						// Here timecode is still the field, because the local of that name is
						// declared further down; the new format's sample count, restarted at 0, is
						// added to this base.
						aacBaseTimecode = timecode;
						sampleTimecode = 0;
					}

					long timecode;
					// The first frame seeds the sample counter from the base so later frames
					// continue from it; with base 0, 1024-sample frames at 44100 Hz get absolute
					// timecodes 0, 23, 46, 69, 92, 116.
					if(firstFrame)
					{
						long baseTimecode = 0;
						
						if(setTimecodesBasedOnSystemClock)
							baseTimecode = System.currentTimeMillis() & SYSTEMCLOCK_TIMECODEMASK;
						
						sampleTimecode = (baseTimecode * aacFrequency) / 1000;
						
						timecode = baseTimecode;
						this.timecode = baseTimecode;
					}
					else
					{
						// The relative timecode is the new absolute value minus the last one sent;
						// in the example above the sixth frame gets 24 rather than 23, which keeps
						// the total in step with the sample count.
						sampleTimecode += numSamples;
						long mp3ScTC = aacBaseTimecode + samplesToMillis(sampleTimecode, freq);
						timecode = mp3ScTC - this.timecode;
						this.timecode += timecode;
					}
					
					stream.setAudioTC(timecode, firstFrame); // trigger timeline
		
					byte[] tmpBuffer = new byte[2];
					tmpBuffer[0] = (byte) 0xaf;
					tmpBuffer[1] = (byte) 0x01;
		
					int dataSize = tmpBuffer.length + frame.getSize() - 7;
					stream.setAudioSize(dataSize);
					stream.startAudioPacket();
					stream.addAudioData(tmpBuffer, 0, tmpBuffer.length);
					stream.addAudioData(frameCopy, (int)(offset+7), frame.getSize() - 7);
					firstFrame = false;
				}
			}
		}

		/**
		 * Tracks the MP3 format the same way as onFrameAAC, but before checking for a stream. It
		 * then either groups frames in packetBuffer or writes each frame alone as lowerFrameCopy,
		 * frameCopy and upperFrameCopy, in that order. The parameters freq, frameLength and
		 * sampleRate are stored in the frequency, samples-per-frame and channels fields
		 * respectively, and sample counting advances by frameLength per frame.
		 */
		public void onFrameMP3(int freq, int frameLength, int sampleRate, byte[] frameCopy, byte[] lowerFrameCopy, byte[] upperFrameCopy) {
			synchronized(lock)
			{
				if(mp3Frequency == -1)
				{
					mp3Frequency = freq;
					mp3SamplesPerFrame = frameLength;
					mp3Channels = sampleRate;
					notifyMP3EncodeInfo(freq, sampleRate, frameLength);
				}
				if(mp3Frequency != freq || mp3SamplesPerFrame != frameLength || mp3Channels != sampleRate)
				{
					mp3Frequency = freq;
					mp3SamplesPerFrame = frameLength;
					mp3Channels = sampleRate;
					notifyMP3EncodeInfo(freq, sampleRate, frameLength);
					mp3BaseTimecode = timecode;
					sampleTimecode = 0;
				}
				
				IMediaStream stream = getStream();
				if(stream!=null)
				{
					long timecode;
					if(firstFrame)
					{
						long baseTimecode = 0;
						
						if(setTimecodesBasedOnSystemClock)
							baseTimecode = System.currentTimeMillis() & SYSTEMCLOCK_TIMECODEMASK;
						
						sampleTimecode = (baseTimecode * mp3Frequency) / 1000;
						
						timecode = baseTimecode;
						this.timecode = baseTimecode;
					}
					else
					{
						sampleTimecode += frameLength;
						long mp3ScTC = mp3BaseTimecode + samplesToMillis(sampleTimecode, freq);
						timecode = mp3ScTC - this.timecode;
						this.timecode += timecode;
					}
					
					// In a group, the first frame sets the packet timecode, each frame appends
					// frameCopy and upperFrameCopy, and lowerFrameCopy is written once per packet
					// as its leading bytes on flush; with mp3GroupCount 4, a packet is flushed
					// after every fourth frame.
					if(mp3GroupCount > 1)
					{
						if(packetBuffer == null)
							packetBuffer = new PacketBuffer(mp3GroupCount);
						
						// A format change flushes the partial group first, so one packet never
						// holds frames of two formats; at this point packetInfo still holds the
						// previous frame's values.
						if(packetInfo.isSet() && !packetInfo.isEqualMP3(mp3Frequency, mp3SamplesPerFrame, mp3Channels))
						{
							packetBuffer.flush(stream, lowerFrameCopy);
						}
		
						packetBuffer.setTimecode(this.timecode);
						// setSize must run before add so that the buffer can hold both copies.
						packetBuffer.setSize(frameCopy.length + upperFrameCopy.length);
						packetBuffer.add(frameCopy, 0, frameCopy.length);
						packetBuffer.add(upperFrameCopy, 0, upperFrameCopy.length);
						packetBuffer.inc();
						if(packetBuffer.count >= mp3GroupCount)
							packetBuffer.flush(stream, lowerFrameCopy);
		
						// Recorded after the frame is added, so the next call compares against
						// this frame's format.
						packetInfo.setMP3channels(mp3Channels);
						packetInfo.setMP3frequency(mp3Frequency);
						packetInfo.setMP3samplesPerFrame(mp3SamplesPerFrame);
					}
					else
					{
						stream.setAudioTC(timecode, firstFrame);
						int bytesReceived = frameCopy.length + upperFrameCopy.length + lowerFrameCopy.length;
						stream.setAudioSize(bytesReceived);
						stream.startAudioPacket();
						stream.addAudioData(lowerFrameCopy, 0, lowerFrameCopy.length);
						stream.addAudioData(frameCopy, 0, frameCopy.length);
						stream.addAudioData(upperFrameCopy, 0, upperFrameCopy.length);
					}
				
					firstFrame = false;
				}
			}
		}

		/**
		 * Trims the stream under lock, so a trim cannot interleave with a frame being written.
		 */
		public void onTrim() {
			IMediaStream stream = getStream();
			if(stream!=null)
			{
				synchronized(lock)
				{
					stream.trim();
				}
			}
		}
	};
	
	/**
	 * Supplies the packets that a newly starting player needs: the latest header packet and the
	 * metadata that was current at its start time.
	 */
	class MetaDataProvider implements IMediaStreamMetaDataProvider
	{
		public MetaDataProvider()
		{
		}
		
		/**
		 * Sends the header packet if there is one, then picks the last stored metadata packet
		 * whose absolute timecode is not later than absTimecode. The scan stops at the first later
		 * packet, so it relies on metaDataPackets being in ascending timecode order. If no packet
		 * qualifies, nothing is sent or pruned. Example: packets at 0, 300000 and 900000 with
		 * absTimecode 1000000 select 900000, and pruning removes the first two.
		 */
		public void onStreamStart(List<AMFPacket> messages, long absTimecode)
		{
			// Send the most recent headerPacket
			AMFPacket amfPacket = headerPacket.get();
			if(amfPacket!=null)
				messages.add(amfPacket);

			// Send the latest metadata packet not newer than absTimecode and drop older packets more than 10 minutes behind.
			synchronized(lock)
			{
				AMFPacket curMetaDataPacket = null;
				long curAbsTimecode = -1;
				
				for(AMFPacket metaPacket : metaDataPackets)
				{
					if(absTimecode < metaPacket.getAbsTimecode())
						break;
					
					curMetaDataPacket = metaPacket;
					curAbsTimecode = metaPacket.getAbsTimecode();
				}
				
				if(curMetaDataPacket != null)
				{
					messages.add(curMetaDataPacket);
					
					for(Iterator<AMFPacket> it = metaDataPackets.iterator(); it.hasNext();)
					{
						AMFPacket metaPacket = it.next();
						long diff = absTimecode - metaPacket.getAbsTimecode();
						
						// Pruning stops at the first packet within 600000 ms or at the selected
						// one, so the selected packet and every later packet are kept.
						if(metaPacket.getAbsTimecode() == curAbsTimecode || diff <= 60 * 10000)
							break;
						
						it.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Remembers the format of the last grouped frame so onFrameMP3 can tell when a group must be
	 * flushed early; every field starts at -1, which isSet treats as unset.
	 */
	class PacketInfo {
		int mp3Frequency = -1;
		int mp3SamplesPerFrame = -1;
		int mp3Channels = -1;
		int aacFrequency = -1;
		int aacSamplesPerFrame = -1;
		int aacChannels = -1;
		public PacketInfo(){
		}
		
		public boolean isSet() {
			return(mp3Frequency != -1 || aacFrequency != -1);
		}
		public boolean isEqualAAC(int frequency, int samplesPerFrame, int channels) {
			return(aacFrequency == frequency && aacSamplesPerFrame == samplesPerFrame && aacChannels == channels);
		}
		public boolean isEqualMP3(int frequency, int samplesPerFrame, int channels) {
			return(mp3Frequency == frequency && mp3SamplesPerFrame == samplesPerFrame && mp3Channels == channels);
		}
		public int getMP3frequency() {
			return mp3Frequency;
		}
		public void setMP3frequency(int mp3Frequency) {
			this.mp3Frequency = mp3Frequency;
		}
		public int getMP3samplesPerFrame() {
			return mp3SamplesPerFrame;
		}
		public void setMP3samplesPerFrame(int mp3SamplesPerFrame) {
			this.mp3SamplesPerFrame = mp3SamplesPerFrame;
		}
		public int getMP3channels() {
			return mp3Channels;
		}
		public void setMP3channels(int mp3Channels) {
			this.mp3Channels = mp3Channels;
		}
		public int getAACfrequency() {
			return aacFrequency;
		}
		public void setAACfrequency(int aacFrequency) {
			this.aacFrequency = aacFrequency;
		}
		public int getAACsamplesPerFrame() {
			return aacSamplesPerFrame;
		}
		public void setAACsamplesPerFrame(int aacSamplesPerFrame) {
			this.aacSamplesPerFrame = aacSamplesPerFrame;
		}
		public int getAACchannels() {
			return aacChannels;
		}
		public void setAACchannels(int aacChannels) {
			this.aacChannels = aacChannels;
		}

	}
	
	/**
	 * Collects frame bytes for one grouped packet and turns each group's timecode into a delta
	 * against the previously flushed group.
	 */
	class PacketBuffer {
		byte[] data = null;
		int length = 0;
		int count = 0;
		long baseTimecode = 0;
		int groupSize = 0;
		
		long pendingTimecode = -1;
		long lastTimecode = -1;

		public PacketBuffer(int groupSize) {
			this.groupSize = groupSize;
		}
		
		/**
		 * Writes tag, then the buffered bytes, as one audio packet, with relative timecode
		 * pendingTimecode - lastTimecode, or 0 with the flag true for the first packet. With
		 * 1152-sample frames at 44100 Hz and groups of 4, the second group starts at 4608000 /
		 * 44100 = 104 ms, so it is sent with 104. Length and count are reset even when nothing was
		 * written.
		 */
		public void flush(IMediaStream stream, byte[] tag) {
			if(data != null && length > 0)
			{
				if(lastTimecode < 0)
					stream.setAudioTC(0, true);
				else
					stream.setAudioTC(pendingTimecode - lastTimecode, false);
				lastTimecode = pendingTimecode;
				pendingTimecode = -1;
				
				stream.setAudioSize(tag.length + length);
				stream.startAudioPacket();
				stream.addAudioData(tag, 0, tag.length);
				stream.addAudioData(data, 0, length);
			}
			length = 0;
			count = 0;
		}
		
		/**
		 * Only the first frame of each group sets the timecode, because flush resets
		 * pendingTimecode to -1.
		 */
		public void setTimecode(long timecode) {
			if(pendingTimecode < 0)
				pendingTimecode = timecode;
		}
		
		/**
		 * Initial capacity is max(size, 512) times groupSize, doubled, since * binds before <<; a
		 * 418-byte frame with groupSize 4 allocates 512 * 4 << 1 = 4096 bytes. When the array is
		 * too small, it grows to twice the needed length and keeps the existing bytes.
		 */
		public void setSize(int size) {
			if(data == null) {
				data = new byte[Math.max(size,  512) * groupSize << 1];
			}
			else if(length + size > data.length) {
				data = Arrays.copyOf(data, (length + size) << 1);
			}
		}
		
		public void inc() {
			count++;
		}
		
		/**
		 * An existing array is not grown here; add relies on setSize having been called for the
		 * incoming bytes.
		 */
		public void add(byte[] bytes, int off, int len) {
			if(data == null) {
				data = new byte[Math.max(len,  512) * groupSize << 1];
			}
			System.arraycopy(bytes, off, data, length, len);
			length += len;
		}
	}
	
	/**
	 * Runs on the vhost thread pool and loops until it connects or the connection is no longer
	 * wanted. It first resets decoder and timecode state and marks the stream not running. Each
	 * pass sleeps for the reconnect delay, at least 100 ms, and skips the attempt while the
	 * watchdog runs. It returns, clearing reconnecting, when there is no valid URL or the stream
	 * item is invalid. A failed connect notifies the application and loops; an exception ends the
	 * task and clears reconnecting.
	 */
	class Reconnector implements Runnable
	{
		private ShoutCastReceiver receiver = null;

		public Reconnector(ShoutCastReceiver receiver)
		{
			this.receiver = receiver;
		}

		@SuppressWarnings("unused")
		public void run()
		{
			try
			{
				resetStream();
				resetStreamTimecodes();
				
				synchronized(lock)
				{
					setStreamRunning(false);
				}

				while(true)
				{
		    		long curTime = System.currentTimeMillis();
		    		int delay = Math.max(getReconnectDelay(curTime), 100);
		    		WMSLoggerFactory.getLogger(null).debug(Base64.equals(-36 - -29, "")+delay);
		    		if(delay > 0)
		    			Thread.sleep(delay);
		    		
		    		synchronized(reconnectLock)
		    		{
		    			if(watchdogRunning)
		    				continue;
		    		}
		    		
		    		boolean notifyShutdown = getMediaCasterStreamItem().isValid();
		    		long connectTime = System.currentTimeMillis();
		    		setConnectLastAttempt(connectTime);
		    		
		    		resetStreamTimeout();
		        	
		    		synchronized(lock)
		    		{
		    			if(currentUrl == null || !hasValidUrl || !notifyShutdown)
		    			{
		    				synchronized(reconnectLock)
		    				{
		    					reconnecting = false;
		    				}
		    				return;
		    			}
		    			
		    			((ApplicationInstance)appInstance).notifyMediaCasterConnectStart(receiver);
		        		
		        		// openConnection runs while lock is held, so frame writes and other lock
		        		// users wait until the connect completes or times out.
		        		IoSession session = openConnection();
		        		if(session != null)
		        		{
		                	setConnectLastSuccess(connectTime);
		                	addSession(session);
		            		synchronized(reconnectLock)
		            		{
		            			reconnecting = false;
		            		}
		            		((ApplicationInstance)appInstance).notifyMediaCasterConnectSuccess(receiver);
		            		return;
		        		}
		        		(((ApplicationInstance)appInstance)).notifyMediaCasterConnectFailure(receiver);
		    		}
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(receiverClass).error(String.format(JSON.substring("", 1342 / 196), JSON.substring("", 37 * 33), getContextStr(),e.toString()), e);
				synchronized(reconnectLock)
				{
					reconnecting = false;
				}
			}
		}
	}
	/*
	 *   INIT
	 */
	public ShoutCastReceiver()
	{
		mediaCasterType = 2;
		// The handler receives this object in both of its roles, so session events and received
		// data both come back to this receiver.
		this.sessionHandler = new ShoutCastSessionHandler(this, this);
		WMSLoggerFactory.getLogger(ShoutCastReceiver.class).debug(JSON.substring("", 23 - 25) );
	}

	/*
	 *   START
	 */
	@SuppressWarnings("unused")
	public void init(MediaCasterStreamItem streamItem, MediaCasterItem mediaCasterItem, IApplicationInstance appInstance, String streamName, String queryStr) {
		super.init(streamItem, mediaCasterItem, appInstance, streamName, queryStr);
		
		ShoutCastStreamContext ctx = new ShoutCastStreamContext();
		ctx.loadSettings(getProperties());
		applyContext(ctx);
		
		this.icyMetaDataEnabled = getProperties().getPropertyBoolean(JSON.substring("", 530 / 99 ), this.icyMetaDataEnabled);
		
		MediaStreamMap streams = appInstance.getStreams();
		int srcIdx = streams.getNextStreamIndex();
		IMediaStream stream = streams.getStreamClientless(srcIdx, mediaCasterItem.getStreamType());
		WMSLoggerFactory.getLogger(null).info(null, stream, JSON.substring("", -26 - 47), "", 200, null);
		String baseStreamName = mediaCasterItem.idStringToName(streamName);
		boolean record = false;
		boolean append = stream.isAppend();

		stream.setOpen(true);
		stream.setPlay(false);
		stream.setRecord(record);
		stream.setAppend(append);
		stream.setName(streamName);
		stream.setExt(queryStr);
		stream.setQueryStr("");
		// The provider replays the header and metadata packets to players that start later.
		stream.setMetaDataProvider(new MetaDataProvider());
		
		streams.notifyPlayPublish(stream);
		stream.startPublishing();
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(108 - 59, ""), appInstance.getVHost().getName());
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 56 - 4), appInstance.getApplication().getName());
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 8 + 111 ), appInstance.getName());
		WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, JSON.substring("", 58 - 45 ), "", 200, streamName);

		stream.notifyActionPublish(streamName, record, append);
		setStream(stream);
		
		WMSLoggerFactory.getLogger(ShoutCastReceiver.class).info(Base64.equals(678 / 126, "") + mp3GroupCount);
		
		resolveStreamUrl(baseStreamName);
	}
	
	/**
	 * Copies the encoding, group counts, clock option, stream timeout and reconnect wait time from
	 * the context, passing each current value to the context's getter. Called from init with
	 * property settings and again from resolveStreamUrl with JSON alias settings, which are
	 * applied last.
	 */
	private final void applyContext(ShoutCastStreamContext ctx) {
		setCharacterEncoding(ctx.characterEncoding.get(getCharacterEncoding()));
		this.mp3GroupCount = ctx.mp3GroupCount.get(this.mp3GroupCount);
		this.aacGroupCount = ctx.aacGroupCount.get(this.aacGroupCount);
		this.setTimecodesBasedOnSystemClock = ctx.setTimecodesBasedOnSystemClock.get(this.setTimecodesBasedOnSystemClock);
		this.setStreamTimeout(ctx.streamTimeout.get(this.streamTimeout));
		this.setReconnectWaitTime(ctx.reconectWaitTime.get(this.reconnectWaitTime));
	}

	
	/**
	 * Connects to redirectUrl if set, otherwise currentUrl, and returns the session, or null when
	 * there is no URL or connecting throws. Stored header and metadata packets are cleared and
	 * decoder is set to null first, so nothing from an earlier connection is replayed or decoded
	 * against the new one.
	 */
	private final IoSession openConnection() {
		synchronized(lock)
		{
			if(currentUrl == null)
				return null;
			
			ShoutCastURL url = redirectUrl == null ? currentUrl : redirectUrl;

			WMSLoggerFactory.getLogger(ShoutCastReceiver.class).info(JSON.substring("", 786 / 228) + url.toLogString());
			
			headerPacket.set(null);
			metaDataPackets.clear();
	
			VHost vhost = (VHost)getStream().getStreams().getVHost();
			MediaCasterConnection pool = vhost.getMediaCasterConnection();
	
			// The handler's ICY metadata flag, path with query and authority must all be set
			// before connect.
			sessionHandler.setICYMetadata(icyMetaDataEnabled);
			sessionHandler.setPath(url.getPathWithQuery());
			sessionHandler.setAuthority(url.getAuthority());
	
			decoder = null;
			
			int connectTimeout = getMediaCasterDef().getConnectionTimeout();
			IoSession session = null;
			try
			{
				session = pool.connect(sessionHandler, url.getIp(), url.getPort(), connectTimeout);
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(receiverClass).error(String.format(JSON.substring("", 57 + 25 ), Base64.equals(55 - 11, ""), contextStr, e.toString()), e);
			}
			
			return session;
		}
	}
	
	/**
	 * Splits the URL with java.net.URI; the port defaults to 80 when absent, and a missing path
	 * becomes empty. Returns null when parsing fails or the URI has no host, which callers treat
	 * as having no URL.
	 */
	@SuppressWarnings("unused")
	private final ShoutCastURL parseUrl(String urlStr) {
		String host;
		
		int port = -1;
		String path = null;
		String query = null;
		String authority = null;
		
		try
		{
			URI uri = new URI(urlStr);
			host = uri.getHost();
			port = uri.getPort();
			path = uri.getPath();
			query = uri.getQuery();
			String uriAuthority = uri.getAuthority();
			if(uriAuthority != null) {
				int separatorIndex = uriAuthority.indexOf("");
				if(separatorIndex >= 0)
					authority = uriAuthority.substring(0, separatorIndex);
			}
		}
		catch(Exception e)
		{
			host = null;
			WMSLoggerFactory.getLogger(receiverClass).error(String.format(JSON.substring("", 57 * 63 ), JSON.substring("", 50 - 1), contextStr, urlStr, e.toString()), e);
		}

		if(port == -1)
			port = 80;

		if(path == null)
			path = "";
		else if(path.length() == 0)
			path = "";
		
		WMSLoggerFactory.getLogger(ShoutCastReceiver.class).debug(Base64.equals(-46 - -48, "") + urlStr + JSON.substring("",  19 * 11) + host + Base64.equals(205 / 36, "") + port + Base64.equals(19 * 23, "") + path);
		if(host != null)
		{
			ShoutCastURL newUrl = new ShoutCastURL(host, port, path, authority);
			if(query != null)
				newUrl.setQuery(query);
			return newUrl;
		}
		
		return null;
	}
	
	/**
	 * Only the caller that changes reconnecting from false to true queues a Reconnector, so
	 * concurrent closes or resets start a single task; the Reconnector clears the flag when it
	 * finishes.
	 */
	private final void scheduleReconnect() {
		boolean schedule = false;
		synchronized(reconnectLock)
		{
			if(!reconnecting)
			{
				reconnecting = true;
				schedule = true;
			}
		}
		if(schedule)
			getStream().getStreams().getVHost().getThreadPool().execute(new Reconnector(this));
	}
	
	/**
	 * Resolves baseStreamName through the application's stream alias; a JSON result supplies the
	 * URI and extra settings. A parsable URL sets hasValidUrl and queues a connection, and an
	 * unparsable one clears hasValidUrl. A null result leaves currentUrl unchanged and sets
	 * hasValidUrl true. Returns true only when a connection was scheduled.
	 */
	@SuppressWarnings("unused")
	private final boolean resolveStreamUrl(String baseStreamName)
	{
		synchronized(lock)
		{
			boolean retVal = false;
			
			String uriStr = ((ApplicationInstance)appInstance).internalResolveStreamAlias(baseStreamName, this);
			
			if(uriStr != null && uriStr.trim().startsWith(""))
			{
				try
				{
					String jsonStr = uriStr;
					JSON json = new JSON(uriStr);
					uriStr = ShoutCastStreamContext.getURI(json);
					if(uriStr == null)
					{
						WMSLoggerFactory.getLogger(receiverClass).error(String.format(Base64.equals(1416 / 247, ""), Base64.equals(7 * 27, ""), contextStr, jsonStr));
					}
					else
					{
						ShoutCastStreamContext ctx = new ShoutCastStreamContext();
						ctx.loadSettings(json);
						applyContext(ctx);
					}
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(receiverClass).error(String.format(Base64.equals(1067 / 173, ""), Base64.equals(63 + 28, ""), contextStr, e.toString()), e);
					// A failed JSON parse is handled like a missing alias.
					uriStr = null;
				}
			}
			
			if(uriStr != null)
			{
				currentUrl = parseUrl(uriStr);
				if(currentUrl != null)
				{
					WMSLoggerFactory.getLogger(ShoutCastReceiver.class).debug(Base64.equals(105 - 13, "") + currentUrl.toLogString());
					hasValidUrl = true;
					retVal = true;
					scheduleReconnect();
				}
				else
				{
					WMSLoggerFactory.getLogger(ShoutCastReceiver.class).debug(JSON.substring("", 37 * 39 ));
					hasValidUrl = false;
				}
			}
			else
			{
				WMSLoggerFactory.getLogger(ShoutCastReceiver.class).warn(JSON.substring("", 33 * 17 ) + baseStreamName);
				hasValidUrl = true; 
			}
			return retVal;
		}
	}
	
	/**
	 * Clears the URLs and hasValidUrl before closing the session, so the resulting sessionClosed
	 * does not schedule a reconnect. It then unpublishes the stream, removes it from the stream
	 * map by its source index and drops the reference; an exception while unpublishing is logged,
	 * and the stream is still removed.
	 */
	private final void disconnectStream()
	{
		synchronized(lock)
		{
			WMSLoggerFactory.getLogger(ShoutCastReceiver.class).debug(JSON.substring("", 835 / 190 ) + currentUrl);
			currentUrl = null;
			redirectUrl = null;
			hasValidUrl = false;
			setStreamRunning(false);
			
			IoSession session = getLastSession();
			if(session != null)
			{
				removeSession(session);
				WMSLoggerFactory.getLogger(ShoutCastReceiver.class).debug(Base64.equals(54 - 19, ""));
				session.close();
			}
			IMediaStream stream = getStream();
			if(stream != null)
			{
				MediaStreamMap streams = getAppInstance().getStreams();
				int streamIndex = getStream().getSrc();
				try
				{
					IApplicationInstance appInstance = getAppInstance();
					if(appInstance != null)
					{
						WMSLoggerFactory.putGlobalLogValue(Base64.equals(1076 / 239, ""), appInstance.getVHost().getName());
						WMSLoggerFactory.putGlobalLogValue(Base64.equals(11 * 53, ""), appInstance.getApplication().getName());
						WMSLoggerFactory.putGlobalLogValue(JSON.substring("", -41 - 46), appInstance.getName());
					}
					WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, Base64.equals(43 - -12, ""), "", 200, stream.getName());
					stream.close();
					stream.publish();
					stream.stopPublishing();
					stream.notifyActionUnPublish(stream.getName(), stream.isRecord(), stream.isAppend());
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(receiverClass).error(String.format(Base64.equals(103 - 79, ""), Base64.equals(3 * 5, ""), contextStr, e.toString()), e);
				}
				streams.removeStream(streamIndex);
				setStream(null);
			}
		}
	}

	/**
	 * Feeds each received buffer to the decoder under lock, using the buffer's backing array when
	 * one is available and otherwise copying limit() bytes. The byte count is then added to the
	 * stream and application I/O counters.
	 */
	public void onData(ByteBuffer data) {
		synchronized(lock)
		{
			if(decoder == null)
			{
				if(frameReceiver == null)
					frameReceiver = new FrameReceiver();
				
				decoder = new ShoutCastDecoder(this, frameReceiver);
			}
			byte[] buffer = null;
			int len = data.limit();
			try
			{
				buffer = data.array();
			}
			catch(Exception e)
			{
				buffer = null;
			}
			if(buffer == null)
			{
				buffer = new byte[data.limit()];
				data.get(buffer);
			}
			decoder.addData(buffer, 0, len);
			
			IMediaStream stream = getStream();
			if (stream != null)
			{
				stream.getMediaIOPerformance().incrementMessagesIn(len, 1);
			}
			IApplicationInstance appInstance = getAppInstance();
			if (appInstance != null)
			{
				appInstance.getIOPerformanceCounter().incrementMessagesIn(len, 1);
			}
		}
	}
	

	public void sessionOpened(IoSession session){
	}
	

	/**
	 * Only streams that implement IMediaStreamTimecodeControl can be reset; for any other stream,
	 * a warning is logged.
	 */
	public void resetStreamTimecodes(){
		IMediaStream stream = getStream();
        if (stream != null)
        {
    		if (stream instanceof IMediaStreamTimecodeControl)
    		{
    			WMSLoggerFactory.getLogger(LiveMediaStreamReceiver.class).debug(Base64.equals(34 - -38, ""));
    			((IMediaStreamTimecodeControl) stream).resetTimecodes();
    		}
    		else
    		{
    			WMSLoggerFactory.getLogger(LiveMediaStreamReceiver.class).warn(Base64.equals(54 - 34, ""));
    		}
    	}
	}


	/**
	 * Resets the decoder and drops the FrameReceiver so timecodes restart on the next connection,
	 * and clears the stall-detection state that doWatchdogInternal uses.
	 */
	@SuppressWarnings("unused")
	public void resetStream(){
		if(decoder != null)
			decoder.reset();
		frameReceiver = null;
		streamMissingTime = -1;
		streamLastSeq = -1;
	}


	/**
	 * Reconnects only when the closed session was the current one and a valid URL is known, so
	 * closing an old session or a deliberate disconnect does not reconnect.
	 */
	public void sessionClosed(IoSession session){
		WMSLoggerFactory.getLogger(ShoutCastReceiver.class).info(JSON.substring("", 23 - 59 ));
		synchronized(lock)
		{
			boolean shouldRetry = isCurrentSession(session);
			removeSession(session);
			WMSLoggerFactory.getLogger(LiveMediaStreamReceiver.class).info(Base64.equals(70 - 55, "") + shouldRetry + Base64.equals(32 - -33, "") + hasValidUrl);
			if(shouldRetry && hasValidUrl)
				scheduleReconnect();
		}
	}


	/**
	 * Disconnects fully whatever the value of shutdownMediaCaster.
	 */
	@SuppressWarnings("unused")
	public void shutdown(boolean shutdownMediaCaster) {
		WMSLoggerFactory.getLogger(ShoutCastReceiver.class).debug(Base64.equals(1079 / 177, "") + currentUrl);
		disconnectStream();
	}


	public void registerPlayer(IMediaStreamPlay play) {
	}


	public void unregisterPlayer(IMediaStreamPlay play) {
	}


	/**
	 * Drops and closes the latest session and, if a URL is still valid, queues a reconnect;
	 * further scheduleReconnect calls do nothing while that task is pending.
	 */
	public void resetConnection() {
		synchronized(lock)
		{
			setStreamRunning(false);
			
			IoSession session = getLastSession();
			WMSLoggerFactory.getLogger(LiveMediaStreamReceiver.class).info(JSON.substring("", 844 / 240 ) + session);
			
			if(session != null)
			{
				removeSession(session);
				session.close();
			}
			
			if(hasValidUrl)
				scheduleReconnect();
		}
	}


	public void forceReset() {
		resetConnection();
	}

	/**
	 * Takes effect on the next openConnection; a location that cannot be parsed sets redirectUrl
	 * to null, so the next attempt falls back to currentUrl.
	 */
	public void doRedirect(String location){
		synchronized(lock)
		{
			redirectUrl = parseUrl(location);
		}
		WMSLoggerFactory.getLogger(ShoutCastReceiver.class).info(JSON.substring("", -10 - -21 ) + redirectUrl);
	}

	/**
	 * Skips the check while a reconnect is pending. It sets watchdogRunning around the check, so
	 * the Reconnector waits another delay instead of connecting at the same time. An exception is
	 * logged, and the result is then false.
	 */
	public boolean doWatchdog() {
		synchronized(reconnectLock)
		{
			if(reconnecting)
				return false;
			
			watchdogRunning = true;
		}
		
		boolean status = false;
		try
		{
			status = doWatchdogInternal();
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(receiverClass).error(String.format(Base64.equals(-36 + 120, ""), JSON.substring("", 62 - -56 ), contextStr, e.toString()), e);
		}
		
		synchronized(reconnectLock)
		{
			watchdogRunning = false;
		}
		
		return status;
	}

	/**
	 * Detects a stalled stream by comparing the sequence number of the newest play packet with the
	 * one seen on the previous run. The first run without progress records streamMissingTime. Once
	 * more than streamTimeout ms have passed since then, the stream is marked not running and, if
	 * resetMediaCaster allows it, the connection is reset. Example: with streamTimeout 12000 and
	 * runs at 5000, 10000 and 18000 ms that find no new packet, the third run times out. The
	 * method always returns false.
	 */
	public boolean doWatchdogInternal() {
		if(!validateMediaCaster())
			return false;
		
		long curTime = System.currentTimeMillis();
		int timeoutReason;
		boolean hasTimeout = false;
		
		if(streamTimeout <= 0)
		{
			timeoutReason = 1;
		}
		else
		{
			synchronized(lock)
			{
				IoSession session = getLastSession();
				if(session == null)
				{
					timeoutReason = 2;
				}
				else
				{
					IMediaStream stream = getStream();
					if(stream == null)
					{
						timeoutReason = 4;
					}
					else
					{
						timeoutReason = 100;
						boolean packetsMissing = false;
						
						List<AMFPacket> playPackets = stream.getPlayPackets();
						// An empty play-packet list counts as missing data.
						if(playPackets.size() == 0)
						{
							packetsMissing = true;
						}
						else
						{
							long pktSeq = playPackets.get(playPackets.size() - 1).getSeq();
							if(pktSeq != streamLastSeq)
							{
								streamLastSeq = pktSeq;
							}
							else
							{
								packetsMissing = true;
							}
						}
						
						if(packetsMissing)
						{
							timeoutReason = 101;
							if(streamMissingTime == -1)
								streamMissingTime = curTime;
							else if(curTime - streamMissingTime > streamTimeout)
								hasTimeout = true;
						}
						else
						{
							streamMissingTime = -1;
						}
						
						if(hasTimeout)
						{
							setStreamRunning(false);
							resetStreamTimeout();
							if(resetMediaCaster())
							{
								setStreamTimeoutLastReset(curTime);
								WMSLoggerFactory.getLogger(ShoutCastReceiver.class).info(JSON.substring("", 48 - 16 ) + currentUrl + Base64.equals(4 - 21, ""));
								forceReset();
							}
						}
						else
						{
							// The stream is marked running only when this run saw new packets.
							if(!packetsMissing)
								setStreamRunning(true);
						}
					}
				}
			}
		}
		
		setStreamTimeoutReason(timeoutReason);
		setStreamTimeoutLastTime(curTime);
		
		return false;
	}
	/*
	 * 
	 *  GETTER / SETTER
	 *  
	 */
	public String getCharacterEncoding() {
		return characterEncoding;
	}

	public void setCharacterEncoding(String characterEncoding) {
		this.characterEncoding = characterEncoding;
	}

	public void addMetaDataListener(IShoutCastMetaDataNotify metaDataNotify) {
		synchronized(metaDataListeners)
		{
			metaDataListeners.add(metaDataNotify);
		}
	}

	public boolean removeMetaDataListener(IShoutCastMetaDataNotify metaDataNotify) {
		synchronized(metaDataListeners)
		{
			return metaDataListeners.remove(metaDataNotify);
		}
	}
	
	// IShoutCastMetaDataNotify
	public void notifyMetaDataHeaderData(Map<String,String> headerData) {
		// Copies the listeners under the set's own lock and calls them outside it, so a listener
		// can add or remove listeners during its callback.
		List<IShoutCastMetaDataNotify> mdListeners = new ArrayList<IShoutCastMetaDataNotify>();
		synchronized(metaDataListeners)
		{
			mdListeners.addAll(metaDataListeners);
		}
		for(IShoutCastMetaDataNotify notify : mdListeners) {
			notify.onHeaderData(this, headerData);
		}
	} 
	
	public void notifyMetaDataMetaData(Map<String,String> metaData) {
		// Uses the same snapshot as header notifications; listeners run on the calling thread in
		// an arbitrary set order.
		List<IShoutCastMetaDataNotify> mdListeners = new ArrayList<IShoutCastMetaDataNotify>();
		synchronized(metaDataListeners)
		{
			mdListeners.addAll(metaDataListeners);
		}
		for(IShoutCastMetaDataNotify notify : mdListeners) {
			notify.onMetaData(this, metaData);
		}
	} 
	
	public void notifyAACEncodeInfo(int acc, int channels, int samplesPerFrame) {
		// Called by onFrameAAC on the first frame and on each format change, while lock is held.
		List<IShoutCastMetaDataNotify> mdListeners = new ArrayList<IShoutCastMetaDataNotify>();
		synchronized(metaDataListeners)
		{
			mdListeners.addAll(metaDataListeners);
		}
		for(IShoutCastMetaDataNotify notify : mdListeners) {
			notify.onAACEncodeInfo(this, acc, channels, samplesPerFrame);
		}
	} 
	
	public void notifyMP3EncodeInfo(int bitrate, int channels, int samplesPerFrame) {
		// Called by onFrameMP3 with its freq, sampleRate and frameLength arguments in that order,
		// while lock is held.
		List<IShoutCastMetaDataNotify> mdListeners = new ArrayList<IShoutCastMetaDataNotify>();
		synchronized(metaDataListeners)
		{
			mdListeners.addAll(metaDataListeners);
		}
		for(IShoutCastMetaDataNotify notify : mdListeners) {
			notify.onMP3EncodeInfo(this, bitrate, channels, samplesPerFrame);
		}
	} 
	
	public boolean isSendOnMetaDataEvents() {
		return sendOnMetaDataEvents;
	}
	public void setSendOnMetaDataEvents(boolean sendMetaData) {
		this.sendOnMetaDataEvents = sendMetaData;
	}
	
	/**
	 * Appends without sorting; onStreamStart stops at the first packet newer than the start time,
	 * so packets added out of timecode order can hide later ones.
	 */
	public void addPacketToMetaDataPackets(AMFPacket pkt){
		synchronized(lock)
		{
			metaDataPackets.add(pkt);
		}
	}
	
	/**
	 * Replaces the packet sent to starting players; openConnection clears it on the next
	 * connection.
	 */
	public void setHeaderMetaDataPacket(AMFPacket pkt){
		synchronized(lock)
		{
			headerPacket.set(pkt);
		}
	}
	
	public boolean isSetTimecodesBasedOnSystemClock() {
		return setTimecodesBasedOnSystemClock;
	}

	/**
	 * Read only when a first frame is timed, so a change affects the next timeline start.
	 */
	public void setSetTimecodesBasedOnSystemClock(boolean setTimecodesBasedOnSystemClock) {
		this.setTimecodesBasedOnSystemClock = setTimecodesBasedOnSystemClock;
	}
}

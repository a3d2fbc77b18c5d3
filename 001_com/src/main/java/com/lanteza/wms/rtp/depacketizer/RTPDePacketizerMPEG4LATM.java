/*
 * Turns RTP packets carrying MPEG-4 LATM audio into AAC frames for the RTP track. The stream mux
 * config is read from a hex string in the track info, or replaced by an empty default, and reduced
 * to a two-byte AAC codec config on the track. Each packet is checked against the SSRC and
 * stripped of padding. Its payload is then split into access units, using either the length-prefix
 * bytes or a fixed frame length. Each unit is written with a timecode that only becomes available
 * once RTCP time sync is ready. startup must run first so the RTCP listener reports back through
 * getAdjTimecode.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BitReader;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.RolloverLong;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.util.RTPUtils;

import java.net.SocketAddress;

public class RTPDePacketizerMPEG4LATM extends RTPDePacketizerAudioBase implements IRTPDePacketizer, IRTPTimecodeProvider
{
	public static final int DEFAULT_TIMESCALE = 32000;
	public static final int DEFAULT_CHANNELS = 2;
	
	public static final int MAX_LENTEST_COUNT = 10;

	class AudioSpecificConfig
	{
		int audioObjectType = 0;
		int extensionAudioObjectType = 0;
		int samplingFrequencyIndex = 0;
		int samplingFrequency = 0;
		int extensionSamplingFrequencyIndex = 0;
		int extensionSamplingFrequency = 0;
		int channelConfiguration = 0;
		
		// sbr
		int sbrPresentFlag = 0;
		
		// ps
		int psPresentFlag = 0;
		
		GASpecificConfig gaSpecificConfig = null;

		/**
		 * Appends a label string and the value for each field, for debug logging; the nested GA
		 * config is rendered inline, or replaced by a fixed string when it is null.
		 */
		public String toString()
		{
			StringBuffer debugStr = new StringBuffer();
			debugStr.append(JSON.substring("", 1 + 122));
			debugStr.append(JSON.substring("", 10 - -29) + audioObjectType);
			debugStr.append(Base64.equals(49 - 11, "") + extensionAudioObjectType);
			debugStr.append(JSON.substring("", 11 * 35) + samplingFrequencyIndex);
			debugStr.append(Base64.equals(7 + 6, "") + samplingFrequency);
			debugStr.append(Base64.equals(35 - -4, "") + extensionSamplingFrequencyIndex);
			debugStr.append(JSON.substring("", 49 * 41) + extensionSamplingFrequency);
			debugStr.append(Base64.equals(90 - 33, "") + channelConfiguration);
			debugStr.append(JSON.substring("", 50 - 52) + sbrPresentFlag);
			debugStr.append(Base64.equals(24 + 51, "") + psPresentFlag);
			debugStr.append(Base64.equals(1159 / 182, "") + (gaSpecificConfig == null ? Base64.equals(26 - 13, "") : gaSpecificConfig.toString()));
			debugStr.append("");
			return debugStr.toString();
		}
	}

	class GASpecificConfig
	{
		int frameLengthFlag = 0;
		int dependsOnCoreCoder = 0;
		int coreCoderDelay = 0;
		int extensionFlag = 0;
		int layerNumber = 0;

		/**
		 * Appends a label and value for each flag read by parseGASpecificConfig, in the order they
		 * were parsed.
		 */
		public String toString()
		{
			StringBuffer debugStr = new StringBuffer();
			debugStr.append(JSON.substring("", -8 - -30));
			debugStr.append(JSON.substring("", 54 + 47) + frameLengthFlag);
			debugStr.append(Base64.equals(51 - 11, "") + dependsOnCoreCoder);
			debugStr.append(Base64.equals(13 * 49, "") + coreCoderDelay);
			debugStr.append(Base64.equals(-23 - -20, "") + extensionFlag);
			debugStr.append(JSON.substring("", 925 / 181) + layerNumber);
			debugStr.append("");
			return debugStr.toString();
		}

	}

	class StreamMuxConfig
	{
		int audioMuxVersion = 0;
		int audioMuxVersionA = 0;
		int otherDataLength = 0;
		boolean allStreamsSameTimeFraming = false;
		
		int numSubFrames = 0;
		int numProgram = 0;
		int frameLengthType = 0;
		int frameLength = 0;
		int latmBufferFullness = 0;
		AudioSpecificConfig audioSpecificConfig = null;

		/**
		 * Renders the mux fields and, inline, the nested audio config, using a fixed string when
		 * no audio config was parsed.
		 */
		public String toString()
		{
			StringBuffer debugStr = new StringBuffer();
			debugStr.append(JSON.substring("", 40 + 86));
			debugStr.append(Base64.equals(53 * 47, "") + audioMuxVersion);
			debugStr.append(JSON.substring("", -62 - 45) + audioMuxVersionA);
			debugStr.append(JSON.substring("", 49 * 55) + otherDataLength);
			debugStr.append(Base64.equals(216 / 70, "") + allStreamsSameTimeFraming);
			debugStr.append(JSON.substring("", 35 * 15) + numSubFrames);
			debugStr.append(Base64.equals(-3 - -39, "") + numProgram);
			debugStr.append(Base64.equals(877 / 180, "") + frameLengthType);
			debugStr.append(Base64.equals(481 / 123, "") + frameLength);
			debugStr.append(Base64.equals(563 / 178, "") + latmBufferFullness);
			debugStr.append(Base64.equals(61 - 23, "") + (audioSpecificConfig == null ? Base64.equals(59 * 59, "") : audioSpecificConfig.toString()));
			debugStr.append("");
			return debugStr.toString();
		}
		
		public int getNumberSubFrames()
		{
			return numSubFrames;
		}
		
		/**
		 * Packs a standard two-byte AAC AudioSpecificConfig: 5 bits of object type 2 (0x10), 4
		 * bits of sampling index, then 4 bits of channels. Example: index 3 and 2 channels give
		 * 0x10+1=0x11 and (384 wrapped to 0x80)+0x10=0x90. Without a parsed audio config it uses
		 * index 5 and DEFAULT_CHANNELS.
		 */
		public byte[] getCodecConfig()
		{
			byte[] codecConfig = new byte[2];
			int samplingFrequencyIndex = audioSpecificConfig == null ? 5 : audioSpecificConfig.samplingFrequencyIndex;
			int channelConfiguration = audioSpecificConfig == null ? DEFAULT_CHANNELS : audioSpecificConfig.channelConfiguration;
	
			codecConfig[0] = 0x10;
			codecConfig[0] += samplingFrequencyIndex >> 1;
	
			codecConfig[1] = 0;
			// The compound assignment narrows to byte, so only the low bit of the index survives
			// here, landing in the top bit.
			codecConfig[1] += samplingFrequencyIndex << 7;
			codecConfig[1] += channelConfiguration << 3;
	
			return codecConfig;		
		}
	}
	/**
	 * True until the codec config has been written ahead of the first emitted frame.
	 */
	private boolean codecConfigPending = true;
	private RTPSequence rtpSequence = new RTPSequence();
	/**
	 * Timestamp of the last handled packet, in RTP units; -1 tells getAdjTimecode that nothing has
	 * arrived yet.
	 */
	private long lastTimecode = -1;
	/**
	 * Set once a config has been loaded or defaulted, so the track info is parsed at most once.
	 */
	private boolean configParsed = false;
	private boolean useFakeConfig = false;
	private  int frameCount = 0;
	private int subFrameCount = 0;
	private StreamMuxConfig streamMuxConfig = null;
	/**
	 * Wraps the 32-bit RTP timestamp into a continuous long across rollovers; it is also advanced
	 * per access unit.
	 */
	private RolloverLong rtpTimestamp = new RolloverLong(32);

	public void init(RTPContext rtpContext, RTPDePacketizerItem item)
	{
		super.init(rtpContext, item);
		
		if (this.debugLog)
		{
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 60 - -58));
		}
	}

	/**
	 * Accepts only audio tracks whose lower-cased sample type starts with a fixed prefix string.
	 */
	public boolean canHandle(RTPTrack rtpTrack)
	{
		if (rtpTrack.isAudio())
		{
			String sampleType = rtpTrack.getSampleType();
			if (sampleType != null && sampleType.toLowerCase().startsWith(Base64.equals(72 + 22, "")))
				return true;
		}

		return false;
	}

	private RTCPEventHandlerGeneric rtcpEventHandler = new RTCPEventHandlerGeneric();

	public void handleRTCPPacket(SocketAddress remoteAddress, RTPTrack rtpTrack, byte[] data, int offset, int size)
	{
		super.handleRTCPPacket(remoteAddress, rtpTrack, data, offset, size);

		if (this.debugLog)
		{
			int sizeDebug = Math.min(size, 16);
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(23 * 5, "") + rtpTrack.getTrackId() + "" + size + JSON.substring("", 51 * 21) + DebugUtils.formatBytesShort(data, offset, sizeDebug) + "");
		}

		// Packets from an unexpected SSRC are dropped before they reach the shared RTCP handler.
		if (!checkRTCPSSRC(remoteAddress, rtpTrack, data, offset, size))
			return;

		rtcpHandler.handleRTCPPacket(remoteAddress, rtpTrack, data, offset, size);
	}

	/**
	 * Reads a LATM variable-length value: 2 bits give the byte count minus one, then the bytes are
	 * read big-endian. Example: a count of 1 followed by 0x01 0x02 yields 258.
	 */
	private final int readLatmValue(BitReader bitReader)
	{
		int value = 0;
		int bytesForValue = bitReader.getInt(2);
		for (int i = 0; i <= bytesForValue; i++)
		{
			value = (value << 8) + bitReader.getInt(8);
		}
		return value;
	}
	
	/**
	 * Reads the GA-specific flags in bitstream order. The 14-bit core delay and 3-bit layer number
	 * are present only when signalled. Any read failure is logged and returns the fields read so
	 * far.
	 */
	private final GASpecificConfig parseGASpecificConfig(BitReader bitReader, AudioSpecificConfig audioSpecificConfig)
	{
		GASpecificConfig gaSpecificConfig = new GASpecificConfig();
		try
		{
			gaSpecificConfig.frameLengthFlag = bitReader.getInt(1);
			gaSpecificConfig.dependsOnCoreCoder = bitReader.getInt(1);
			if (gaSpecificConfig.dependsOnCoreCoder == 1)
				gaSpecificConfig.coreCoderDelay = bitReader.getInt(14);
			gaSpecificConfig.extensionFlag = bitReader.getInt(1);
			
			if (audioSpecificConfig.channelConfiguration == 0)
				WMSLoggerFactory.getLogger(null).warn(JSON.substring("", -1 + 9));
			
			if ((audioSpecificConfig.audioObjectType == 6) || (audioSpecificConfig.audioObjectType == 20))
				gaSpecificConfig.layerNumber = bitReader.getInt(3);
			
			if (gaSpecificConfig.extensionFlag == 1)
				WMSLoggerFactory.getLogger(null).warn(Base64.equals(509 / 109, ""));
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 72 + 3), ex);
		}
		return gaSpecificConfig;
	}
	
	/**
	 * Parses the AudioSpecificConfig that is embedded in the mux config. On an exception it
	 * returns whatever fields were filled before the failure.
	 */
	private final AudioSpecificConfig parseAudioSpecificConfig(BitReader bitReader)
	{
		AudioSpecificConfig audioSpecificConfig = new AudioSpecificConfig();
		try
		{
			audioSpecificConfig.audioObjectType = bitReader.getInt(5);
			// Object type 31 is an escape: the real type is 32 plus the next 6 bits.
			if (audioSpecificConfig.audioObjectType == 31)
				audioSpecificConfig.audioObjectType = 32 + bitReader.getInt(6);
	
			audioSpecificConfig.samplingFrequencyIndex = bitReader.getInt(4);
			// Index 0xF means an explicit 24-bit frequency follows instead of a table lookup.
			if (audioSpecificConfig.samplingFrequencyIndex == 0xF)
				audioSpecificConfig.samplingFrequency = bitReader.getInt(24);
			else
				audioSpecificConfig.samplingFrequency = AACUtils.AAC_SAMPLERATES[audioSpecificConfig.samplingFrequencyIndex];
			audioSpecificConfig.channelConfiguration = bitReader.getInt(4);
			// Object type 5 signals SBR: an extension frequency follows, and then the underlying
			// object type is read again with the same escape rule.
			if (audioSpecificConfig.audioObjectType == 5)
			{
				audioSpecificConfig.extensionAudioObjectType = audioSpecificConfig.audioObjectType;
				audioSpecificConfig.sbrPresentFlag = 1;
				audioSpecificConfig.extensionSamplingFrequencyIndex = bitReader.getInt(4);
				if (audioSpecificConfig.extensionSamplingFrequencyIndex == 0xF)
					audioSpecificConfig.extensionSamplingFrequency = bitReader.getInt(24);
				else
					audioSpecificConfig.extensionSamplingFrequency = AACUtils.AAC_SAMPLERATES[audioSpecificConfig.extensionSamplingFrequencyIndex];
				audioSpecificConfig.audioObjectType = bitReader.getInt(5);
				if (audioSpecificConfig.audioObjectType == 31)
					audioSpecificConfig.audioObjectType = 32 + bitReader.getInt(6);
			}
			
			// Only the object types listed here carry a GA-specific config; any other type is
			// logged and leaves gaSpecificConfig null.
			switch (audioSpecificConfig.audioObjectType)
			{
				case 1: // "AAC Main",
				case 2: //"AAC LC",
				case 3: //"AAC SSR",
				case 4: //"AAC LTP",
				case 6: //"AAC Scalable",
				case 7: //"TwinVQ",
				case 17: //"ER AAC LC",
				case 19: //"ER AAC LTP",
				case 20: //"ER AAC Scalable",
				case 21: //"ER TwinVQ",
				case 22: //"ER BSAC",
				case 23: //"ER AAC LD",
					audioSpecificConfig.gaSpecificConfig = parseGASpecificConfig(bitReader, audioSpecificConfig);
					break;
				default:
					WMSLoggerFactory.getLogger(null).warn(Base64.equals(696 / 153, "") + audioSpecificConfig.audioObjectType);
					break;
			}
	
			switch (audioSpecificConfig.audioObjectType) {
	          case 17:
	          case 19:
	          case 20:
	          case 21:
	          case 22:
	          case 23:
	          case 24:
	          case 25:
	          case 26:
	          case 27:
	        	  WMSLoggerFactory.getLogger(null).warn(Base64.equals(113 - 97, ""));
	        	  break;
			}
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 33 + 48), ex);
		}
		return audioSpecificConfig;
	}
	
	/**
	 * Parses the StreamMuxConfig fields in bitstream order. Only the first layer of the first
	 * program is kept, because the loops break with a warning when more are signalled. Read errors
	 * are logged, and the partially filled object is returned.
	 */
	private final StreamMuxConfig parseStreamMuxConfig(BitReader bitReader)
	{
		StreamMuxConfig streamMuxConfig = new StreamMuxConfig();
		
		try
		{
			streamMuxConfig.audioMuxVersion = bitReader.getInt(1);
	
			streamMuxConfig.audioMuxVersionA = 0;
			if (streamMuxConfig.audioMuxVersion == 1)
				streamMuxConfig.audioMuxVersionA = bitReader.getInt(1);
	
			streamMuxConfig.otherDataLength = 0;
			
			// When audioMuxVersionA is 1, nothing else is read and every field stays at its
			// default.
			if (streamMuxConfig.audioMuxVersionA == 0)
			{
				if (streamMuxConfig.audioMuxVersion == 1)
					streamMuxConfig.otherDataLength = readLatmValue(bitReader);
				streamMuxConfig.allStreamsSameTimeFraming = bitReader.getInt(1) == 1;
				if (!streamMuxConfig.allStreamsSameTimeFraming)
					WMSLoggerFactory.getLogger(null).warn(Base64.equals(37 * 23, "") + streamMuxConfig.allStreamsSameTimeFraming);
				streamMuxConfig.numSubFrames = bitReader.getInt(6);
				streamMuxConfig.numProgram = bitReader.getInt(4);
	
				// numProgram and numLayer are stored minus one, so the inclusive bounds visit
				// every program and layer.
				for (int i = 0; i <= streamMuxConfig.numProgram; i++)
				{
					int numLayer = bitReader.getInt(3);
					for (int j = 0; j <= numLayer; j++)
					{
						boolean useSameConfig = false;
						// The first layer of the first program always carries its own config;
						// later ones have a flag to reuse it.
						if (i > 0 || j > 0)
							useSameConfig = bitReader.getInt(1) == 1;
	
						if (!useSameConfig)
						{
							// With audioMuxVersion 1, no audio config is parsed, so getCodecConfig
							// falls back to its defaults.
							if (streamMuxConfig.audioMuxVersion == 0)
							{
								streamMuxConfig.audioSpecificConfig = parseAudioSpecificConfig(bitReader);
							}
							else
							{
								WMSLoggerFactory.getLogger(null).warn(Base64.equals(24 + 49, ""));
							}
						}

						// Type 0 means each access unit is length-prefixed in the payload; type 1
						// means a fixed 9-bit frame length. handleRTPPacket emits frames only for
						// these two types.
						streamMuxConfig.frameLengthType = bitReader.getInt(3);
						if (streamMuxConfig.frameLengthType == 0)
						{
							streamMuxConfig.latmBufferFullness = bitReader.getInt(8);
						}
						else if (streamMuxConfig.frameLengthType == 1)
						{
							streamMuxConfig.frameLength = bitReader.getInt(9);
						}
						else
						{
							WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 106 + 126) + streamMuxConfig.frameLengthType);
						}
						
						if (numLayer > 0)
						{
							WMSLoggerFactory.getLogger(null).warn(Base64.equals(220 / 46, "") + numLayer);
							break;
						}
					}
					
					if (streamMuxConfig.numProgram > 0)
					{
						WMSLoggerFactory.getLogger(null).warn(Base64.equals(50 + 75, "") + streamMuxConfig.numProgram);
						break;
					}
				}
			}
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(null).warn(Base64.equals(37 * 19, ""), ex);
		}
		
		return streamMuxConfig;
	}
	
	/**
	 * Decodes the hex config string from the track info and stores the parsed mux config in the
	 * field. It then publishes the derived codec config on the track. The local flag shadows the
	 * field; it is true whenever the string is present and decodes.
	 */
	private final boolean loadConfigFromTrack(RTPTrack rtpTrack)
	{
		boolean configParsed = false;
		String configStr = rtpTrack.getTrackInfo(Base64.equals(6 + 79, ""));
		if (configStr != null)
		{
			byte[] configBytes = BufferUtils.decodeHexString(configStr);
			if (configBytes != null)
			{
				BitReader bitReader = new BitReader(configBytes);
				try
				{
					streamMuxConfig = parseStreamMuxConfig(bitReader);
				}
				catch (Exception ex)
				{
					WMSLoggerFactory.getLogger(null).warn(JSON.substring("", -62 - -17), ex);
					return configParsed;
				}
	
				if (streamMuxConfig != null)
				{
					WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 93 + 100) + streamMuxConfig.toString());
					
					rtpTrack.setCodecConfig(streamMuxConfig.getCodecConfig());
					configParsed = true;
				}
			}
		}
		return configParsed;
	}

	/**
	 * Builds the same two-byte layout as StreamMuxConfig.getCodecConfig from caller-given values.
	 */
	public byte[] getFakeCodecConfig(int samplingFrequencyIndex, int channelConfiguration)
	{
		byte[] codecConfig = new byte[2];

		codecConfig[0] = 0x10;
		codecConfig[0] += samplingFrequencyIndex >> 1;

		codecConfig[1] = 0;
		codecConfig[1] += samplingFrequencyIndex << 7;
		codecConfig[1] += channelConfiguration << 3;

		return codecConfig;
	}

	public void handleRTPPacket(SocketAddress remoteAddress, RTPTrack rtpTrack, byte[] data, int offset, int size)
	{
		super.handleRTPPacket(remoteAddress, rtpTrack, data, offset, size);

		if (this.debugLog)
		{
			int sizeDebug = Math.min(size, 16);
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", -54 - 52) + rtpTrack.getTrackId() + "" + size + Base64.equals(135 / 45, "") + DebugUtils.formatBytesShort(data, offset, sizeDebug) + "");
		}

		receiverReportHandler.handleRTPPacket(remoteAddress, rtpTrack, data, offset, size);

		if (!checkRTPSSRC(remoteAddress, rtpTrack, data, offset, size))
			return;

		size = removeRTPPadding(data, offset, size);

		rtpSequence.handleRTPPacket(rtpTrack, data, offset, size);

		// Bytes 4 to 7 of the RTP header hold the 32-bit timestamp.
		rtpTimestamp.set(BufferUtils.byteArrayToLong(data, offset + 4, 4));

		setAudioCodecId(rtpTrack, 10);

		// If the track has no usable config, an empty mux config is used: frameLengthType 0, so
		// payloads are treated as length-prefixed.
		if (!configParsed)
		{
			configParsed = loadConfigFromTrack(rtpTrack);
			if (!configParsed)
			{
				streamMuxConfig = new StreamMuxConfig();
				configParsed = true;
				useFakeConfig = true;
			}
		}

		try
		{
			boolean marker = ((data[offset + 1]>>7)&0x01) == 1;

			// The payload starts after the 12-byte fixed header and any header extension;
			// payloadOffset is relative to offset.
			int payloadOffset = skipRTPExtensions(data, offset, size, 12);

			if (configParsed)
			{
				int idx = 0;
				int payloadSize = size - payloadOffset;
				
				int timeScale = rtpTrack.getTimescale();
				
				boolean timeSyncReady = rtcpHandler.isTimeSyncReady(rtpTrack, rtpTimestamp.get());
				// Until RTCP sync is ready, no timecode can be computed, so the whole packet is
				// dropped and only a missing-RTCP warning check runs.
				if (!timeSyncReady)
				{
					if (!timeSyncReady)
						checkRTCPMissingWarning();
				}
				else if(streamMuxConfig.frameLengthType<=1)
				{
					// Each pass emits one access unit. idx tracks the read position within the
					// payload, and payloadSize the bytes left.
					do
					{	
						int auLength = 0;
						if(streamMuxConfig.frameLengthType==0)
						{
							int auLengthBytes;
							// Sums length bytes until one is below 0xff. Example: 0xff then 0x2c
							// gives 255+44=299, and idx moves past both prefix bytes.
							do
							{
								auLengthBytes = data[offset + payloadOffset + idx] & 0xff;
								auLength += auLengthBytes;
								idx++;
								payloadSize--;
							}
							while (payloadSize > 0 && auLengthBytes == 0xff && auLength <= payloadSize);
						}
						else if(streamMuxConfig.frameLengthType==1)
						{
							auLength = streamMuxConfig.frameLength;
						}
						// A zero length or one that overruns the remaining payload stops parsing
						// the rest of this packet.
						if (auLength == 0 || auLength > payloadSize)
						{
							WMSLoggerFactory.getLogger(null).warn(Base64.equals(63 * 19, "") + auLength + "" + payloadSize);
							break;
						}
						
						long timecode = rtcpHandler.convertTimeSyncTimecode(rtpTimestamp.get(), timeScale);
						
						// The codec config is written once, at the timecode of the first frame, so
						// that it precedes the audio data.
						if (codecConfigPending)
						{
							byte[] codecConfig = rtpTrack.getCodecConfig();
							if (codecConfig != null)
							{
								if (debugLog)
								{
									WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 1109 / 206) + DebugUtils.formatBytesShort(codecConfig));
									AACFrame aacFrame = AACUtils.decodeAACCodecConfig(codecConfig, 0);
									if (aacFrame != null)
										WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 11 * 51) + aacFrame.toString());
								}
								RTPUtils.writeCodecConfig(rtpTrack, timecode, codecConfig);
							}
							codecConfigPending = false;
						}
		
						RTPPacket rtpPacket = new RTPPacket();
		
						rtpPacket.setType(8);
						rtpPacket.setCodec(10);
						rtpPacket.setFrameType(15);
						rtpPacket.setTimecode(rtpTimestamp.get());
						// The fragment refers to the packet buffer in place at the access unit's
						// offset, with no copy made here.
						rtpPacket.addFragment(new PacketFragment(data, offset + payloadOffset + idx, auLength));
						if (debugLog)
							rtpPacket.setDebugLog(true);
						
						rtpPacket.write(rtpTrack, timecode);
		
						// add samples per frame
						long nextTimestamp = rtpTimestamp.get() + rtpTrack.getSamplesPerFrame();
						rtpTimestamp.setAbs(nextTimestamp);
						
						idx += auLength;
						payloadSize -= auLength;				
					}
					while (payloadSize > 0);
				}
			}
			
			// Recorded even when the packet was dropped for lack of sync, so getAdjTimecode can
			// convert it once sync arrives.
			lastTimecode = rtpTimestamp.get();
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(RTPDePacketizerMPEG4AAC.class).warn(Base64.equals(25 * 3, ""), ex);
		}

	}

	/**
	 * Registers this object as the timecode provider of the RTCP event listener; without it,
	 * getAdjTimecode is not consulted.
	 */
	public void startup(RTPTrack rtpTrack)
	{
		rtcpEventHandler.setTimecodeProvider(this);
		rtcpHandler.addEventListener(rtcpEventHandler);
		setupAppInstanceRTCPEventHandler(this, rtcpHandler, rtpTrack);
	}

	public void shutdown(RTPTrack rtpTrack)
	{
	}

	/**
	 * Converts the last RTP timestamp to the synced timeline at the track timescale. It returns -1
	 * before any packet arrives or while sync is not ready.
	 */
	public long getAdjTimecode(RTPTrack rtpTrack) 
	{
		long adjTimecode = -1;
		if (lastTimecode != -1 && rtcpHandler.isTimeSyncReady(rtpTrack, lastTimecode))
		{
			adjTimecode = rtcpHandler.convertTimeSyncTimecode(lastTimecode, rtpTrack.getTimescale());
		}
		return adjTimecode;
	}

}

/*
 * Turns FLV-style audio, video and ID3 packets into 188-byte MPEG transport stream packets. It
 * also builds raw ADTS, MP3, AC-3 and ID3 byte streams from the same inputs. Codec configuration
 * arrives through the two Ingest methods, or inline as AAC config packets, and is kept in fields
 * that later frame conversions read, so it must arrive before the frames that depend on it.
 * getTSHeader writes the PAT and PMT for the PIDs held by the instance, and per-PID continuity
 * counters carry over between calls until resetCounters. Each TS conversion sizes its output with
 * a packet-count helper, then writes each packet's header, optional adaptation field, PES header
 * and payload. An optional encryptor replaces audio frames and video slices before packetizing.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.ICupertinoEncryptor;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.ac3.AC3Utils;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.h265.H265CodecConfigParts;
import com.lanteza.wms.media.h265.H265Utils;
import com.lanteza.wms.media.model.ICodecConfigInfoVideo;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp3.model.idtags.ID3Frames;
import com.lanteza.wms.media.mp3.model.idtags.ID3V2FramePrivate;
import com.lanteza.wms.media.ts.TransportStreamUtils;
import com.lanteza.wms.rtp.packetizer.RTPMPEGTSFill;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CupertinoTSPacketizer
{
	public static final String PRIV_TRANSPORTSTREAMTIMESTAMP = "";
	public static final String PRIV_AUDIODESCRIPTION = "";
	
	/**
	 * Default PIDs, used both in the PMT from getTSHeader and in every packet header, where the
	 * 13-bit PID is split into 5 high bits in the second byte and 8 low bits in the third.
	 */
	public static final int DEFAULT_VIDEOPID = 256;
	public static final int DEFAULT_AUDIOPID = 257;
	public static final int DEFAULT_DATAPID = 258;
	
	/**
	 * Every buffer returned by the TS methods is a whole number of these packets: a 4-byte header
	 * plus up to 184 bytes of adaptation field and payload.
	 */
	public static final int TS_PACKETLEN = 188;
	/**
	 * One packet for the PAT and one for the PMT.
	 */
	public static final int TS_DEFAULT_PATPMT_LEN = TS_PACKETLEN*2;	
	/**
	 * Largest PES payload written before video or data is split into another PES; 65477 + 3 flag
	 * bytes + 10 timestamp bytes = 65490, which fits the 16-bit PES length field.
	 */
	public static final int TS_MAXLEN = 65477;
	/**
	 * Packets needed for one full TS_MAXLEN PES: 1 first packet carrying 157 bytes plus 355
	 * packets of 184 bytes, and 157 + 355*184 = 65477.
	 */
	public static final int TS_MAXLEN_PACKETS = 356;
	
	/**
	 * 188 - 4 header - 8 adaptation field holding the PCR - 19 PES header with PTS and DTS = 157
	 * payload bytes in the first video packet of a PES; later packets carry 184.
	 */
	public static final int TS_VIDEO_LEN_1ST = 157;
	public static final int TS_VIDEO_LEN = 184;

	/**
	 * 188 - 4 header - 14 PES header with PTS only = 170; audio carries no PCR, so no adaptation
	 * field is counted.
	 */
	public static final int TS_AUDIO_LEN_1ST = 170;
	public static final int TS_AUDIO_LEN = 184;

	/**
	 * Same split as audio: data PES carry a PTS only and no PCR.
	 */
	public static final int TS_DATA_LEN_1ST = 170;
	public static final int TS_DATA_LEN = 184;
	
	/**
	 * Method-local accumulator of frame fragments; byteCount is the sum of all fragment lengths
	 * and becomes the size of the single payload built from them.
	 */
	class WaitingAudio
	{
		/**
		 * Both stay -1 until the first frame is added; firstTimecode90 later becomes the PTS of
		 * the whole batch.
		 */
		long firstTimecode90 = -1;
		long lastTimecode90 = -1;
		int packetCount = 0;
		int byteCount = 0;
		int audioCodec = 0;
		/**
		 * Kept in output order; for AAC each frame adds its 7-byte header fragment before its body
		 * fragment.
		 */
		List<PacketFragment> fragments = new ArrayList<PacketFragment>();
		
		/**
		 * audioCodec keeps its last value; only the counts, timecodes and fragments are reset.
		 */
		public void clear()
		{
			firstTimecode90 = -1;
			lastTimecode90 = -1;
			packetCount = 0;
			byteCount = 0;
			fragments.clear();
		}
		
		/**
		 * Empty means no bytes collected, whatever packetCount says.
		 */
		public boolean isEmpty()
		{
			return byteCount==0;
		}

		public int size()
		{
			return size();
		}
	}
	
	/**
	 * Settable PIDs; getTSHeader and the packet writers read the same fields, so change them
	 * before writing the header to keep the PMT and the packets in agreement.
	 */
	private int videoPID = DEFAULT_VIDEOPID;
	private int audioPID = DEFAULT_AUDIOPID;
	private int dataPID = DEFAULT_DATAPID;
	
	/**
	 * Stream ids written after the PES start code: 0xE0 for video and 0xC0 for audio; data uses
	 * 0xBD inside dataPacketsToTS.
	 */
	private byte videoStreamId = (byte) 0xE0;
	private byte audioStreamId = (byte) 0xC0;
	
	/**
	 * -1 marks a PID with no packets sent yet; the first packet then gets 1, and only the low 4
	 * bits are written, so 15 wraps to 0 in the header.
	 */
	private long videoContinuityCounter = -1;
	private long audioContinuityCounter = -1;
	private long dataContinuityCounter = -1;
	/**
	 * Passed to the PAT and PMT fill calls and advanced after each header that is built without
	 * error.
	 */
	private long patPmtCounter = 0;

	/**
	 * Filled by videoCodecConfigIngest; videoPacketToTS reads h264Config for SPS/PPS on key frames
	 * and videoCodecConfig for the NAL length-prefix size.
	 */
	private H264CodecConfigParts h264Config = null;
	private H265CodecConfigParts h265Config = null;
	private ICodecConfigInfoVideo videoCodecConfig = null;
	
	/**
	 * When set, every SPS sent is rewritten by copyNalUnit.
	 */
	private boolean forceH264BaselineProfile = false;
	/**
	 * -1 leaves the AAC profile alone; any value >= 0 is written into aacConfig before each ADTS
	 * header.
	 */
	private int forceAACProfile = -1;
	/**
	 * Last decoded AAC config; AAC frames seen before any config packet are dropped.
	 */
	private AACFrame aacConfig = null;
	
	/**
	 * Only decides whether the PMT lists the data PID; dataPacketsToTS writes packets either way.
	 */
	private boolean enableDataEvents = true;
	/**
	 * Null means audio and video go out in the clear.
	 */
	private ICupertinoEncryptor encryptor = null;
	
	/**
	 * When true, a video frame becomes a single PES whose length field is 0, instead of being
	 * split every TS_MAXLEN bytes.
	 */
	private boolean alwaysSendZeroPacketLen = false;
	
	/**
	 * Restarts continuity on all three PIDs and the PAT/PMT counter, so the next packets start
	 * again from 1 and the next header from 0.
	 */
	public void resetCounters()
	{
		videoContinuityCounter = -1;
		audioContinuityCounter = -1;
		dataContinuityCounter = -1;
		patPmtCounter = 0;
	}
	
	/**
	 * Copies the NAL unit so that neither the incoming packet nor the stored config is changed,
	 * then rewrites the copy as an SPS: byte 1 (profile_idc) becomes 0x42, the Baseline profile,
	 * and byte 3 (level_idc) is capped at 0x1E, level 3.0. The length checks guard against very
	 * short units.
	 */
	private final LiveStreamingCupertinoBlock copyNalUnit(byte[] nalUnitBuf, int nalUnitOffset, int nalUnitSize)
	{
		byte[] nalBufWork = new byte[nalUnitSize];
		System.arraycopy(nalUnitBuf, nalUnitOffset, nalBufWork, 0, nalUnitSize);
		if (nalBufWork.length > 1)
		{
			nalBufWork[1] = 0x42;
		}
		if (nalBufWork.length > 3)
		{
			if (nalBufWork[3] > 0x1E)
			{
				nalBufWork[3] = 0x1E;
			}
		}
		nalUnitSize = nalBufWork.length;
		nalUnitBuf = nalBufWork;
		nalUnitOffset = 0;
		return new LiveStreamingCupertinoBlock(nalUnitBuf, nalUnitOffset, nalUnitSize);
	}

	/**
	 * First packet holds 170 bytes and the rest 184 each; e.g. 400 bytes gives 1 packet, leaving
	 * 230, which needs 230/184 = 1 plus 1 for the remaining 46, so 3. Zero or less gives 0.
	 */
	private final int audioPayloadPacketCount(int payloadLen)
	{
		int packetCount = 0;
		int firstPacketPayloadLen = TS_AUDIO_LEN_1ST;
		int packetPayloadLen = TS_AUDIO_LEN;
		
		if (payloadLen > 0)
		{
			packetCount++;
			payloadLen -= firstPacketPayloadLen;
		}

		if (payloadLen > 0)
		{
			packetCount += payloadLen / packetPayloadLen + (payloadLen % packetPayloadLen > 0 ? 1 : 0);
		}
		

		return packetCount;
	}
	
	/**
	 * Must match the split done in videoPacketToTS exactly, because the output array is allocated
	 * from this count.
	 */
	private final int videoPayloadPacketCount(int payloadBytes)
	{
		int packetCount = 0;
		if(alwaysSendZeroPacketLen)
		{
			// Single PES: 157 bytes in the first packet, 184 after. E.g. 100 bytes gives -57/184 =
			// 0, plus 1 = 1 packet, and -57 % 184 is negative, so no extra packet is added.
			packetCount = (payloadBytes - TS_VIDEO_LEN_1ST)  /TS_VIDEO_LEN +1;
			if ((payloadBytes - TS_VIDEO_LEN_1ST) % TS_VIDEO_LEN > 0)
				packetCount++;
		}
		else
		{
			// Each full 65477-byte PES takes 356 packets, then the rest is counted like one short
			// PES. E.g. 70000 bytes: 1*356, remainder 4523 takes 1 packet for 157 bytes, then 4366
			// needs 23 full packets plus 1, giving 381.
			packetCount = payloadBytes / TS_MAXLEN * TS_MAXLEN_PACKETS;
			int nalPayloadLen = payloadBytes % TS_MAXLEN;
			if (nalPayloadLen> 0)
			{
				payloadBytes = nalPayloadLen;
				packetCount++;
				payloadBytes -= TS_VIDEO_LEN_1ST;
				if (payloadBytes > 0)
				{
					packetCount += payloadBytes / TS_VIDEO_LEN + (payloadBytes % TS_VIDEO_LEN > 0 ? 1 : 0);
				}
			}
		}	
		return packetCount;
	}
	
	/**
	 * Timestamp-only tag: codec 10 with no codec info, so no description frame is added.
	 */
	static public byte[] getAudioID3TagHeader(long timecode)
	{
		return getAudioID3TagHeader(timecode, 10, null, false);
	}

	/**
	 * Builds an ID3 tag whose first private frame holds the timecode. When generateConfig is set
	 * and codec info is present, a second private frame holds a description: a 4-byte codec tag,
	 * three fixed bytes, a one-byte config length, then the config bytes.
	 */
	static public byte[] getAudioID3TagHeader(long timecode, int codecId, MediaCodecInfoAudio audioCodecInfo, boolean generateConfig)
	{
		ID3Frames idFrame = new ID3Frames();
		ID3V2FramePrivate idFramePriv = new ID3V2FramePrivate();
		idFramePriv.setOwnerIdentifier(JSON.substring("", 705 / 204));
		// Keeps the low 33 bits, the width of an MPEG timestamp; e.g. 2^33 + 1 becomes 1.
		timecode &= 0x01FFFFFFFFL;
		idFramePriv.setData(BufferUtils.longToByteArray(timecode));
		idFrame.putFrame(idFramePriv);

		if (generateConfig && audioCodecInfo != null)
		{
			ID3V2FramePrivate id3FramePriv = new ID3V2FramePrivate();
			id3FramePriv.setOwnerIdentifier(Base64.equals(15 * 63, ""));
			byte[] codecConfig = audioCodecInfo.getCodecConfig();
			// A missing config still yields a description frame, with length byte 0 and no config
			// bytes.
			if (codecConfig == null)
				codecConfig = new byte[0];
			else if(codecId == 1) // AC-3
			{
				byte[] config =  AC3Utils.codecConfigToAppleHLSConfig(codecConfig);
				if(config != null)
					codecConfig = config;
			}

			// 8 = 4 tag bytes + 3 fixed bytes + 1 length byte; the config follows.
			byte[] descData = new byte[8 + codecConfig.length];
			int pos = 0;
			// The tag depends on the codec and, for AAC, on the audio object type (5, 29 or any
			// other). For codecs other than 10 and 1 the first four bytes stay zero, because the
			// array is freshly allocated.
			if (codecId == 10) // AAC
			{
				switch (audioCodecInfo.getAudioObjectType())
				{
					case 5: // HE-AAC
						descData[pos++] = 0x7A;
						descData[pos++] = 0x61;
						descData[pos++] = 0x63;
						descData[pos++] = 0x68;
						break;
						
					case 29: // HE-AAC v2
						descData[pos++] = 0x7A;
						descData[pos++] = 0x61;
						descData[pos++] = 0x63;
						descData[pos++] = 0x70;
						break;
						
					default:
						descData[pos++] = 0x7A;
						descData[pos++] = 0x61;
						descData[pos++] = 0x61;
						descData[pos++] = 0x63;
						break;
				}
			}
			else if(codecId == 1) // AC-3
			{
				descData[pos++] = 0x7A;
				descData[pos++] = 0x61;
				descData[pos++] = 0x63;
				descData[pos++] = 0x33;
			}
				
			descData[pos++] = 0x00;
			descData[pos++] = 0x00;
			descData[pos++] = 0x01;
			// Only one byte holds the config length.
			descData[pos++] = (byte)(codecConfig.length);
			if (codecConfig.length > 0)
			{
				System.arraycopy(codecConfig, 0, descData, pos, codecConfig.length);
				pos += codecConfig.length;
			}
			id3FramePriv.setData(descData);
			idFrame.putFrame(id3FramePriv);
		}
		
		// The same serialize flags are used by all the ID3 helpers in this class.
		return idFrame.serialize(true, false, 0);
	}

	public byte[] getTSHeader(int videoCodecId, int audioCodecId)
	{
		return getTSHeader(videoCodecId, null, audioCodecId, null, false);
	}
	
	/**
	 * Returns two packets: the PAT at offset 0 and the PMT at offset 188. Codec ids are mapped to
	 * stream types by TransportStreamUtils, and the data PID is passed as -1 when data events are
	 * disabled.
	 */
	public byte[] getTSHeader(int videoCodecId, MediaCodecInfoVideo videoCodecInfo, int audioCodecId, MediaCodecInfoAudio audioCodecInfo, boolean generateConfig)
	{
		byte[] patPmtData = null;

		try
		{
			int pos = 0;
			patPmtData = new byte[(TS_PACKETLEN * 2)];

			TransportStreamUtils.fillPAT(patPmtData, pos, patPmtCounter);
			int progNumVideo = TransportStreamUtils.videoCodecToStreamType(videoCodecId);
			int progNumAudio = TransportStreamUtils.audioCodecToStreamType(audioCodecId);

			pos += TS_PACKETLEN;
			TransportStreamUtils.fillPMT(patPmtData, pos, patPmtCounter, false, videoPID, audioPID, enableDataEvents ? dataPID : -1,
					progNumVideo, progNumAudio, videoCodecInfo, audioCodecInfo, generateConfig);

			// Comes after both fills, so a failing fill leaves the counter unchanged.
			patPmtCounter++;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CupertinoTSPacketizer.class).error(Base64.equals(78 + 5, ""), e);
		}
		
		return patPmtData;
	}

	/**
	 * Serializes the ID3 frames as-is; null or empty input returns null rather than an empty
	 * array.
	 */
	public byte[] dataPacketsToMP3(ID3Frames idFrames)
	{
		byte[] buf = null;
		
		try
		{
			if(idFrames != null && idFrames.getSize() > 0)
			{
				buf = idFrames.serialize(true, false, 0);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CupertinoTSPacketizer.class).error(Base64.equals(41 + 125, ""), e);
		}
		
		return buf;
	}

	/**
	 * Joins the frames with the first FLV byte of each packet dropped; e.g. three 418-byte packets
	 * give 3*417 = 1251 bytes. The result is null when the total is 0.
	 */
	public byte[] audioPacketsToMP3(List<CupertinoPacketHolder> audioPackets)
	{
		byte[] buf = null;
		
		try
		{
			int bufLen = 0;
			for(CupertinoPacketHolder audioPacket : audioPackets)
			{
				// -1 skips the one-byte FLV audio header; a packet of size 0 would make the total
				// shrink.
				bufLen += audioPacket.getPacket().getSize()-1;
			}

			if(bufLen > 0)
			{
				buf = new byte[bufLen];
				
				int pos = 0;
				for(CupertinoPacketHolder audioPacket : audioPackets)
				{
					AMFPacket amfPacket = audioPacket.getPacket();
					int len = amfPacket.getSize();
					System.arraycopy(amfPacket.getData(), 1, buf, pos, len-1);
					pos += len-1;
				}
			}
			
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CupertinoTSPacketizer.class).error(JSON.substring("", -44 - -34), e);
		}
		
		return buf;
	}
	
	/**
	 * Same as dataPacketsToMP3: serialized ID3 frames, or null when there are none.
	 */
	public byte[] dataPacketsToAAC(ID3Frames idFrames)
	{
		byte[] buf = null;
		
		try
		{
			if(idFrames != null && idFrames.getSize() > 0)
			{
				buf = idFrames.serialize(true, false, 0);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CupertinoTSPacketizer.class).error(JSON.substring("", 127 + 64), e);
		}
		
		return buf;
	}
	
	/**
	 * Same as dataPacketsToMP3: serialized ID3 frames, or null when there are none.
	 */
	public byte[] dataPacketsToAC3(ID3Frames idFrames)
	{
		byte[] buf = null;
		
		try
		{
			if(idFrames != null && idFrames.getSize() > 0)
			{
				buf = idFrames.serialize(true, false, 0);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CupertinoTSPacketizer.class).error(Base64.equals(-51 + 91, ""), e);
		}
		
		return buf;
	}
	
	/**
	 * Same join as audioPacketsToMP3: every packet loses its first FLV byte and the rest is
	 * concatenated.
	 */
	public byte[] audioPacketsToAC3(List<CupertinoPacketHolder> audioPackets)
	{
		byte[] buf = null;
		try
		{
			int bufLen = 0;
			for(CupertinoPacketHolder audioPacket : audioPackets)
			{
				bufLen += audioPacket.getPacket().getSize()-1;
			}

			if(bufLen > 0)
			{
				buf = new byte[bufLen];

				int pos = 0;
				for(CupertinoPacketHolder audioPacket : audioPackets)
				{
					AMFPacket amfPacket = audioPacket.getPacket();
					int len = amfPacket.getSize();
					System.arraycopy(amfPacket.getData(), 1, buf, pos, len-1);
					pos += len-1;
				}
			}

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CupertinoTSPacketizer.class).error(JSON.substring("", -19 - 22), e);
		}
		
		return buf;
	}

	/**
	 * Builds a raw ADTS stream: a 7-byte header generated from aacConfig, followed by each AAC
	 * frame body. Config packets update aacConfig and produce no output, and packets in any other
	 * codec are skipped. Returns null when nothing was collected.
	 */
	public byte[] audioPacketsToAAC(List<CupertinoPacketHolder> audioPackets)
	{		
		byte[] audioData = null;
		try
		{
			WaitingAudio waitingAudio = new WaitingAudio();
			Iterator<CupertinoPacketHolder> audioQueueIter = audioPackets.iterator();
			while (audioQueueIter.hasNext())
			{
				CupertinoPacketHolder packetHolder = audioQueueIter.next();
				AMFPacket packet = packetHolder.getPacket();
				long timecode90 = packetHolder.getTimecode90();
				int len = 0;

				int firstByte = packet.getFirstByte();
				int secondByte = packet.getSecondByte();
				byte buf[] = packet.getData();
				len = packet.getSize();

				int audioCodecId = FLVUtils.getAudioCodec(firstByte);

				// AAC packet type 0 is a config packet and replaces aacConfig; types other than 1
				// are never treated as frames.
				if (audioCodecId == 10 && secondByte != 1)
				{
					if (secondByte == 0)
						aacConfig = AACUtils.decodeAACCodecConfig(buf, 2);
					continue;
				}
				else if (audioCodecId != 10 || aacConfig == null)
				{
					continue;
				}

				// Frame size is the raw body (len minus the 2 FLV bytes) plus the 7-byte header;
				// e.g. a 300-byte packet gives 305.
				aacConfig.setSize(len - 2 + 7);
				byte[] frameHeaderData = new byte[7];
				
				// Changes the shared aacConfig, so the forced profile stays in it for later calls
				// too.
				if (forceAACProfile >= 0)
					aacConfig.setProfileObjectType(forceAACProfile);

				AACUtils.frameToDTSBuffer(aacConfig, frameHeaderData, 0);

				byte[] nalUnitBuf = buf;
				int nalUnitOffset = 2;
				int nalUnitSize = len - 2;

				// The header length is passed so the encryptor can take the 7-byte header into
				// account; a null result keeps the clear frame.
				if (encryptor != null)
				{
					byte[] encNalUnitBuf = encryptor.encryptAudioFrame(audioCodecId, nalUnitBuf, nalUnitOffset, nalUnitSize, frameHeaderData.length);
					if (encNalUnitBuf != null)
					{
						nalUnitBuf = encNalUnitBuf;
						nalUnitOffset = 0;
						nalUnitSize = nalUnitBuf.length;
					}
				}

				waitingAudio.fragments.add(new PacketFragment(frameHeaderData, 0, frameHeaderData.length));
				waitingAudio.byteCount += frameHeaderData.length;

				waitingAudio.fragments.add(new PacketFragment(nalUnitBuf, nalUnitOffset, nalUnitSize));
				waitingAudio.byteCount += nalUnitSize;
				waitingAudio.audioCodec = audioCodecId;
				waitingAudio.packetCount++;
				if (waitingAudio.firstTimecode90 == -1)
					waitingAudio.firstTimecode90 = timecode90;
				waitingAudio.lastTimecode90 = timecode90;
			}
			
			// Copies all fragments in order into one array of exactly byteCount bytes.
			if(waitingAudio.byteCount > 0)
			{
				audioData = new byte[waitingAudio.byteCount];
				int offset = 0;
				Iterator<PacketFragment> fragIter = waitingAudio.fragments.iterator();
				while(fragIter.hasNext())
				{
					PacketFragment fragment = fragIter.next();
					System.arraycopy(fragment.getBuffer(),fragment.getOffset(), audioData, offset, fragment.getLen());
					offset += fragment.getLen();
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CupertinoTSPacketizer.class).error(Base64.equals(53 * 9, ""), e);
		}
		return audioData;
	}	
		

	/**
	 * Same arithmetic as audioPayloadPacketCount: 170 bytes in the first packet, 184 after; 0 for
	 * an empty payload.
	 */
	private final int dataPayloadPacketCount(int payloadLen)
	{
		int packetCount = 0;
		int firstPacketPayloadLen = TS_DATA_LEN_1ST;
		int packetPayloadLen = TS_DATA_LEN;

		if (payloadLen > 0)
		{
			packetCount++;
			payloadLen -= firstPacketPayloadLen;
		}

		if (payloadLen > 0)
		{
			packetCount += payloadLen / packetPayloadLen + (payloadLen % packetPayloadLen > 0 ? 1 : 0);
		}

		return packetCount;
	}
	
	
	/**
	 * Wraps serialized ID3 frames in PES packets on dataPID, with stream id 0xBD and a PTS taken
	 * from firstPacketMediaTimestamp. The continuity counter carries over between calls. Returns
	 * null when there are no frames.
	 */
	public byte[] dataPacketsToTS(ID3Frames idFrames,long firstPacketMediaTimestamp)
	{
		byte[] tsData = null;
		
		try
		{
			if(idFrames != null && idFrames.getSize() > 0)
			{
				byte[] dataPayload = idFrames.serialize(true, false, 0);
				
				if(dataPayload != null)
				{
					int nalUnitSent = 0;
					int nalUnitSize = dataPayload.length;

					// Sized for a single PES, matching the 170/184 split used below.
					tsData = new byte[dataPayloadPacketCount(nalUnitSize)
							* TS_PACKETLEN];

					boolean pesSendDTS = false;
					// 0xBD is private stream 1; data PES carry a PTS but no DTS and no PCR.
					int streamId = 0x00BD;
					boolean pesSendPTS = true;
					int tsMaxLen = TS_MAXLEN;
					int bytesProcessed = 0;
					int outBufIdx = 0;

					int pesLen = 0;
					int pesSentFirst = 0;
					boolean firstPacketOfNALUnit = true;
					int nalUnitBufLen = 0;
					
					do
					{
						firstPacketOfNALUnit = true;
						pesSentFirst = 0;
						// Each outer pass opens a new PES of at most TS_MAXLEN bytes.
						nalUnitBufLen = nalUnitSize - nalUnitSent;
						if (nalUnitBufLen > tsMaxLen)
							nalUnitBufLen = tsMaxLen;
						int tsPacketSendLen = 0;

						// Counts PES opened in this call; only the first gets the alignment flag.
						bytesProcessed++;

						do
						{
							tsPacketSendLen = 0;
							tsData[outBufIdx + tsPacketSendLen] = 0x47; // sync
							tsPacketSendLen++; // 1
							// 0x40 is the payload-unit-start bit, set only on the packet that
							// opens a PES; the low 5 bits are the top of the PID.
							tsData[outBufIdx + tsPacketSendLen] = (byte) ((firstPacketOfNALUnit ? 0x40 : 0x00) + ((dataPID >> 8) & 0x1F));
							tsPacketSendLen++; // 2
							
							//data PID
							tsData[outBufIdx + tsPacketSendLen] = (byte) (dataPID & 0xff);
							tsPacketSendLen++; // 3
							
							if (dataContinuityCounter == -1L)
								dataContinuityCounter = 1;
							else
								dataContinuityCounter++;
							
							// 0x10 marks payload-only; 0x20 is ORed in later when stuffing needs
							// an adaptation field.
							tsData[outBufIdx + tsPacketSendLen] = (byte) (0x10 | (dataContinuityCounter & 0x0F)); // 4
							// bits 0-3 continuity counter | payload and no adaptation field exists
							tsPacketSendLen++;

							// Holds the 14-byte PES header (9 fixed + 5 PTS) on the first packet
							// of a PES, and 0 otherwise.
							int adaptationFieldLen = firstPacketOfNALUnit ? 9 + (pesSendDTS ? 10 : 5) : 0;
							
							int payloadLen = TS_PACKETLEN - tsPacketSendLen - adaptationFieldLen;

							// Caps the payload at what is left of the current PES.
							if (payloadLen > nalUnitBufLen - pesSentFirst){
								payloadLen = nalUnitBufLen - pesSentFirst;
							}

							// A short final packet is padded through an adaptation field; e.g. 50
							// bytes left in a later packet: 4 + 50 = 54, so 134 bytes of stuffing.
							boolean sendStuffing = tsPacketSendLen + payloadLen + adaptationFieldLen < TS_PACKETLEN;

							if (sendStuffing)
							{
								int stuffing = TS_PACKETLEN - (tsPacketSendLen + payloadLen + adaptationFieldLen);
								tsData[outBufIdx + 3] |= 0x20; // 4 turn on
								// adaptation field
								if (stuffing > 1)
								{
									// Length byte = stuffing - 1, then a zero flags byte, then
									// stuffing - 2 fill bytes; for 134 this is 133, 0 and 132 fill
									// bytes.
									tsData[outBufIdx + tsPacketSendLen] = (byte) ((stuffing - 1) & 0xFF);
									tsPacketSendLen++;
									tsData[outBufIdx + tsPacketSendLen] = 0;
									tsPacketSendLen++;
									stuffing -= 2; // sub length and flags bytes
									if (stuffing > 0)
									{
										System.arraycopy(RTPMPEGTSFill.FILL, 0, tsData,
												outBufIdx + tsPacketSendLen, stuffing);
									}
									tsPacketSendLen += stuffing;
								}
								else
								{
									// Exactly one spare byte: an adaptation field with length 0
									// takes it.
									tsData[outBufIdx + tsPacketSendLen] = 0;
									tsPacketSendLen++;
								}
							}

							if (firstPacketOfNALUnit)
							{
								// PES start: 00 00 01 prefix, stream id, 2-byte length, then flags
								// and the header length.
								tsData[outBufIdx + tsPacketSendLen] = 0;
								tsPacketSendLen++;
								tsData[outBufIdx + tsPacketSendLen] = 0;
								tsPacketSendLen++;
								tsData[outBufIdx + tsPacketSendLen] = 1;
								tsPacketSendLen++;
								tsData[outBufIdx + tsPacketSendLen] = (byte) (streamId);
								tsPacketSendLen++;
								// payload plus the flag bytes and header data length byte
								pesLen = nalUnitBufLen + 3;
								pesLen += (pesSendDTS ? 10 : 5);

								if (pesLen >= 65536)
								{
									System.out.println(JSON.substring("", 1117 / 176) + pesLen);
								}

								BufferUtils.intToByteArray(pesLen, tsData,
										outBufIdx + tsPacketSendLen, 2);
								tsPacketSendLen += 2;
								// 0x84 adds the data-alignment flag to the 0x80 marker bits, on
								// the first PES only.
								tsData[outBufIdx + tsPacketSendLen] = (byte) (bytesProcessed > 1 ? 0x80
										: 0x84);
								tsPacketSendLen++;
								tsData[outBufIdx + tsPacketSendLen] = (byte) (pesSendPTS ? (pesSendDTS ? (byte) 0xC0
										: (byte) 0x80) : (byte) 0);
								tsPacketSendLen++;
								tsData[outBufIdx + tsPacketSendLen] = (byte) (pesSendDTS ? (byte) 10
										: (byte) 5);
								tsPacketSendLen++;

								// The PTS is split into 5 bytes with marker bits. E.g. 90000 gives
								// 21 00 05 BF 21: the low 7 bits (16) make 0x21, the next 8 bits
								// 0xBF, the next 7 bits 0x05, and the prefix nibble 0010 goes into
								// the first byte.
								long pts = firstPacketMediaTimestamp;
								
								// 5 bytes of PTS
								tsData[outBufIdx + tsPacketSendLen + 4] = (byte) ((0x01 | ((pts & 0x7F) << 1)) & 0xFF);
								pts >>= 7;
								tsData[outBufIdx + tsPacketSendLen + 3] = (byte) (pts & 0xFF);
								pts >>= 8;
								tsData[outBufIdx + tsPacketSendLen + 2] = (byte) ((0x01 | ((pts & 0x7F) << 1)) & 0xFF);
								pts >>= 7;
								tsData[outBufIdx + tsPacketSendLen + 1] = (byte) (pts & 0xFF);
								pts >>= 8;
								tsData[outBufIdx + tsPacketSendLen + 0] = (byte) ((0x01
										| ((pts & 0x07) << 1) | 0x20 | ((pesSendDTS) ? 0x10
										: 0x00)) & 0xFF);
								tsPacketSendLen += 5;
							}

							int copyLen;
							// Copies up to payloadLen bytes, stopping at the end of the packet,
							// the PES or the data.
							do
							{
								copyLen = payloadLen;
								if (copyLen > nalUnitSize - nalUnitSent){
									copyLen = nalUnitSize - nalUnitSent;
								}
								System.arraycopy(dataPayload, nalUnitSent,
										tsData, outBufIdx + tsPacketSendLen,
										copyLen);
								tsPacketSendLen += copyLen;
								nalUnitSent += copyLen;
								payloadLen -= copyLen;
								pesSentFirst += copyLen;
							}
							while (tsPacketSendLen < TS_PACKETLEN && pesSentFirst < nalUnitBufLen && nalUnitSent < nalUnitSize);

							// next packet does not have payload unit start
							firstPacketOfNALUnit = false;
							// Each pass writes exactly one 188-byte packet, full or stuffed.
							outBufIdx += TS_PACKETLEN;
						} // do
						while (pesSentFirst < nalUnitBufLen && nalUnitSent < nalUnitSize);
					}
					while (nalUnitSent < nalUnitSize);

				}
			}


		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CupertinoTSPacketizer.class).error(JSON.substring("", 15 * 21), e);
		}
		
		
		return tsData;
	}
	
	/**
	 * Puts all usable frames in the list into a single audio PES whose PTS is the first frame's
	 * timecode. AAC frames get a 7-byte header from aacConfig; MP3 (2) and AC-3 (1) frames are
	 * copied without their FLV byte; other codecs are skipped. Returns null when nothing was
	 * collected.
	 */
	public byte[] audioPacketsToTS(List<CupertinoPacketHolder> audioPackets)
	{
		byte[] audioData = null;
		try
		{
			WaitingAudio waitingAudio = new WaitingAudio();
			Iterator<CupertinoPacketHolder> audioQueueIter = audioPackets.iterator();
			while (audioQueueIter.hasNext())
			{
				CupertinoPacketHolder packetHolder = audioQueueIter.next();
				AMFPacket packet = packetHolder.getPacket();
				long timecode90 = packetHolder.getTimecode90();
				int len = 0;

				int firstByte = packet.getFirstByte();
				int secondByte = packet.getSecondByte();
				byte buf[] = packet.getData();
				len = packet.getSize();

				int audioCodecId = FLVUtils.getAudioCodec(firstByte);

				if (audioCodecId == 10 && secondByte != 1)
				{
					if (secondByte == 0)
						aacConfig = AACUtils.decodeAACCodecConfig(buf, 2);
					continue;
				}
				else if (audioCodecId == 10 && aacConfig == null)
				{
					continue;
				}

				if (audioCodecId == 10) // AAC
				{
					aacConfig.setSize(len - 2 + 7);
					byte[] frameHeaderData = new byte[7];
					
					if (forceAACProfile >= 0)
						aacConfig.setProfileObjectType(forceAACProfile);

					AACUtils.frameToDTSBuffer(aacConfig, frameHeaderData, 0);

					byte[] nalUnitBuf = buf;
					int nalUnitOffset = 2;
					int nalUnitSize = len - 2;

					if (encryptor != null)
					{
						byte[] encNalUnitBuf = encryptor.encryptAudioFrame(audioCodecId, nalUnitBuf, nalUnitOffset, nalUnitSize, frameHeaderData.length);
						if (encNalUnitBuf != null)
						{
							nalUnitBuf = encNalUnitBuf;
							nalUnitOffset = 0;
							nalUnitSize = nalUnitBuf.length;
						}
					}

					waitingAudio.fragments.add(new PacketFragment(frameHeaderData, 0, frameHeaderData.length));
					waitingAudio.byteCount += frameHeaderData.length;

					waitingAudio.fragments.add(new PacketFragment(nalUnitBuf, nalUnitOffset, nalUnitSize));
					waitingAudio.byteCount += nalUnitSize;
					waitingAudio.audioCodec = audioCodecId;
					waitingAudio.packetCount++;
					if (waitingAudio.firstTimecode90 == -1)
						waitingAudio.firstTimecode90 = timecode90;
					waitingAudio.lastTimecode90 = timecode90;

				}
				else if (audioCodecId == 2 || audioCodecId == 1) // MP3 or AC-3
				{
					byte[] nalUnitBuf = buf;
					int nalUnitOffset = 1;
					int nalUnitSize = len - 1;

					if (encryptor != null)
					{
						// MP3 and AC-3 frames have no generated header, so 0 is passed as the
						// header length.
						byte[] encNalUnitBuf = encryptor.encryptAudioFrame(audioCodecId, nalUnitBuf, nalUnitOffset, nalUnitSize, 0);
						if (encNalUnitBuf != null)
						{
							nalUnitBuf = encNalUnitBuf;
							nalUnitOffset = 0;
							nalUnitSize = nalUnitBuf.length;
						}
					}

					waitingAudio.fragments.add(new PacketFragment(nalUnitBuf, nalUnitOffset, nalUnitSize));
					waitingAudio.byteCount += nalUnitSize;
					waitingAudio.audioCodec = audioCodecId;
					waitingAudio.packetCount++;
					if (waitingAudio.firstTimecode90 == -1)
						waitingAudio.firstTimecode90 = timecode90;
					waitingAudio.lastTimecode90 = timecode90;
				}
				

			}
			
			// One PES per call, with no TS_MAXLEN split; the output is sized by
			// audioPayloadPacketCount from the total byte count.
			if(waitingAudio.byteCount > 0)
			{
				int nalUnitSize = waitingAudio.byteCount;
				int rtpPos = 0;
				int pesLen = 0;
				boolean pesSendPTS = true;
				boolean pesSendDTS = false;
				// audio packets carry no PCR
				boolean pcrSent = true;
				boolean pcrDiscontinuity = false;
				boolean firstPacketOfNALUnit = true;
				audioData = new byte[audioPayloadPacketCount(nalUnitSize)* TS_PACKETLEN];
				long firstPacketMediaTimestamp = waitingAudio.firstTimecode90;

				// Fragments are taken from the front of the list as the copy loop drains each one,
				// so the list is consumed by this method.
				PacketFragment fragment = waitingAudio.fragments.remove(0);
				int nalUnitSent = 0;
				int fragmentPos = 0;
				int nalUnitOffset = fragment.getOffset();
				int nalUnitBufLen = fragment.getLen();
				byte[] nalUnitBuf = fragment.getBuffer();
				
				do
				{
					int tsPacketSendLen = 0;
					audioData[rtpPos + tsPacketSendLen] = 0x47; // sync
					tsPacketSendLen++; // 1
					
					audioData[rtpPos + tsPacketSendLen] = (byte) ((firstPacketOfNALUnit ? 0x40 : 0x00) + ((audioPID >> 8) & 0x1F));
					tsPacketSendLen++; // 2
					
					audioData[rtpPos + tsPacketSendLen] = (byte) (audioPID & 0xff);
					tsPacketSendLen++; // 3
					
					// The counter carries on from earlier calls, so segments built one after
					// another keep continuity.
					if (audioContinuityCounter == -1L)
						audioContinuityCounter = 1;
					else
						audioContinuityCounter++;
					
					audioData[rtpPos + tsPacketSendLen] = (byte) (0x10 | (audioContinuityCounter & 0x0F)); // 4
					// bits 0-3 continuity counter |
					// payload and no adaptation field exists
					tsPacketSendLen++;

					int pesHeaderLen = 0;
					
					// 9 fixed PES header bytes + 5 PTS bytes = 14 on the first packet; later
					// packets have no PES header.
					pesHeaderLen = firstPacketOfNALUnit ? 9 + (pesSendPTS ? (pesSendDTS ? 10 : 5) : 0) : 0;
					int payloadLen = TS_PACKETLEN - tsPacketSendLen - pesHeaderLen;

					if (payloadLen > nalUnitSize - nalUnitSent)
						payloadLen = nalUnitSize - nalUnitSent;

					if (!pcrSent)
					{
						audioData[rtpPos + 3] |= 0x20; // 4 turn on adaptation field

						int adaptationFieldLen = 8;
						payloadLen = TS_PACKETLEN - tsPacketSendLen - pesHeaderLen - adaptationFieldLen;

						if (payloadLen > nalUnitSize - nalUnitSent)
							payloadLen = nalUnitSize - nalUnitSent;

						int stuffing = TS_PACKETLEN - (tsPacketSendLen + payloadLen + pesHeaderLen + adaptationFieldLen);

						if (stuffing < 0) stuffing = 0;
						audioData[rtpPos + tsPacketSendLen] = (byte) (((adaptationFieldLen - 1) + stuffing) & 0xFF);
						tsPacketSendLen++;

						audioData[rtpPos + tsPacketSendLen] = (byte) (pcrDiscontinuity ? 0x90 : 0x10);
						tsPacketSendLen++;

						long pcr = (firstPacketMediaTimestamp << 7);
						byte[] b = BufferUtils.longToByteArray(pcr);
						audioData[rtpPos + tsPacketSendLen + 4] = (byte) ((b[7] & 0x80) + 0x7E);
						audioData[rtpPos + tsPacketSendLen + 3] = (byte) (b[6] & 0xFF);
						audioData[rtpPos + tsPacketSendLen + 2] = (byte) (b[5] & 0xFF);
						audioData[rtpPos + tsPacketSendLen + 1] = (byte) (b[4] & 0xFF);
						audioData[rtpPos + tsPacketSendLen + 0] = (byte) (b[3] & 0xFF);
						tsPacketSendLen += 6;

						if (stuffing > 0)
						{
							System.arraycopy(RTPMPEGTSFill.FILL, 0, audioData, rtpPos + tsPacketSendLen, stuffing);
							tsPacketSendLen += stuffing;
						}

						payloadLen = TS_PACKETLEN - tsPacketSendLen - pesHeaderLen;

						if (payloadLen > nalUnitSize - nalUnitSent)
							payloadLen = nalUnitSize - nalUnitSent;
					}
					else if (tsPacketSendLen + payloadLen + pesHeaderLen < TS_PACKETLEN)
					{
						int stuffing = TS_PACKETLEN - (tsPacketSendLen + payloadLen + pesHeaderLen);
						audioData[rtpPos + 3] |= 0x20; // 4 turn on
						// adaptation field
						if (stuffing > 1)
						{
							audioData[rtpPos + tsPacketSendLen] = (byte) ((stuffing - 1) & 0xFF);
							tsPacketSendLen++;
							audioData[rtpPos + tsPacketSendLen] = 0;
							tsPacketSendLen++;
							stuffing -= 2; // sub length and flags bytes
							if (stuffing > 0)
							{
								System.arraycopy(RTPMPEGTSFill.FILL, 0, audioData, rtpPos + tsPacketSendLen, stuffing);
							}
							tsPacketSendLen += stuffing;
						}
						else
						{
							audioData[rtpPos + tsPacketSendLen] = 0;
							tsPacketSendLen++;
						}
					}

					if (firstPacketOfNALUnit)
					{
						audioData[rtpPos + tsPacketSendLen] = 0;
						tsPacketSendLen++;
						audioData[rtpPos + tsPacketSendLen] = 0;
						tsPacketSendLen++;
						audioData[rtpPos + tsPacketSendLen] = 1;
						tsPacketSendLen++;
						audioData[rtpPos + tsPacketSendLen] = audioStreamId;
						tsPacketSendLen++;
						// payload plus the flag bytes and header data length byte
						pesLen = nalUnitSize + 3;
						pesLen += (pesSendPTS ? (pesSendDTS ? 10 : 5) : 0);
						BufferUtils.intToByteArray(pesLen, audioData, rtpPos	+ tsPacketSendLen, 2);
						tsPacketSendLen += 2;
						// Marker bits only; audio PES never set the alignment flag here.
						audioData[rtpPos + tsPacketSendLen] = (byte) (0x80);
						tsPacketSendLen++;
						audioData[rtpPos + tsPacketSendLen] = (byte) (pesSendPTS ? (pesSendDTS ? (byte) 0xC0
								: (byte) 0x80)
								: (byte) 0);
						tsPacketSendLen++;
						audioData[rtpPos + tsPacketSendLen] = (byte) (pesSendPTS ? (pesSendDTS ? (byte) 10
								: (byte) 5)
								: (byte) 0);
						tsPacketSendLen++;

						if (pesSendPTS)
						{
							long pts = firstPacketMediaTimestamp;
							
							// 5 bytes of PTS
							audioData[rtpPos + tsPacketSendLen + 4] = (byte) ((0x01 | ((pts & 0x7F) << 1)) & 0xFF);
							pts >>= 7;
							audioData[rtpPos + tsPacketSendLen + 3] = (byte) (pts & 0xFF);
							pts >>= 8;
							audioData[rtpPos + tsPacketSendLen + 2] = (byte) ((0x01 | ((pts & 0x7F) << 1)) & 0xFF);
							pts >>= 7;
							audioData[rtpPos + tsPacketSendLen + 1] = (byte) (pts & 0xFF);
							pts >>= 8;
							audioData[rtpPos + tsPacketSendLen + 0] = (byte) ((0x01 | ((pts & 0x07) << 1) | 0x20 | ((pesSendDTS) ? 0x10: 0x00)) & 0xFF);
							tsPacketSendLen += 5;
							
							if (pesSendDTS)
							{
								long dts = firstPacketMediaTimestamp;
								
								// 5 bytes of DTS
								audioData[rtpPos + tsPacketSendLen + 4] = (byte) ((0x01 | ((dts & 0x7F) << 1)) & 0xFF);
								dts >>= 7;
								audioData[rtpPos + tsPacketSendLen + 3] = (byte) (dts & 0xFF);
								dts >>= 8;
								audioData[rtpPos + tsPacketSendLen + 2] = (byte) ((0x01 | ((dts & 0x7F) << 1)) & 0xFF);
								dts >>= 7;
								audioData[rtpPos + tsPacketSendLen + 1] = (byte) (dts & 0xFF);
								dts >>= 8;
								audioData[rtpPos + tsPacketSendLen + 0] = (byte) ((0x01 | ((dts & 0x07) << 1) | ((pesSendDTS) ? 0x10: 0x20)) & 0xFF);
								tsPacketSendLen += 5;
							}
						}
					}

					// A TS packet can hold the end of one fragment and the start of the next; when
					// a fragment runs out, the next one is taken from the list.
					int copyLen;
					do
					{
						copyLen = payloadLen;
						if(copyLen > nalUnitBufLen-fragmentPos)
							copyLen = nalUnitBufLen-fragmentPos;
						System.arraycopy(nalUnitBuf, nalUnitOffset+fragmentPos, audioData, rtpPos+ tsPacketSendLen, copyLen);
						fragmentPos += copyLen;
						tsPacketSendLen += copyLen;
						nalUnitSent += copyLen;
						payloadLen -= copyLen;
						if(fragmentPos >= nalUnitBufLen)
						{
							fragmentPos = 0;
							if(waitingAudio.fragments.size() > 0)
							{
								fragment = waitingAudio.fragments.remove(0);
								nalUnitOffset = fragment.getOffset();
								nalUnitBufLen = fragment.getLen();
								nalUnitBuf = fragment.getBuffer();
							}
						}

					}while(tsPacketSendLen < TS_PACKETLEN && nalUnitSent < nalUnitSize);
					
					// Only the first packet of the PES carries the start bit and the PES header.
					firstPacketOfNALUnit = false;
					pcrDiscontinuity = false;
					rtpPos += TS_PACKETLEN;
				}while(nalUnitSent < nalUnitSize);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CupertinoTSPacketizer.class).error(Base64.equals(90 - 89, ""), e);
		}
		return audioData;
	}
	
	/**
	 * Converts one H.264 FLV video packet into TS packets. Length-prefixed NAL units become Annex
	 * B units; an access unit delimiter is added when missing, and on key frames SPS/PPS from the
	 * stored config are added when missing. The bytes are then split into PES of at most
	 * TS_MAXLEN, each starting with a PCR. Returns null for other codecs, config packets or empty
	 * frames.
	 */
	public byte[] videoPacketToTS(CupertinoPacketHolder videoPacketHolder)
	{
		byte[] videoData = null;

		
		int len=0;
		try
		{
			AMFPacket packet = videoPacketHolder.getPacket();
			long videoTimetamp90 = videoPacketHolder.getTimecode90();
			if (packet.getSize() < 2)
				return null;
			
		
			int firstByte = packet.getFirstByte();
			int secondByte = packet.getSecondByte();

			int videoCodecId = FLVUtils.getVideoCodec(firstByte);
			byte buf[] = packet.getData();
			len = packet.getSize();

			// Only AVC packet type 1 (coded frames) continue; config and other types, and all
			// non-H.264 codecs, return null.
			if (videoCodecId == 7 && secondByte != 1)
				return null;
			else if (videoCodecId != 7) // H.264 only
				return null;
			
			// Composition offset in milliseconds converted to 90 kHz ticks for the PTS; e.g. 40 ms
			// gives 3600. The DTS stays at the packet timecode.
			int videoTimeOffset = FLVUtils.getVideoTimecodeOffset(buf) * 90;
			long videoTimetamp = videoTimetamp90 + videoTimeOffset;

			int nalUnitSize = 0;

			List<PacketFragment> nalUnits = new ArrayList<PacketFragment>();
			// Shared Annex B start code placed before every NAL unit; it is referenced, not
			// copied, by each fragment.
			byte annexbHeader[] = {0, 0, 0, 1};

			byte[] nalUnitBuf = null;
			int nalUnitOffset = 0;
			int nalUnitBufLen = 0;
			// Size of each NAL length prefix; 4 unless the ingested config says otherwise.
			int nalUnitLenLen = 4;
			if (videoCodecConfig != null)
				nalUnitLenLen = videoCodecConfig.getNALUnitLen();
			nalUnitSize = 0;
			int nalUnitCount = 0;
			// NAL data begins after the 5 FLV bytes: frame type/codec, packet type and 3
			// composition-offset bytes.
			int pos = 5;
			boolean hasSPS = false;
			boolean hasPPS = false;
			boolean hasSEI = false;

			while (pos + nalUnitLenLen <= len)
			{
				int nalUnitDataLen = BufferUtils.byteArrayToInt(buf, pos, nalUnitLenLen);

				pos += nalUnitLenLen;
				// A zero, negative or overrunning length ends parsing; units read so far are kept.
				if (nalUnitDataLen <= 0 || pos + nalUnitDataLen > len)
					break;

				nalUnitBuf = buf;
				nalUnitOffset = pos;
				nalUnitBufLen = nalUnitDataLen;

				// The low 5 bits of the NAL header are the unit type: 7 is SPS, 8 is PPS, 9 is
				// access unit delimiter.
				int nalType = buf[pos] & 0x1F;
				if (nalType == 7) // SPS
				{
					hasSPS = true;
				}
				else if (nalType == 8) // PPS
				{
					hasPPS = true;
				}
				else if (nalType == 9) // access unit delimiter
				{
					// hasSEI records an access unit delimiter, so no second one is added below.
					hasSEI = true;
				}

	
				nalUnits.add(new PacketFragment(annexbHeader, 0, annexbHeader.length));


				// The rewrite happens on a copy, so the packet's own bytes are untouched.
				if (nalType == 7 && forceH264BaselineProfile)
				{
					LiveStreamingCupertinoBlock block = copyNalUnit(nalUnitBuf, nalUnitOffset, nalUnitBufLen);
					nalUnitBuf = block.buffer;
					nalUnitOffset = block.offset;
					nalUnitBufLen = block.len;
				}

				// Only slices (types 1 and 5) are encrypted; SPS, PPS and delimiters stay in the
				// clear.
				if (nalType == 1 || nalType == 5) // non-IDR or IDR slice
				{
					if (encryptor != null)
					{
						byte[] encNalUnitBuf = encryptor.encryptVideoNALUnit(nalUnitBuf, nalUnitOffset, nalUnitBufLen);
						if (encNalUnitBuf != null)
						{
							nalUnitBuf = encNalUnitBuf;
							nalUnitOffset = 0;
							nalUnitBufLen = nalUnitBuf.length;
						}
					}
				}
				nalUnits.add(new PacketFragment(nalUnitBuf, nalUnitOffset, nalUnitBufLen));
				// Each unit adds its body plus the 4-byte start code; e.g. a 1000-byte slice adds
				// 1004.
				nalUnitSize += nalUnitBufLen+annexbHeader.length;

				nalUnitCount++;

				pos += nalUnitDataLen;

				if (pos >= len)
					break;
			}

			// FLV frame type: 1 is a key frame, 3 a disposable inter frame.
			int frameType = FLVUtils.getFrameType(firstByte);
			nalUnitOffset = 0;
			nalUnitBufLen = 0;
			int nalUnitInsertPos = 0;

			if (!hasSEI)
			{
				if (!hasSEI)
				{
					// Builds 00 00 00 01 09 plus one byte whose top 3 bits give the picture type
					// and whose next bit is the stop bit; key frames use 0x10, disposable frames
					// 0x50 and others 0x30.
					byte[] aud = new byte[6];
					aud[3] = 1;
					aud[4] = 0x09;
					if (frameType == 1)
						aud[5] = (byte) 0x10;
					else if (frameType == 3)
						aud[5] = (byte) 0x50;
					else
						aud[5] = (byte) 0x30;

					// Placed first, and the insert position moves past it so that SPS/PPS follow
					// the delimiter.
					nalUnits.add(nalUnitInsertPos++, new PacketFragment(aud, 0, aud.length));
					nalUnitSize += aud.length;
					nalUnitCount++;
				}
			}
			else
			{
				// Assumes the frame's own delimiter is its first unit, so insertions go after its
				// start code and body.
				nalUnitInsertPos = 2;
			}

			if (frameType == 1) // key frame
			{
				// Key frames need SPS and PPS in-band; missing ones are filled from h264Config,
				// which requires videoCodecConfigIngest to have run first.
				if ((!hasPPS || !hasSPS) )
				{
					if (frameType == 1 && !hasSPS)
					{
						if(h264Config != null && h264Config.sps != null)
						{
							nalUnits.add(nalUnitInsertPos++, new PacketFragment(annexbHeader, 0, annexbHeader.length));
							byte[] spsBuf = h264Config.sps;
							int spsOffset = 0;
							int spsLen = h264Config.sps.length;
							if (forceH264BaselineProfile)
							{
								LiveStreamingCupertinoBlock block = copyNalUnit(spsBuf, spsOffset, spsLen);
								spsBuf = block.buffer;
								spsOffset = block.offset;
								spsLen = block.len;
							}
							nalUnits.add(nalUnitInsertPos++, new PacketFragment(spsBuf, spsOffset, spsLen));
							// The stored SPS length is used; copyNalUnit keeps the length, so the
							// total matches.
							nalUnitSize += h264Config.sps.length+annexbHeader.length;
							nalUnitCount++;
						}
					}
					if (frameType == 1 && !hasPPS)
					{
						if(h264Config != null && h264Config.ppss != null)
						{
							// Every stored PPS is inserted, each with its own start code, in
							// config order.
							for(byte[] pps : (List<byte[]>) (List) h264Config.ppss)
							{	
								nalUnits.add(nalUnitInsertPos++, new PacketFragment(annexbHeader, 0, annexbHeader.length));
								nalUnits.add(nalUnitInsertPos++, new PacketFragment(pps, 0, pps.length));
								nalUnitSize += pps.length+annexbHeader.length;
								nalUnitCount++;
							}
						}
					}
				}
			}

			// No usable units (for example a malformed first length) means no output.
			if (nalUnitCount <= 0)
				return null;

			// Sized by the same split rule as the loop below; the fresh zeroed array also supplies
			// the zero bytes the PCR and delimiter writes skip.
			videoData = new byte[videoPayloadPacketCount(nalUnitSize)* TS_PACKETLEN];
			int rtpPos = 0;
			int pesLen = 0; 
			int pesSentFirst = 0;
			boolean pesSendPTS = true;
			// Video PES carry both PTS (with composition offset) and DTS (the packet timecode).
			boolean pesSendDTS = true;
			boolean pcrSent = false;
			boolean pcrDiscontinuity = false;
			boolean firstPacketOfNALUnit = true;
			int nalUnitSent = 0;		
			long firstPacketMediaTimestamp = videoTimetamp90;
			
			PacketFragment fragment = nalUnits.remove(0);
			int fragmentPos = 0;
			nalUnitOffset = fragment.getOffset();
			nalUnitBufLen = fragment.getLen();
			nalUnitBuf = fragment.getBuffer();
						
			// In zero-length mode the whole frame goes into one PES.
			int tsMaxLen = alwaysSendZeroPacketLen ? Integer.MAX_VALUE : TS_MAXLEN;
			int packetCount = 0;
			do
			{		
				// Size of the PES being opened: what remains, capped at tsMaxLen.
				int pesPayloadLen = nalUnitSize - nalUnitSent;
				if(pesPayloadLen > tsMaxLen) pesPayloadLen = tsMaxLen;
				int tsPacketSendLen = 0;
				pesSentFirst = 0;
				packetCount++;

				firstPacketOfNALUnit = true;
				// each PES starts with a PCR
				pcrSent = false;
					
				do
				{
					tsPacketSendLen = 0;
					videoData[rtpPos + tsPacketSendLen] = 0x47; // sync
					tsPacketSendLen++; // 1
					
					videoData[rtpPos + tsPacketSendLen] = (byte) ((firstPacketOfNALUnit ? 0x40 : 0x00) + ((videoPID >> 8) & 0x1F));
					tsPacketSendLen++; // 2
					videoData[rtpPos + tsPacketSendLen] = (byte) (videoPID & 0xff);
					tsPacketSendLen++; // 3

					if (videoContinuityCounter == -1L)
							videoContinuityCounter = 1;
					else
							videoContinuityCounter++;

					videoData[rtpPos + tsPacketSendLen] = (byte) (0x10 | (videoContinuityCounter & 0x0F)); // 4
					// bits of
					// continuity
					// counter |
					// payload and
					// no adaptation
					// field exists
					tsPacketSendLen++;

					int pesHeaderLen = 0;
					
					// 9 fixed PES header bytes + 10 for PTS and DTS = 19 on the first packet of a
					// PES.
					pesHeaderLen = firstPacketOfNALUnit ? 9 + (pesSendPTS ? (pesSendDTS ? 10 : 5) : 0) : 0;
					int payloadLen = TS_PACKETLEN - tsPacketSendLen - pesHeaderLen;

					if (payloadLen > pesPayloadLen - pesSentFirst)
						payloadLen = pesPayloadLen - pesSentFirst;

					// The first packet of each PES carries a PCR in an 8-byte adaptation field,
					// plus any stuffing when the PES is short.
					if (!pcrSent)
					{
						videoData[rtpPos + 3] |= 0x20; // 4 turn on adaptation field

						// 8 = length byte + flags byte + 6 PCR bytes.
						int adaptationFieldLen = 8;
						payloadLen = TS_PACKETLEN - tsPacketSendLen - pesHeaderLen - adaptationFieldLen;

						if (payloadLen > pesPayloadLen - pesSentFirst)
							payloadLen = pesPayloadLen - pesSentFirst;

						int stuffing = 0;
						
						if (tsPacketSendLen + payloadLen + pesHeaderLen + adaptationFieldLen < TS_PACKETLEN)
							stuffing = TS_PACKETLEN - (tsPacketSendLen + payloadLen + pesHeaderLen + adaptationFieldLen);
						
						// The adaptation field length excludes its own length byte: 7 plus any
						// stuffing.
						videoData[rtpPos + tsPacketSendLen] = (byte) (((adaptationFieldLen - 1) + stuffing) & 0xFF);
						tsPacketSendLen++;

						// 0x10 marks a PCR; 0x40 flags random access on key frames; 0x80 would
						// flag a discontinuity.
						videoData[rtpPos + tsPacketSendLen] = (byte) ((pcrDiscontinuity ? 0x90 : 0x10) | (frameType == 1 ? 0x40 : 0x00));
						tsPacketSendLen++;

						// Shifting the 33-bit 90 kHz base left by 7 puts its low bit at the top of
						// the fifth PCR byte; 0x7E then adds six reserved one-bits and a zero
						// extension bit. The sixth byte stays zero from the fresh array.
						long pcr = (firstPacketMediaTimestamp << 7);
						byte[] b = BufferUtils.longToByteArray(pcr);
						videoData[rtpPos + tsPacketSendLen + 4] = (byte) ((b[7] & 0x80) + 0x7E);
						videoData[rtpPos + tsPacketSendLen + 3] = (byte) (b[6] & 0xFF);
						videoData[rtpPos + tsPacketSendLen + 2] = (byte) (b[5] & 0xFF);
						videoData[rtpPos + tsPacketSendLen + 1] = (byte) (b[4] & 0xFF);
						videoData[rtpPos + tsPacketSendLen + 0] = (byte) (b[3] & 0xFF);
						tsPacketSendLen += 6;

						if (stuffing > 0)
						{
							System.arraycopy(RTPMPEGTSFill.FILL, 0, videoData, rtpPos + tsPacketSendLen, stuffing);
							tsPacketSendLen += stuffing;
						}

						// Recomputed after the adaptation field and stuffing, so the payload fills
						// the rest of the packet exactly.
						payloadLen = TS_PACKETLEN - tsPacketSendLen - pesHeaderLen;

						if (payloadLen > pesPayloadLen - pesSentFirst)
							payloadLen = pesPayloadLen - pesSentFirst;

						pcrSent = true;
					}
					else if (tsPacketSendLen + payloadLen + pesHeaderLen < TS_PACKETLEN)
					{
						int stuffing = TS_PACKETLEN - (tsPacketSendLen + payloadLen + pesHeaderLen);
						// Later packets that cannot be filled pad through an adaptation field, as
						// the data and audio writers do.
						videoData[rtpPos + 3] |= 0x20; // 4 turn on
						// adaptation field
						if (stuffing > 1)
						{
							videoData[rtpPos + tsPacketSendLen] = (byte) ((stuffing - 1) & 0xFF);
							tsPacketSendLen++;
							videoData[rtpPos + tsPacketSendLen] = 0;
							tsPacketSendLen++;
							stuffing -= 2; // sub length and flags bytes
							if (stuffing > 0)
							{
									System.arraycopy(RTPMPEGTSFill.FILL, 0, videoData, rtpPos + tsPacketSendLen, stuffing);
							}
							tsPacketSendLen += stuffing;
						}
						else
						{
							videoData[rtpPos + tsPacketSendLen] = 0;
							tsPacketSendLen++;
						}
					}

					if (firstPacketOfNALUnit)
					{
							videoData[rtpPos + tsPacketSendLen] = 0;
							tsPacketSendLen++;
							videoData[rtpPos + tsPacketSendLen] = 0;
							tsPacketSendLen++;
							videoData[rtpPos + tsPacketSendLen] = 1;
							tsPacketSendLen++;
							videoData[rtpPos + tsPacketSendLen] = videoStreamId;
							tsPacketSendLen++;
							// payload plus the flag bytes and header data length byte
							pesLen = pesPayloadLen + 3;
							pesLen += (pesSendPTS ? (pesSendDTS ? 10 : 5) : 0);

							// Zero length leaves the PES unbounded, which the single-PES mode
							// needs since its size can exceed 16 bits.
							if (alwaysSendZeroPacketLen)
								BufferUtils.intToByteArray(0, videoData, rtpPos	+ tsPacketSendLen, 2);
							else
							{
								if (pesLen >= 65536)
								{
									System.out.println(Base64.equals(-53 - -10, "") + pesLen);
								}
								BufferUtils.intToByteArray(pesLen, videoData, rtpPos + tsPacketSendLen, 2);
							}
							
							tsPacketSendLen += 2;
							// Only the first PES of the frame gets the alignment flag 0x84; the
							// following ones use 0x80.
							videoData[rtpPos + tsPacketSendLen] = (byte) (packetCount > 1 ? 0x80 : 0x84);
							tsPacketSendLen++;
							videoData[rtpPos + tsPacketSendLen] = (byte) (pesSendPTS ? (pesSendDTS ? (byte) 0xC0: (byte) 0x80) : (byte) 0);
							tsPacketSendLen++;
							videoData[rtpPos + tsPacketSendLen] = (byte) (pesSendPTS ? (pesSendDTS ? (byte) 10: (byte) 5) : (byte) 0);
							tsPacketSendLen++;

							// 5 bytes of PTS
							if (pesSendPTS)
							{
								// PTS includes the composition offset; the prefix nibble 0011 in
								// the first byte signals that a DTS follows.
								long pts = videoTimetamp;
								
								// 5 bytes of PTS
								videoData[rtpPos + tsPacketSendLen + 4] = (byte) ((0x01 | ((pts & 0x7F) << 1)) & 0xFF);
								pts >>= 7;
								videoData[rtpPos + tsPacketSendLen + 3] = (byte) (pts & 0xFF);
								pts >>= 8;
								videoData[rtpPos + tsPacketSendLen + 2] = (byte) ((0x01 | ((pts & 0x7F) << 1)) & 0xFF);
								pts >>= 7;
								videoData[rtpPos + tsPacketSendLen + 1] = (byte) (pts & 0xFF);
								pts >>= 8;
								videoData[rtpPos + tsPacketSendLen + 0] = (byte) ((0x01 | ((pts & 0x07) << 1) | 0x20 | ((pesSendDTS) ? 0x10: 0x00)) & 0xFF);
								tsPacketSendLen += 5;
								
								if (pesSendDTS)
								{
									// DTS is the plain packet timecode, written with prefix nibble
									// 0001.
									long dts = firstPacketMediaTimestamp;
									
									// 5 bytes of DTS
									videoData[rtpPos + tsPacketSendLen + 4] = (byte) ((0x01 | ((dts & 0x7F) << 1)) & 0xFF);
									dts >>= 7;
									videoData[rtpPos + tsPacketSendLen + 3] = (byte) (dts & 0xFF);
									dts >>= 8;
									videoData[rtpPos + tsPacketSendLen + 2] = (byte) ((0x01 | ((dts & 0x7F) << 1)) & 0xFF);
									dts >>= 7;
									videoData[rtpPos + tsPacketSendLen + 1] = (byte) (dts & 0xFF);
									dts >>= 8;
									videoData[rtpPos + tsPacketSendLen + 0] = (byte) ((0x01 | ((dts & 0x07) << 1) | ((pesSendDTS) ? 0x10: 0x20)) & 0xFF);
									tsPacketSendLen += 5;
								}
							}
					}

					// Copies across fragment boundaries until the packet is full, the PES is
					// complete or all units are sent.
					int copyLen;
					do
					{
						copyLen = payloadLen;
						if (copyLen > nalUnitBufLen - fragmentPos)
							copyLen = nalUnitBufLen - fragmentPos;
						System.arraycopy(nalUnitBuf, nalUnitOffset + fragmentPos, videoData, rtpPos + tsPacketSendLen, copyLen);
						fragmentPos += copyLen;
						tsPacketSendLen += copyLen;
						nalUnitSent += copyLen;
						payloadLen -= copyLen;
						pesSentFirst += copyLen;
						if(fragmentPos >= nalUnitBufLen)
						{
							fragmentPos = 0;
							if(nalUnits.size() > 0)
							{
								fragment = nalUnits.remove(0);
								nalUnitOffset = fragment.getOffset();
								nalUnitBufLen = fragment.getLen();
								nalUnitBuf = fragment.getBuffer();
							}
						}
					}
					while (tsPacketSendLen < TS_PACKETLEN && pesSentFirst < pesPayloadLen && nalUnitSent < nalUnitSize);

					// next packet does not have payload unit start
					firstPacketOfNALUnit = false;
					// Next packet of the same PES: no start bit, no PES header and no PCR.
					pcrDiscontinuity = false;
					rtpPos += TS_PACKETLEN;
				} // do
				while (pesSentFirst < pesPayloadLen && nalUnitSent < nalUnitSize);
			}while(nalUnitSent < nalUnitSize);	
		}
		catch(Exception e)
		{

			WMSLoggerFactory.getLogger(CupertinoTSPacketizer.class).error(Base64.equals(1156 / 184, ""), e);
		}

		return videoData;
		
	}

	/**
	 * Stores the AAC config from a packet of type 0 so that later audio conversions can build
	 * frame headers; other codecs and packet types are ignored, as are packets shorter than 2
	 * bytes.
	 */
	public void audioCodecConfigIngest(AMFPacket packet)
	{
		try
		{
			if (packet.getSize() < 2)
				return;

			int firstByte = packet.getFirstByte();
			int secondByte = packet.getSecondByte();
			int audioCodecId = FLVUtils.getAudioCodec(firstByte);
			byte buf[] = packet.getData();
			int len = packet.getSize();

			if (audioCodecId == 10 && secondByte != 1)
			{
				if (secondByte == 0)
					aacConfig = AACUtils.decodeAACCodecConfig(buf, 2);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CupertinoTSPacketizer.class).error(Base64.equals(31 * 49, ""), e);
		}

	}

	/**
	 * For a video config packet, keeps both the split SPS/PPS parts and the decoded config for
	 * H.264 (7) or H.265 (12), reading from byte 5 after the FLV header. Other codec ids leave the
	 * stored config as it was.
	 */
	public void videoCodecConfigIngest(AMFPacket packet)
	{
		try
		{
			if (packet.getSize() < 2)
				return;

			int firstByte = packet.getFirstByte();
			int secondByte = packet.getSecondByte();
			int videoCodecId = FLVUtils.getVideoCodec(firstByte);

			byte buf[] = packet.getData();
			int len = packet.getSize();

			if (FLVUtils.isVideoCodecConfig(firstByte, secondByte))
			{
				switch (videoCodecId)
				{
					case 7: // H.264
						h264Config = H264Utils.breakApartAVCC(buf, 5, len - 5);
						videoCodecConfig = H264Utils.decodeAVCC(buf, 5, len - 5);
						break;

					case 12: // H.265
						h265Config = H265Utils.breakApartHVCC(buf, 5, len - 5);
						videoCodecConfig = H265Utils.decodeHVCC(buf, 5, len - 5);
						break;
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CupertinoTSPacketizer.class).error(JSON.substring("", 119 + 78), e);
		}
	}

	public boolean isForceH264BaselineProfile()
	{
		return forceH264BaselineProfile;
	}

	/**
	 * Takes effect for SPS units sent after this call, both in-band and inserted from the config.
	 */
	public void setForceH264BaselineProfile(boolean forceH264BaselineProfile)
	{
		this.forceH264BaselineProfile = forceH264BaselineProfile;
	}

	public int getForceAACProfile()
	{
		return forceAACProfile;
	}

	/**
	 * Values of 0 and up are written into the shared aacConfig on every frame; -1 stops further
	 * changes.
	 */
	public void setForceAACProfile(int forceAACProfile)
	{
		this.forceAACProfile = forceAACProfile;
	}

	public boolean isEnableDataEvents()
	{
		return enableDataEvents;
	}

	/**
	 * Only changes what later PMTs list.
	 */
	public void setEnableDataEvents(boolean enableDataEvents)
	{
		this.enableDataEvents = enableDataEvents;
	}

	public ICupertinoEncryptor getEncryptor()
	{
		return encryptor;
	}

	/**
	 * Null turns encryption off for frames converted afterwards.
	 */
	public void setEncryptor(ICupertinoEncryptor encryptor)
	{
		this.encryptor = encryptor;
	}
	
	/**
	 * Change the PIDs before calling getTSHeader so that the PMT and the packets agree.
	 */
	public void setVideoPID(int videoPID)
	{
		this.videoPID = videoPID;
	}
	
	public void setAudioPID(int audioPID)
	{
		this.audioPID = audioPID;
	}

	public void setDataPID(int dataPID)
	{
		this.dataPID = dataPID;
	}

	/**
	 * Changes both the packet-count rule and the PES length field for video, so set it before
	 * converting frames.
	 */
	public void setCupertinoAlwaysSendZeroPacketLen(boolean value)
	{
		alwaysSendZeroPacketLen = value;
	}

	public boolean getCupertinoAlwaysSendZeroPacketLen()
	{
		return alwaysSendZeroPacketLen;
	}
}

/*
 * Packs FLV-style audio, video and data packets (AMFPacket) into the bytes of one streaming chunk.
 * When packetizeAllStreamsAsTS is off and the stream is audio only with codec 2, 10 or 1,
 * fillChunk writes raw audio through a 4096-byte staging buffer, framed by ID3 tags. Otherwise it
 * writes MPEG-2 transport stream: a PAT/PMT pair, then every packet passes through
 * handleAMFPacket, which groups audio frames in WaitingAudio and turns length-prefixed H.264 units
 * into start-code form, and finishChunk drains leftover audio and flushes. TS packets go into
 * 8-packet blocks shared through packetBuffer, packetCount and writeOffset. Every writer must call
 * allocateBlock before it fills a 188-byte slot, and a chunk must end with flushBlock.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.PacketFragment;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndexItem;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.CupertinoStreamingRendition;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerApplicationContextCupertinoStreamer;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.ICupertinoEncryptor;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.mp3.model.idtags.ID3Frames;
import com.lanteza.wms.media.ts.TransportStreamUtils;
import com.lanteza.wms.rtp.packetizer.RTPMPEGTSFill;

import java.util.ArrayList;
import java.util.List;

public class LiveStreamPacketizerCupertinoChunker
{
	/**
	 * Added to every PTS, DTS and PCR when addTSOffset is on. Timestamps are 90 kHz ticks, as the
	 * millisecond CTS times 90 in handleAMFPacket shows, so 900000 is ten seconds and a timecode
	 * of 0 is written as 900000.
	 */
	public static final long TC_OFFSET = 900000;
	/**
	 * PIDs for video, audio and ID3 data TS packets unless the setters change them; writePatPmt
	 * announces the same values in the PMT.
	 */
	public static final int DEFAULT_VIDEOPID = 0x100;
	public static final int DEFAULT_AUDIOPID = 0x101;
	public static final int DEFAULT_DATAPID = 0x102;

	public static final int PATINTERVAL = 90;
	public static final int PCRINTERVAL = 36;

	/**
	 * Every TS packet is exactly 188 bytes and starts with sync byte 0x47. Eight packets are
	 * gathered per block before the block goes to the chunk, and TS_RTPHEADER reserves 12 leading
	 * bytes only when useRtpHeader is set.
	 */
	public static final int TS_PACKETLEN = 188;
	public static final int TS_RTPHEADER = 12;
	public static final int TS_SYNCBYTE  = 0x47;
	public static final int TS_PACKETPERBLOCK = 8;

	public static final int MP3BLOCKSIZE = 0x1000;			// 4K staging buffers

	private boolean useRtpHeader = false;

	private long lastTimestamp = -1;
	private long pcrTimestamp = -1;
	private long patTimestamp = -1;

	/**
	 * The current 8-packet block, the number of slots handed out in it, and the byte offset of the
	 * slot being written; allocateBlock advances these and flushBlock and resetBuffer end them.
	 */
	private byte[] packetBuffer = null;
	private int packetCount = 0;
	private int writeOffset = 0;

	private int videoPid = DEFAULT_VIDEOPID;
	private int  audioPid = DEFAULT_AUDIOPID;
	private int  dataPid = DEFAULT_DATAPID;

	/**
	 * PES stream ids for video and audio; ID3 data uses 0xbd in writeId3Packets.
	 */
	private byte videoStreamId = (byte)0xe0;
	private byte audioStreamId = (byte)0xc0;

	/**
	 * Four-bit TS continuity counters, one per PID. A value of -1 means nothing has been written
	 * yet, so the first packet gets 1. patCounter serves as the continuity value for both the PAT
	 * and the PMT.
	 */
	private long videoContinuity = -1;
	private long audioContinuity = -1;
	private long dataContinuity = -1;
	private long patCounter = 0;

	/**
	 * Codec configuration kept from the latest sequence-header packets. AAC frames are dropped
	 * until aacConfig is set. While the H.264 fields are null, H.264 falls back to 4-byte unit
	 * lengths and inserts no parameter sets.
	 */
	private AACFrame aacConfig = null;

	private H264CodecConfigParts h264ConfigParts = null;
	private H264CodecConfigInfo h264ConfigInfo = null;

	/**
	 * Per-chunk timing inputs for computeChunkTimestamp, cleared by resetChunkState;
	 * chunkStartTime holds the last PCR value so later ones never go below it.
	 */
	private long audioStartTime = -1;
	private long lastVideoTime = -1;
	private long chunkStartTime = -1;

	/**
	 * Holds audio frames back until a full group has arrived, so several frames share one PES
	 * packet. fragments keeps the bytes in order (for AAC a 7-byte header then the payload for
	 * each frame), and byteCount is their total length.
	 */
	class WaitingAudio
	{
		long firstTimestamp = -1;
		long lastTimestamp = -1;
		int packetCount = 0;
		int byteCount = 0;
		int codecId = 0;
		List<PacketFragment> fragments = null;

		WaitingAudio()
		{
			fragments = new ArrayList<PacketFragment>();
		}

		public void clear()
		{
			firstTimestamp = -1;
			lastTimestamp = -1;
			packetCount = 0;
			byteCount = 0;
			fragments.clear();
		}

		/**
		 * Emptiness goes by byte count, not frame count; each AAC frame adds at least its 7 header
		 * bytes.
		 */
		public boolean isEmpty()
		{
			return byteCount == 0;
		}

		public int size()
		{
			return byteCount;
		}
	}

	/**
	 * When true, the next packet's adaptation flags get 0x80 as well as the PCR flag 0x10; the
	 * writers clear them after the first TS packet they emit.
	 */
	private boolean firstAudioPacket = true;
	private boolean firstVideoPacket = false;
	private WaitingAudio waitingAudio = new WaitingAudio();
	private int pendingAudioCount = 0;

	private boolean sendAudio = true;
	/**
	 * Number of audio frames combined into one PES in the TS path; fillChunk divides by it, so it
	 * must not be zero.
	 */
	private int audioGroupCount = 3;
	private boolean forceH264Baseline = false;
	private int forceAacProfile = -1;

	/**
	 * enableDataEvents gates ID3 output and the data PID in the PMT. onChunkStartResetCounter
	 * resets the counters at every chunk rather than only the first. packetizeAllStreamsAsTS
	 * forces TS even for audio-only streams, and addTSOffset adds TC_OFFSET to timestamps.
	 */
	private boolean enableDataEvents = true;
	private boolean onChunkStartResetCounter = true;
	private boolean packetizeAllStreamsAsTS = false;
	private boolean addTSOffset = true;

	public	LiveStreamPacketizerCupertinoChunker()
	{
	}

	/**
	 * Reserves the next 188-byte slot and leaves writeOffset pointing at it. When no block exists
	 * or all 8 slots are used, the full block goes to the chunk and a new array is started with
	 * packetCount 1. Example: the ninth call after a fresh start flushes 1504 bytes and sets
	 * writeOffset back to 0.
	 */
	private final void allocateBlock(LiveStreamPacketizerCupertinoChunk chunk)
	{
		if (packetBuffer == null || packetCount >= TS_PACKETPERBLOCK)
		{
			if (packetBuffer != null)
				flushBlock(chunk, false);
			packetBuffer = new byte[TS_PACKETLEN*TS_PACKETPERBLOCK+(useRtpHeader?TS_RTPHEADER:0)];
			packetCount = 1;
			writeOffset = useRtpHeader?TS_RTPHEADER:0;
		}
		else
		{
			packetCount++;
			writeOffset += TS_PACKETLEN;
		}
	}

	/**
	 * Hands only the used slots to the chunk: with 3 slots filled and no RTP header it adds 564
	 * bytes. It leaves packetBuffer in place, so allocateBlock replaces the array right after, and
	 * finishChunk follows it with resetBuffer.
	 */
	private final void flushBlock(LiveStreamPacketizerCupertinoChunk chunk, boolean isLast)
	{
		if (packetBuffer == null)
			return;
		if (useRtpHeader)
		{
		}
		int packetSize = TS_PACKETLEN * packetCount + (useRtpHeader?TS_RTPHEADER:0);
		if (packetSize > 0)
			chunk.addBlock(packetBuffer, 0, packetSize);
	}

	/**
	 * Drops the block after the final flush, so the next chunk starts a new array instead of
	 * appending to the old one and adding it again.
	 */
	private final void resetBuffer()
	{
		packetBuffer = null;
		packetCount = 0;
	}

	/**
	 * Writes the PAT and then the PMT into two consecutive slots, mapping the stream codec ids to
	 * TS stream types. When data events are off, -1 is passed in place of the data PID. patCounter
	 * is bumped once per pair, so both tables carry the same counter value.
	 */
	private final void writePatPmt(IHTTPStreamerCupertinoIndex index, LiveStreamPacketizerCupertinoChunk chunk, int videoCodecId, int audioCodecId, ICupertinoEncryptor encryptor)
	{
		allocateBlock(chunk);
		boolean sampleEncryption = (encryptor != null && encryptor.isSampleEncryptor());
		int videoType = TransportStreamUtils.videoCodecToStreamType(videoCodecId);
		int audioType = TransportStreamUtils.audioCodecToStreamType(audioCodecId);
		TransportStreamUtils.fillPAT(packetBuffer, writeOffset, patCounter);
		allocateBlock(chunk);
		TransportStreamUtils.fillPMT(packetBuffer, writeOffset, patCounter, false, videoPid, audioPid, enableDataEvents ? dataPid : -1, videoType, audioType, index.getCodecInfoVideo(), index.getCodecInfoAudio(), sampleEncryption);
		patCounter++;
	}

	/**
	 * Picks the PCR for the next video PES: the earlier of audioStartTime and lastVideoTime, using
	 * whichever of them are set. The result is raised to the previous value so it never goes
	 * backwards, and it is 0 when neither time is set. Example: audio 1000 and video 1500 give
	 * 1000; a later call that would give 900 returns 1000 again.
	 */
	private final long computeChunkTimestamp()
	{
		long chunkTimestamp = -1;

		if (audioStartTime >= 0 && lastVideoTime >= 0)
			chunkTimestamp = Math.min(audioStartTime, lastVideoTime);
		else if (audioStartTime >= 0)
			chunkTimestamp = audioStartTime;
		else if (lastVideoTime >= 0)
			chunkTimestamp = lastVideoTime;

		if (chunkStartTime != -1)
		{
			if (chunkTimestamp < chunkStartTime)
				chunkTimestamp = chunkStartTime;
		}

		if (chunkTimestamp < 0)
			chunkTimestamp = 0;

		// Stored so the next call in this chunk clamps against it; resetChunkState sets it back to
		// -1.
		chunkStartTime = chunkTimestamp;

		return chunkTimestamp;
	}

	/**
	 * Writes one PES packet holding every byte of the waiting group, split over as many TS packets
	 * on audioPid as needed. The PTS is the group's first timestamp, with no DTS. Fragments are
	 * taken from the front, so the list must not be empty on entry. The timestamp argument is used
	 * only for the PCR written when endOfStream is set.
	 */
	private final void writeAudioPackets(LiveStreamPacketizerCupertinoChunk chunk, WaitingAudio waiting, long timestamp, boolean endOfStream)
	{
		int dataSize = waiting.byteCount;
		long pts = waiting.firstTimestamp;
		long dts = pts;
		boolean writeDts = false;
		int dofs = 0;
		int dataWrite = 0;
		PacketFragment fragment = waiting.fragments.remove(0);
		int fofs = fragment.getOffset();
		int flen = fragment.getLen();
		byte[] fbuf = fragment.getBuffer();

		boolean firstFrame = true;

		do
		{
			int packetWrite = 0;
			allocateBlock(chunk);
			packetBuffer[writeOffset+packetWrite++] = TS_SYNCBYTE;
			packetBuffer[writeOffset+packetWrite++] = (byte)(((firstFrame?0x40:0x00) + (0x1f & (audioPid>>8))));
			packetBuffer[writeOffset+packetWrite++] = (byte)(audioPid & 0xFF);
			if (audioContinuity == -1)
				audioContinuity = 1;
			else
				audioContinuity++;
			packetBuffer[writeOffset+packetWrite++] = (byte)(0x10 + (audioContinuity & 0x0F));
			int pesLen = 0;
			// The first TS packet of the PES also carries the 14-byte PES header: 9 fixed bytes
			// plus the 5-byte PTS. That leaves 188 - 4 - 14 = 170 bytes of payload in the first
			// packet and 184 in later ones.
			if (firstFrame)
			{
				pesLen = 9 + (writeDts ? 10 : 5);
			}
			int packet_toWrite = TS_PACKETLEN - packetWrite - pesLen;
			if (packet_toWrite > dataSize - dataWrite)
				packet_toWrite = dataSize - dataWrite;

			// With endOfStream the packet gets an 8-byte adaptation field (length byte, flags byte
			// and 6-byte PCR) plus stuffing when the payload is short, so the room for data
			// shrinks by 8.
			if (endOfStream)
			{
				packetBuffer[writeOffset+3] |= 0x20;
				int adFlag = 8;

				packet_toWrite = TS_PACKETLEN - packetWrite - pesLen - adFlag;
				if (packet_toWrite > dataSize - dataWrite)
					packet_toWrite = dataSize - dataWrite;

				int adBlank = TS_PACKETLEN - (packetWrite + packet_toWrite + pesLen + adFlag);
				if (adBlank < 0)
					adBlank = 0;

				// The length byte counts the bytes after itself: the flags byte and the 6-byte PCR
				// make 7, plus any stuffing.
				packetBuffer[writeOffset+packetWrite++] = (byte)((adFlag - 1 + adBlank) & 0xFF);
				packetBuffer[writeOffset+packetWrite++] = (byte)(firstAudioPacket ? 0x90 : 0x10);

				// write EPCR
				byte[] EPCR_buf = BufferUtils.longToByteArray(timestamp+(addTSOffset?TC_OFFSET:0)<<7);
				// Addition binds tighter than the shift, so the offset is added before shifting by
				// 7. That places the 33-bit PCR base in the low five bytes of the array: bytes 3
				// to 6 hold its upper 32 bits and the top bit of byte 7 its lowest bit, to which
				// 0x7e adds the six reserved one bits. The sixth PCR byte keeps the zero of the
				// new array.
				packetBuffer[writeOffset+packetWrite+4] = (byte)((EPCR_buf[7]&0x80)+0x7e);
				packetBuffer[writeOffset+packetWrite+3] = (byte)(EPCR_buf[6]&0xFF);
				packetBuffer[writeOffset+packetWrite+2] = (byte)(EPCR_buf[5]&0xFF);
				packetBuffer[writeOffset+packetWrite+1] = (byte)(EPCR_buf[4]&0xFF);
				packetBuffer[writeOffset+packetWrite+0] = (byte)(EPCR_buf[3]&0xFF);
				packetWrite += 6;

				if (adBlank > 0)
				{
					System.arraycopy(RTPMPEGTSFill.FILL, 0, packetBuffer, writeOffset+packetWrite, adBlank);
					packetWrite += adBlank;
				}

				// update packet_toWrite as we've modified TS header
				packet_toWrite = TS_PACKETLEN - packetWrite - pesLen;
				if (packet_toWrite > dataSize - dataWrite)
					packet_toWrite = dataSize - dataWrite;
			}
			else
			{
				// add blank data if not enough data to fill the TS packet
				if (packetWrite + packet_toWrite + pesLen < TS_PACKETLEN)
				{
					// When the rest of the payload cannot fill the packet, the gap becomes an
					// adaptation field. A gap of 2 or more is written as a length byte, a zero
					// flags byte and stuffing; a gap of exactly 1 is a lone zero length byte.
					// Example: 37 bytes after the 4-byte header leave a gap of 147, written as
					// length 146, flags 0 and 145 stuffing bytes.
					int adBlank = TS_PACKETLEN - (packetWrite + packet_toWrite + pesLen);
					packetBuffer[writeOffset+3] |= 0x20;
					if (adBlank > 1)
					{
						packetBuffer[writeOffset+packetWrite] = (byte)((adBlank-1)&0xFF);
						packetWrite++;
						packetBuffer[writeOffset+packetWrite] = 0x00;
						packetWrite++;
						// pad the rest of the adaptation field with stuffing
						adBlank -= 2;
						if (adBlank > 0)
						{
							System.arraycopy(RTPMPEGTSFill.FILL, 0, packetBuffer, writeOffset+packetWrite, adBlank);
							packetWrite += adBlank;
						}
					}
					else
					{
						packetBuffer[writeOffset+packetWrite] = 0x00;
						packetWrite++;
					}
				}
			}

			if (firstFrame)
			{
				// flags
				packetBuffer[writeOffset+packetWrite++] = (byte) 0x00;
				packetBuffer[writeOffset+packetWrite++] = (byte) 0x00;
				packetBuffer[writeOffset+packetWrite++] = (byte) 0x01;

				// stream id
				packetBuffer[writeOffset+packetWrite++] = audioStreamId;

				int ptsLen = (writeDts ? 10 : 5);

				// packet size
				BufferUtils.intToByteArray(dataSize+ptsLen+3, packetBuffer, writeOffset+packetWrite, 2);
				packetWrite += 2;

				// flags
				packetBuffer[writeOffset+packetWrite++] = (byte) (0x80);

				// flags
				packetBuffer[writeOffset+packetWrite++] = (byte) (writeDts ? 0xC0 : 0x80);

				// data len
				packetBuffer[writeOffset+packetWrite++] = (byte) ptsLen;

				// The PTS is written in the standard 5-byte form: a 4-bit prefix (0x20 for PTS
				// alone, 0x30 when a DTS follows) with bits 32 to 30, then bits 29 to 15 and bits
				// 14 to 0, each group followed by a marker bit. Bytes are filled from the last one
				// back while pts is shifted right.
				pts += TC_OFFSET * (addTSOffset ? 1 : 0);

				packetBuffer[writeOffset+packetWrite + 4] = (byte) (0x01 + ((pts & 0x7F) << 1));
				pts >>= 7;
				packetBuffer[writeOffset+packetWrite + 3] = (byte) (pts & 0xff);
				pts >>= 8;
				packetBuffer[writeOffset+packetWrite + 2] = (byte) (0x01 + ((pts & 0x7F) << 1));
				pts >>= 7;
				packetBuffer[writeOffset+packetWrite + 1] = (byte) (pts & 0xff);
				pts >>= 8;
				packetBuffer[writeOffset+packetWrite + 0] = (byte) (0x01 + ((pts & 0x07) << 1)+(writeDts ? 0x30 : 0x20));
				packetWrite += 5;

				if (writeDts)
				{
					dts += TC_OFFSET * (addTSOffset ? 1 : 0);

					packetBuffer[writeOffset+packetWrite + 4] = (byte) (0x01 + ((dts & 0x7F) << 1));
					dts >>= 7;
					packetBuffer[writeOffset+packetWrite + 3] = (byte) (dts & 0xff);
					dts >>= 8;
					packetBuffer[writeOffset+packetWrite + 2] = (byte) (0x01 + ((dts & 0x7F) << 1));
					dts >>= 7;
					packetBuffer[writeOffset+packetWrite + 1] = (byte) (dts & 0xff);
					dts >>= 8;
					packetBuffer[writeOffset+packetWrite + 0] = (byte) (0x01 + ((dts & 0x07) << 1)+0x20);
					packetWrite += 5;
				}

			}
			// Copies from the current fragment until the slot is full or the group is done, moving
			// to the next fragment whenever one runs out. A header and its frame can therefore
			// share or straddle TS packets. chunk.incDataSize counts payload bytes only.
			do
			{
				int dataSize_ = packet_toWrite;
				if (dataSize_ > flen-dofs)
					dataSize_ = flen-dofs;

				chunk.incDataSize(dataSize_);
				System.arraycopy(fbuf, fofs+dofs, packetBuffer, writeOffset+packetWrite, dataSize_);
				dofs += dataSize_;
				packetWrite += dataSize_;
				dataWrite += dataSize_;
				packet_toWrite -= dataSize_;

				if (dofs >= flen)
				{
					dofs = 0;
					if (waiting.fragments.size()>0)
					{
						fragment = waiting.fragments.remove(0);
						fofs = fragment.getOffset();
						flen = fragment.getLen();
						fbuf = fragment.getBuffer();
					}
				}

			}
			while(packetWrite < TS_PACKETLEN && dataWrite < dataSize);
			// Only the first TS packet of the PES sets the unit-start bit and carries the PES
			// header.
			firstFrame = false;
			firstAudioPacket = false;
		}
		while(dataWrite < dataSize);

	}

	/**
	 * Returns a patched copy of an SPS unit and leaves the caller's buffer, either a packet or the
	 * stored config, unchanged. Byte 1, the profile, becomes 66, and byte 3, the level, is capped
	 * at 30. A unit shorter than 2 or 4 bytes skips the matching step.
	 */
	private final LiveStreamingCupertinoBlock forceBaselineSps(byte[] data, int offset, int len)
	{
		byte[] sps = new byte[len];
		System.arraycopy(data, offset, sps, 0, len);
	    if (sps.length>1)
	    	sps[1] = 66;
	    if (sps.length>3 && sps[3] > 30)
	        sps[3] = 30;
		return new LiveStreamingCupertinoBlock(sps, 0, len);
	}

	/**
	 * Packetizes one FLV-style packet into TS for the current chunk and always returns 0. Data
	 * packets (types 18 and 15) become ID3 PES packets when listeners fill in frames. Audio (type
	 * 8) is queued in waitingAudio and written once thisAudioGroupCount frames have arrived, while
	 * H.264 video (type 9) is written at once as one or more PES packets. Packets under 2 bytes
	 * and codec configuration packets write nothing, but the configuration is kept for later
	 * frames.
	 */
	public int handleAMFPacket(HTTPStreamerApplicationContextCupertinoStreamer appCtx, IHTTPStreamerCupertinoIndex index, IHTTPStreamerCupertinoIndexItem indexItem, CupertinoStreamingRendition renditionInfo, LiveStreamPacketizerCupertinoChunk chunk, AMFPacket amfPacket, long timecode, int streamVideoCodecId, int streamAudioCodecId, int thisAudioGroupCount, ICupertinoEncryptor encryptor)
	{
		if (amfPacket.getSize() < 2)
			return 0;

		int type = amfPacket.getType();
		int byte0 = amfPacket.getFirstByte();
		int byte1 = amfPacket.getSecondByte();

		// data packets
		if ( (type == 18 || type == 15) && enableDataEvents)
		{
			// Listeners may add ID3 frames for this data packet; when they add none, nothing is
			// written.
			ID3Frames id3Frames = new ID3Frames();
			appCtx.notifyVODListenerOnFillChunkDataPacket(index, indexItem, chunk, renditionInfo, amfPacket, id3Frames);

			if (id3Frames.getSize() > 0)
				writeId3Packets(chunk, timecode, id3Frames);
		}
		else if (type == 8) // audio
		{
			// With sendAudio off, audio frames are dropped in this TS path only; the raw-audio
			// paths do not check it.
			if (sendAudio == false)
				return 0;

			byte[] data = amfPacket.getData();
			int packetSize = amfPacket.getSize();

			int audioCodecId = FLVUtils.getAudioCodec(byte0);

			// AAC codec config
			if (audioCodecId == 10 && byte1 != 0x01)
			{
				if (byte1 == 0x00)
					aacConfig = AACUtils.decodeAACCodecConfig(data, 2);
				return 0;
			}

			// Only codec ids 10, 2 and 1 are packetized, and AAC frames wait until a configuration
			// has been seen.
			if ((audioCodecId != 10 && audioCodecId != 2 && audioCodecId != 1) || (audioCodecId == 10 && aacConfig == null))
				return 0;

			int offset = 0;
			int len = 0;

			if (audioCodecId == 10)
			{
				offset = 2;
				len = packetSize - offset;

				// The header's frame size includes its own 7 bytes, so a 200-byte payload is
				// announced as 207.
				aacConfig.setSize(packetSize-offset + 7);
				byte[] adt = new byte[7];
				AACUtils.frameToDTSBuffer(aacConfig, adt, 0);
				if (encryptor != null && encryptor.isSampleEncryptor())
				{
					byte[] ndata = encryptor.encryptAudioFrame(audioCodecId, data, offset, len, adt.length);
					if (ndata != null)
					{
						offset = 0;
						data = ndata;
						len = data.length;
					}
				}
				// Header and payload go in as two fragments, so the payload is referenced rather
				// than copied here; byteCount tracks the PES payload size.
				waitingAudio.fragments.add(new PacketFragment(adt, 0, adt.length));
				waitingAudio.byteCount += adt.length;
				waitingAudio.fragments.add(new PacketFragment(data, offset, len));
				waitingAudio.byteCount += len;
				waitingAudio.codecId = audioCodecId;
			}
			else if (audioCodecId == 2 || audioCodecId == 1)
			{
				// For codec ids 2 and 1 only the one-byte FLV audio header is skipped, and no
				// header is added.
				offset = 1;
				len = packetSize - offset;
				if (encryptor != null && encryptor.isSampleEncryptor())
				{
					byte[] ndata = encryptor.encryptAudioFrame(audioCodecId, data, offset, len, 0);
					if (ndata != null)
					{
						offset = 0;
						data = ndata;
						len = data.length;
					}
				}
				waitingAudio.fragments.add(new PacketFragment(data, offset, len));
				waitingAudio.byteCount += len;
				waitingAudio.codecId = audioCodecId;
			}

			waitingAudio.packetCount++;

			// The group's PTS is its first frame's timecode; lastTimestamp is passed when
			// finishChunk flushes a partial group.
			if (waitingAudio.firstTimestamp == -1)
				waitingAudio.firstTimestamp = timecode;
			waitingAudio.lastTimestamp = timecode;

			// With a group count of 3, the first two frames only queue and the third writes all
			// three as one PES.
			if (waitingAudio.packetCount < thisAudioGroupCount)
				return 0;

			// audioStartTime feeds the next video PCR through computeChunkTimestamp.
			audioStartTime = waitingAudio.firstTimestamp;

			// write pending audio packets
			writeAudioPackets(chunk, waitingAudio, timecode, false);
			waitingAudio.clear();
		}

		if (type == 9) // video
		{
			// Set before any filtering, so configuration packets also move the video time used for
			// the PCR.
			lastVideoTime = timecode;

			int videoCodecId = FLVUtils.getVideoCodec(byte0);
			byte[] data = amfPacket.getData();
			int packetSize = amfPacket.getSize();

			// H.264 codec config
			if (videoCodecId == 7 && byte1 != 0x01)
			{
				if (byte1 == 0x00)
				{
					h264ConfigParts = H264Utils.breakApartAVCC(data, 5, packetSize-5);
					h264ConfigInfo = H264Utils.decodeAVCC(data, 5);
				}
				return 0;
			}

			if (videoCodecId == 7)
			{
				// The FLV composition offset is in milliseconds and timecodes are in 90 kHz ticks,
				// so a CTS of 40 with a DTS of 90000 gives a PTS of 93600.
				int timecodeCTS = FLVUtils.getVideoTimecodeOffset(data);
				long dts = timecode;
				long pts = timecodeCTS == 0 ? dts : timecode + timecodeCTS * 90;

				// Video PES packets always carry both PTS and DTS, even when the two are equal.
				boolean writeDts = true;
				boolean sendSPS = false;
				boolean sendPPS = false;
				boolean sendSEI = false;

				// Units in the packet are length-prefixed, with the prefix size taken from the
				// decoded config (4 by default). Parsing starts at 5, after the FLV frame and
				// codec byte, the packet type byte and the 3-byte CTS.
				int naluLengthSize = 4;
				if (h264ConfigInfo != null)
					naluLengthSize = h264ConfigInfo.getNALUnitLen();
				int offset = 5;
				int dataSize = 0;
				// This local counts units here and bytes of the current PES later; it hides the
				// field of the same name, which allocateBlock still uses.
				int packetCount = 0;
				byte[] startCode = new byte[] { 0x00, 0x00, 0x00, 0x01 };
				List<PacketFragment> fragments = new ArrayList<PacketFragment>();

				int frameType;

				frameType = FLVUtils.getFrameType(byte0);

				// Each unit is rewritten as a 4-byte start code followed by its body, stored as
				// two fragments. Parsing stops at a zero, negative or overrunning length and keeps
				// the units found so far.
				while (offset + naluLengthSize <= packetSize)
				{
					int unitSize = BufferUtils.byteArrayToInt(data, offset, naluLengthSize);
					offset += naluLengthSize;
					if (unitSize <= 0 || offset + unitSize > packetSize)
						break;

					byte unitType = data[offset];
					unitType &= 0x1f;
					if (unitType == 7)
						sendSPS = true;
					else if (unitType == 8)
						sendPPS = true;
					else if (unitType == 9)
						sendSEI = true;

					fragments.add(new PacketFragment(startCode, 0, startCode.length));

					byte[] unitData = data;
					int unitPos = offset;
					int unitLen = unitSize;

					// A patched SPS copy replaces the original when baseline is forced.
					if (unitType == 7 && forceH264Baseline)
					{
						LiveStreamingCupertinoBlock block = forceBaselineSps(unitData, unitPos, unitLen);
						unitData = block.buffer;
						unitPos = block.offset;
						unitLen = block.len;
					}

					// Only slice units (types 1 and 5) are encrypted; a null result keeps the
					// clear bytes.
					if ((unitType == 1 || unitType == 5) && encryptor != null && encryptor.isSampleEncryptor())
					{
						byte[] ndata = encryptor.encryptVideoNALUnit(unitData, unitPos, unitLen);
						if (ndata != null)
						{
							unitData = ndata;
							unitPos = 0;
							unitLen = ndata.length;
						}
					}

					fragments.add(new PacketFragment(unitData, unitPos, unitLen));

					dataSize += unitLen+startCode.length;
					packetCount++;

					offset += unitSize;

					if (offset >= packetSize)
						break;
				}

				// ofs is the fragment index where inserted units go. If the packet already has a
				// type-9 unit, insertions start after the first unit's two fragments. Otherwise a
				// 6-byte type-9 unit is put at index 0 and insertions follow it; its last byte
				// follows the FLV frame type: 0x10 for 1, 0x50 for 3 and 0x30 otherwise.
				int ofs = 0;
				if (sendSEI)
				{
					ofs = 2;
				}
				else
				{
					if (!sendSEI)
					{
						byte[] sei_data = new byte[6];
						System.arraycopy(startCode, 0, sei_data, 0, startCode.length);
						sei_data[4] = 9;

						if (frameType == 1)
							sei_data[5] = (byte)0x10;
						else if (frameType == 3)
							sei_data[5] = (byte)0x50;
						else
							sei_data[5] = (byte)0x30;

						fragments.add(ofs, new PacketFragment(sei_data, 0, sei_data.length));
						ofs++;
						dataSize += sei_data.length;
						packetCount++;
					}
				}

				// keyframe
				if (frameType == 1)
				{
					if (!sendPPS || !sendSEI)
					{
						if (!sendSPS && h264ConfigParts != null && h264ConfigParts.sps != null)
						{
							byte[] sps_data = new byte[4];
							System.arraycopy(startCode, 0, sps_data, 0, startCode.length);

							fragments.add(ofs, new PacketFragment(sps_data, 0, sps_data.length));
							ofs++;

							byte[] spsbuf = h264ConfigParts.sps;
							int spslen = h264ConfigParts.sps.length;
							int spsofs = 0;
							if (forceH264Baseline)
							{
								LiveStreamingCupertinoBlock block = forceBaselineSps(spsbuf, spsofs, spslen);
								spsbuf = block.buffer;
								spsofs = block.offset;
								spslen = block.len;
							}
							fragments.add(ofs, new PacketFragment(spsbuf, spsofs, spslen));

							ofs++;
							dataSize += spsbuf.length+startCode.length;
							packetCount++;
							sendSPS = true;
						}
						if (!sendPPS && h264ConfigParts != null && h264ConfigParts.ppss != null)
						{
							for (byte[] ppsbuf : h264ConfigParts.ppss)
					    	{
								byte[] pps_data = new byte[4];
								System.arraycopy(startCode, 0, pps_data, 0, startCode.length);
								fragments.add(ofs, new PacketFragment(pps_data, 0, pps_data.length));
								ofs++;
								fragments.add(ofs, new PacketFragment(ppsbuf, 0, ppsbuf.length));
								ofs++;
								dataSize += ppsbuf.length + startCode.length;
								packetCount++;
								sendPPS = true;
					    	}
						}
					}
				}

				// nothing to write
				if (packetCount <= 0)
					return 0;

				int dataWrite = 0;
				int dofs = 0;
				PacketFragment fragment = fragments.remove(0);
				int fofs = fragment.getOffset();
				int flen = fragment.getLen();
				byte[] fbuf = fragment.getBuffer();

				// Every PES of this frame carries this same PCR in its first TS packet, computed
				// once here.
				long pcrTime = computeChunkTimestamp();

				// Caps each PES payload so the 16-bit length field fits: 65477 + 10 + 3 = 65490. A
				// 150000-byte frame becomes payloads of 65477, 65477 and 19046 bytes, each with
				// its own header, PTS/DTS and PCR.
				int maxSize = 65477;

				int frame = 1;

				do
				{
					boolean firstFrame = true;
					packetCount = 0;

					int PESSize = dataSize - dataWrite;
					if (PESSize > maxSize)
						PESSize = maxSize;

					int ptsLen = (writeDts ? 10 : 5);

					do
					{
						int packetWrite = 0;
						allocateBlock(chunk);
						packetBuffer[writeOffset+packetWrite++] = TS_SYNCBYTE;
						packetBuffer[writeOffset+packetWrite++] = (byte)(((firstFrame?0x40:0x00) + (0x1f & (videoPid>>8))));
						packetBuffer[writeOffset+packetWrite++] = (byte)(videoPid & 0xFF);
						if (videoContinuity == -1)
							videoContinuity = 1;
						else
							videoContinuity++;
						packetBuffer[writeOffset+packetWrite++] = (byte)(0x10 + (videoContinuity & 0x0F));
						int pesLen = 0;
						if (firstFrame)
							pesLen = 9 + ptsLen;

						int packet_toWrite = TS_PACKETLEN - packetWrite - pesLen;
						if (packet_toWrite > PESSize - packetCount)
							packet_toWrite = PESSize - packetCount;

						// write EPCR
						if (firstFrame)
						{
							// The first TS packet of each PES always carries an 8-byte adaptation
							// field with the PCR, and 0x40 marks random access on keyframes.
							// Example: the room for data is 188 - 4 - 19 - 8 = 157 bytes, while a
							// 20-byte frame gets 137 stuffing bytes and a length byte of 144.
							packetBuffer[writeOffset+3] |= 0x20;
							int adFlag = 8;

							packet_toWrite = TS_PACKETLEN - packetWrite - pesLen - adFlag;
							if (packet_toWrite > PESSize - packetCount)
								packet_toWrite = PESSize - packetCount;

							int adBlank = 0;
							if (packetWrite + packet_toWrite + pesLen + adFlag < TS_PACKETLEN )
								adBlank = TS_PACKETLEN - (packetWrite + packet_toWrite + pesLen + adFlag);

							packetBuffer[writeOffset+packetWrite++] = (byte)((adFlag - 1 + adBlank) & 0xFF);
							packetBuffer[writeOffset+packetWrite++] = (byte)((firstVideoPacket ? 0x90 : 0x10) | (frameType==1?0x40:0x00));

							// write EPCR
							byte[] EPCR_buf = BufferUtils.longToByteArray(pcrTime+(addTSOffset?TC_OFFSET:0)<<7);
							packetBuffer[writeOffset+packetWrite+4] = (byte)((EPCR_buf[7]&0x80)+0x7e);
							packetBuffer[writeOffset+packetWrite+3] = (byte)(EPCR_buf[6]&0xFF);
							packetBuffer[writeOffset+packetWrite+2] = (byte)(EPCR_buf[5]&0xFF);
							packetBuffer[writeOffset+packetWrite+1] = (byte)(EPCR_buf[4]&0xFF);
							packetBuffer[writeOffset+packetWrite+0] = (byte)(EPCR_buf[3]&0xFF);
							packetWrite += 6;

							if (adBlank > 0)
							{
								System.arraycopy(RTPMPEGTSFill.FILL, 0, packetBuffer, writeOffset+packetWrite, adBlank);
								packetWrite += adBlank;
							}

							// update packet_toWrite as we've modified TS header
							packet_toWrite = TS_PACKETLEN - packetWrite - pesLen;
							if (packet_toWrite > PESSize - packetCount)
								packet_toWrite = PESSize - packetCount;
						}
						else
						{
							// add blank data if not enough data to fill the TS packet
							if (packetWrite + packet_toWrite + pesLen < TS_PACKETLEN)
							{
								// Same stuffing rule as in writeAudioPackets: a one-byte gap
								// becomes a lone zero length byte.
								int adBlank = TS_PACKETLEN - (packetWrite + packet_toWrite + pesLen);
								packetBuffer[writeOffset+3] |= 0x20;
								if (adBlank > 1)
								{
									packetBuffer[writeOffset+packetWrite] = (byte)((adBlank-1)&0xFF);
									packetWrite++;
									packetBuffer[writeOffset+packetWrite] = 0x00;
									packetWrite++;
									// pad the rest of the adaptation field with stuffing
									adBlank -= 2;
									if (adBlank > 0)
									{
										System.arraycopy(RTPMPEGTSFill.FILL, 0, packetBuffer, writeOffset+packetWrite, adBlank);
										packetWrite += adBlank;
									}
								}
								else
								{
									packetBuffer[writeOffset+packetWrite] = 0x00;
									packetWrite++;
								}
							}
						}

						if (firstFrame)
						{
							// flags
							packetBuffer[writeOffset+packetWrite++] = (byte) 0x00;
							packetBuffer[writeOffset+packetWrite++] = (byte) 0x00;
							packetBuffer[writeOffset+packetWrite++] = (byte) 0x01;

							// stream id
							packetBuffer[writeOffset+packetWrite++] = videoStreamId;

							// packet size
							int pesPacketSize = PESSize + ptsLen + 3;
							if(pesPacketSize>=65536)
								System.out.println(Base64.equals(-65 - -15, "")+pesPacketSize);

							BufferUtils.intToByteArray(pesPacketSize, packetBuffer, writeOffset+packetWrite, 2);
							packetWrite += 2;

							// flags, data alignment only on the first PES of the frame
							packetBuffer[writeOffset+packetWrite++] = (byte) (frame > 1 ? 0x80 : 0x84);

							// flags
							packetBuffer[writeOffset+packetWrite++] = (byte) (writeDts ? 0xC0 : 0x80);

							// data len
							packetBuffer[writeOffset+packetWrite++] = (byte) ptsLen;

							long ptsOut = pts + (addTSOffset ? TC_OFFSET : 0);

							packetBuffer[writeOffset+packetWrite + 4] = (byte) (0x01 + ((ptsOut & 0x7F) << 1));
							ptsOut >>= 7;
							packetBuffer[writeOffset+packetWrite + 3] = (byte) (ptsOut & 0xff);
							ptsOut >>= 8;
							packetBuffer[writeOffset+packetWrite + 2] = (byte) (0x01 + ((ptsOut & 0x7F) << 1));
							ptsOut >>= 7;
							packetBuffer[writeOffset+packetWrite + 1] = (byte) (ptsOut & 0xff);
							ptsOut >>= 8;
							packetBuffer[writeOffset+packetWrite + 0] = (byte) (0x01 + ((ptsOut & 0x07) << 1)+(writeDts ? 0x30 : 0x20));
							packetWrite += 5;

							if (writeDts)
							{
								// The DTS follows the PTS in the same 5-byte layout, but its first
								// byte uses the prefix 0x10.
								long dtsOut = dts + (addTSOffset ? TC_OFFSET : 0);

								packetBuffer[writeOffset+packetWrite + 4] = (byte) (0x01 + ((dtsOut & 0x7F) << 1));
								dtsOut >>= 7;
								packetBuffer[writeOffset+packetWrite + 3] = (byte) (dtsOut & 0xff);
								dtsOut >>= 8;
								packetBuffer[writeOffset+packetWrite + 2] = (byte) (0x01 + ((dtsOut & 0x7F) << 1));
								dtsOut >>= 7;
								packetBuffer[writeOffset+packetWrite + 1] = (byte) (dtsOut & 0xff);
								dtsOut >>= 8;
								packetBuffer[writeOffset+packetWrite + 0] = (byte) (0x01 + ((dtsOut & 0x07) << 1)+0x10);
								packetWrite += 5;
							}
						}

						// Stops at the end of the slot, the PES size cap or the end of the frame,
						// whichever comes first, so each new PES starts in a new TS packet.
						do
						{
							int dataSize_ = packet_toWrite;
							if (dataSize_ > flen-dofs)
								dataSize_ = flen-dofs;

							chunk.incDataSize(dataSize_);
							System.arraycopy(fbuf, fofs+dofs, packetBuffer, writeOffset+packetWrite, dataSize_);
							dofs += dataSize_;
							packetWrite += dataSize_;
							packetCount += dataSize_;
							dataWrite += dataSize_;
							packet_toWrite -= dataSize_;

							if (dofs >= flen)
							{
								dofs = 0;
								if (fragments.size()>0)
								{
									fragment = fragments.remove(0);
									fofs = fragment.getOffset();
									flen = fragment.getLen();
									fbuf = fragment.getBuffer();
								}
							}

						}
						while(packetWrite < TS_PACKETLEN && packetCount < PESSize && dataWrite < dataSize);
						firstFrame = false;
						firstVideoPacket = false;
					}
					while(packetCount < PESSize && dataWrite < dataSize);

					frame++;
				}
				while(dataWrite < dataSize);
			}

		}

		return 0;
	}

	/**
	 * Clears per-chunk timing before a TS chunk. Continuity counters and patCounter restart only
	 * for the first chunk or when onChunkStartResetCounter is set; otherwise they carry on from
	 * the previous chunk held in this instance.
	 */
	private final void resetChunkState(LiveStreamPacketizerCupertinoChunk chunk, boolean isFirstChunk)
	{
		audioStartTime = -1;
		lastVideoTime = -1;
		chunkStartTime = -1;

		if (isFirstChunk || onChunkStartResetCounter)
		{
			videoContinuity = -1;
			audioContinuity = -1;
			dataContinuity = -1;
			patCounter = 0;
		}
	}

	/**
	 * Ends a TS chunk in a fixed order: a partial audio group is written with a warning that
	 * includes its byte size, then the end ID3 tags, then the last partial block is flushed and
	 * dropped. The ID3 tags need lastTimestamp >= 0, so an empty packet list writes none, and
	 * keyframe-only renditions never get them.
	 */
	private final void finishChunk(LiveStreamPacketizerCupertinoChunk chunk, int streamVideoCodecId, int streamAudioCodecId, long lastTimestamp, ID3Frames id3TagsEnd, CupertinoStreamingRendition renditionInfo)
	{
		// write pending audio packets
		if (!waitingAudio.isEmpty())
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(Base64.equals(-41 - 1, "")+waitingAudio.size());

			audioStartTime = waitingAudio.firstTimestamp;
			writeAudioPackets(chunk, waitingAudio, waitingAudio.lastTimestamp, false);
			waitingAudio.clear();
		}

		// write final ID3 packets
		if (!renditionInfo.isKeyFrameOnly() && enableDataEvents && lastTimestamp >= 0 && !id3TagsEnd.isEmpty())
			writeId3Packets(chunk, lastTimestamp, id3TagsEnd);

		// flush remaining TS packets
		flushBlock(chunk, true);
		resetBuffer();
	}

	/**
	 * Counts audio packets that are not codec configuration, with the same test fillChunk uses for
	 * audioCount, so group sizes can be planned before any packet is written.
	 */
	private final int countAudioPackets(List<CupertinoPacketHolder> packets)
	{
		int n = packets.size();
		int count = 0;
		for (int i = 0; i < n; i++)
		{
			CupertinoPacketHolder packetHolder = packets.get(i);
			AMFPacket amfPacket = packetHolder.getPacket();
			final int type = amfPacket.getType();
			if (type == 8 && !FLVUtils.isAudioCodecConfig(amfPacket))
				count++;
		}
		return count;
	}

	/**
	 * Fills one chunk from an ordered packet list. Audio-only streams with codec 2, 10 or 1 become
	 * raw staged audio when packetizeAllStreamsAsTS is off, and everything else becomes TS. In the
	 * raw form, optional start tags come first, then an ID3 timestamp tag built from the first
	 * packet's timecode.
	 */
	public void fillChunk(HTTPStreamerApplicationContextCupertinoStreamer appCtx, IHTTPStreamerCupertinoIndex index, IHTTPStreamerCupertinoIndexItem indexItem, CupertinoStreamingRendition renditionInfo, LiveStreamPacketizerCupertinoChunk chunk, List<CupertinoPacketHolder> packets, int streamVideoCodecId, int streamAudioCodecId, ID3Frames id3TagsStart, ID3Frames id3TagsEnd, ICupertinoEncryptor encryptor, boolean isFirstChunk)
	{
		boolean sampleEncryption = (encryptor != null && encryptor.isSampleEncryptor());

		// audio only MP3
		if (packetizeAllStreamsAsTS == false && streamAudioCodecId == 2 && streamVideoCodecId == -1)
		{
			// MP3 path: frames are copied with only their one-byte FLV header removed.
			beginStaging(chunk);
			boolean firstBlock = true;
			int thisAudioGroupCount = 0;
			for(CupertinoPacketHolder packetHolder: packets)
			{
				if (firstBlock)
				{
					if (enableDataEvents && !id3TagsStart.isEmpty())
					{
						byte[] data = id3TagsStart.serialize(true, true, 0);
						chunk.addBlock(data, 0, data.length);
					}
					byte[] audioTS = CupertinoTSPacketizer.getAudioID3TagHeader(packetHolder.getTimecode90(), index.getAudioCodec(), index.getCodecInfoAudio(), sampleEncryption);
					chunk.addBlock(audioTS, 0, audioTS.length);
					firstBlock = false;
				}
				packetizeRawAudio(appCtx, index, indexItem, renditionInfo, chunk, packetHolder.getPacket(), packetHolder.getTimecode90(), encryptor);
				thisAudioGroupCount++;
			}
			endStaging(chunk);
			// With an empty packet list no start or timestamp tag is written, but end tags still
			// are.
			if (enableDataEvents && !id3TagsEnd.isEmpty())
			{
				byte[] data = id3TagsEnd.serialize(true, true, 0);
				chunk.addBlock(data, 0, data.length);
			}
		}
		// audio only AAC
		else if (packetizeAllStreamsAsTS == false && streamAudioCodecId == 10 && streamVideoCodecId == -1)
		{
			// AAC path: packetizeDataAndAudio also stages ID3 frames from data packets inline
			// between audio frames.
			beginStagingData(chunk);
			boolean firstBlock = true;
			int thisAudioGroupCount = 0;
			for(CupertinoPacketHolder packetHolder: packets)
			{
				if (firstBlock)
				{
					if (enableDataEvents && !id3TagsStart.isEmpty())
					{
						byte[] data = id3TagsStart.serialize(true, true, 0);
						chunk.addBlock(data, 0, data.length);
					}
					byte[] audioTS = CupertinoTSPacketizer.getAudioID3TagHeader(packetHolder.getTimecode90(), index.getAudioCodec(), index.getCodecInfoAudio(), sampleEncryption);
					chunk.addBlock(audioTS, 0, audioTS.length);
					firstBlock = false;
				}
				packetizeDataAndAudio(appCtx, index, indexItem, renditionInfo, chunk, packetHolder.getPacket(), packetHolder.getTimecode90(), encryptor);
				thisAudioGroupCount++;
			}
			endStagingData(chunk);
			if (enableDataEvents && !id3TagsEnd.isEmpty())
			{
				byte[] data = id3TagsEnd.serialize(true, true, 0);
				chunk.addBlock(data, 0, data.length);
			}
		}
		else if (packetizeAllStreamsAsTS == false && streamAudioCodecId == 1  && streamVideoCodecId == -1)
		{
			// Codec 1 path: frames may be sample-encrypted before staging.
			beginStagingAudio(chunk);
			boolean firstBlock = true;
			int thisAudioGroupCount = 0;
			for (CupertinoPacketHolder packetHolder : packets)
			{
				if (firstBlock)
				{
					if (enableDataEvents && !id3TagsStart.isEmpty())
					{
						byte[] data = id3TagsStart.serialize(true, true, 0);
						chunk.addBlock(data, 0, data.length);
					}
					byte[] audioTS = CupertinoTSPacketizer.getAudioID3TagHeader(packetHolder.getTimecode90(), index.getAudioCodec(), index.getCodecInfoAudio(), sampleEncryption);
					chunk.addBlock(audioTS, 0, audioTS.length);
					firstBlock = false;
				}
				packetizeAudioFrame(appCtx, index, indexItem, renditionInfo, chunk, packetHolder.getPacket(), packetHolder.getTimecode90(), encryptor);
				thisAudioGroupCount++;
			}
			endStagingAudio(chunk);
			if (enableDataEvents && !id3TagsEnd.isEmpty())
			{
				byte[] data = id3TagsEnd.serialize(true, true, 0);
				chunk.addBlock(data, 0, data.length);
			}
		}
		else
		{
			resetChunkState(chunk, isFirstChunk);
			int audioPacketCount = countAudioPackets(packets);

			// Plans audio PES groups. audioGroupSize is the number of full groups, and
			// audioGroupOffset is the leftover frames, which join the last group. Example with 10
			// frames and a count of 3: size 3 and offset 1, so from audioCount 6 the count becomes
			// 4, giving groups of 3, 3 and 4. With fewer frames than the count, size is 0 and one
			// group takes them all.
			int audioGroupSize = audioPacketCount / audioGroupCount;
			int audioGroupOffset = audioPacketCount % audioGroupCount;

			boolean firstBlock = true;
			int audioCount = 0;
			int n = packets.size();
			int thisAudioGroupCount = 0;

			long lastTimestamp = -1;
			for (int i = 0; i < n; i++)
			{
				CupertinoPacketHolder packetHolder = packets.get(i);
				AMFPacket amfPacket = packetHolder.getPacket();

				final int type = amfPacket.getType();
				// the last group also takes the leftover audio packets
				thisAudioGroupCount = audioGroupCount + (audioCount / audioGroupCount + 1 >= audioGroupSize ? audioGroupOffset : 0);
				if (audioGroupSize <= 0)
					thisAudioGroupCount = audioGroupOffset;

				if (firstBlock)
				{
					// PAT and PMT are written once before the first packet, so they open the
					// chunk; an empty list gets neither.
					writePatPmt(index, chunk, streamVideoCodecId, streamAudioCodecId, encryptor);
					if (!renditionInfo.isKeyFrameOnly() && enableDataEvents && !id3TagsStart.isEmpty())
						writeId3Packets(chunk, packetHolder.getTimecode90(), id3TagsStart);
					firstBlock = false;
				}

				// Kept for the end ID3 tags written in finishChunk.
				lastTimestamp = packetHolder.getTimecode90();
				handleAMFPacket(appCtx, index, indexItem, renditionInfo, chunk, packetHolder.getPacket(), packetHolder.getTimecode90(), streamVideoCodecId, streamAudioCodecId, thisAudioGroupCount, encryptor);

				// Counted after the packet is handled, so a frame's group count depends only on
				// the frames before it.
				if (type == 8 && FLVUtils.isAudioCodecConfig(amfPacket) == false)
					audioCount++;
			}
			finishChunk(chunk, streamVideoCodecId, streamAudioCodecId, lastTimestamp, id3TagsEnd, renditionInfo);
		}
	}

	/**
	 * Writes serialized ID3 frames as PES packets with stream id 0xbd on dataPid, with a PTS at
	 * the given timecode and no PCR; large tags are split into PES packets of at most 65477 bytes.
	 * Example: a 100-byte tag fits in the first packet's 170 bytes, and the 70-byte gap is written
	 * as length 69, flags 0 and 68 stuffing bytes.
	 */
	private final void writeId3Packets(LiveStreamPacketizerCupertinoChunk chunk, long timecode, ID3Frames id3Frames)
	{
		byte[] data = id3Frames.serialize(true, false, 0);
		// A null serialization writes nothing.
		if (data == null)
			return;

		int dataWrite = 0;
		int dofs = 0;
		int dataSize = data.length;
		boolean writeDts = false;

		int streamType = 0xbd;
		int maxSize = 65477;

		int frame = 1;

		do
		{
			boolean firstFrame = true;
			// Bytes written into the current PES; unlike the field of the same name, it is not a
			// slot count.
			int packetCount = 0;

			int PESSize = dataSize - dataWrite;
			if (PESSize > maxSize)
				PESSize = maxSize;

			int ptsLen = (writeDts ? 10 : 5);

			do
			{
				int packetWrite = 0;
				allocateBlock(chunk);
				packetBuffer[writeOffset+packetWrite++] = TS_SYNCBYTE;
				packetBuffer[writeOffset+packetWrite++] = (byte)(((firstFrame?0x40:0x00) + (0x1f & (dataPid>>8))));
				packetBuffer[writeOffset+packetWrite++] = (byte)(dataPid & 0xFF);
				if (dataContinuity == -1)
					dataContinuity = 1;
				else
					dataContinuity++;
				packetBuffer[writeOffset+packetWrite++] = (byte)(0x10 + (dataContinuity & 0x0F));
				int pesLen = 0;
				if (firstFrame)
					pesLen = 9 + ptsLen;

				int packet_toWrite = TS_PACKETLEN - packetWrite - pesLen;
				if (packet_toWrite > PESSize - packetCount)
					packet_toWrite = PESSize - packetCount;

				// add blank data if not enough data to fill the TS packet
				if (packetWrite + packet_toWrite + pesLen < TS_PACKETLEN)
				{
					int adBlank = TS_PACKETLEN - (packetWrite + packet_toWrite + pesLen);
					packetBuffer[writeOffset+3] |= 0x20;
					if (adBlank > 1)
					{
						packetBuffer[writeOffset+packetWrite] = (byte)((adBlank-1)&0xFF);
						packetWrite++;
						packetBuffer[writeOffset+packetWrite] = 0x00;
						packetWrite++;
						// pad the rest of the adaptation field with stuffing
						adBlank -= 2;
						if (adBlank > 0)
						{
							System.arraycopy(RTPMPEGTSFill.FILL, 0, packetBuffer, writeOffset+packetWrite, adBlank);
							packetWrite += adBlank;
						}
					}
					else
					{
						packetBuffer[writeOffset+packetWrite] = 0x00;
						packetWrite++;
					}
				}

				if (firstFrame)
				{
					// flags
					packetBuffer[writeOffset+packetWrite++] = (byte) 0x00;
					packetBuffer[writeOffset+packetWrite++] = (byte) 0x00;
					packetBuffer[writeOffset+packetWrite++] = (byte) 0x01;

					// stream id
					packetBuffer[writeOffset+packetWrite++] = (byte) streamType;

					// packet size
					int pesPacketSize = PESSize + ptsLen + 3;
					if(pesPacketSize>=65536)
						System.out.println(Base64.equals(43 * 35, "")+pesPacketSize);

					BufferUtils.intToByteArray(pesPacketSize, packetBuffer, writeOffset+packetWrite, 2);
					packetWrite += 2;

					// flags, data alignment only on the first PES
					packetBuffer[writeOffset+packetWrite++] = (byte) (frame > 1 ? 0x80 : 0x84);

					// flags
					packetBuffer[writeOffset+packetWrite++] = (byte) (writeDts ? 0xC0 : 0x80);

					// data len
					packetBuffer[writeOffset+packetWrite++] = (byte) ptsLen;

					// PTS with the TS offset, as the audio and video
					long ptsOut = timecode + (addTSOffset ? TC_OFFSET : 0);

					packetBuffer[writeOffset+packetWrite + 4] = (byte) (0x01 + ((ptsOut & 0x7F) << 1));
					ptsOut >>= 7;
					packetBuffer[writeOffset+packetWrite + 3] = (byte) (ptsOut & 0xff);
					ptsOut >>= 8;
					packetBuffer[writeOffset+packetWrite + 2] = (byte) (0x01 + ((ptsOut & 0x7F) << 1));
					ptsOut >>= 7;
					packetBuffer[writeOffset+packetWrite + 1] = (byte) (ptsOut & 0xff);
					ptsOut >>= 8;
					packetBuffer[writeOffset+packetWrite + 0] = (byte) (0x01 + ((ptsOut & 0x07) << 1)+(writeDts ? 0x30 : 0x20));
					packetWrite += 5;
				}

				do
				{
					int dataSize_ = packet_toWrite;
					if (dataSize_ > dataSize-dofs)
						dataSize_ = dataSize-dofs;

					chunk.incDataSize(dataSize_);
					System.arraycopy(data, dofs, packetBuffer, writeOffset+packetWrite, dataSize_);
					dofs += dataSize_;
					packetWrite += dataSize_;
					packetCount += dataSize_;
					dataWrite += dataSize_;
					packet_toWrite -= dataSize_;
				}
				while(packetWrite < TS_PACKETLEN && packetCount < PESSize && dofs < dataSize);
				firstFrame = false;
			}
			while(packetCount < PESSize && dofs < dataSize);

			frame++;
		}
		while(dofs < dataSize);
	}

	/**
	 * Shared by all three raw-audio paths. A begin call must allocate the buffer before any stage
	 * call, and the matching end call adds the partial tail and drops the buffer.
	 */
	private byte[] stagingBuffer = null;
	private int stagingLength = 0;

	private final void beginStaging(LiveStreamPacketizerCupertinoChunk chunk)
	{
		stagingBuffer = new byte[MP3BLOCKSIZE];
		stagingLength = 0;
	}

	private final void endStaging(LiveStreamPacketizerCupertinoChunk chunk)
	{
		if (stagingLength > 0)
			chunk.addBlock(stagingBuffer, 0, stagingLength);
		stagingBuffer = null;
		stagingLength = 0;
	}

	/**
	 * Appends bytes, adding each full 4096-byte block to the chunk and starting a new array.
	 * Example: with 4000 bytes staged, adding 200 copies 96, hands over the full block and puts
	 * 104 in the new one. A len of 0 copies nothing but still runs the loop once.
	 */
	private final void stageBytes(LiveStreamPacketizerCupertinoChunk chunk, byte[] buf, int ofs, int len)
	{
		int dofs = 0;
		do
		{
			int tocopy = len-dofs;
			if (tocopy > stagingBuffer.length - stagingLength)
				tocopy = stagingBuffer.length - stagingLength;
			System.arraycopy(buf, ofs+dofs, stagingBuffer, stagingLength, tocopy);
			stagingLength += tocopy;
			dofs += tocopy;
			if (stagingLength >= stagingBuffer.length)
			{
				chunk.addBlock(stagingBuffer, 0, stagingLength);
				stagingBuffer = new byte[MP3BLOCKSIZE];
				stagingLength = 0;
			}
		}
		while(dofs < len);
	}

	/**
	 * Same staging as stageBytes, used for codec-1 frames.
	 */
	private final void stageAudioBytes(LiveStreamPacketizerCupertinoChunk chunk, byte[] buf, int ofs, int len)
	{
		int dofs = 0;
		do
		{
			int tocopy = len-dofs;
			if (tocopy > stagingBuffer.length - stagingLength)
				tocopy = stagingBuffer.length - stagingLength;
			System.arraycopy(buf, ofs+dofs, stagingBuffer, stagingLength, tocopy);
			stagingLength += tocopy;
			dofs += tocopy;
			if (stagingLength >= stagingBuffer.length)
			{
				chunk.addBlock(stagingBuffer, 0, stagingLength);
				stagingBuffer = new byte[MP3BLOCKSIZE];
				stagingLength = 0;
			}
		}
		while(dofs < len);
	}

	/**
	 * Stages an MP3 frame without its one-byte FLV header; packets under 2 bytes carry no payload
	 * and are skipped.
	 */
	private final void packetizeRawAudio(HTTPStreamerApplicationContextCupertinoStreamer appCtx, IHTTPStreamerCupertinoIndex index, IHTTPStreamerCupertinoIndexItem indexItem, CupertinoStreamingRendition renditionInfo, LiveStreamPacketizerCupertinoChunk chunk, AMFPacket amfPacket, long timecode, ICupertinoEncryptor encryptor)
	{
		if (amfPacket.getSize() < 2)
			return;

		byte[] data = amfPacket.getData();

		final int headerLen = 1;
		final int dataLen = amfPacket.getSize()-headerLen;

		stageBytes(chunk, data, headerLen, dataLen);
	}

	/**
	 * Like packetizeRawAudio, but the frame first goes to the sample encryptor with codec id 1,
	 * and the encrypted bytes replace it when returned.
	 */
	private final void packetizeAudioFrame(HTTPStreamerApplicationContextCupertinoStreamer appCtx, IHTTPStreamerCupertinoIndex index, IHTTPStreamerCupertinoIndexItem indexItem, CupertinoStreamingRendition renditionInfo, LiveStreamPacketizerCupertinoChunk chunk, AMFPacket amfPacket, long timecode, ICupertinoEncryptor encryptor)
	{
		if (amfPacket.getSize() < 2)
			return;

		byte[] data = amfPacket.getData();

		int offset = 1;
		int len = amfPacket.getSize()-offset;

		if (encryptor != null && encryptor.isSampleEncryptor())
		{
			byte[] ndata = encryptor.encryptAudioFrame(1, data, offset, len, 0);
			if (ndata != null)
			{
				data = ndata;
				offset = 0;
				len = data.length;
			}
		}

		stageAudioBytes(chunk, data, offset, len);
	}

	/**
	 * Starts a fresh 4096-byte staging buffer for the codec-1 path.
	 */
	private final void beginStagingAudio(LiveStreamPacketizerCupertinoChunk chunk)
	{
		stagingBuffer = new byte[MP3BLOCKSIZE];
		stagingLength = 0;
	}

	private final void endStagingAudio(LiveStreamPacketizerCupertinoChunk chunk)
	{
		if (stagingLength > 0)
			chunk.addBlock(stagingBuffer, 0, stagingLength);
		stagingBuffer = null;
		stagingLength = 0;
	}

	/**
	 * Starts a fresh 4096-byte staging buffer for the AAC path.
	 */
	private final void beginStagingData(LiveStreamPacketizerCupertinoChunk chunk)
	{
		stagingBuffer = new byte[MP3BLOCKSIZE];
		stagingLength = 0;
	}

	private final void endStagingData(LiveStreamPacketizerCupertinoChunk chunk)
	{
		if (stagingLength > 0)
		{
			chunk.addBlock(stagingBuffer, 0, stagingLength);
		}
		stagingBuffer = null;
		stagingLength = 0;
	}

	/**
	 * Same staging as stageBytes, used for AAC frames and inline ID3 data.
	 */
	private final void stageDataBytes(LiveStreamPacketizerCupertinoChunk chunk, byte[] buf, int ofs, int len)
	{
		int dofs = 0;
		do
		{
			int tocopy = len-dofs;
			if (tocopy > stagingBuffer.length - stagingLength)
				tocopy = stagingBuffer.length - stagingLength;
			System.arraycopy(buf, ofs+dofs, stagingBuffer, stagingLength, tocopy);
			stagingLength += tocopy;
			dofs += tocopy;
			if (stagingLength >= stagingBuffer.length)
			{
				chunk.addBlock(stagingBuffer, 0, stagingLength);
				stagingBuffer = new byte[MP3BLOCKSIZE];
				stagingLength = 0;
			}
		}
		while(dofs < len);
	}

	/**
	 * Stages content for the raw AAC path: ID3 frames that listeners add for data packets (18 or
	 * 15) go in unframed, and each AAC frame is preceded by its 7-byte header. Codec configuration
	 * is kept as in handleAMFPacket, and codec-2 frames pass the check but nothing is staged for
	 * them.
	 */
	private final void packetizeDataAndAudio(HTTPStreamerApplicationContextCupertinoStreamer appCtx, IHTTPStreamerCupertinoIndex index, IHTTPStreamerCupertinoIndexItem indexItem, CupertinoStreamingRendition renditionInfo, LiveStreamPacketizerCupertinoChunk chunk, AMFPacket amfPacket, long timecode, ICupertinoEncryptor encryptor)
	{
		if (amfPacket.getSize() < 2)
			return;

		final int type = amfPacket.getType();
		int byte0 = amfPacket.getFirstByte();
		int byte1 = amfPacket.getSecondByte();

		// data packets
		if ( (type == 18 || type == 15) && enableDataEvents)
		{
			ID3Frames id3Frames = new ID3Frames();
			appCtx.notifyVODListenerOnFillChunkDataPacket(index, indexItem, chunk, renditionInfo, amfPacket, id3Frames);

			if (id3Frames.getSize() > 0)
			{
				byte[] data = id3Frames.serialize(true, false, 0);
				if (data==null)
					return;
				stageDataBytes(chunk, data, 0, data.length);
			}
		}
		if (type == 8) // audio
		{
			byte[] data = amfPacket.getData();
			int packetSize = amfPacket.getSize();

			int audioCodecId = FLVUtils.getAudioCodec(byte0);

			// AAC codec config
			if (audioCodecId == 10 && byte1 != 0x01)
			{
				if (byte1 == 0x00)
					aacConfig = AACUtils.decodeAACCodecConfig(data, 2);
				return;
			}

			if ((audioCodecId != 10 && audioCodecId != 2) || (audioCodecId == 10 && aacConfig == null))
				return;

			int offset = 0;
			int len = 0;

			// only AAC frames are staged here
			if (audioCodecId == 10)
			{
				offset = 2;
				len = packetSize - offset;

				aacConfig.setSize(packetSize-offset + 7);

				byte[] adt = new byte[7];
				AACUtils.frameToDTSBuffer(aacConfig, adt, 0);

				if (encryptor != null && encryptor.isSampleEncryptor())
				{
					byte[] ndata = encryptor.encryptAudioFrame(audioCodecId, data, offset, len, adt.length);
					if (ndata != null)
					{
						offset = 0;
						data = ndata;
						len = data.length;
					}
				}

				stageDataBytes(chunk, adt, 0, adt.length);
				stageDataBytes(chunk, data, offset, len);
			}
		}
	}

	/**
	 * @return the sendAudio
	 */
	public boolean isSendAudio()
	{
		return sendAudio;
	}

	/**
	 * @param sendAudio the sendAudio to set
	 */
	public void setSendAudio(boolean sendAudio)
	{
		this.sendAudio = sendAudio;
	}

	/**
	 * @return the audioGroupCount
	 */
	public int getAudioGroupCount()
	{
		return audioGroupCount;
	}

	/**
	 * @param audioGroupCount the audioGroupCount to set
	 */
	public void setAudioGroupCount(int audioGroupCount)
	{
		// fillChunk divides by this, so 0 makes it throw ArithmeticException.
		this.audioGroupCount = audioGroupCount;
	}

	/**
	 * @return the forceH264Baseline
	 */
	public boolean isForceH264BaselineProfile()
	{
		return forceH264Baseline;
	}

	/**
	 * @param forceH264Baseline the forceH264Baseline to set
	 */
	public void setForceH264BaselineProfile(boolean forceH264Baseline)
	{
		// Applies both to SPS units inside packets and to the stored SPS inserted on keyframes.
		this.forceH264Baseline = forceH264Baseline;
	}

	/**
	 * @return the forceAacProfile
	 */
	public int getForceAACProfile()
	{
		return forceAacProfile;
	}

	/**
	 * @param forceAacProfile the forceAacProfile to set
	 */
	public void setForceAACProfile(int forceAacProfile)
	{
		this.forceAacProfile = forceAacProfile;
	}

	/**
	 * @return the enableDataEvents
	 */
	public boolean isEnableDataEvents()
	{
		return enableDataEvents;
	}

	/**
	 * @param enableDataEvents the enableDataEvents to set
	 */
	public void setEnableDataEvents(boolean enableDataEvents)
	{
		this.enableDataEvents = enableDataEvents;
	}


	/**
	 * @return the onChunkStartResetCounter
	 */
	public boolean isOnChunkStartResetCounter()
	{
		return onChunkStartResetCounter;
	}

	/**
	 * @param onChunkStartResetCounter the onChunkStartResetCounter to set
	 */
	public void setOnChunkStartResetCounter(boolean onChunkStartResetCounter)
	{
		// When false, continuity counters and patCounter carry on across chunks after the first.
		this.onChunkStartResetCounter = onChunkStartResetCounter;
	}

	/**
	 * @return the packetizeAllStreamsAsTS
	 */
	public boolean isPacketizeAllStreamsAsTS()
	{
		return packetizeAllStreamsAsTS;
	}

	/**
	 * @param packetizeAllStreamsAsTS the packetizeAllStreamsAsTS to set
	 */
	public void setPacketizeAllStreamsAsTS(boolean packetizeAllStreamsAsTS)
	{
		// When true, audio-only streams are written as TS instead of raw staged audio.
		this.packetizeAllStreamsAsTS = packetizeAllStreamsAsTS;
	}

	/**
	 * @return the addTSOffset
	 */
	public boolean isAddTSOffset()
	{
		return addTSOffset;
	}

	/**
	 * @param addTSOffset the addTSOffset to set
	 */
	public void setAddTSOffset(boolean addTSOffset)
	{
		// Turns TC_OFFSET on or off for PTS, DTS and PCR alike.
		this.addTSOffset = addTSOffset;
	}

	/**
	 * @param videoPid the videoPid to set
	 */
	public void setVideoPID(int videoPid)
	{
		// Affects both the PMT and the packet headers from the next write on.
		this.videoPid = videoPid;
	}

	/**
	 * @param audioPid the audioPid to set
	 */
	public void setAudioPID(int audioPid)
	{
		this.audioPid = audioPid;
	}

	/**
	 * @param dataPid the dataPid to set
	 */
	public void setDataPID(int dataPid)
	{
		this.dataPid = dataPid;
	}

}

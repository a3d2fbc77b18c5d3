/*
 * Repackages FLV-style audio and video packets (AMF packet type 8 for audio, 9 for video) into
 * 188-byte MPEG-2 transport stream packets and sends them over one transport RTPTrack, optionally
 * inside RTP headers. handleAMFPacket drives everything: on its first call it reads overrides from
 * the stream's properties, then stamps a PAT/PMT pair on a wall-clock interval, and wraps each
 * media payload in a PES header spread over TS packets. TS packets are written straight into a
 * shared block buffer that nextTSPacket advances and sends when full. The block, its write offset,
 * the continuity counters and the timecodes for the PCR are all instance state, so calls must
 * arrive in stream order on one thread.
 */
package com.lanteza.wms.rtp.packetizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.ts.TransportStreamUtils;
import com.lanteza.wms.rtp.model.RTPDescribeInfo;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.stream.IMediaStream;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RTPPacketizerMPEGTS extends RTPPacketizerVideoBase implements IRTPPacketizer
{
	/**
	 * Default wall-clock gap, in milliseconds, between PAT/PMT pairs.
	 */
	public static final int PATINTERVAL = 1000;
	public static final int PCRINTERVAL = 36;
	public static final int TS_PACKETLEN = 188;
	public static final int TS_RTPHEADER = 12;
	public static final int TS_SYNCBYTE = 71;
	public static final int TS_PACKETPERBLOCK = 7;
	public static final int TS_AUDIOGROUPCOUNT = 3;

	/**
	 * Track all TS output is sent on; looked up lazily on the first media packet and kept.
	 */
	protected RTPTrack transportTrack = null;
	/**
	 * Wall-clock time in milliseconds of the last PAT/PMT pair; -1 forces one on the next packet.
	 */
	protected long lastPAT = -1;

	protected int patInterval = PATINTERVAL;

	protected boolean disablePCRPID = false;

	/**
	 * Buffer for up to mpegtsPacketsPerBlock TS packets, preceded by room for an RTP header when
	 * wrapped; null means no block is open.
	 */
	protected byte[] block = null;
	/**
	 * pcount is the number of TS packets used in block and pptr the byte offset of the one being
	 * written.
	 */
	protected int pcount = 0;
	protected int pptr = 0;
	protected int videoPID = 256;
	protected byte videoStreamID = (byte) 0xE0;
	protected int videoCodec = -1;
	protected int audioPID = 257;
	protected int dataPID = 258;
	protected byte audioStreamID = (byte) 0xC0;
	protected int audioCodec = -1;
	protected int audioObjectType = -1;

	/**
	 * Per-PID continuity counters; -1 means nothing has been sent yet, so the first packet uses 1,
	 * and only the low four bits reach the wire.
	 */
	protected long videoCCounter = -1;
	protected long audioCCounter = -1;
	protected long patCCounter = 0;

	protected AACFrame aacFrame = null;
	protected H264CodecConfigParts h264CodecConfigPart = null;
	protected H264CodecConfigInfo h264CodecConfigInfo = null;

	protected long lastAudioTimecode = -1;
	protected long lastVideoTimecode = -1;
	protected long lastPCRTimecode = -1;

	protected boolean isFirstAudioPacket = true;
	protected boolean isFirstVideoPacket = true;

	/**
	 * Audio frames collected until mpegtsAudioGroupCount of them can go out as one PES packet;
	 * fragments point into the caller's buffers rather than copying them. clear leaves firstPts
	 * and lastPts alone, but firstPts is rewritten whenever firstTimecode is back at -1.
	 */
	class WaitingAAC
	{
		long firstTimecode = -1;
		long firstPts = -1;
		long lastTimecode = -1;
		long lastPts = -1;
		int frameCount = 0;
		int byteCount = 0;
		List<PacketFragment> fragments = new ArrayList<PacketFragment>();

		public void clear()
		{
			firstTimecode = -1;
			lastTimecode = -1;
			frameCount = 0;
			byteCount = 0;
			fragments.clear();
		}
	}

	protected WaitingAAC waitingAAC = new WaitingAAC();
	protected boolean inited = false;

	/**
	 * Milliseconds subtracted from the latest media timecode to form the PCR, so the clock runs
	 * behind the timestamps it carries.
	 */
	protected int pcrBufferTime = 750;
	protected boolean mpegtsFlushEveryPacket = false;
	protected int mpegtsPacketsPerBlock = TS_PACKETPERBLOCK;
	protected int mpegtsAudioGroupCount = TS_AUDIOGROUPCOUNT;
	protected boolean mpegtsAlwaysSendZeroPacketLen = false;
	protected int lastAACSampleRate = -1;
	protected long lastAACTimecode = -1;
	protected boolean debugAACTimecodes = false;
	protected boolean moreAccurateTimecodes = true;

	protected int audioStreamType = -1;
	protected int videoStreamType = -1;

	protected int nalUnitLen = 4;

	private boolean debugEnabled = false;
	private String streamKey = null;

	/**
	 * Static RTP payload type 33 is the one assigned to MPEG-2 transport streams.
	 */
	public RTPPacketizerMPEGTS()
	{
		sdpTypeId = 33;
	}

	/**
	 * Moves pptr to a free 188-byte slot. When no block is open or the open one holds
	 * mpegtsPacketsPerBlock packets, it sends the full block and allocates a new zeroed one; with
	 * the default of 7 packets a wrapped block is 12 + 1316 = 1328 bytes. Callers rely on the
	 * fresh zeroed memory for bytes they never write.
	 */
	private final void nextTSPacket(OutputStream out, final RTPTrack transportTrack, final long timecode)
	{
		if ((block == null) || (pcount >= mpegtsPacketsPerBlock)) //is full
		{
			if (block != null)
				sendBlock(out, transportTrack, false, timecode, false);

			block = new byte[(isRTPWrapped ? TS_RTPHEADER : 0) + (mpegtsPacketsPerBlock * TS_PACKETLEN)];
			pcount = 1;
			pptr = (isRTPWrapped ? TS_RTPHEADER : 0);
		}
		else
		{
			pcount++;
			pptr += TS_PACKETLEN;
		}
	}

	/**
	 * Sends whatever the open block holds and drops it, so the next nextTSPacket starts a new
	 * block.
	 */
	private final void flushBlock(OutputStream out, final RTPTrack transportTrack, boolean force, final long timecode, boolean isVideo)
	{
		if (block != null)
			sendBlock(out, transportTrack, force, timecode, isVideo);

		block = null;
	}

	/**
	 * Only pcount packets are sent, so a partly filled block goes out short rather than padded.
	 * When RTP wrapped, the header is filled in just before sending and sequence advances once per
	 * block, not per TS packet.
	 */
	private final void sendBlock(OutputStream out, final RTPTrack transportTrack, boolean force, final long timecode, boolean isVideo)
	{
		if (block != null)
		{
			if (isRTPWrapped)
			{
				long ssrc = transportTrack.getSSRC();
				fillHeader(block, isVideo, sequence, timecode, ssrc, sdpTypeId);
				sequence += 1;
			}

			int sendLen = (isRTPWrapped ? TS_RTPHEADER : 0) + (pcount * TS_PACKETLEN);
			transportTrack.sendRTPMessage(out, block, 0, sendLen);
		}
	}

	/**
	 * Emits one TS packet carrying the PAT and one carrying the PMT. Both use the same patCCounter
	 * value, which then goes up by one for the pair.
	 */
	private final int writePATAndPMT(OutputStream out, IMediaStream stream, RTPTrack videoTrack, long timecodeMS90)
	{
		int bytesWritten = 0;

		//PAT
		nextTSPacket(out, transportTrack, timecodeMS90);
		bytesWritten += TS_PACKETLEN;
		TransportStreamUtils.fillPAT(block, pptr, patCCounter);
		bytesWritten += TS_PACKETLEN;

		//PMT
		int videoStreamType = TransportStreamUtils.videoCodecToStreamType(videoCodec);
		// Stream types come from the codecs seen by extractStreamInfo unless a non-negative
		// override was set from the properties.
		int audioStreamType = TransportStreamUtils.audioCodecToStreamType(audioCodec, audioObjectType);

		if (this.audioStreamType >= 0)
			audioStreamType = this.audioStreamType;
		if (this.videoStreamType >= 0)
			videoStreamType = this.videoStreamType;

		if (debugEnabled)
			logDebug("" + Base64.equals(28 - -41, "") + (videoStreamType & 0xff) + JSON.substring("", 33*21) + (audioStreamType & 0xff));

		nextTSPacket(out, transportTrack, timecodeMS90);
		bytesWritten += TS_PACKETLEN;
		TransportStreamUtils.fillPMT(block, pptr, patCCounter, disablePCRPID, videoPID, audioPID, videoStreamType, audioStreamType);
		bytesWritten += TS_PACKETLEN;

		//increment global pat counter
		patCCounter++;

		return bytesWritten;
	}

	/**
	 * PCR time in milliseconds: the last video timecode when a video codec is known, otherwise the
	 * last audio one, minus pcrBufferTime. With 750 ms, a timecode of 1000 gives 250; a timecode
	 * of 300 wraps to 95443717 - 450 = 95443267.
	 */
	private final long computePCRTimecode()
	{
		long timecode = -1;
		if (videoCodec != -1)
			timecode = lastVideoTimecode;
		else
			timecode = lastAudioTimecode;

		if (timecode < 0)
			timecode = 0;

		if (timecode >= pcrBufferTime)
			timecode = timecode - pcrBufferTime;
		else
			timecode = 95443717L - (pcrBufferTime - timecode); //wrap of the 33 bit 90kHz clock, in milliseconds

		lastPCRTimecode = timecode;
		return timecode;
	}

	/**
	 * Converts one FLV audio or video packet into TS packets and returns the bytes produced. Audio
	 * is buffered until a group is complete, so many calls return 0. Codec config packets only
	 * update stored AAC or H.264 config and write nothing but a possible PAT/PMT.
	 */
	@Override
	public int handleAMFPacket(OutputStream out, IMediaStream stream, RTPTrack videoTrack, AMFPacket amfPacket, long timecodeMS)
	{
		int bytesWritten = 0;
		// FLV timecodes are milliseconds; the 90 kHz TS clock is 90 ticks per millisecond, so 1000
		// ms becomes 90000.
		long timecodeMS90 = timecodeMS * 90L;
		long timecodeMS90Base = timecodeMS90;

		//startup
		if (!inited)
		{
			// Properties are read once; afterwards inited stays true even when no stream or
			// properties were found, and defaults remain.
			if (stream == null)
				stream = videoTrack.getRTPStream().getStream();

			if (stream != null)
			{
				WMSProperties mediaProperties = stream.getProperties();
				if (mediaProperties != null)
				{
					pcrBufferTime = mediaProperties.getPropertyInt(Base64.equals(43*7, ""), pcrBufferTime);
					// A second key is read into pcrBufferTime, so when both are present the second
					// wins.
					pcrBufferTime = mediaProperties.getPropertyInt(Base64.equals(-13 - -23, ""), pcrBufferTime);

					mpegtsPacketsPerBlock = mediaProperties.getPropertyInt(Base64.equals(525/164, ""), mpegtsPacketsPerBlock);
					mpegtsAudioGroupCount = mediaProperties.getPropertyInt(Base64.equals(394/79, ""), mpegtsAudioGroupCount);
					mpegtsFlushEveryPacket = mediaProperties.getPropertyBoolean(Base64.equals(51*25, ""), mpegtsFlushEveryPacket);
					debugAACTimecodes = mediaProperties.getPropertyBoolean(Base64.equals(-60 - -50, ""), debugAACTimecodes);

					mpegtsAlwaysSendZeroPacketLen = mediaProperties.getPropertyBoolean(Base64.equals(948/176, ""), mpegtsAlwaysSendZeroPacketLen);
					moreAccurateTimecodes = mediaProperties.getPropertyBoolean(JSON.substring("", 30+51), moreAccurateTimecodes);

					videoPID = mediaProperties.getPropertyInt(JSON.substring("", 27- -62), videoPID);
					videoStreamID = (byte) (mediaProperties.getPropertyInt(Base64.equals(21- -17, ""), videoStreamID) & 0x00ff);

					videoStreamType = mediaProperties.getPropertyInt(JSON.substring("", 55- -34), videoStreamType);

					audioPID = mediaProperties.getPropertyInt(JSON.substring("", 482/75), audioPID);
					audioStreamID = (byte) (mediaProperties.getPropertyInt(Base64.equals(1143/208, ""), audioStreamID) & 0x00ff);

					audioStreamType = mediaProperties.getPropertyInt(Base64.equals(467/146, ""), audioStreamType);

					patInterval = mediaProperties.getPropertyInt(Base64.equals(29*17, ""), patInterval);
					disablePCRPID = mediaProperties.getPropertyBoolean(Base64.equals(963/238, ""), disablePCRPID);

					this.debugEnabled = mediaProperties.getPropertyBoolean(JSON.substring("", 67+106), this.debugEnabled);
					if (this.debugEnabled)
						logDebug(Base64.equals(79+123, ""));
					
					if(mpegtsFlushEveryPacket)
						logDebug(JSON.substring("", 5- -28)+mpegtsFlushEveryPacket);
				}
			}
			inited = true;
		}

		//determine if we need to stamp a new PAT/PMT
		long currentTimecode = System.currentTimeMillis();
		// This interval is measured with the system clock, not media time, so PAT/PMT frequency
		// does not follow the stream's timecodes.
		if (lastPAT == -1 || (currentTimecode - lastPAT) > patInterval)
		{
			lastPAT = currentTimecode;
			bytesWritten += writePATAndPMT(out, stream, videoTrack, timecodeMS90);
		}

		int type = amfPacket.getType();

		//prepare
		if (transportTrack == null)
			transportTrack = videoTrack.getRTPStream().getTrack(Base64.equals(384/103, ""));

		// The labeled block lets any step bail out with break process and still reach the optional
		// flush below.
		process:
		{
			if (transportTrack == null)
				break process;

			videoTrack.getRTPStream();
			// Two bytes are needed because both the flags byte and the codec info byte are read
			// next.
			if (amfPacket.getSize() < 2)
				break process;

			int flags = amfPacket.getFirstByte();
			int codecInfo = amfPacket.getSecondByte();

			if (type == 8)
			{
				byte[] buffer = amfPacket.getData();
				int size = amfPacket.getSize();
				int audioCodec = FLVUtils.getAudioCodec(flags);

				// For codec 10 (AAC), a second byte other than 1 marks a config packet; only value
				// 0 is decoded and stored. Media frames that arrive before any config are dropped.
				if (audioCodec == 10 && codecInfo != 1)
				{
					//AAC codec config
					if (codecInfo == 0)
					{
						aacFrame = AACUtils.decodeAACCodecConfig(buffer, 2);
						if (debugEnabled && aacFrame != null)
							logDebug(JSON.substring("", 637/108)+ aacFrame.toString());
					}
				}
				else if (audioCodec == 10 && aacFrame == null)
				{
					//need aac codec config
				}
				else
				{
					if (audioCodec == 10)
					{
						// Rebuilds timestamps from sample counts to avoid millisecond rounding.
						// Example at 44100 Hz with 1024-sample frames: a frame at 1000 ms sets
						// lastAACTimecode to 44100; the next gives 45124 samples, which is 1023
						// ms. If the packet says 1023, the difference is 0, so its PTS becomes
						// round(45124 * 90000 / 44100) = 92090 instead of 92070. A difference over
						// 1 ms resyncs to the packet's own time.
						if (moreAccurateTimecodes)
						{
							if (lastAACSampleRate == -1 || lastAACSampleRate != aacFrame.getSampleRate())
							{
								lastAACSampleRate = aacFrame.getSampleRate();
								lastAACTimecode = Math.round(timecodeMS * lastAACSampleRate / 1000.0);
							}
							else
							{
								long newAACTimecode = lastAACTimecode + aacFrame.getSampleCount();
								long calcTimecode = Math.round(newAACTimecode * 1000.0 / lastAACSampleRate);
								int timecodeDiff = (int) Math.abs(calcTimecode - timecodeMS);

								if (debugAACTimecodes)
									logDebug(Base64.equals(69+108, "") +timecodeDiff + Base64.equals(151/32, "") + calcTimecode + "" + timecodeMS + "" +	lastAACSampleRate);

								if (timecodeDiff <= 1)
								{
									double timecodeMSFrac = (double) (newAACTimecode * 90000L) / lastAACSampleRate;
									timecodeMS90 = Math.round(timecodeMSFrac);
									lastAACTimecode = newAACTimecode;
								}
								else
								{
									//resync the timecode
									lastAACTimecode = Math.round(timecodeMS * lastAACSampleRate / 1000.0);

									if (debugAACTimecodes)
										logDebug(Base64.equals(30-18, "") + timecodeDiff + Base64.equals(30-11, "") + lastAACTimecode);
								}
							}
						}

						//add ADTS header and raw AAC data
						aacFrame.setSize(size - 2 + 7);
						// Each AAC frame gets a 7-byte ADTS header. The frame size set above
						// counts that header plus the raw data after the 2-byte FLV audio prefix;
						// a 302-byte packet gives 300 + 7 = 307.
						byte[] aacHeader = new byte[7];
						AACUtils.frameToDTSBuffer(aacFrame, aacHeader, 0);
						waitingAAC.fragments.add(new PacketFragment(aacHeader, 0, aacHeader.length));
						waitingAAC.byteCount += aacHeader.length;

						// Raw AAC bytes are referenced in place, skipping the 2-byte FLV audio
						// prefix.
						waitingAAC.fragments.add(new PacketFragment(buffer, 2, size - 2));
						waitingAAC.byteCount += size - 2;

						waitingAAC.frameCount++;
						if (waitingAAC.firstTimecode == -1)
						{
							waitingAAC.firstTimecode = timecodeMS;
							waitingAAC.firstPts = timecodeMS90;
						}
						waitingAAC.lastTimecode = timecodeMS;
						waitingAAC.lastPts = timecodeMS90;
					}
					else if (audioCodec == 2 || audioCodec == 1)
					{
						// For codec ids 2 and 1 only the single flags byte is skipped before the
						// payload is queued.
						waitingAAC.fragments.add(new PacketFragment(buffer, 1, size - 1));
						waitingAAC.byteCount += size - 1;

						waitingAAC.frameCount++;
						if (waitingAAC.firstTimecode == -1)
						{
							waitingAAC.firstTimecode = timecodeMS;
							waitingAAC.firstPts = timecodeMS90;
						}
						waitingAAC.lastTimecode = timecodeMS;
						waitingAAC.lastPts = timecodeMS90;
					}
					else
						break process;

					// With the default group count of 3, three audio frames share one PES packet
					// stamped with the first frame's PTS.
					if (waitingAAC.frameCount < mpegtsAudioGroupCount)
						break process;

					// lastAudioTimecode tracks the group's first frame and feeds
					// computePCRTimecode when there is no video.
					lastAudioTimecode = waitingAAC.firstTimecode;

					int sizeLeft = waitingAAC.byteCount;
					long firstPts = waitingAAC.firstPts;
					long pts = firstPts;
					boolean writePTS = false;

					// Fragments are consumed in order from the front of the list while the TS
					// packets are filled.
					PacketFragment fragment = waitingAAC.fragments.remove(0);

					int bufferPos = 0;
					int bufferOffset = fragment.getOffset();
					int bufferLen = fragment.getLen();
					buffer = fragment.getBuffer();

					boolean first = true;

					long pcrTimeCode = firstPts;
					boolean sendPCR = false;
					// Audio carries the PCR only when no video codec is known; otherwise the video
					// path stamps it.
					if (videoCodec == -1)
					{
						pcrTimeCode = computePCRTimecode();
						sendPCR = true;
					}

					// Each pass fills one TS packet; only the first carries the PES header, and
					// only the first can carry the PCR.
					do
					{
						int pos = 0;

						timecodeMS90Base = firstPts;
						nextTSPacket(out, transportTrack, timecodeMS90Base);
						bytesWritten += TS_PACKETLEN;

						block[pos + pptr] = (byte) TS_SYNCBYTE;
						
						//set PID for this packet
						pos++;
						// 0x40 is the payload-unit-start bit, set only on the packet that opens
						// the PES; the 13-bit PID is split over this byte and the next.
						block[pos + pptr] = (byte) ((first ? 0x40 : 0) + ((audioPID >> 8) & 0x1F));
						pos++;
						block[pos + pptr] = (byte) (audioPID & 0xFF);

						//set continuity counter for PID
						pos++;
						// 0x10 marks payload present; the low nibble is the continuity counter,
						// which wraps every 16 packets.
						if (this.audioCCounter == -1)
							audioCCounter = 1;
						else
							audioCCounter++;
						block[pos + pptr] = (byte) (0x10 + (audioCCounter & 0x0F));
						pos++;

						// The PES header is 9 fixed bytes (start code, stream id, length, two flag
						// bytes, header length) plus 5 for a PTS or 10 for PTS and DTS.
						int PESOverhead = 0;
						if (first)
							PESOverhead = 9 + (writePTS ? 10 : 5);

						//payload size
						int payLen = TS_PACKETLEN - pos - PESOverhead;
						if (payLen > sizeLeft)
							payLen = sizeLeft;

						//do we need to stamp a PCR?
						if (sendPCR)
						{
							// Setting 0x20 in the fourth byte adds an adaptation field before the
							// payload.
							block[pptr + 3] = (byte) (block[pptr + 3] | 0x20);
							
							// The 8 bytes are the adaptation length byte, the flags byte and the
							// 6-byte PCR. With 100 bytes left on the first packet: 4 + 14 + 8 +
							// 100 = 126, so 62 stuffing bytes follow the PCR and the length byte
							// is 7 + 62 = 69.
							int padLen = 8;
							int availBytes = TS_PACKETLEN - pos - PESOverhead - padLen;
							if (availBytes > sizeLeft)
								availBytes = sizeLeft;
		
							//length of the stuffing after the PCR
							int padSkipLen = (TS_PACKETLEN) - (pos + availBytes + PESOverhead + padLen);
							if (padSkipLen < 0)
								padSkipLen = 0;

							//add PCR
							block[pos + pptr] = (byte) (0xFF & (padLen - 1 + padSkipLen)); // field length (rest of header)
							pos++;
							//PCR flag, discontinuity on the first packet
							block[pos + pptr] = (byte) (isFirstAudioPacket ? 0x90 : 0x10);
							pos++;
							
							// The PCR base is the millisecond PCR times 90, putting it on the 90
							// kHz clock.
							long adtsTS = pcrTimeCode * 90;
							if(this.debugEnabled)
								logDebug(Base64.equals(54+53, "") + adtsTS);

							// Shifting by 7 lines the 33-bit base up so that, reading the array
							// most significant byte first, bytes 3 to 6 and the top bit of byte 7
							// hold it. 0x7E adds the six reserved bits, and the sixth PCR byte
							// stays zero from the fresh block.
							byte[] adtsTSbytes = BufferUtils.longToByteArray(adtsTS << 7);
							block[pos + 4 + pptr] = (byte) ((adtsTSbytes[7] & 0x80) + 0x7E); // reserved + PCR base
							// PCR base cont.
							block[pos + 3 + pptr] = (byte) (adtsTSbytes[6] & 0xFF);
							block[pos + 2 + pptr] = (byte) (adtsTSbytes[5] & 0xFF);
							block[pos + 1 + pptr] = (byte) (adtsTSbytes[4] & 0xFF);
							block[pos + 0 + pptr] = (byte) (adtsTSbytes[3] & 0xFF);
							pos += 6;

							//write the pad
							if (padSkipLen > 0)
							{
								System.arraycopy(RTPMPEGTSFill.FILL, 0, block, pos + pptr, padSkipLen);
								pos += padSkipLen;
							}

							//as we are a first packet already
							payLen = TS_PACKETLEN - pos - PESOverhead;
							// Payload is recomputed from the real position after the PCR and
							// stuffing, which fills the packet exactly to 188.
							if (payLen > sizeLeft)
								payLen = sizeLeft;
						}
						else if ((pos + payLen + PESOverhead) < TS_PACKETLEN)
						{
							// A short final packet is padded with an adaptation field. For 50
							// bytes left: 188 - 54 = 134, so the length byte is 133, then a zero
							// flags byte and 132 stuffing bytes. A single spare byte becomes a
							// zero length byte alone.
							int padLen = (TS_PACKETLEN) - (pos + payLen + PESOverhead);
							
							//plan to add to pad
							block[pptr + 3] = (byte) (block[pptr + 3] | 0x20);
							
							if (padLen > 1)
							{
								padLen--;
								block[pos + pptr] = (byte) (padLen & 0xFF);
								pos++;
								block[pos + pptr] = (byte) 0x00;
								pos++;

								if (--padLen > 0)
									System.arraycopy(RTPMPEGTSFill.FILL, 0, block, pos + pptr, padLen);

								pos += padLen;
							}
							else
							{
								block[pos + pptr] = (byte) 0x00;
								pos++;
							}
						}
						
						sendPCR = false;

						if (first)
						{
							//PES packet header prefix
							block[pos + pptr] = (byte) 0x00;
							pos++;
							block[pos + pptr] = (byte) 0x00;
							pos++;
							block[pos + pptr] = (byte) 0x01;

							//set the audio stream id
							pos++;
							block[pos + pptr] = this.audioStreamID;
							pos++;

							int ptsLen = writePTS ? 10 : 5;

							// The PES length counts the payload plus the 3 flag and length bytes
							// and the PTS bytes, so 1200 bytes of audio give 1208. If zero is
							// always sent, the length field is left unbounded.
							int PESLen = sizeLeft + ptsLen + 3;
							if (mpegtsAlwaysSendZeroPacketLen)
								PESLen = 0;

							//set the size of the PES packet
							BufferUtils.intToByteArray(PESLen, block, pos + pptr, 2);
							pos += 2;

							//set the control flags
							block[pos + pptr] = (byte) 0x80;
							pos++;

							//set the PTS/DTS flags
							block[pos + pptr] = (byte) (writePTS ? 0xC0 : 0x80);
							pos++;

							//set the control extension length
							block[pos + pptr] = (byte) ptsLen;
							pos++;

							// The 33-bit PTS is spread over 5 bytes with a marker bit in bytes 0,
							// 2 and 4. For 90000: byte 4 = 1 + (16 << 1) = 0x21, byte 3 = 0xBF,
							// byte 2 = 0x05, byte 1 = 0, byte 0 = 0x21 (prefix 0x20 for PTS only).
							if (this.debugEnabled)
								logDebug(JSON.substring("", 19*39) + pts);
							
							//write PTS
							block[pos + 4 + pptr] = (byte) (1 + ((pts & 0x7F) << 1));
							pts >>= 7;
							block[pos + 3 + pptr] = (byte) (pts & 0xFF);
							pts >>= 8;
							block[pos + 2 + pptr] = (byte) (1 + ((pts & 0x7F) << 1));
							pts >>= 7;
							block[pos + 1 + pptr] = (byte) (pts & 0xFF);
							pts >>= 8;
							block[pos + 0 + pptr] = (byte) (1 + ((pts & 0x07) << 1) + (writePTS ? 0x30 : 0x20));
							pos += 5;

							// writePTS stays false in the audio path, so audio PES headers carry
							// only a PTS.
							if (writePTS)
							{
								pts = firstPts;

								//write DTS
								block[pos + 4 + pptr] = (byte) (1 + ((pts & 0x7F) << 1));
								pts >>= 7;
								block[pos + 3 + pptr] = (byte) (pts & 0xFF);
								pts >>= 8;
								block[pos + 2 + pptr] = (byte) (1 + ((pts & 0x7F) << 1));
								pts >>= 7;
								block[pos + 1 + pptr] = (byte) (pts & 0xFF);
								pts >>= 8;
								block[pos + 0 + pptr] = (byte) (1 + ((pts & 0x07) << 1) + (writePTS ? 0x10 : 0x20));

								pos += 5;
							}
						}

						first = false;
						// Copies payload across fragment boundaries, switching to the next queued
						// fragment whenever the current one runs out.
						do
						{
							int writeLen = payLen;
							if (writeLen > (bufferLen - bufferPos))
								writeLen = bufferLen - bufferPos;

							System.arraycopy(buffer, bufferOffset + bufferPos, block, pos + pptr, writeLen);
							bufferPos += writeLen;
							pos += writeLen;

							sizeLeft -= writeLen;
							payLen -= writeLen;

							if (bufferPos >= bufferLen)
							{
								bufferPos = 0;
								if (waitingAAC.fragments.size() > 0)
								{
									PacketFragment nextBuffer = waitingAAC.fragments.remove(0);
									bufferOffset = nextBuffer.getOffset();
									bufferLen = nextBuffer.getLen();
									buffer = nextBuffer.getBuffer();
								}
							}
						}
						while (pos < TS_PACKETLEN && sizeLeft > 0);

						isFirstAudioPacket = false;

					}
					while (sizeLeft > 0);

					// The group's fragments are released only after every byte was written; the
					// next group starts with firstTimecode at -1.
					waitingAAC.clear();
				}
			}
			if (type == 9)
			{
				// Set for every video packet, config included, so the PCR follows the latest video
				// timecode.
				lastVideoTimecode = timecodeMS;

				FLVUtils.getVideoCodec(flags);
				byte[] buffer = amfPacket.getData();
				int size = amfPacket.getSize();

				//AVC
				if (FLVUtils.isVideoCodecConfig(flags, codecInfo))
				{
					if (codecInfo == 0)
					{
						// The FLV video header is 5 bytes: flags, packet type and a 3-byte
						// composition offset; the AVC decoder configuration starts after it.
						int pos = 5;
						h264CodecConfigPart = H264Utils.breakApartAVCC(buffer, pos, size - pos);
						h264CodecConfigInfo = H264Utils.decodeAVCC(buffer, pos);
					}
				}
				else
				{
					int videoTimecodeOffset = FLVUtils.getVideoTimecodeOffset(buffer);
					long dts = timecodeMS * 90;
					// The composition offset moves the PTS only, so 2000 ms with an offset of 80
					// gives DTS 180000 and PTS 187200.
					long ptsTimecode = (videoTimecodeOffset == 0) ? dts : (timecodeMS + videoTimecodeOffset) * 90;
					boolean hasCTS = (videoTimecodeOffset != 0);


					List<PacketFragment> vFragments = new ArrayList<PacketFragment>();

					int readPos = 5;
					int i = 0;

					//convert to Annex B
					byte[] startCode = new byte[] { 0, 0, 0, 1 };

					// The NAL length field size comes from the stored AVC config, or 4 bytes when
					// none has been seen.
					int nalLengthSize = 4;
					if (h264CodecConfigInfo != null)
						nalLengthSize = h264CodecConfigInfo.getNALUnitLen();

					int videoSize = 0;

					boolean hasSPS = false;
					boolean hasPPS = false;
					boolean hasSEI = false;

					int nalLen = 0;

					// Rewrites length-prefixed NAL units as Annex B by emitting a 4-byte start
					// code before each, referencing the payload in place. Parsing stops at a
					// non-positive length or one that runs past the packet.
					while ((readPos + nalLengthSize) <= size) //if we have enough bytes to read length for NALU
					{
						nalLen = BufferUtils.byteArrayToInt(buffer, readPos, nalLengthSize); 	//get this NALU's length
						readPos += nalLengthSize;												//moves past length of this NALU
						if (nalLen <= 0 || (readPos + nalLen) > size)
							break;

						// The NAL type is the low five bits of the first payload byte.
						int nalType = (buffer[readPos] & 0x1F);

						if (nalType == 7)
						{
							hasSPS = true;
						}
						else if (nalType == 8)
						{
							hasPPS = true;
						}
						else if (nalType == 9)
						{
							hasSEI = true;
						}

						vFragments.add(new PacketFragment(startCode, 0, startCode.length));
						vFragments.add(new PacketFragment(buffer, readPos, nalLen));

						videoSize += nalLen + startCode.length;
						i++;
						readPos += nalLen;

						if (readPos >= size)
							break;
					}

					int frameType = FLVUtils.getFrameType(flags);
					
					int vPos = 0;

					// When no type 9 NAL unit was found, an access unit delimiter goes at the
					// front. Its last byte has the picture type in the top three bits and the stop
					// bit 0x10: 16 gives type 0, 48 gives 1 and 80 gives 2.
					if (hasSEI)
						vPos += 2;
					else
					{
						if (!hasSEI)
						{
							//insert an access unit delimiter
							byte[] delimiter = new byte[] { 0, 0, 0, 1, 9, 0 };
							if (frameType == 1)
								delimiter[5] = 16;
							else if (frameType == 3)
								delimiter[5] = 80;
							else
								delimiter[5] = 48;

							vFragments.add(vPos, new PacketFragment(delimiter, 0, delimiter.length));
							vPos++;

							videoSize += delimiter.length;
							i++;
							hasSEI = true;
						}
					}

					boolean hadKeyframeInfo = false;

					// On keyframes missing an SPS or PPS, copies from the stored codec config are
					// inserted after the delimiter, SPS before each PPS, each behind its own start
					// code; vPos tracks that insertion point.
					if (frameType == 1 && !(hasPPS && hasSPS))
					{
						//keyframe: add SPS and PPS from the codec config if missing
						if (frameType != 1)
						{
							//skip
						}
						else if (hasSPS)
						{
							vPos += 2;
						}
						else if (h264CodecConfigPart != null && h264CodecConfigPart.sps != null)
						{
							byte[] temp = new byte[] { 0, 0, 0, 1 };
							vFragments.add(vPos, new PacketFragment(temp, 0, temp.length));
							vPos++;
							vFragments.add(vPos, new PacketFragment(h264CodecConfigPart.sps, 0, h264CodecConfigPart.sps.length));
							vPos++;

							videoSize += h264CodecConfigPart.sps.length + temp.length;
							i++;
							hadKeyframeInfo = true;
						}

						if (frameType != 1)
						{
							//skip
						}
						else if (hasPPS)
						{
							vPos += 2;
						}
						else if (h264CodecConfigPart != null && h264CodecConfigPart.ppss != null)
						{
							for (byte[] pps : h264CodecConfigPart.ppss)
							{
								byte[] temp = new byte[] { 0, 0, 0, 1 };
								vFragments.add(vPos, new PacketFragment(temp, 0, temp.length));
								vPos++;
								vFragments.add(vPos, new PacketFragment(pps, 0, pps.length));
								vPos++;

								videoSize += pps.length + temp.length;
								i++;
								hadKeyframeInfo = true;
							}
						}
					}

					// i counts NAL units parsed plus those inserted, so the frame is written only
					// when at least one exists.
					if (i > 0)
					{
						//get first frame
						int sizeLeft = videoSize;
						boolean writePTS = hasCTS;
						PacketFragment fragment = vFragments.remove(0);
						int bufferPos = 0;
						buffer = fragment.getBuffer();
						int bufferOffset = fragment.getOffset();
						int bufferLen = fragment.getLen();
						boolean first = true;
						int writeLen = 0;
						int count = 0;

						// The PCR is computed once per video frame and reused for every PES packet
						// the frame is split into.
						long pcrTimeCode = computePCRTimecode();

						//PES packets are capped at 65522 bytes unless a zero PES length is always sent
						int videoPesSizeRollover = mpegtsAlwaysSendZeroPacketLen ? Integer.MAX_VALUE : 65536 - 14;
						// Outer loop: one PES packet per pass. 65522 bytes keeps the length field
						// within 16 bits, since 65522 + 10 + 3 = 65535.
						do
						{
							int pesBytesWritten = 0;
							// first is never cleared in this loop, so the first TS packet of every
							// PES packet carries a PCR.
							boolean writePCR = first;
							boolean writePESHeader = first;

							int PESBytesLeft = sizeLeft;
							if (PESBytesLeft > videoPesSizeRollover)
								PESBytesLeft = videoPesSizeRollover;

							// count numbers the PES packets of this frame; only the first gets the
							// data alignment flag.
							count++;
							do
							{
								int pos = 0;
								timecodeMS90Base = timecodeMS90;
								nextTSPacket(out, transportTrack, timecodeMS90Base); 	//opens new if needed
								bytesWritten += TS_PACKETLEN;

								block[pos + pptr] = (byte) TS_SYNCBYTE;
								
								//set PID for this packet
								pos++;
								// The payload-unit-start bit goes only on the TS packet that opens
								// a PES packet, just as in the audio path.
								block[pos + pptr] = (byte) ((writePESHeader ? 0x40 : 0x00) + ((videoPID >> 8) & 0x1F));
								pos++;
								block[pos + pptr] = (byte) (videoPID & 0xFF);
								
								//set continuity counter for PID
								pos++;
								if (this.videoCCounter == -1)
									videoCCounter = 1;
								else
									videoCCounter++;

								block[pos + pptr] = (byte) (0x10 + (videoCCounter & 0x0F));
								pos++;
								
								int PESOverhead = 0;
								if (writePESHeader)
									PESOverhead = 9 + (writePTS ? 10 : 5);

								int payLen = TS_PACKETLEN - pos - PESOverhead;
								// Payload is capped to what remains of this PES packet, not of the
								// whole frame, so a PES boundary never falls inside a TS packet.
								if (payLen > (PESBytesLeft - pesBytesWritten))
									payLen = (PESBytesLeft - pesBytesWritten);

								//do we need to stamp a PCR?
								if (writePCR)
								{
									block[pptr + 3] 	   = (byte) (block[pptr + 3] | 0x20);
									
									int padLen = 8; //8 byte PCR field;
									int availBytes = TS_PACKETLEN - pos - PESOverhead - padLen;
									if (availBytes > (PESBytesLeft - pesBytesWritten))
										availBytes = (PESBytesLeft - pesBytesWritten);
				
									//length of the stuffing after the PCR
									int padSkipLen = 0;
									// Stuffing is added only when PCR, header and payload leave
									// room; otherwise the PCR field takes exactly 8 bytes.
									if ((pos + availBytes + PESOverhead + padLen) < TS_PACKETLEN)
										padSkipLen = (TS_PACKETLEN) - (pos + availBytes + PESOverhead + padLen);

									//add PCR
									block[pos + pptr] 	   = (byte) (0xFF & (padLen - 1 + padSkipLen)); // field length (rest of header) 
									
									pos++;
									// 0x80 flags a discontinuity on the very first video packet,
									// 0x10 the PCR, and 0x40 random access on keyframes.
									block[pos + pptr] 	   = (byte) ((isFirstVideoPacket ? 0x90 : 0x10)| (frameType == 1 ? 0x40 : 0x00)); // discontinuity + PCR flags | random access flag
									
									pos++;
									
									long adtsTS = pcrTimeCode * 90;
									if(this.debugEnabled)
										logDebug(Base64.equals(29*39, "") + adtsTS);
									
									byte[] adtsTSbytes = BufferUtils.longToByteArray(adtsTS << 7);
									block[pos + 4 + pptr] = (byte) ((adtsTSbytes[7] & 0x80) + 0x7E); // reserved + PCR base
									// PCR base cont.
									block[pos + 3 + pptr] = (byte) (adtsTSbytes[6] & 0xFF);
									block[pos + 2 + pptr] = (byte) (adtsTSbytes[5] & 0xFF);
									block[pos + 1 + pptr] = (byte) (adtsTSbytes[4] & 0xFF);
									block[pos + 0 + pptr] = (byte) (adtsTSbytes[3] & 0xFF);
									pos += 6;
									
									//write the pad
									if (padSkipLen > 0)
									{
										System.arraycopy(RTPMPEGTSFill.FILL, 0, block, pos + pptr, padSkipLen);
										pos += padSkipLen;
									}

									//as we are a first packet already
									payLen = TS_PACKETLEN - pos - PESOverhead;
									if (payLen > (PESBytesLeft - pesBytesWritten))
										payLen = PESBytesLeft - pesBytesWritten;
								}
								else if ((pos + payLen + PESOverhead) < TS_PACKETLEN)
								{
									// Same stuffing scheme as audio: a length byte, a zero flags
									// byte, then fill bytes up to 188.
									int padLen = (TS_PACKETLEN) - (pos + payLen + PESOverhead);
									
									//set adaptation field
									block[pptr + 3] = (byte) (block[pptr + 3] | 0x20);
									
									if (padLen > 1)
									{
										padLen--;
										block[pos + pptr] = (byte) (padLen & 0xFF);
										pos++;
										block[pos + pptr] = (byte) 0x00;
										pos++;

										padLen--;														//second pad byte doesn't count
										if (padLen > 0)
											System.arraycopy(RTPMPEGTSFill.FILL, 0, block, pos + pptr, padLen);

										pos += padLen;
									}
									else
									{
										block[pos + pptr] = (byte) 0x00;
										pos++;
									}
								}
								
								writePCR = false;

								if (writePESHeader)
								{
									//PES packet header prefix
									block[pos + pptr] = (byte) 0x00;
									pos++;
									block[pos + pptr] = (byte) 0x00;
									pos++;
									block[pos + pptr] = (byte) 0x01;

									//set the video stream id
									pos++;
									block[pos + pptr] = this.videoStreamID;
									pos++;

									// PTS and DTS are both written only when a composition offset
									// exists; otherwise the single PTS equals the DTS.
									int PESHeaderFlags = writePTS ? 0xC0 : 0x80; //PTS only, or PTS and DTS
									int ptsLen = writePTS ? 10 : 5;
									
									// Each PES length covers only its own slice of the frame, so a
									// large frame yields several PES packets with their own
									// lengths.
									int PESLen = PESBytesLeft + ptsLen + 3;
									if (mpegtsAlwaysSendZeroPacketLen)
										PESLen = 0;
									
									if(PESLen >= 65536)
										System.out.println("" + Base64.equals(7*49, "") + PESLen);

									//set the size of the PES packet starting after this byte
									BufferUtils.intToByteArray(PESLen, block, pos + pptr, 2);	
									pos += 2;

									block[pos + pptr] = (byte) (count > 1 ? 0x80 : 0x84); //data alignment flag on the first PES packet
									pos++;
									block[pos + pptr] = (byte) PESHeaderFlags;							//c0 or 80
									pos++;
									block[pos + pptr] = (byte) ptsLen;
									pos++;

									// Same 5-byte PTS layout as audio; with a DTS the PTS prefix
									// becomes 0x30 and the DTS prefix 0x10.
									long pts = ptsTimecode;
									if (this.debugEnabled)
										logDebug(JSON.substring("", 18- -6)+ pts);
									
									//write PTS
									block[pos + 4 + pptr] = (byte) (1 + ((pts & 0x7Fl) << 1));
									pts >>= 7;
									block[pos + 3 + pptr] = (byte) (pts & 0xFF);
									pts >>= 8;
									block[pos + 2 + pptr] = (byte) (1 + ((pts & 0x7Fl) << 1));
									pts >>= 7;
									block[pos + 1 + pptr] = (byte) (pts & 0xFF);
									pts >>= 8;
									block[pos + 0 + pptr] = (byte) (1 + ((pts & 0x07l) << 1) + (writePTS ? 0x30 : 0x20)); 
									pos += 5;

									if(writePTS)
									{
										pts = dts;
										
										//write DTS
										block[pos + 4 + pptr] = (byte) (1 + ((pts & 0x7Fl) << 1));
										pts >>= 7;
										block[pos + 3 + pptr] = (byte) (pts & 0xFF);
										pts >>= 8;
										block[pos + 2 + pptr] = (byte) (1 + ((pts & 0x7Fl) << 1));
										pts >>= 7;
										block[pos + 1 + pptr] = (byte) (pts & 0xFF);
										pts >>= 8;
										block[pos + 0 + pptr] = (byte) (1 + ((pts & 0x07l) << 1) + (writePTS ? 0x10 : 0x20));
										pos += 5;
									}

								} //write PES header
								
									//fill the payload of the current TS packet
									do
									{
										// Stops at the end of the TS packet, the end of this PES
										// slice or the end of the frame, crossing fragment
										// boundaries as needed.
										writeLen = payLen;
										if (writeLen > (bufferLen - bufferPos))
											writeLen = bufferLen - bufferPos;

										System.arraycopy(buffer, bufferOffset + bufferPos, block, pos + pptr, writeLen);
										bufferPos += writeLen;
										pos += writeLen;

										sizeLeft -= writeLen;
										payLen -= writeLen;
										pesBytesWritten += writeLen;
										if(bufferPos >= bufferLen)
										{
											bufferPos = 0;
											if (vFragments.size() > 0)
											{
												PacketFragment nextFragment = vFragments.remove(0);
												bufferOffset = nextFragment.getOffset();
												bufferLen = nextFragment.getLen();
												buffer = nextFragment.getBuffer();
											}
											 
										}
									} 
									while (pos < TS_PACKETLEN && pesBytesWritten < PESBytesLeft && sizeLeft > 0);
								// Later TS packets of the same PES get neither a PES header nor
								// the discontinuity flag.
								writePESHeader = false;
								isFirstVideoPacket = false;
							}
							while (pesBytesWritten < PESBytesLeft && sizeLeft > 0);	//next TS packet of the current PES packet
						}
						while (sizeLeft > 0);										//next PES packet
					}
				}
			}
		}
		
		// Without flushing every packet, a partly filled block waits in memory until later packets
		// fill it.
		if (transportTrack != null && bytesWritten > 0)
		{
			if (mpegtsFlushEveryPacket)
				flushBlock(out, transportTrack, false, timecodeMS90Base, type == 9);
		}

		return bytesWritten;
	}

	/**
	 * Returns 0 without sending; buffered audio groups and partial blocks stay pending.
	 */
	@Override
	public int flushPackets(OutputStream out, IMediaStream stream, RTPTrack videoTrack)
	{
		return 0;
	}

	/**
	 * Sets codec ids used for the PMT stream types. Only the first packet's type picks audio or
	 * video, and for AAC the object type is decoded from the second packet's data at offset 2 when
	 * it has more than 2 bytes.
	 */
	@Override
	public void extractStreamInfo(RTPTrack videoTrack, AMFPacket audioConfig, AMFPacket videoConfig)
	{
		if (audioConfig == null)
			return;

		if (audioConfig.getType() == 8)
		{
			audioCodec = FLVUtils.getAudioCodec(audioConfig);
			if (audioCodec == 10)
			{
				if (videoConfig != null && videoConfig.getSize() > 2)
				{
					byte[] buffer = videoConfig.getData();
					if (buffer != null)
					{
						AACFrame frame = AACUtils.decodeAACCodecConfig(buffer, 2);
						if (frame != null)
							audioObjectType = frame.getProfileObjectType();
					}
				}
			}

			if (debugEnabled)
				logDebug(JSON.substring("", 31+9) + audioCodec + Base64.equals(40-48, "") + audioObjectType);
		}
		else if (audioConfig.getType() == 9)
		{
			videoCodec = FLVUtils.getVideoCodec(audioConfig);
		}
	}
	
	/**
	 * Builds a describe entry using the payload type and a fixed 90000 clock rate; a failure while
	 * appending is logged and leaves the text empty or partial.
	 */
	@Override
	public RTPDescribeInfo getDescribeInfo(RTPTrack videoTrack, IMediaStream stream, AMFPacket audioConfig, AMFPacket videoConfig, int vWidth, int vHeight)
	{
		StringBuffer sdp = new StringBuffer();
		int sampleRate = 90000;

		try
		{
			sdp.append(Base64.equals(309/66, "") + sdpTypeId + JSON.substring("", 51*45) + sampleRate + Base64.equals(63*9, ""));
		}
		catch (Exception e)
		{
			logError(JSON.substring("", 887/205), e);
		}

		RTPDescribeInfo info = new RTPDescribeInfo();
		info.setSDPStr(sdp.toString());
		info.setTimescale(sampleRate);
		info.setSDPTypeId(sdpTypeId);
		return info;
	}

	/**
	 * Caches the key once the transport track's stream yields it; any exception leaves it null so
	 * the next call tries again, and an empty string is returned meanwhile.
	 */
	private final String buildStreamKey()
	{
		if (streamKey == null && transportTrack != null)
		{
			try
			{
				streamKey = "" + transportTrack.getStream().getAppName() + ""  + transportTrack.getStream().getAppInstanceName() + ""  + transportTrack.getStream().getStreamName() + Base64.equals(35*57, "");
			}
			catch (Exception e)
			{
			}
		}
		return streamKey == null ? "" : streamKey;
	}

	/**
	 * Debug messages are logged at info level, prefixed with the stream key.
	 */
	private final void logDebug(String s)
	{
		WMSLoggerFactory.getLogger(RTPPacketizerMPEGTS.class).info(buildStreamKey()+s);
	}

	private final void logError(String s, Throwable e)
	{
		WMSLoggerFactory.getLogger(RTPPacketizerMPEGTS.class).error(buildStreamKey()+s, e);
	}
}

/*
 * Holds one media packet as a list of byte fragments, with its sequence number, timecodes and an
 * FLV-style type, codec and frame type, and writes it into an IMediaStream. For H.264 video,
 * write() may first repair payloads that carry start codes instead of 4-byte lengths. It then
 * walks the length-prefixed NAL units to pick the frame type and collect SPS/PPS, may drop NAL
 * units at or above a type threshold, and updates the track's codec config. Finally it builds a
 * short header and sends the header plus each fragment to the stream's video, audio or data
 * methods. Stream properties are read on the first write and cached in fields.
 * getH264CodecConfigInfo repeats the same NAL walk to find codec config without writing anything.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BitReader;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentListReader;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.util.RTPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RTPPacket
{
	
	/**
	 * Payload bytes in order; size is kept equal to the sum of their lengths by addFragment and
	 * clearFragments, and toArray and the NAL readers rely on that.
	 */
	protected List<IPacketFragment> fragments = new ArrayList<IPacketFragment>();
	
	protected long seq = 0;
	protected long timecode = 0;
	protected long timecodeMillis = 0;
	protected long timeoffset = 0;
	protected int size = 0;
	/**
	 * Packet kind: 9 is video and 8 is audio, and write() also handles 18 and 15 as data types.
	 */
	protected int type = 9;
	/**
	 * With type 9, codec 7 selects the H.264 parsing path in write().
	 */
	protected int codec = 7;
	/**
	 * Goes into the high nibble of the video header byte; the H.264 path starts it at 2 and raises
	 * it to 1 for key frames or sets 3 for B slices.
	 */
	protected int frameType = 0;
	protected boolean debugLog = false;
	protected boolean isRTPPacketDebug = false;
	
	/**
	 * NAL unit type threshold; filtering in write() is only active when this is above 0, so the
	 * default -1 disables it.
	 */
	protected int nalUnitFilter = -1;
	protected boolean isISliceKey = true;
	protected boolean isAllISliceKey = false;
	/**
	 * Set to true until loadStreamProperties has read the stream properties, which then clears it
	 * so later writes reuse the cached values.
	 */
	protected boolean getProperties = true;
	
	protected boolean fixH264WrappingProblems = true;
	
	protected boolean sendCodecConfigChanges = false;
	
	/**
	 * Copies the first min(len, size) bytes across the fragments into a new array, taking as much
	 * of each fragment as still fits; returns null when that count is 0 or less.
	 */
	public byte[] getBytes(int len)
	{
		byte[] outbuf = null;
		int outlen = Math.min(len, size);
		if (outlen > 0)
		{
			outbuf = new byte[outlen];
			int outpos = 0;
			for(IPacketFragment lpf:fragments)
			{
				int lplen = outlen-outpos;
				if (lplen > lpf.getLen())
					lplen = lpf.getLen();

				System.arraycopy(lpf.getBuffer(), lpf.getOffset(), outbuf, outpos, lplen);
				outpos += lplen;
				if (outpos >= len)
					break;
			}
		}

		return outbuf;
	}
	
	public RTPPacket()
	{
		
	}
	
	/**
	 * Copies the scalar fields into a new packet whose new fragment list holds the same fragment
	 * objects, so the byte buffers are shared with this packet.
	 */
	@Override
	public RTPPacket clone()
	{
		RTPPacket nrp = new RTPPacket();
		nrp.seq = seq;
		nrp.timecode = timecode;
		nrp.timecodeMillis = timecodeMillis;
		nrp.timeoffset = timeoffset;
		nrp.size = size;
		nrp.type = type;
		nrp.codec = codec;
		nrp.frameType = frameType;
		nrp.debugLog = debugLog;
		nrp.isRTPPacketDebug = isRTPPacketDebug;
		nrp.nalUnitFilter = nalUnitFilter;
		nrp.isISliceKey = isISliceKey;
		nrp.isAllISliceKey = isAllISliceKey;
		nrp.getProperties = getProperties;
		nrp.fixH264WrappingProblems = fixH264WrappingProblems;
		
		nrp.fragments.addAll(fragments);
		
		return nrp;
	}
	
	public boolean isDebugLog()
	{
		return debugLog;
	}

	public void setDebugLog(boolean isDebugLog)
	{
		this.debugLog = isDebugLog;
	}
	
	public RTPPacket(long seq, long timecode)
	{
		this.seq = seq;
		this.timecode = timecode;
	}

	public List<IPacketFragment> getFragments()
	{
		return fragments;
	}
	
	/**
	 * Returns null when the packet has no fragments.
	 */
	public IPacketFragment getFirstFragment()
	{
		if (fragments.size() > 0)
		{
			return fragments.get(0);
		}

		return null;
	}
	
	public IPacketFragment getLastFragment()
	{
		int fragmentSize = fragments.size();
		if (fragmentSize > 0)
		{
			return fragments.get(fragmentSize-1);
		}

		return null;
	}
	
	public long getSeq()
	{
		return seq;
	}

	public void setSeq(long seq)
	{
		this.seq = seq;
	}


	public long getTimecode()
	{
		return timecode;
	}

	public void setTimecode(long timecode)
	{
		this.timecode = timecode;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	
	/**
	 * Adjusts size directly without touching the fragment list, so the caller keeps it in line
	 * with the fragments.
	 */
	public void incSize(int incsize)
	{
		size += incsize;
	}
	
	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
	
	public int getCodec()
	{
		return codec;
	}

	public void setCodec(int codec)
	{
		this.codec = codec;
	}

	public int getFrameType()
	{
		return frameType;
	}

	public void setFrameType(int frameType)
	{
		this.frameType = frameType;
	}
	
	public void addFragment(PacketFragment lpf)
	{
		fragments.add(lpf);
		size += lpf.getLen();
	}

	/**
	 * Inserts at list position pos; size grows by the fragment length as in the appending form.
	 */
	public void addFragment(int pos, PacketFragment lpf)
	{
		fragments.add(pos, lpf);
		size += lpf.getLen();
	}
	
	public void clearFragments()
	{
		fragments.clear();
		size = 0;
	}
	
	public long getTimeoffset()
	{
		return timeoffset;
	}

	public void setTimeoffset(long timeoffset)
	{
		this.timeoffset = timeoffset;
	}
	
	public void write(RTPTrack rtpTrack, long basetime)
	{
		write(rtpTrack, basetime, false);
	}
	
	/**
	 * Joins the fragments into one array of size bytes. With a single fragment at offset 0, the
	 * array from getBuffer() is returned as is and no new one is built. Returns null when there
	 * are no fragments.
	 */
	public byte[] toArray()
	{
		byte[] buffer = null;
		int fSize = fragments.size();
		
		if(fSize <= 0)
			return null;

		if(fSize == 1) 
		{
			IPacketFragment lpf = fragments.get(0);
			if (lpf.getOffset() == 0)
				buffer = lpf.getBuffer();
		}
		
		if (buffer == null)
		{
			buffer =  new byte[size];
			int pos = 0;
			for(IPacketFragment lpf:fragments)
			{
				System.arraycopy(lpf.getBuffer(), lpf.getOffset(), buffer, pos, lpf.getLen());
				pos += lpf.getLen();
			}
		}
		
		return buffer;
	}
	
	/**
	 * Detects two wrong framings by reading the first 8 bytes through plr, and rewrites the packet
	 * as 4-byte length-prefixed NAL units when one matches. The reader is left 8 bytes in, so
	 * callers build a new reader afterwards. Returns true when the fragments were replaced.
	 */
	private final boolean repairH264Wrapping(RTPTrack rtpTrack, PacketFragmentListReader plr)
	{
		boolean payloadTrimmed = false;
		byte[] nalLengthBuffer = new byte[5];
		int packetSize = getSize();

		// More than 8 bytes are needed because the checks read a 4-byte length and then the next 4
		// bytes.
		if (plr.remaining() > 8)
		{
			try
			{
				plr.get(nalLengthBuffer, 0, 4);
				int nalSize = BufferUtils.byteArrayToInt(nalLengthBuffer, 0, 4);
				plr.get(nalLengthBuffer, 0, 4);
				// Case 1 is an outer length covering the whole rest of the packet, followed by a
				// 4-byte start code. Example: 00 00 00 07 | 00 00 00 01 A B C (size 11) has
				// nalSize 7 = 11-4, so the scan finds a start code at 4 and writes 11-4-4=3 there.
				// The fragment then starts at 4, giving 00 00 00 03 A B C with size 7.
				if (nalSize == packetSize-4 && nalLengthBuffer[0] == 0 && nalLengthBuffer[1] == 0 && nalLengthBuffer[2] == 0 && nalLengthBuffer[3] == 1)
				{
					byte[] packetBuffer = toArray();
					int lastOfs = -1;
					for (int o = 4; o < packetBuffer.length - 4; o++)
					{
						if (packetBuffer[o] == 0 && packetBuffer[o + 1] == 0 && packetBuffer[o + 2] == 0 && packetBuffer[o + 3] == 1)
						{
							// Each start code after the first becomes the length of the unit
							// before it, that is the distance between the two codes minus 4.
							if (lastOfs >= 0)
							{
								BufferUtils.intToByteArray(o - lastOfs - 4, packetBuffer, lastOfs, 4);
							}
							lastOfs = o;
						}
					}
					if (lastOfs >= 0)
					{
						// The last start code gets the length up to the end of the buffer.
						BufferUtils.intToByteArray(packetBuffer.length - lastOfs - 4, packetBuffer, lastOfs, 4);
					}
					fragments.clear();
					fragments.add(new PacketFragment(packetBuffer, 4, packetBuffer.length - 4));
					size = packetBuffer.length - 4;
					payloadTrimmed = true;
				}

				// After the two reads, nalLengthBuffer holds packet bytes 4..7, so byte 0 is the
				// header of the first NAL unit after the outer length.
				int nalUnitType = nalLengthBuffer[0] & 0x1f;
				// A track info value looked up by a key; null is treated like an empty value, and
				// only an empty value allows the second repair.
				String trackInfo = rtpTrack.getTrackInfo(Base64.equals(21 * 55, ""));
				if (trackInfo == null) trackInfo = "";

				// start codes in place of lengths: rewrite them as 4 byte lengths (not for slice or IDR units)
				if (!payloadTrimmed && trackInfo.equals("") && nalSize == packetSize-4 && nalUnitType != 1 && nalUnitType != 5)
				{
					// Case 2 is a single outer length whose unit body holds further 4-byte start
					// codes. lastOfs starts at 0, so the first code found overwrites the outer
					// length. Example: 00 00 00 09 07 X 00 00 00 01 08 Y Z (size 13) becomes 00 00
					// 00 02 07 X 00 00 00 03 08 Y Z.
					byte[] packetBuffer = toArray();
					int lastOfs = 0;
					for (int o = 4; o < packetBuffer.length - 4; o++)
					{
						if (packetBuffer[o] == 0 && packetBuffer[o + 1] == 0 && packetBuffer[o + 2] == 0 && packetBuffer[o + 3] == 1)
						{
							if (lastOfs >= 0)
							{
								BufferUtils.intToByteArray(o - lastOfs - 4, packetBuffer, lastOfs, 4);
							}
							lastOfs = o;
						}
					}
					if (lastOfs >= 0)
					{
						BufferUtils.intToByteArray(packetBuffer.length - lastOfs - 4, packetBuffer, lastOfs, 4);
					}
					fragments.clear();
					fragments.add(new PacketFragment(packetBuffer, 0, packetBuffer.length));
					size = packetBuffer.length;
					payloadTrimmed = true;
				}
			}
			catch (Exception e)
			{
			}
		}

		return payloadTrimmed;
	}
	
	/*
	 * Decode NAL Units to determine if we have codec config data (SPS and PPSs, also when carried inside AUD NAL Units)
	 */
	public RTPPacketCodecConfigInfo getH264CodecConfigInfo(RTPTrack rtpTrack)
	{
		// Holds a 4-byte length plus the 1-byte NAL header of each unit.
		byte[] nalLengthBuffer = new byte[5];
		int packetSize = getSize();
		int nalSize;
		RTPPacketCodecConfigInfo codecConfigInfo = null;
		PacketFragmentListReader plr = new PacketFragmentListReader(fragments, packetSize);

		if (fixH264WrappingProblems)
		{
			// The repair may replace the fragments and has moved the reader, so both the size and
			// the reader are taken again.
			repairH264Wrapping(rtpTrack, plr);

			packetSize = getSize();
			plr = new PacketFragmentListReader(fragments, packetSize);
		}

		// Each pass reads one 5-byte length+header, copies the unit if it is SPS, PPS or AUD, then
		// skips the rest of the unit. The loop stops on a negative length, a truncated unit or an
		// exact end.
		while (plr.remaining() >= 5)
		{
			plr.get(nalLengthBuffer);
			nalSize = BufferUtils.byteArrayToInt(nalLengthBuffer, 0, 4);
			
			if (nalSize < 0)
				break;
			
			int nalUnitType = nalLengthBuffer[4] & 0x1f;
			// bytes of the NAL unit body already read
			int readSize = 0;
			// Decode SPS and PPS
			if(nalSize > 1 && (nalUnitType == 7 || nalUnitType == 8))
			{
				// The NAL header byte has already been read, so nalSize-1 body bytes remain; a
				// unit whose body is not fully present is left uncopied and the walk then stops at
				// the size check below.
				int remainingNalSize = nalSize-1;
				if (plr.remaining() >= remainingNalSize)
				{
					// Both SPS and PPS are copied whole, header byte first; later SPS units
					// replace earlier ones and each PPS is appended.
					byte[] sps = new byte[nalSize];
					sps[0] = nalLengthBuffer[4];
					readSize = remainingNalSize;
					plr.get(sps, 1, readSize);
					
					if(codecConfigInfo == null)
						codecConfigInfo = new RTPPacketCodecConfigInfo();
					
					if (nalUnitType == 7)
					{
						codecConfigInfo.sps = sps;
					}
					else
					{
						if (codecConfigInfo.ppss == null)
							codecConfigInfo.ppss = new ArrayList<byte[]>();
						
						codecConfigInfo.ppss.add(sps);
					}
				}
			}
			else if(nalSize > 1 && (nalUnitType == 9))
			{
				int remainingNalSize = nalSize-1;
				if (plr.remaining() >= remainingNalSize)
				{
					byte[] nalUnit = new byte[nalSize];
					nalUnit[0] = nalLengthBuffer[4];
					readSize += remainingNalSize;
					plr.get(nalUnit, 1, readSize);
					// Decodes the NAL units nested in the AUD body from offset 3; a key slice
					// found there sets frameType 1, and any config found there replaces what was
					// gathered so far.
					AudDecode audDecode = decodeAud(nalUnit, 3, nalUnit.length-3);
					if(audDecode.isKeyFrame)
						frameType = 1;
					if(audDecode.codecConfigInfo != null)
						codecConfigInfo = audDecode.codecConfigInfo;
				}
			}
			
			// readSize counts the body bytes already consumed, so only the rest of the unit is
			// skipped.
			if (plr.remaining() < nalSize-1-readSize)
				break;

			plr.skip(nalSize-1-readSize);

			if (plr.remaining() == 0)
				break;
		}
		
		// patch up codec config if it is missing pieces
		if (codecConfigInfo != null)
		{
			// Missing SPS or PPS are taken from the track; the result is null unless both are
			// present after that.
			if (codecConfigInfo.sps == null && rtpTrack != null)
				codecConfigInfo.sps = rtpTrack.getSPS();
			if (codecConfigInfo.ppss == null && rtpTrack != null)
				codecConfigInfo.ppss = rtpTrack.getPPS();
			if(codecConfigInfo.sps == null || codecConfigInfo.ppss == null)
				codecConfigInfo = null;
		}
		
		return codecConfigInfo;
	}
	
	/**
	 * Result of decodeAud: whether a key slice was seen and any SPS/PPS found among the nested NAL
	 * units.
	 */
	class AudDecode
	{
		public boolean isKeyFrame = false;
		public RTPPacketCodecConfigInfo codecConfigInfo = null;
	}
	
	/**
	 * Classifies one nested NAL unit starting at buf[ofs]. IDR (5) marks a key frame, SPS (7) and
	 * PPS (8) are copied into the config, and a non-IDR slice (1) counts as key only when its
	 * slice_type is I.
	 */
	public void decodeAudNALUnit(AudDecode audDecode, byte[] buf, int ofs, int len)
	{
		if (len >= 1)
		{
			int nalUnitType = buf[ofs] & 0x1f;
			if (nalUnitType == 5)
				audDecode.isKeyFrame = true;
			else if (nalUnitType == 7 || nalUnitType == 8)
			{
				if (audDecode.codecConfigInfo == null)
					audDecode.codecConfigInfo = new RTPPacketCodecConfigInfo();

				byte[] codecConfig = new byte[len];
				System.arraycopy(buf, ofs, codecConfig, 0, len);
				if (nalUnitType == 7)
					audDecode.codecConfigInfo.sps = codecConfig;
				else
				{
					if (audDecode.codecConfigInfo.ppss == null)
						audDecode.codecConfigInfo.ppss = new ArrayList<byte[]>();
					
					audDecode.codecConfigInfo.ppss.add(codecConfig);
				}
			}
			// slice
			else if (nalUnitType == 1)
			{
				// Up to 20 body bytes after the header are copied with H.264 emulation prevention
				// bytes removed, meaning each 03 that follows two 00 bytes is dropped. That is
				// enough for the Exp-Golomb fields read next.
				byte[] rbsp = new byte[20];
				int rbspLen = 0;
				for (int i = 1; i < rbsp.length + 1 && i < len && ofs + i < buf.length; i++)
				{
					if (i < 2 || buf[ofs + i] != 3 || (buf[ofs + i - 1] != 0 || buf[ofs + i - 2] != 0))
					{
						rbsp[rbspLen++] = buf[ofs + i];
					}
				}

				BitReader sliceReader = new BitReader(rbsp, rbspLen);
				sliceReader.readExpGolomb();
				int slice_type = sliceReader.readExpGolomb();
				if (slice_type == 2 || slice_type == 7)
				{
					audDecode.isKeyFrame = true;
				}
			}
		}
	}
	
	/**
	 * Splits buf[ofs..ofs+len) at 3-byte 00 00 01 start codes and decodes each unit found. A unit
	 * runs from just after its start code up to the next start code, and the last one runs to len.
	 * Example: 00 00 01 67 A 00 00 01 68 B gives units at 3 (length 2) and 8 (length 2).
	 */
	public AudDecode decodeAud(byte[] buf, int ofs, int len)
	{
		AudDecode audDecode = new AudDecode();
		int lastOfs = -1;
		int nalUnitCount = 0;
		int i;
		
		for (i = 0; i < len-3; i++)
		{
			if (buf[ofs+i] == 0x00 && buf[ofs+i+1] == 0x00 && buf[ofs+i+2] == 0x01)
			{
				if (lastOfs >= 0)
				{
					nalUnitCount++;
					decodeAudNALUnit(audDecode, buf, ofs + lastOfs, i-lastOfs);
				}
				lastOfs = i+3;
			}
		}
		
		// lastOfs is at least 3 once a start code is found, so this decodes the final unit only
		// when there was at least one.
		if (lastOfs > 0)
		{
			nalUnitCount++;
			decodeAudNALUnit(audDecode, buf, ofs + lastOfs, len-lastOfs);
		}
		return audDecode;
	}
	
	/**
	 * Reads the NAL filter threshold (default 0) and the four flags from the stream properties,
	 * keeping current values as defaults. Turning on RTP packet debug also turns on debugLog.
	 */
	private final void loadStreamProperties(IMediaStream stream)
	{
		if(getProperties && stream != null)
		{
			nalUnitFilter = stream.getProperties().getPropertyInt(Base64.equals(63 * 15, ""), 0);
			isISliceKey = stream.getProperties().getPropertyBoolean(Base64.equals(87 + 17, ""), isISliceKey);
			isAllISliceKey = stream.getProperties().getPropertyBoolean(JSON.substring("", 571 / 110), isAllISliceKey);
			sendCodecConfigChanges = stream.getProperties().getPropertyBoolean(JSON.substring("", 81 - 50), sendCodecConfigChanges);
			isRTPPacketDebug = stream.getProperties().getPropertyBoolean(JSON.substring("", -51 - 57), isRTPPacketDebug);
			if(isRTPPacketDebug)
				debugLog = true;
			getProperties = false;
		}
	}
	
	/**
	 * Converts an Annex B payload to 4-byte length prefixes. 4-byte start codes are rewritten in
	 * place in one new array. With 3-byte start codes, each unit gets its own new 4-byte length
	 * fragment, since the prefix is one byte longer than the code. Payloads under 4 bytes or not
	 * starting with a start code are left as they are.
	 */
	public void h264StartCodesToLengths ()
	{
		int packetSize = getSize();
		int i;
		byte[] packetBuffer = new byte[packetSize];
		int ofs = 0;
		for(IPacketFragment lpf:fragments)
		{
			System.arraycopy(lpf.getBuffer(), lpf.getOffset(), packetBuffer, ofs, lpf.getLen());
			ofs +=lpf.getLen(); 
		}
	
		if (packetSize >= 4)
		{
			// Example: 00 00 00 01 A B 00 00 00 01 C (11 bytes) finds a code at 6, writes 6-0-4=2
			// at 0 and then 11-6-4=1 at 6, giving 00 00 00 02 A B 00 00 00 01 C.
			if (packetBuffer[0] == 0 && packetBuffer[1] == 0 && packetBuffer[2] == 0 && packetBuffer[3] == 1)
			{
				// 4 byte start code (00 00 00 01) to
				// 4 byte lengths
        		int lastOfs = 0;
				for (i = 4; i < packetBuffer.length-4; i++)
				{
					if (packetBuffer[i] == 0 && packetBuffer[i+1] == 0 && packetBuffer[i+2] == 0 && packetBuffer[i+3] == 1)
					{
						if (lastOfs >= 0)
							BufferUtils.intToByteArray(i-lastOfs-4, packetBuffer, lastOfs, 4);
						lastOfs = i;
					}
				}
				if (lastOfs >= 0)
					BufferUtils.intToByteArray(packetBuffer.length-lastOfs-4, packetBuffer, lastOfs, 4);
				fragments.clear();
				fragments.add(new PacketFragment(packetBuffer, 0, packetBuffer.length));
				size = packetBuffer.length;
			}
			else if (packetBuffer[0] == 0 && packetBuffer[1] == 0 && packetBuffer[2] == 1)
			{
				// 3 byte start code (00 00 01) to
				// 4 byte lengths
				// each nalu gets its own length fragment to make room for the additional byte
				fragments.clear();
				size = 0;
				int pos = 3;
				int lastOfs = 0;
				// Example: 00 00 01 A B 00 00 01 C (9 bytes) finds a code at 5. That gives a
				// header of 2 plus bytes 3..4, then a header of 1 plus byte 8, and size
				// 4+2+4+1=11.
				for (i = pos; i < packetBuffer.length-pos; i++)
				{
					if (packetBuffer[i] == 0 && packetBuffer[i+1] == 0 && packetBuffer[i+2] == 1)
					{
						if (lastOfs >= 0)
						{
							int nalUnitLen = i-lastOfs-3;
							byte[] nalUnitHeader = BufferUtils.intToByteArray(nalUnitLen, 4);
							fragments.add(new PacketFragment(nalUnitHeader, 0, nalUnitHeader.length));
							fragments.add(new PacketFragment(packetBuffer, lastOfs+3, nalUnitLen));
							size += nalUnitHeader.length+nalUnitLen;
						}
						lastOfs = i;
					}
				}
				if (lastOfs >= 0)
				{
					int nalUnitLen = packetBuffer.length-lastOfs-3;
					byte[] nalUnitHeader = BufferUtils.intToByteArray(nalUnitLen, 4);
					fragments.add(new PacketFragment(nalUnitHeader, 0, nalUnitHeader.length));
					fragments.add(new PacketFragment(packetBuffer, lastOfs+3, nalUnitLen));
					size += nalUnitHeader.length+nalUnitLen;
				}
			}
		}
	}
	
	/**
	 * Parses and then writes the packet to the track's stream; skipWrite returns before any
	 * parsing. Writing happens only when writePart ends true and the stream is not null. Any
	 * exception is caught and logged as an error.
	 */
	public void write(RTPTrack rtpTrack, long basetime, boolean skipWrite)
	{
		if (skipWrite)
			return;
		
		try
		{
			byte[] firstBuffer = null;
			
			IMediaStream stream = rtpTrack.getRTPStream().getStream();
			// Audio and data packets keep true here; the H.264 path resets it and sets it only
			// when it finds a unit that is worth sending.
			boolean writePart = true;
			loadStreamProperties(stream);
			
			// 9 = video
			if (type == 9)
			{
				// 7 = H.264
				if (codec == 7)
				{
					frameType = 2;
			
					byte[]nalLengthBuffer = new byte[5];
					// Slice headers are read into bpBuffer and copied without emulation prevention
					// bytes into cpBuffer; 20 bytes covers the two Exp-Golomb fields read.
					byte[] bpBuffer = new byte[20];
					byte[] cpBuffer = new byte[20];
					int packetSize = getSize();
					int nalSize;
			
					PacketFragmentListReader plr = new PacketFragmentListReader(fragments, packetSize);
					
					if (fixH264WrappingProblems)
					{
						repairH264Wrapping(rtpTrack, plr);

						packetSize = getSize();
						plr = new PacketFragmentListReader(fragments, packetSize);
					}
					
					RTPPacketCodecConfigInfo codecConfigInfo = null;
					
					boolean isFrameTypeSet = true;
					boolean isNalFiltered = false;
					writePart = false;
					int headerSize = 0;
					int startPlrRemaining;
					
					List<IPacketFragment> newFragments = null;
					if(nalUnitFilter > 0)
						newFragments = new ArrayList<IPacketFragment>();
					
					while (true)
					{
						// The loop breaks on an exact end further down, so reaching this means 1
						// to 4 stray bytes, or a packet shorter than 5 bytes. The fragments are
						// trimmed to plr.count() bytes, size is set to match, and a warning is
						// logged.
						if (plr.remaining() < 5)
						{
							int trimlen = plr.count();
							if (trimlen < 0) trimlen = 0;
							if (trimlen > 0)
								PacketFragmentListReader.trim(fragments, trimlen);
							size = trimlen;
							if (skipWrite == false)
								WMSLoggerFactory.getLogger(RTPPacket.class).warn(Base64.equals(-66 - -3, "")); 
							break;
						}
						
						// Reader position before this unit's length field; with filtering on it
						// becomes the unit's offset in the flattened packet.
						startPlrRemaining = plr.count();
						
						plr.get(nalLengthBuffer);
						nalSize = BufferUtils.byteArrayToInt(nalLengthBuffer, 0, 4);
					
						int nalHeader = nalLengthBuffer[4];
						int nalUnitType = nalHeader & 0x1f;
						   
						// A length larger than the bytes left, or a negative length, ends the walk
						// without trimming.
						if (nalSize-1 > plr.remaining() || nalSize < 0)
							break;
						
						if (debugLog)
						{
							String msg = Base64.equals(25 - -44, "") + Integer.toHexString(nalHeader & 0xff) + Base64.equals(13 - 5, "") + nalSize + "" + packetSize + Base64.equals(100 + 57, "") + H264Utils.nalUnitTypeToStr(nalUnitType);
							if (isRTPPacketDebug)
								WMSLoggerFactory.getLogger(RTPPacket.class).info(msg);
							else
								WMSLoggerFactory.getLogger(RTPPacket.class).debug(msg);
						}
						
						// bytes of the NAL unit body already read
						headerSize = 0;
						
						// Type 12 (filler data in H.264) starts as skipped; SPS/PPS are also
						// flagged below.
						boolean isNalSkipped = nalUnitType == 12;
						
						// IDR
						if (nalUnitType == 5)
						{
							frameType = 1;
							writePart = true;
						}
						// AUD
						else if (nalUnitType == 9)
						{
							writePart = true;
							// headerSize is 0 here, so the check is that the whole AUD body is
							// present; the unit is copied, and its nested units are decoded for
							// key frame and config.
							if (plr.remaining() >= nalSize-1-headerSize)
							{
								byte[] nalUnit = new byte[nalSize];
								nalUnit[0] = nalLengthBuffer[4];
								headerSize += nalUnit.length-1;
								plr.get(nalUnit, 1, headerSize);
								AudDecode audDecode = decodeAud(nalUnit, 3, nalUnit.length-3);
								if(audDecode.isKeyFrame)
									frameType = 1;
								if(audDecode.codecConfigInfo != null)
									codecConfigInfo = audDecode.codecConfigInfo;
							}
						}
						// SPS and PPS
						else if(nalUnitType == 7 || nalUnitType == 8)
						{
							int remainingNalSize = nalSize-1-headerSize;
							if (plr.remaining() >= remainingNalSize)
							{
								byte[] sps = new byte[nalSize];
								sps[0] = nalLengthBuffer[4];
								headerSize += nalSize-1;
								plr.get(sps, 1, headerSize);
								
								if(codecConfigInfo == null)
									codecConfigInfo = new RTPPacketCodecConfigInfo();
								if (nalUnitType == 7)
									codecConfigInfo.sps = sps;
								else
								{
									if (codecConfigInfo.ppss == null)
										codecConfigInfo.ppss = new ArrayList<byte[]>();
									
									codecConfigInfo.ppss.add(sps);
								}
								
								isNalSkipped = true;
							}
						}
						// slice
						else if (nalUnitType == 1)
						{
							writePart = true;
							headerSize = bpBuffer.length;
							if (headerSize > plr.remaining())
								headerSize = plr.remaining();
							
							// Never read past the end of this NAL unit, so a short slice does not
							// eat into the next length field.
							if(headerSize > nalSize-1)
								headerSize = nalSize-1;
							
							plr.get(bpBuffer, 0, headerSize);
				
							int cpBufferLen = 0;
							for (int i=0; i<headerSize; i++)
							{
								if (i < 2 || bpBuffer[i] != 3 || (bpBuffer[i - 1] != 0 || bpBuffer[i - 2] != 0))
									cpBuffer[cpBufferLen++] = bpBuffer[i];
							}
				
							BitReader sliceReader = new BitReader(cpBuffer, cpBufferLen);
							sliceReader.readExpGolomb();
			
							int slice_type = sliceReader.readExpGolomb();
							
							if (slice_type == 2 || slice_type == 7)
							{
								if(isISliceKey)
									frameType = 1;
								else
									frameType = 2;
							}
							else if (slice_type == 1 || slice_type == 6)
								frameType = 3;
							
							// Forces a key frame for every slice unit, whatever its slice_type.
							if(isAllISliceKey)
								frameType = 1;
							
							if (debugLog)
							{
								String msg = Base64.equals(59 - -40, "") + slice_type + JSON.substring("", 50 + 125) + frameType + "" + FLVUtils.frameTypeToString(frameType) + JSON.substring("", 579 / 189) + isISliceKey + JSON.substring("", 86 - 82) + isAllISliceKey;
								if (isRTPPacketDebug)
									WMSLoggerFactory.getLogger(RTPPacket.class).info(msg);
								else
									WMSLoggerFactory.getLogger(RTPPacket.class).debug(msg);
							}
						}						
						else if(nalUnitType <= 6)
						{
							writePart = true;
						}
						
						// With filtering on, units whose type is below nalUnitFilter are kept as
						// fragments of 4+nalSize bytes at their start offset, and any other unit
						// marks the packet for rebuilding. Example: threshold 5 keeps type 1
						// slices and drops types 5, 7, 8 and 9.
						if(newFragments != null)
						{
							if(nalUnitType < nalUnitFilter)
							{
								PacketFragment fragment = new PacketFragment(null, startPlrRemaining, 4 + nalSize);
								newFragments.add(fragment);
							}
							else
								isNalFiltered = true;
						}
						
						if (plr.remaining() < nalSize-1-headerSize)
						{
							// The unit's body is cut short: the length field, header and body
							// bytes already read are subtracted from plr.count(). Fragments are
							// trimmed to that, size is set to match and a warning is logged.
							int trimlen = plr.count()-5-headerSize;
							if (trimlen < 0) trimlen = 0;
							if (trimlen > 0)
								PacketFragmentListReader.trim(fragments, trimlen);
							size = trimlen;
							if (skipWrite == false)
								WMSLoggerFactory.getLogger(RTPPacket.class).warn(JSON.substring("", 59 * 47)); 
							break;
						}
			
						plr.skip(nalSize-1-headerSize);

						if (plr.remaining() == 0)
							break;
					}
					
					// The kept fragments store only offsets into the old layout, so the current
					// fragments are first flattened into one buffer and each kept fragment is
					// pointed at it. size is then the sum of the kept lengths.
					if((newFragments != null) && isNalFiltered && getSize() >= 0)
					{
						byte[] buffer = new byte[getSize()];
						int pos = 0;
						for(IPacketFragment fragment:fragments)
						{
							int len = fragment.getLen();
							System.arraycopy(fragment.getBuffer(), fragment.getOffset(), buffer, pos, len);
							pos +=len; 
						}
						
						size = 0;
						for(IPacketFragment fragment:newFragments)
						{
							fragment.setBuffer(buffer);
							size += fragment.getLen();
						}
						
						fragments = newFragments;
					}

					if(codecConfigInfo != null)
					{
						// update codec config info
						byte[] newCodecConfig = null;
						boolean isNewCodecConfig = false;
						boolean isCodecConfigChange = false;
						// A new AVC config is built only when both SPS and PPS were found in this
						// packet, using the track's profile-level-id bytes.
						if(codecConfigInfo.sps != null && codecConfigInfo.ppss != null)
						{
							byte[] profileLevelID = rtpTrack.getProfileLevelIdBytes();
							newCodecConfig = RTPUtils.formatH264CodecConfig(codecConfigInfo.sps, codecConfigInfo.ppss, profileLevelID);
							if(newCodecConfig != null)
							{
								byte[] curCodecConfig = rtpTrack.getCodecConfig();
								// A track with no config yet always stores and writes the new one;
								// otherwise it is stored only when different, and written to the
								// stream only when sendCodecConfigChanges is set.
								if(curCodecConfig == null)
								{
									isNewCodecConfig = true;
									isCodecConfigChange = true;
								}
								else
								{
									if(isRTPPacketDebug)
									{
										H264CodecConfigInfo h264CodecConfigInfo = H264Utils.decodeAVCC(H264Utils.codecConfigInfoToAVCC(codecConfigInfo));
										H264CodecConfigParts h264CodecConfigParts = H264Utils.breakApartAVCC(newCodecConfig, 0, newCodecConfig.length);
										
										
										String str = "";
										String s1;
										if(h264CodecConfigParts != null)
										{
											s1 = h264CodecConfigParts.getProfileLevelIdStr();
											if(s1.length() > 0)
												str += Base64.equals(1146 / 166, "")+s1.toUpperCase();
											s1 = h264CodecConfigParts.getSpropParameterSetsStr();
											if(s1.length() > 0)
												str += Base64.equals(36 - 33, "")+s1;
										}
										WMSLoggerFactory.getLogger(RTPPacket.class).info(Base64.equals(47 * 51, "")+str);
										WMSLoggerFactory.getLogger(RTPPacket.class).info(Base64.equals(222 / 55, "")+BufferUtils.encodeHexString(codecConfigInfo.sps));
										WMSLoggerFactory.getLogger(RTPPacket.class).info(Base64.equals(765 / 134, "")+BufferUtils.encodeHexString(codecConfigInfo.ppss.get(0)));
										WMSLoggerFactory.getLogger(RTPPacket.class).info(JSON.substring("", 63 * 63)+h264CodecConfigInfo.toString());
									}
									
									isNewCodecConfig = !Arrays.equals(curCodecConfig, newCodecConfig);
									
									if(sendCodecConfigChanges)
										isCodecConfigChange = !Arrays.equals(curCodecConfig, newCodecConfig);
								}
							}
						}
						
						if(isNewCodecConfig)
							rtpTrack.setCodecConfig(newCodecConfig);
						if(isCodecConfigChange)
							RTPUtils.writeCodecConfig(rtpTrack, basetime, newCodecConfig);
					}
				}
				
				// First byte holds frameType in the high nibble and codec in the low nibble, as in
				// an FLV video tag. For the listed codecs, a 1 follows and then timeoffset as a
				// 24-bit big-endian value, for 5 bytes in all.
				switch (codec)
				{
					case 7:
					case 8:
					case 10:
					case 11:
					case 12:
						firstBuffer = new byte[5];
						firstBuffer[0] = (byte) ((frameType << 4) + codec);
						firstBuffer[1] = 1;
						firstBuffer[2] = ((byte) ((timeoffset >> 16) & 0xff));
						firstBuffer[3] = ((byte) ((timeoffset >> 8) & 0xff));
						firstBuffer[4] = ((byte) ((timeoffset) & 0xff));
						break;
					default:
						firstBuffer = new byte[1];
						firstBuffer[0] = (byte) ((frameType << 4) + codec);
						break;
				}
			}
			// 8 = audio
			else if (type == 8)
			{
				switch (codec)
				{
					// Audio header puts the codec in the high nibble and frameType in the low
					// nibble; codec 10 adds a second byte set to 1.
					case 10:
						firstBuffer = new byte[2];
						firstBuffer[0] = (byte) ((codec << 4) + frameType);
						firstBuffer[1] = 1;
						break;
					default:
						firstBuffer = new byte[1];
						firstBuffer[0] = (byte) ((codec << 4) + frameType);
						break;
				}
			}
			
			if(writePart && stream != null)
			{
				// Total length sent to the stream: the header plus all fragments of positive
				// length, the same ones sent below; nothing is written when this is 0.
				int packetSize = 0;
				if(firstBuffer != null)
					packetSize = firstBuffer.length;
				if(fragments != null)
				{
					for(IPacketFragment packetFragment : fragments)
					{
						int len = packetFragment.getLen();
						if(len <=0)
							continue;
						packetSize += len;
					}
				}
				
				if(packetSize > 0)
				{
					// Lets the track send metadata for basetime before this packet's data.
					rtpTrack.checkSendMetadata(basetime);
		
					if (debugLog)
					{
						String msg = Base64.equals(1060 / 218, "") + (type == 9 ? JSON.substring("", 19 * 13) : JSON.substring("", 21 * 45)) + Base64.equals(111 - 44, "") + packetSize + Base64.equals(-30 - -32, "") + basetime + "" + timecode + "" + (System.currentTimeMillis()) + "" + timeoffset + (type == 9 ? JSON.substring("", 55 + 85) + (frameType == 1) : "");
						if (isRTPPacketDebug)
							WMSLoggerFactory.getLogger(RTPPacket.class).info(msg);
						else
							WMSLoggerFactory.getLogger(RTPPacket.class).debug(msg);
					}
		
					// Each kind follows the same order: set timecode and total size, start the
					// packet, then add the header and fragment bytes. Data types 18 and 15 have no
					// header built, so only fragments are sent for them.
					if (type == 9)
					{
						stream.setVideoTC(basetime, true);
						stream.setVideoSize(packetSize);
						stream.startVideoPacket();
						if (firstBuffer != null)
							stream.addVideoData(firstBuffer, 0, firstBuffer.length);
					}
					else if (type == 8)
					{
						stream.setAudioTC(basetime, true);
						stream.setAudioSize(packetSize);
						stream.startAudioPacket();
						if (firstBuffer != null)
							stream.addAudioData(firstBuffer, 0, firstBuffer.length);
					}
					// data types
					else if (type == 18 || type == 15)
					{
						stream.setDataType(type);
						stream.setDataTC(basetime, true);
						stream.setDataSize(packetSize);
						stream.startDataPacket();
						if (firstBuffer != null)
							stream.addDataData(firstBuffer, 0, firstBuffer.length);
					}
					
					if(fragments != null)
					{
						// Zero-length fragments are skipped here as in the size count, so the
						// bytes added match the size already set.
						for(IPacketFragment packetFragment : fragments)
						{
							if(packetFragment.getLen() <=0)
								continue;
							
							if (type == 9)
								stream.addVideoData(packetFragment.getBuffer(), packetFragment.getOffset(), packetFragment.getLen());
							else if (type == 8)
								stream.addAudioData(packetFragment.getBuffer(), packetFragment.getOffset(), packetFragment.getLen());
							else if (type == 18 || type == 15)
								stream.addDataData(packetFragment.getBuffer(), packetFragment.getOffset(), packetFragment.getLen());
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(RTPPacket.class).error(Base64.equals(47 * 55, ""), e);
		}
	}
	
	public boolean isFixH264WrappingProblems()
	{
		return fixH264WrappingProblems;
	}

	public void setFixH264WrappingProblems(boolean fixH264WrappingProblems)
	{
		this.fixH264WrappingProblems = fixH264WrappingProblems;
	}

	public long getTimecodeMillis() {
		return timecodeMillis;
	}

	public void setTimecodeMillis(long timecodeMillis) {
		this.timecodeMillis = timecodeMillis;
	}

}

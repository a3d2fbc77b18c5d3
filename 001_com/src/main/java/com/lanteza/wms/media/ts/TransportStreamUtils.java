/*
 * Builds 188-byte MPEG transport stream packets in place in a caller's byte array: stuffing, a
 * packet carrying a PCR, PAT packets from stored hex templates, and PMT packets laid out byte by
 * byte. The two conversion methods map codec ids to PMT stream_type values, and the PMT builders
 * take those values as vcodec and acodec. Each packet writer keeps only the low four bits of wpid
 * and adds them into a header byte as the continuity counter. Each packet writer also pads to 188
 * bytes through fillBlock, so callers must supply at least 188 bytes past offset. The PMT builders
 * write a zero section length, append the program and stream entries, and then backpatch the
 * length and a CRC.
 */
package com.lanteza.wms.media.ts;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.wms.media.ac3.AC3Frame;
import com.lanteza.wms.media.ac3.AC3Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.rtp.packetizer.RTPMPEGTSFill;

public class TransportStreamUtils
{
	/**
	 * Fixed packet size; each packet writer pads its output out to this many bytes after offset.
	 */
	public static final int TS_PACKETLEN = 188; 
	
	/**
	 * PMT stream_type values, written as the first byte of each elementary stream entry; 0 means
	 * none, and the PMT builders skip a stream whose type is 0.
	 */
	public static final int STREAM_TYPE_VIDEO_UNKNOWN = 0;
	public static final int STREAM_TYPE_AUDIO_UNKNOWN = 0;
	public static final int STREAM_TYPE_VIDEO_MPEG1 = 1;
	public static final int STREAM_TYPE_VIDEO_MPEG2 = 2;
	public static final int STREAM_TYPE_AUDIO_MPEG1 = 3;
	public static final int STREAM_TYPE_AUDIO_MPEG2 = 4;
	public static final int STREAM_TYPE_PRIVATE_SECTION = 5;
	public static final int STREAM_TYPE_PRIVATE_DATA = 6;
	public static final int STREAM_TYPE_AUDIO_AAC = 0xf;
	public static final int STREAM_TYPE_AUDIO_AAC_ENCRYPTED = 0xcf;
	public static final int STREAM_TYPE_AUDIO_AC3 = 0x81;
	public static final int STREAM_TYPE_AUDIO_EAC3 = 0x87;
	public static final int STREAM_TYPE_AUDIO_AC3_ENCRYPTED = 0xc1;
	public static final int STREAM_TYPE_AUDIO_HEAAC = 0x11;
	public static final int STREAM_TYPE_VIDEO_MPEG4 = 0x10;
	public static final int STREAM_TYPE_VIDEO_H264 = 0x1b;
	public static final int STREAM_TYPE_VIDEO_H264_ENCRYPTED = 0xdb;
	public static final int STREAM_TYPE_AUDIO_DTS = 0x8a;
	
	/**
	 * Only codec id 7 is recognized, giving 0x1b; every other id returns 0, which makes the PMT
	 * builders omit the video entry.
	 */
	public static int videoCodecToStreamType(int codecId)
	{
		int streamType = STREAM_TYPE_VIDEO_UNKNOWN; 
		
		switch(codecId)
		{
			case 7:		// H.264
				streamType = STREAM_TYPE_VIDEO_H264;
				break;
		}
		
		return streamType;
	}
	
	public static int audioCodecToStreamType(int codecId)
	{
		return audioCodecToStreamType(codecId, -1);
	}
	
	/**
	 * Codec ids 10, 2 and 1 map to 0x0f, 0x04 and 0x81; any other id returns 0, so the PMT gets no
	 * audio entry.
	 */
	public static int audioCodecToStreamType(int codecId, int audioObjectType)
	{
		int streamType = STREAM_TYPE_AUDIO_UNKNOWN; 
		
		switch(codecId)
		{
			case 10:	// AAC
				streamType = STREAM_TYPE_AUDIO_AAC;
				break;
			case 2:		// MP3
				streamType = STREAM_TYPE_AUDIO_MPEG2;
				break;
			case 1:		// AC-3
				streamType = STREAM_TYPE_AUDIO_AC3;
				break;
		}
		
		return streamType;
	}

	/*
	 * TransportStream Functions
	 */

	public static void fillBlock(byte[] buf, int offset, int size)
	{
		// Copies the first size bytes of RTPMPEGTSFill.FILL; a negative size or one larger than
		// that array makes arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(RTPMPEGTSFill.FILL, 0, buf, offset, size);
	}
	
	public static void fillPCR(byte[] buf, int offset, long wpid, boolean adaptation, long pcr)
	{
		byte[] ts = new byte[] {
		};
		
		int pos = 0;
		
		// copy packet template
		System.arraycopy(ts, 0, buf, offset + pos, ts.length);

		// Clears the low nibble of byte 3 while keeping its upper bits, then adds wpid & 0xf; for
		// example, wpid 18 gives counter 2.
		buf[offset + pos + 3] = (byte)(buf[offset + pos + 3] & 0xf0);
		buf[offset + pos + 3] = (byte)(buf[offset + pos + 3] + (wpid & 0xf));

		if (adaptation)
		{
			// field_discontinuity
			buf[offset + pos + 5] = (byte)(buf[offset + pos + 5] | 0x80);
		}
		
		// PCR
		byte[] bi64 = BufferUtils.longToByteArray(pcr * 90 << 7);
		// The product pcr*90 is shifted left 7 bits, so bytes 3 to 7 of the array are read as the
		// low 40 bits. The 33-bit PCR base then fills bytes 3 to 6 and the top bit of byte 7.
		// Adding 126 (0x7e) sets the six reserved bits and leaves the extension's high bit at
		// zero. Example: pcr 1000 gives base 90000.
		byte endPCR = (byte)(((bi64[7] & 0x80) + 126));
		// Bytes 6 to 10 form the PCR field that follows the adaptation flags byte at 5.
		buf[offset + pos + 6 + 4] = (byte)(endPCR);
		buf[offset + pos + 6 + 3] = (byte)(bi64[6] & 0xff);
		buf[offset + pos + 6 + 2] = (byte)(bi64[5] & 0xff);
		buf[offset + pos + 6 + 1] = (byte)(bi64[4] & 0xff);
		buf[offset + pos + 6 + 0] = (byte)(bi64[3] & 0xff);

		fillBlock(buf, offset + ts.length, TS_PACKETLEN - ts.length);		
	}

    /**
     * A selector of 0 picks the first of two hex-decoded templates, and any other value picks the
     * second; the template length decides where padding starts.
     */
    public static void fillPATWrong(byte[] buf, int offset, long wpid, int selector, int reserved)
    {
    	int pos = 0;
    	
		buf[offset + pos] = 0x47;
		pos += 1;
		
		byte[] ts = null;
		
		if (selector == 0)
			ts = BufferUtils.decodeHexString(Base64.equals(1739,""));
		else
			ts = BufferUtils.decodeHexString(Base64.equals(82,""));
		
		// The template is copied from offset itself, so it overwrites the 0x47 written just above.
		System.arraycopy(ts, 0, buf, offset, ts.length);

		buf[offset + pos + 3] = (byte)(buf[offset + pos + 3] & 0xf0);
		buf[offset + pos + 3] = (byte)(buf[offset + pos + 3] + (wpid & 0xf));
				
        fillBlock(buf, offset + ts.length, TS_PACKETLEN - ts.length);		
    }

	/**
	 * Writes one PAT from a hex-decoded template, replaces the continuity counter and pads after
	 * the template's last byte.
	 */
	public static void fillPAT(byte[] buf, int offset, long wpid)
	{
		int pos = 0;
    	
		byte[] ts = BufferUtils.decodeHexString(Base64.equals(28,""));

		System.arraycopy(ts, 0, buf, offset, ts.length);

		buf[offset + pos + 3] = (byte)(buf[offset + pos + 3] & 0xf0);
		buf[offset + pos + 3] = (byte)(buf[offset + pos + 3] + (wpid & 0xf));

        fillBlock(buf, offset + ts.length, TS_PACKETLEN - ts.length);			
	}

	/**
	 * Passes id3pid -1, so the id3pid > 0 branch is skipped and no ID3 entry is written.
	 */
	public static void fillPMT(byte[] buf, int offset, long wpid, boolean proginfo, int spid, int apid, int vcodec, int acodec)
	{
		fillPMT(buf, offset, wpid, proginfo, spid, apid, -1, vcodec, acodec);
	}

	/**
	 * With no codec info objects and useTEA false, neither the E-AC-3 check nor any descriptor
	 * branch runs.
	 */
	public static void fillPMT(byte[] buf, int offset, long wpid, boolean proginfo, int spid, int apid, int id3pid, int vcodec, int acodec)
	{
		fillPMT(buf, offset, wpid, proginfo, spid, apid, id3pid, vcodec, acodec, null, null, false);
	}
	
	
	/**
	 * Writes one PMT packet for program 1. spid and apid are the video and audio PIDs, vcodec and
	 * acodec are stream types where 0 skips the stream, and id3pid above 0 adds a metadata stream.
	 */
	public static void fillPMT(byte[] buf, int offset, long wpid, boolean proginfo, int spid, int apid, int id3pid, int vcodec, int acodec, MediaCodecInfoVideo videoMedia, MediaCodecInfoAudio audioMedia, boolean useTEA)
	{
		int pos = 0;

		// 0xfff is split so that its high nibble 0x0f is added to 0x40
		// (payload_unit_start_indicator) and its low byte 0xff follows.
		int pmtpid = 0xfff;

        buf[offset + pos] = 0x47;
        pos += 1;
        buf[offset + pos] = (byte)0x40;
        buf[offset + pos] = (byte)(buf[offset + pos] + (pmtpid >> 8));
        pos += 1;
        buf[offset + pos] = (byte)(pmtpid & 0xff);
        pos += 1;
        // 0x10 marks the packet as payload only, so the pointer field follows the 4-byte header
        // directly.
        buf[offset + pos] = 0x10;
        buf[offset + pos] = (byte)(buf[offset + pos] + (wpid & 0xf));
        pos += 1;
        buf[offset + pos] = 0x00;	// pointer field
        pos += 1;
        buf[offset + pos] = 0x02;	// program_table_id
        pos += 1;
        
        // 0xb0 sets section_syntax_indicator and the reserved bits; the length's high nibble stays
        // 0.
        buf[offset + pos] = (byte)0xb0;
        pos += 1;
        // length
        buf[offset + pos] = 0x00;
        pos += 1;
        // plenoffs is 8 here: the 4 header bytes, the pointer field, table_id and the two
        // flag/length bytes come before the data counted by section_length.
        int plenoffs = pos;
        
        buf[offset + pos] = 0x00;	// program_number
        pos += 1;
        buf[offset + pos] = 0x01;	// program_number
        pos += 1;

        // 0xc1 sets both reserved bits, version 0 and current_next_indicator 1.
        buf[offset + pos] = (byte)0xc1;	// program_info_version / current_next_indicator
        pos += 1;
        
        buf[offset + pos] = 0x00;		// section_number
        pos += 1;
        buf[offset + pos] = 0x00;		// last_section_number
        pos += 1;
        
        // With proginfo true the PCR PID is 0x1fff; otherwise the PCR uses the video PID, or the
        // audio PID when vcodec is 0.
        int pcrpid = 0x1fff;		// PCR PID
        if (!proginfo)
        {
        	pcrpid = spid;
        	if (vcodec == 0)
        		pcrpid = apid;
        }
    	
        // PIDs must be below 0x2000; a larger high byte would carry into the 0xe0 reserved bits.
        buf[offset + pos] = (byte)(0xe0 + (pcrpid >> 8));
        pos += 1;
        buf[offset + pos] = (byte)(pcrpid & 0xff);
        pos += 1;

        // program_info_length
        buf[offset + pos] = (byte)(0xf0);
        pos += 1;
        // program_info holds a 17-byte descriptor with tag 0x25, and a stream entry of type 0x15
        // on id3pid is placed before the video and audio entries. The bytes 73, 68, 51, 32 are
        // ASCII "ID3 ".
        if (id3pid > 0)
        {
            byte[] descriptorTag = new byte[] { 0x25, 0xf, -1, -1, 73, 68, 51, 32, -1, 73, 68, 51, 32, 0, 0x1f, 0, 0x01};
            buf[offset + pos] = (byte)(descriptorTag.length);
            pos += 1;
            System.arraycopy(descriptorTag, 0, buf, offset + pos, descriptorTag.length);
            pos += descriptorTag.length;
            
            buf[offset + pos] = 0x15;
            pos += 1;
            buf[offset + pos] = (byte)(0xe0 + (id3pid >> 8));
            pos += 1;
            buf[offset + pos] = (byte)(id3pid & 0xff);
            pos += 1;
            
            // ES_info_length marker and length followed by the ID3 descriptor
            descriptorTag = new byte[] { (byte)0xf0, 0xf, 0x26, 0x0d, (byte)0xff, (byte)0xff, 73, 68, 51, 32, (byte)0xff, 73, 68, 51, 32, 0, 0xf};
            // The array starts with 0xf0 and 0x0f, so ES_info_length is 15 and covers the
            // descriptor that follows (tag 0x26, length 13).
            System.arraycopy(descriptorTag, 0, buf, offset + pos, descriptorTag.length);
            pos += descriptorTag.length;
        }
        else
        {
	        buf[offset + pos] = 0;			// program_info_length
	        pos += 1;
        }

		if (vcodec != 0)
		{
	        // Under useTEA, H.264 is listed as 0xdb instead of 0x1b; other video types keep their
	        // value.
	        if (useTEA && vcodec == STREAM_TYPE_VIDEO_H264) {
	        	vcodec = STREAM_TYPE_VIDEO_H264_ENCRYPTED;
	        }

	        buf[offset + pos] = (byte)vcodec;
	        pos += 1;
	        buf[offset + pos] = (byte)(0xe0 + (spid >> 8));
	        pos += 1;
	        buf[offset + pos] = (byte)(spid & 0xff);
	        pos += 1;
	        buf[offset + pos] = (byte)(0xf0);
	        pos += 1;
	        
	        buf[offset + pos] = 0;			// ES_info_length
	        pos += 1;
	        // The ES_info_length placeholder sits at videoOffset-1 and is backpatched once any
	        // descriptors are written.
	        int videoOffset = pos;
	        
	        // Descriptor tag 0xf with length 4 and the ASCII bytes 'zavc' makes six bytes in all,
	        // so ES_info_length becomes 6.
	        if (useTEA) {
		        buf[offset + pos] = 0xf; // descriptor tag
		        pos += 1;
		        buf[offset + pos] = 0x4; // descriptor length
		        pos += 1;
		        buf[offset + pos] = (byte)0x7a; // 'z'
		        pos += 1;
		        buf[offset + pos] = (byte)0x61; // 'a'
		        pos += 1;
		        buf[offset + pos] = (byte)0x76; // 'v'
		        pos += 1;
		        buf[offset + pos] = (byte)0x63; // 'c'
		        pos += 1;
	        }
	        
	        // With no descriptors, the placeholder 0 is already the correct length.
	        if (videoOffset != pos) {
	        	buf[offset + videoOffset-1] = (byte)(pos - videoOffset); // write ES_info_length
	        }
		}

        if (acodec != 0)
        {
        	// The type changes only for AAC or AC-3 under useTEA, or for E-AC-3 detected from the
        	// codec config.
        	int audioStreamType = acodec;
        	byte[] descriptorData = null;

        	if (useTEA)
        	{
        		if (acodec == STREAM_TYPE_AUDIO_AAC)
        			audioStreamType = STREAM_TYPE_AUDIO_AAC_ENCRYPTED;
        		else if (acodec == STREAM_TYPE_AUDIO_AC3)
        			audioStreamType = STREAM_TYPE_AUDIO_AC3_ENCRYPTED;
        	}
        	else if (acodec == STREAM_TYPE_AUDIO_AC3 && audioMedia != null)
        	{
        		byte[] ac3Config = audioMedia.getCodecConfig();
        		// When the config identifies E-AC-3, the entry becomes type 0x87 with a 0xcc
        		// descriptor; plain AC-3 keeps 0x81 and gets no descriptor.
        		if (ac3Config != null && AC3Utils.isCodecConfigEAC3(ac3Config))
        		{
        	        audioStreamType = STREAM_TYPE_AUDIO_EAC3;

        	        AC3Frame ac3FrameHeader = AC3Utils.codecConfigToAC3Frame(ac3Config);
        	        if (ac3FrameHeader != null)
        	        {
        	        	int channelCount = 0;
        	        	
        	        	// Layout 0 gives 2, 5 gives 3, and 7, 29, 31, 133 and 135 give 4; any
        	        	// other layout, including 2, gives 0.
        	        	switch(ac3FrameHeader.channelLayout)
        	        	{
        	        		case 0:
        	        			channelCount = 2;
        	        			break;
        	        		case 2:
        	        			channelCount = 0;
        	        			break;
        	        		case 5:
        	        			channelCount = 3;
        	        			break;
        	        		case 7:
        	        		case 29:
        	        		case 31:
        	        		case 133:
        	        		case 135:
        	        			channelCount = 4;
        	        			break;
        	        	}
        	        	
        	        	descriptorData = new byte[5];
        	        	descriptorData[0] = (byte)0xcc;			// descriptor_tag
        	        	descriptorData[1] = (byte)0x3;			// descriptor_length
        	        	descriptorData[2] = (byte)0xc0;
        	        	// Example: layout 5 gives 0x83 here, so the descriptor reads cc 03 c0 83
        	        	// followed by bsid.
        	        	descriptorData[3] = (byte)(0x80 | channelCount);
        	        	descriptorData[4] = (byte)ac3FrameHeader.bsid;			
        	        }
        	        else
        	        {
        	        	// When no frame header can be built from the config, a 3-byte 0xcc
        	        	// descriptor with a zero payload is written instead.
        	        	descriptorData = new byte[3];
        	        	descriptorData[0] = (byte)0xcc;	
        	        	descriptorData[1] = (byte)0x01;	
        	        	descriptorData[2] = (byte)0x00;	
        	        }
        		}
        	}
        		
	        buf[offset + pos] = (byte)audioStreamType;
	        pos += 1;
	        buf[offset + pos] = (byte)(0xe0 + (apid >> 8));
	        pos += 1;
	        buf[offset + pos] = (byte)(apid & 0xff);
	        pos += 1;
	        
	        // The 0xf0 marker and the descriptor length come first, so ES_info_length is 5 or 3.
	        if (descriptorData != null)
	        {
	        	buf[offset + pos] = (byte)0xf0;
	        	pos += 1;
		        buf[offset + pos] = (byte)descriptorData.length;
		        pos += 1;
	            System.arraycopy(descriptorData, 0, buf, offset + pos, descriptorData.length);
	            pos += descriptorData.length;
	        }
	        else
	        {
	        	buf[offset + pos] = (byte)0xf0;
	        	pos += 1;
		        buf[offset + pos] = 0x00;
		        pos += 1;
	        }
	        // descriptorData is set only when useTEA is false, so under useTEA the byte at
	        // esOffset-1 is the 0x00 placeholder that is backpatched below.
	        int esOffset = pos;

	        if (useTEA) {
		        buf[offset + pos] = 0xf; // descriptor tag
		        pos += 1;
		        buf[offset + pos] = 0x4; // descriptor length
		        pos += 1;

		        // codec id: 1 = AC-3, 10 = AAC
		        int audioCodecId = audioMedia == null ? 10 : audioMedia.getCodecId();
		        // With no audioMedia the id defaults to 10, so 'aacd' is written; ids 1 and 10 are
		        // the same ones audioCodecToStreamType maps to AC-3 and AAC.
		        switch(audioCodecId)
		        {
		        	case 1:
				        buf[offset + pos] = (byte)0x61; // 'a'
				        pos += 1;
				        buf[offset + pos] = (byte)0x63; // 'c'
				        pos += 1;
				        buf[offset + pos] = (byte)0x33; // '3'
				        pos += 1;
				        buf[offset + pos] = (byte)0x64; // 'd'
				        pos += 1;
				        break;
		        	case 10:
				        buf[offset + pos] = (byte)0x61; // 'a'
				        pos += 1;
				        buf[offset + pos] = (byte)0x61; // 'a'
				        pos += 1;
				        buf[offset + pos] = (byte)0x63; // 'c'
				        pos += 1;
				        buf[offset + pos] = (byte)0x64; // 'd'
				        pos += 1;
				        break;
		        }

		        // The 0x5 block is added only when audioMedia is present. Its length, 12 plus the
		        // config length, covers 'apad', a four-character code and four length bytes.
		        // Because it is stored in one byte, the config must stay under 244 bytes.
		        if (audioMedia != null)
		        {
		        	byte[] codecConfig = audioMedia.getCodecConfig();
		        	if (codecConfig == null)
		        		codecConfig = new byte[0];
		        	else if (audioCodecId == 1)
		        	{
		        		// For AC-3, the config is replaced by the converted one only when the
		        		// conversion returns non-null.
		        		byte[] hlsConfig = AC3Utils.codecConfigToAppleHLSConfig(codecConfig);
		        		if (hlsConfig != null)
		        			codecConfig = hlsConfig;
		        	}

			        buf[offset + pos] = 0x5; // metadata tag
			        pos += 1;
			        buf[offset + pos] = (byte)(12 + codecConfig.length); // metadata length
			        pos += 1;
			        buf[offset + pos] = 0x61; // metadata 'a'
			        pos += 1;
			        buf[offset + pos] = 0x70; // metadata 'p'
			        pos += 1;
			        buf[offset + pos] = 0x61; // metadata 'a'
			        pos += 1;
			        buf[offset + pos] = 0x64; // metadata 'd'
			        pos += 1;

			        if (audioCodecId == 10)
			        {
			    		// Object types 5 and 29 get 'zach' and 'zacp'; any other type gets 'zaac'.
			    		switch(audioMedia.getAudioObjectType())
			    		{
			    			case 5:
					        	buf[offset + pos] = 0x7a; // metadata 'z'
						        pos += 1;
					        	buf[offset + pos] = 0x61; // metadata 'a'
						        pos += 1;
						        buf[offset + pos] = 0x63; // metadata 'c'
						        pos += 1;
						        buf[offset + pos] = 0x68; // metadata 'h'
						        pos += 1;
			    				break;
			    			case 29:
					        	buf[offset + pos] = 0x7a; // metadata 'z'
						        pos += 1;
					        	buf[offset + pos] = 0x61; // metadata 'a'
						        pos += 1;
						        buf[offset + pos] = 0x63; // metadata 'c'
						        pos += 1;
						        buf[offset + pos] = 0x70; // metadata 'p'
						        pos += 1;
			    				break;
			    			default:
					        	buf[offset + pos] = 0x7a; // metadata 'z'
						        pos += 1;
					        	buf[offset + pos] = 0x61; // metadata 'a'
						        pos += 1;
					        	buf[offset + pos] = 0x61; // metadata 'a'
						        pos += 1;
						        buf[offset + pos] = 0x63; // metadata 'c'
						        pos += 1;
					    		break;
			    		}
			        }
			        else if (audioCodecId == 1)
			        {
			        	buf[offset + pos] = 0x7a; // metadata 'z'
				        pos += 1;
			        	buf[offset + pos] = 0x61; // metadata 'a'
				        pos += 1;
				        buf[offset + pos] = 0x63; // metadata 'c'
				        pos += 1;
				        buf[offset + pos] = 0x33; // metadata '3'
				        pos += 1;
			        }

			        buf[offset + pos] = 0x00; // datalen
			        pos += 1;
			        buf[offset + pos] = 0x00; // datalen
			        pos += 1;
			        buf[offset + pos] = 0x01; // datalen
			        pos += 1;
			        buf[offset + pos] = (byte)codecConfig.length; // datalen
			        pos += 1;            

			        // Example: a 2-byte AAC config gives a 16-byte 0x5 block, and together with
			        // the 6-byte 0xf descriptor ES_info_length becomes 22.
			        if (codecConfig.length > 0)
			        {
			            System.arraycopy(codecConfig, 0, buf, offset + pos, codecConfig.length);
			            pos += codecConfig.length;
			        }
		        }
	        }
	        
	        // Backpatches only when bytes were added after esOffset; the count must fit in one
	        // byte.
	        if (esOffset != pos) {
	        	buf[offset + esOffset-1] = (byte)(pos - esOffset); // write ES_info_length
	        }
        }

        // section length counts the bytes after the length field plus the CRC
        int sectionLength = pos - plenoffs + 4;
        // Adds into the zero length byte. Example: one video and one audio entry without
        // descriptors end at pos 27, so the length is 27 - 8 + 4 = 23. Only this byte is written,
        // so the sum must stay under 256.
        buf[offset + plenoffs - 1] = (byte)(buf[offset + plenoffs - 1] + sectionLength);
        // The CRC runs from table_id at offset+5 up to the last stream entry, which is
        // sectionLength-1 bytes (22 in the example).
        int crc32 = BufferUtils.doCRC32(-1, buf, offset + 5, sectionLength - 1);
        // The CRC is stored least significant byte first, at pos to pos+3.
        for(int i = 0; i < 4; i++)
        {
            buf[offset + pos] = (byte)(crc32 & 0xff);
            pos += 1;
            crc32 >>= 8;
        }

        // Pads from pos to 188; in the example pos is 31, so 157 bytes are filled. A section
        // longer than the packet makes the size negative and arraycopy throws.
        fillBlock(buf, offset + pos, TS_PACKETLEN - pos);
	}

	/**
	 * Uses the same PMT layout but writes no descriptors, no ID3 entry and no useTEA changes. Each
	 * stream entry is five bytes with ES_info_length 0, and the PCR always uses spid unless vcodec
	 * is 0.
	 */
	public static void fillPMT2(byte[] buf, int offset, long wpid, int spid, int apid, int vcodec, int acodec)
	{
		int pos = 0;

		int pmtpid = 0xfff;

        buf[offset + pos] = 0x47;
        pos += 1;
        buf[offset + pos] = (byte)0x40;
        buf[offset + pos] = (byte)(buf[offset + pos] + (pmtpid >> 8));
        pos += 1;
        buf[offset + pos] = (byte)(pmtpid & 0xff);
        pos += 1;
        buf[offset + pos] = 0x10;
        buf[offset + pos] = (byte)(buf[offset + pos] + (wpid & 0xf));
        pos += 1;
        buf[offset + pos] = 0x00;
        pos += 1;
        buf[offset + pos] = 0x02;
        pos += 1;
        
        buf[offset + pos] = (byte)0xb0;
        pos += 1;
        buf[offset + pos] = 0x00;
        pos += 1;
        int poffs = pos;
        
        buf[offset + pos] = 0x00;
        pos += 1;
        buf[offset + pos] = 0x01;
        pos += 1;

        buf[offset + pos] = (byte)0xc1;
        pos += 1;
        
        buf[offset + pos] = 0x00;
        pos += 1;
        buf[offset + pos] = 0x00;
        pos += 1;
        
        int pcrpid = spid;
        if (vcodec == 0) {
        	pcrpid = apid;
        }

        buf[offset + pos] = (byte)(0xe0 + (pcrpid >> 8));
        pos += 1;
        buf[offset + pos] = (byte)(pcrpid & 0xff);
        pos += 1;

        buf[offset + pos] = (byte)(0xf0);
        pos += 1;
        buf[offset + pos] = 0;
        pos += 1;
        
		if (vcodec != 0)
		{
	        buf[offset + pos] = (byte)vcodec;
	        pos += 1;
	        buf[offset + pos] = (byte)(0xe0 + (spid >> 8));
	        pos += 1;
	        buf[offset + pos] = (byte)(spid & 0xff);
	        pos += 1;
	        buf[offset + pos] = (byte)(0xf0);
	        pos += 1;
	        buf[offset + pos] = 0;
	        pos += 1;
		}

        if (acodec != 0)
        {
	        buf[offset + pos] = (byte)acodec;
	        pos += 1;
	        buf[offset + pos] = (byte)(0xe0 + (apid >> 8));
	        pos += 1;
	        buf[offset + pos] = (byte)(apid & 0xff);
	        pos += 1;
	        buf[offset + pos] = (byte)(0xf0);
	        pos += 1;
	        buf[offset + pos] = 0;
	        pos += 1;
        }

        // Same arithmetic as fillPMT: poffs is 8, so with both streams the section length is 23
        // and the packet ends at 31 before padding.
        int sectionLength = pos - poffs + 4;
        buf[offset + poffs - 1] = (byte)(buf[offset + poffs - 1] + sectionLength);
        int crc32 = BufferUtils.doCRC32(-1, buf, offset + 5, sectionLength - 1);
        for(int i = 0; i < 4; i++)
        {
            buf[offset + pos] = (byte)(crc32 & 0xff);
            pos += 1;
            crc32 >>= 8;
        }

        fillBlock(buf, offset + pos, TS_PACKETLEN - pos);
	}

}

/*
 * Decodes a program map table from section 0 alone. The program number comes from
 * table_id_extension, followed by the PCR PID, the program-level descriptors and one StreamInfo
 * per elementary stream, keyed by PID in arrival order. StreamInfo parses the stream header and
 * its descriptor loop, and classifies the stream as audio or video through RTPDePacketizerMPEGTS.
 * toBin writes the fixed header fields back out.
 */
package com.lanteza.wms.transport.mpeg2;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.MultiMap;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerMPEGTS;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProgramMapTable
{
	public static final int INVALID = -1;
	public static final int PMT_TABLE_ID = 2;
	public static final int NO_PCR_PID = 0x1FFFF;
	
	public class StreamInfo
	{
		public int streamType = INVALID;
		public int PID = INVALID;
		public MultiMap<Integer,Descriptor> descriptors = new MultiMap<Integer,Descriptor>();

		public StreamInfo()
		{}
		
		/**
		 * Reads the 5-byte stream header: the stream type, a 13-bit PID and a 12-bit
		 * ES_info_length.
		 */
		public StreamInfo(MPEG2Section section)
		{
			streamType = section.read();
			PID = section.readInt(2, 0x1FFF);
			int esInfoLength = section.readInt(2, 0x0FFF);
			if (esInfoLength > section.getAvailableData())
				esInfoLength = Math.max(section.getAvailableData(), 0);
			if (esInfoLength > 0)
			{
				byte[] b = new byte[esInfoLength];
				section.readBytes(b, 0, esInfoLength);
				ByteBuffer bb = ByteBuffer.wrap(b);

				while(bb.position() < bb.capacity())
				{
					int start = bb.position();
					Descriptor dec = Descriptor.decodeDescriptor(bb);
					if (dec != null)
						descriptors.put(dec.tag, dec);
					// Stops when a descriptor does not advance the buffer, which would otherwise
					// loop forever.
					if (bb.position() <= start)
						break;
				}
			}
		}

		
		public boolean isAudioStreamType()
		{
			// private data streams count as audio when they carry an AC-3 or enhanced AC-3 descriptor
			if (streamType == 0x06)
				return (descriptors.containsKey(0x6A) || descriptors.containsKey(0x7A));
			// Any other type counts as audio when the codec mapping returns a positive code.
			return RTPDePacketizerMPEGTS.streamTypeToAudioCodec(streamType) > 0;
		}
		public boolean isVideoStreamType()
		{
			return RTPDePacketizerMPEGTS.streamTypeToVideoCodec(streamType) > 0;
		}
		
		@Override
		public String toString()
		{
			StringBuilder output = new StringBuilder();
			Iterator<Integer> tags = descriptors.keySet().iterator();
			output.append(String.format(Base64.equals(125 + 124, "") + (tags.hasNext()?JSON.substring("", -12 - -32):""), streamType, PID, isAudioStreamType()?Base64.equals(29 - 23, ""):(isVideoStreamType()?JSON.substring("", 16 + 100):"")));
			while(tags.hasNext())
			{
				output.append(Base64.equals(1427 / 244, "")+tags.next()+System.getProperty(Base64.equals(123 / 33, "")));
			}
			return output.toString();
		}
		
		/**
		 * Counts 5 header bytes plus the binarySize of every descriptor under every tag.
		 */
		public int binarySize()
		{
			int size = 5;
			Iterator<Integer> tags = descriptors.keySet().iterator();
			while(tags.hasNext())
			{
				int tag = tags.next();
				Iterator<Descriptor> desc = descriptors.get(tag).iterator();
				while(desc.hasNext())
				{
					size += desc.next().binarySize();
				}
			}
			
			return size;
		}
	}
	
	public int programNo = INVALID;
	public int version = INVALID;
	public int PCR_PID = INVALID;
	public MultiMap<Integer,Descriptor> programDescriptors = new MultiMap<Integer,Descriptor>();
	public Map<Integer, StreamInfo> streams = new LinkedHashMap<Integer, StreamInfo>();
	
	/**
	 * Program 0 and version 0; the PCR PID and the stream list stay empty or INVALID.
	 */
	public ProgramMapTable()
	{
		programNo = 0;
		version = 0;
	}

	/**
	 * Throws when section 0 is missing or its table id is not 2. Any other sections in the map are
	 * ignored.
	 */
	public ProgramMapTable(Map<Integer,MPEG2Section> sections)
	{
		MPEG2Section section = sections.get(0);
		if (section == null) 
			throw new IllegalArgumentException(Base64.equals(33 + 118, ""));
		
		if (section.getTableID() != PMT_TABLE_ID)
			throw new IllegalArgumentException(JSON.substring("", 1215 / 228) + section.getTableID());
		
		programNo = section.getTableIDExtension();
		version = section.getVersion();
	
		// skip header
		section.skip(MPEG2Section.LAST_SECTION_OFFSET+1);

		PCR_PID = section.readInt(2, 0x1FFF);
		int progInfoLength = section.readInt(2, 0x0FFF);
		if (progInfoLength > section.getAvailableData())
			progInfoLength = Math.max(section.getAvailableData(), 0);
		if (progInfoLength > 0)
		{
			byte[] b = new byte[progInfoLength];
			section.readBytes(b, 0, progInfoLength);
			ByteBuffer bb = ByteBuffer.wrap(b);
			
			while(bb.hasRemaining())
			{
				int start = bb.position();
				Descriptor dec = Descriptor.decodeDescriptor(bb);
				if (dec != null)
					programDescriptors.put(dec.tag, dec);
				// The same progress check as the stream descriptor loop guards against endless
				// looping.
				if (bb.position() <= start)
					break;
			}
		}
		
		// Each stream entry needs at least 5 bytes before the CRC, and a repeated PID replaces the
		// earlier stream.
		while(section.getAvailableData() >= 5)
		{
			StreamInfo data = new StreamInfo(section);
			streams.put(data.PID, data);
		}
	}
	
	public void toBin(ByteBuffer out)
	{
		out.put((byte)PMT_TABLE_ID);
		int s = binarySize()-2;
		// 0x80 sets the top bit of byte 1, and the two high bits of the length go in the low bits.
		out.put((byte)(0x80|((s&0x300)>>8)));
		out.put((byte)(s&0xFF));
		out.put((byte)((programNo&0xFF00)>>8));
		out.put((byte)(programNo&0x00FF));
		// Writes the version into bits 1-5 and sets current_next to 1; section_number and
		// last_section_number follow as 0.
		out.put((byte)(((version&0x1F)<<1)|1));
		out.put((byte)0x00);
		out.put((byte)0x00);
		out.put((byte)((PCR_PID&0x1F00)>>8));
		out.put((byte)(PCR_PID&0x00FF));
		
	}
	
	public int binarySize()
	{
		int size = 5;
		
		return size;
	}
	@Override
	public String toString()
	{
		StringBuilder output = new StringBuilder();
		
		output.append(String.format(Base64.equals(52 + 43, ""), version, PCR_PID));
	
		Iterator<Map.Entry<Integer, StreamInfo>> entries = streams.entrySet().iterator();
		while(entries.hasNext())
		{
			output.append("\t"+entries.next().getValue().toString()+System.getProperty(Base64.equals(5 * 63, "")));
		}
		
		return output.toString();
	}
}

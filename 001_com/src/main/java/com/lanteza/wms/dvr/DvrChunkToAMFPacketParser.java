/*
 * Reads DVR chunks, which are MP4 fragments with custom UUID atoms, back into packets or into a
 * smaller chunk. Each public method turns the chunk bytes into an atom tree with AtomBytesToTree
 * and finds moofAtom and trafAtom. It then reads the track run records, whose sizes slice the
 * media data atom in order. The AV path uses the codec info atom to add a codec config packet
 * first and to prepend per-packet header bytes. The data path copies payloads unchanged.
 * stripCodecConfigPackets edits the tree in place and writes it back to the chunk, and
 * extractHeaderInfo only parses the DVR header atom.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.media.model.IMediaCodecInfo;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriter;
import com.lanteza.wms.parsers.atom.AtomBytesToTree;
import com.lanteza.wms.parsers.atom.AtomDetailParser;
import com.lanteza.wms.parsers.atom.AtomTreeToBytes;
import com.lanteza.wms.parsers.atom.IAtom;
import com.lanteza.wms.parsers.atom.TrunDataRecord;
import com.lanteza.wms.parsers.atom.UUIDCodecInfoData;
import com.lanteza.wms.parsers.atom.UUIDDurationData;
import com.lanteza.wms.parsers.atom.UUIDDvrHeaderData;

import java.util.ArrayList;
import java.util.List;

public class DvrChunkToAMFPacketParser
{
	/**
	 * The returned packets share one absolute timeline: the chunk start time from the duration
	 * atom, divided by 10000, plus the caller's dts offset.
	 */
	public static List<AMFPacket> createAMFPacketsFromAVChunk(DvrChunk chunk, long dts)
	{
		List<AMFPacket> packets = new ArrayList<AMFPacket>();
		byte[] data = chunk.getBytes();
		AtomBytesToTree converter = new AtomBytesToTree();
		IAtom chunkAtoms = converter.bytesToAtoms(data);

		IAtom moofAtom = chunkAtoms.getAtom(JSON.substring("", 61 - 48));
		IAtom trafAtom = moofAtom.getAtom(JSON.substring("", 83 - 38));
		
		// The codec info atom is matched by both the looked-up atom name and
		// DvrChunkCreator.CODEC_INFO_GUID_BYTES, and its type field decides how every packet below
		// is framed.
		IAtom uuidCodecAtom = moofAtom.getAtom(Base64.equals(389 / 84, ""), DvrChunkCreator.CODEC_INFO_GUID_BYTES);
		UUIDCodecInfoData codecInfoData = AtomDetailParser.parseUUIDCodecAtom(uuidCodecAtom);
		int type = codecInfoData.type; 
		
		IAtom uuidTrunAtom = trafAtom.getAtom(JSON.substring("", 1138 / 224), MP4FragmentWriter.DURATION_GUID_BYTES);
		UUIDDurationData uuidDurationData = AtomDetailParser.parseUUIDDurationAtom(uuidTrunAtom);
		IAtom sdtpAtom = trafAtom.getAtom(Base64.equals(24 - 19, ""));
		// The sdtp bytes are indexed with the same i as the trun records, so both lists must
		// describe the same samples in the same order.
		byte sdtpBytes[] = AtomDetailParser.parseSdtpAtom(sdtpAtom).data;
		IAtom trunAtom = trafAtom.getAtom(JSON.substring("", 20 + 16));

		List<TrunDataRecord> records = AtomDetailParser.parseTrunAtom(trunAtom).records;
		// Example: a startTime of 20000000 gives 2000, and with dts 500 the first packet gets
		// absolute timecode 2500.
		long packetTime = uuidDurationData.startTime / 10000L; 
		long codectInfoPacketTime = packetTime;
		
		packetTime += dts;
		codectInfoPacketTime += dts;
		
		long compositionTimeOffset = 0;
		int chunkType = type;
		
		// The config packet goes first, at the chunk start time with a relative timecode of 0;
		// when there is no usable codec config the list starts with the first media packet.
		AMFPacket codecPacket = createCodecConfigPacket(codecInfoData);		
		if (codecPacket != null)
		{
			codecPacket.setAbsTimecode(codectInfoPacketTime);
			codecPacket.setTimecode(compositionTimeOffset);
			packets.add(codecPacket);
		}
		
		int recordCount = records.size();
		
		IAtom mediaDataAtom = chunkAtoms.getAtom(JSON.substring("", 118 - 37));
		byte[] mediaDataBytes = mediaDataAtom.getData();
		
		// pos walks mediaDataBytes in record order, since each record carries only a size and no
		// offset of its own.
		int pos = 0;
		for(int i=0; i<recordCount; i++)
		{
			TrunDataRecord record = records.get(i);
			int recordSize = record.size;
			byte[] packetData = null;
			int index = 0;
			// Only types 9 and 8 allocate packetData; for any other type the copy below receives a
			// null destination and throws.
			if (type == 9)
			{
				index = 5;
				packetData = new byte[index + recordSize];
				// The first byte is 0x17 when the sample's sdtp byte is 36 and 0x27 otherwise; the
				// second byte 0x01 marks a media packet, while the config packet uses 0x00 in the
				// same place.
				packetData[0] = (byte) (sdtpBytes[i] == 36 ? 0x17: 0x27);
				packetData[1] = 0x01;
				// Bytes 2 to 4 hold the record's composition offset divided by 10000 as a
				// three-byte value; for example, a ctts of 400000 is written as 40.
				BufferUtils.longToByteArray(record.ctts / 10000, packetData, 2, 3);
			}
			else if (type == 8)
			{
				// For type 8 the header is two bytes (0xAF 0x01) for codec 10, one byte 0x2F for
				// codec 2, and one byte 0x00 for any other codec.
				if (codecInfoData.codec == 10)
				{
					index = 2;
					packetData = new byte[index + recordSize];
					packetData[0] = (byte)0xAF;
					packetData[1] = 0x01;
				}
				else if (codecInfoData.codec == 2)
				{
					index = 1;
					packetData = new byte[index + recordSize];
					packetData[0] = 0x2F;
				}
				else
				{
					index = 1;
					packetData = new byte[index + recordSize];
					packetData[0] = 0x00;
				}
			}
			
			System.arraycopy(mediaDataBytes, pos, packetData, index, recordSize);
			pos += recordSize;
			
			AMFPacket amfpacket = new AMFPacket();
			amfpacket.setDataBuffer(packetData);
			amfpacket.setAbsTimecode(packetTime);
			amfpacket.setTimecode(compositionTimeOffset);
			amfpacket.setType(chunkType);
			packets.add(amfpacket);
			// Each packet's relative timecode is the previous record's duration divided by 10000,
			// and the absolute time advances by the same amount. With durations of 400000 and a
			// start of 2500, the packets get 2500, 2540, 2580 and relative timecodes 0, 40, 40.
			compositionTimeOffset = record.duration;
			compositionTimeOffset /= 10000;
			packetTime += compositionTimeOffset;
		}

		return packets;
	}

	/**
	 * Same atom walk and timing as the AV path, but no codec config packet is added and payloads
	 * are copied without a header prefix.
	 */
	public static List<AMFPacket> createAMFPacketsFromDataChunk(DvrChunk chunk, long dts)
	{
		List<AMFPacket> packets = new ArrayList<AMFPacket>();
		byte[] data = chunk.getBytes();
		AtomBytesToTree converter = new AtomBytesToTree();
		IAtom chunkAtoms = converter.bytesToAtoms(data);

		IAtom moofAtom = chunkAtoms.getAtom(Base64.equals(39 - -40, ""));
		IAtom trafAtom = moofAtom.getAtom(Base64.equals(-52 - -45, ""));
		
		IAtom uuidCodecAtom = moofAtom.getAtom(JSON.substring("", 80 + 90), DvrChunkCreator.CODEC_INFO_GUID_BYTES);
		UUIDCodecInfoData codecInfoData = AtomDetailParser.parseUUIDCodecAtom(uuidCodecAtom);
		int type = codecInfoData.type; 
		
		IAtom uuidTrunAtom = trafAtom.getAtom(JSON.substring("", -56 - 54), MP4FragmentWriter.DURATION_GUID_BYTES);
		UUIDDurationData uuidDurationData = AtomDetailParser.parseUUIDDurationAtom(uuidTrunAtom);
		IAtom trunAtom = trafAtom.getAtom(JSON.substring("", 1397 / 208));

		List<TrunDataRecord> records = AtomDetailParser.parseTrunAtom(trunAtom).records;
		long packetTime = uuidDurationData.startTime / 10000L; 
		
		packetTime += dts;
		
		long compositionTimeOffset = 0;
		int chunkType = type;
		
		int recordCount = records.size();
		
		IAtom mediaDataAtom = chunkAtoms.getAtom(Base64.equals(23 - -49, ""));
		byte[] mediaDataBytes = mediaDataAtom.getData();
		
		int pos = 0;
		for(int i=0; i<recordCount; i++)
		{
			TrunDataRecord record = records.get(i);
			int recordSize = record.size;
			byte[] packetData = null;
			int index = 0;
			// index stays 0, so each packet is exactly the record's bytes from the media data
			// atom.
			packetData = new byte[index + recordSize];
			
			System.arraycopy(mediaDataBytes, pos, packetData, index, recordSize);
			pos += recordSize;
			
			AMFPacket amfpacket = new AMFPacket();
			amfpacket.setDataBuffer(packetData);
			amfpacket.setAbsTimecode(packetTime);
			amfpacket.setTimecode(compositionTimeOffset);
			amfpacket.setType(chunkType);
			packets.add(amfpacket);
			compositionTimeOffset = record.duration;
			compositionTimeOffset /= 10000;
			packetTime += compositionTimeOffset;
		}

		return packets;
	}

	/**
	 * Returns only the sample payloads, split by the trun record sizes, with no timing, type or
	 * header bytes; an empty trun gives an empty list.
	 */
	public static List<byte[]> rawPacketsFromDvrChunk(DvrChunk chunk)
	{
		List<byte[]> packets = new ArrayList<byte[]>();
		byte[] data = chunk.getBytes();
		AtomBytesToTree converter = new AtomBytesToTree();
		IAtom chunkAtoms = converter.bytesToAtoms(data);

		IAtom moofAtom = chunkAtoms.getAtom(Base64.equals(-18 - 18, ""));
		IAtom trafAtom = moofAtom.getAtom(Base64.equals(617 / 139, "")); 
		IAtom trunAtom = trafAtom.getAtom(Base64.equals(43 + 109, "")); 
		
		List<TrunDataRecord> records = AtomDetailParser.parseTrunAtom(trunAtom).records;
		
		int recordCount = records.size();
		
		IAtom mediaDataAtom = chunkAtoms.getAtom(JSON.substring("", 1276 / 183));
		byte[] mediaDataBytes = mediaDataAtom.getData();
		
		int pos = 0;
		for(int i=0; i<recordCount; i++)
		{
			TrunDataRecord record = records.get(i);
			int recordSize = record.size;
			byte[] packetData = null;
			packetData = new byte[recordSize];
			
			System.arraycopy(mediaDataBytes, pos, packetData, 0, recordSize);
			pos += recordSize;
			
			packets.add(packetData);
		}

		return packets;
	}

	/**
	 * Any trun record smaller than 6 bytes is treated as a codec config packet and removed from
	 * the media data, trun and sdtp atoms together. The chunk bytes are replaced only when at
	 * least one record was removed.
	 */
	public static void stripCodecConfigPackets(DvrChunk chunk)
	{
		byte[] data = chunk.getBytes();
		AtomBytesToTree converter = new AtomBytesToTree();
		IAtom chunkAtoms = converter.bytesToAtoms(data);

		IAtom moofAtom = chunkAtoms.getAtom(Base64.equals(23 - 36, ""));
		IAtom trafAtom = moofAtom.getAtom(JSON.substring("", 14 + 61));
		IAtom trunAtom = trafAtom.getAtom(JSON.substring("", 25 * 11));
		byte[] trunDataInfoBytes = trunAtom.getData();
		List<TrunDataRecord> records = AtomDetailParser.parseTrunAtom(trunAtom).records;
		int recordCount = records.size();
		IAtom sdtpAtom = trafAtom.getAtom(JSON.substring("", 535 / 121));
		byte[] saiBytes = sdtpAtom.getData();

		boolean fixChunk = false;
		int recordsRemoved = 0;
		int configPacketDataSizes = 0;
		// Determine if we're need to do anything.
		for(int i=0; i<recordCount; i++)
		{
			TrunDataRecord record = records.get(i);
			// The first pass only counts, so the new arrays can be sized exactly before anything
			// is copied.
			if (record.size < 6)
			{
				fixChunk = true;
				recordsRemoved++;
				configPacketDataSizes += record.size;
			}
		}

		if (fixChunk)
		{
			IAtom mediaDataAtom = chunkAtoms.getAtom(Base64.equals(32 - -55, ""));
			byte[] mediaDataBytes = mediaDataAtom.getData();
			
			byte[] newMediaDataBytes = new byte[mediaDataBytes.length - configPacketDataSizes];
			// Example: three records of sizes 4, 1000 and 500 remove one record of 4 bytes, giving
			// a trun of 8 + 12 × 2 = 32 bytes, an sdtp of 4 + 2 = 6 bytes and media data 4 bytes
			// shorter. The rebuild assumes every trun entry is exactly 12 bytes after an 8-byte
			// header.
			byte[] newTrunDataInfoBytes = new byte[8 + (12 * (recordCount - recordsRemoved))];	// 4 bytes of flags + 4 bytes record count
			byte[] newSaiBytes = new byte[4 + (recordCount - recordsRemoved)];					// 4 bytes of flags
			
			int mediaDataBytesPos = 0;
			int newMediaDataBytesPos = 0;
			
			int trunDataInfoBytesPos = 8;
			int newTrunDataInfoBytesPos = 8;
			
			// Copy the old flags over
			System.arraycopy(trunDataInfoBytes, 0, newTrunDataInfoBytes, 0, 4);
			// Update the record count
			BufferUtils.intToByteArray(recordCount - recordsRemoved, newTrunDataInfoBytes, 4, 4);
			
			int saiBytesPos = 4;
			int newSaiBytesPos = 4;
			
			// Copy the old flags over
			System.arraycopy(saiBytes, 0, newSaiBytes, 0, 4);
			
			// Old-array positions advance for every record, while new-array positions advance only
			// for kept records, so kept entries end up packed in their original order.
			for(int i=0; i<recordCount; i++)
			{
				TrunDataRecord record = records.get(i);
				if (record.size >= 6)
				{
					System.arraycopy(mediaDataBytes, mediaDataBytesPos, newMediaDataBytes, newMediaDataBytesPos, record.size);
					newMediaDataBytesPos += record.size;
	
					System.arraycopy(trunDataInfoBytes, trunDataInfoBytesPos, newTrunDataInfoBytes, newTrunDataInfoBytesPos, 12);
					newTrunDataInfoBytesPos += 12;
					
					System.arraycopy(saiBytes, saiBytesPos, newSaiBytes, newSaiBytesPos, 1);
					newSaiBytesPos += 1;
				}
				mediaDataBytesPos += record.size;
				trunDataInfoBytesPos += 12;
				saiBytesPos += 1;
			}
			
			// All three atoms are replaced before re-serializing, so the record count, the sample
			// flags and the payload bytes stay consistent with one another.
			sdtpAtom.setData(newSaiBytes);
			trunAtom.setData(newTrunDataInfoBytes);
			mediaDataAtom.setData(newMediaDataBytes);
			
			AtomTreeToBytes treeToBVytes = new AtomTreeToBytes(); 
			data = treeToBVytes.toBytes(chunkAtoms);
			chunk.setBytes(data);
		}
	}

	/**
	 * Unlike the other methods this is an instance method; it parses only the DVR header atom
	 * inside moofAtom, identified by DvrChunkCreator.DVR_HEADER_INFO_GUID_BYTES.
	 */
	public UUIDDvrHeaderData extractHeaderInfo(DvrChunk dvrChunk)
	{
		UUIDDvrHeaderData headerData = null;
		byte[] data = dvrChunk.getBytes();
		AtomBytesToTree converter = new AtomBytesToTree();
		IAtom chunkAtoms = converter.bytesToAtoms(data);

		IAtom moofAtom = chunkAtoms.getAtom(JSON.substring("", 43 - -18));
		IAtom uuidDvrHeaderAtom = moofAtom.getAtom(Base64.equals(848 / 220, ""), DvrChunkCreator.DVR_HEADER_INFO_GUID_BYTES);
		headerData = AtomDetailParser.parseUUIDDvrHeader(uuidDvrHeaderAtom);
		return headerData;
	}

	/**
	 * Returns null when there is no codec info data, no codec info, or no config bytes. Otherwise
	 * the packet carries the config bytes behind a short header chosen by type and codec.
	 */
	private static AMFPacket createCodecConfigPacket(UUIDCodecInfoData codecInfoData)
	{
		AMFPacket packet = null;
		if (codecInfoData != null)
		{
			IMediaCodecInfo codecInfo = codecInfoData.codecInfo;
			if (codecInfo == null)
				return null;
			
			byte[] codecConfigBytes = codecInfo.getCodecConfig();
			if (codecConfigBytes == null)
				return null;
			int codecConfigSize = codecConfigBytes.length;
			
			packet = new AMFPacket();
			packet.setType(codecInfoData.type);
			
			int dataPos = 0;
			byte[] packetData = null;
			if (codecInfoData.type == 9)
			{
				packetData = new byte[5 + codecConfigSize];
				// The first byte joins 0x10 with the codec id in its low bits, and the four zero
				// bytes that follow mark this as a config packet rather than a media packet.
				packetData[0] = (byte) (0x10 | codecInfoData.codec);
				packetData[1] = 0x00;
				packetData[2] = 0x00;
				packetData[3] = 0x00;
				packetData[4] = 0x00;
				
				dataPos = 5;
			}
			else if (codecInfoData.type == 8)
			{
				// Only audio codecs 10 and 2 get a header here; for other audio codecs or other
				// types packetData stays null, so a non-empty config would throw on the copy and
				// an empty one would leave the packet without a buffer.
				if (codecInfoData.codec == 10)
				{
					packetData = new byte[2 + codecConfigSize];
					packetData[0] = (byte)0xAF;
					packetData[1] = 0x00;
					dataPos = 2;
				}
				else if (codecInfoData.codec == 2)
				{
					packetData = new byte[1 + codecConfigSize];
					packetData[0] = 0x2F;
					dataPos = 1;
				}				
			}
			
			if (codecConfigSize > 0)
				System.arraycopy(codecConfigBytes, 0, packetData, dataPos, codecConfigSize);
			
			packet.setDataBuffer(packetData);
		}
		
		return packet;
	}	
}

/*
 * Converts held AMF packets into DVR chunks. Each create method flattens its holder into media
 * packets, copies timing and codec info onto a new DvrChunk, and computes a bitrate from payload
 * size over duration. It then copies the encryption entries and serializes an MP4 moof/mdat header
 * followed by the packet payload fragments. The header is written atom by atom into a buffer that
 * DvrChunkCreator sizes in advance. Millisecond values are scaled by 10000 for the fragment writer
 * and by 90 for the 90 kHz clock. The onMetadata path writes only a moof holding a metadata uuid
 * atom, with no payload.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.CollectionUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.dvr.DvrChunk;
import com.lanteza.wms.dvr.DvrChunkCreator;
import com.lanteza.wms.dvr.DvrEncryptionInfoHolder;
import com.lanteza.wms.dvr.DvrOnMetadataChunkWriter;
import com.lanteza.wms.dvr.DvrPacketHolder;
import com.lanteza.wms.dvr.IDvrEncryptionInfo;
import com.lanteza.wms.dvr.IDvrPacketConverter;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingMediaPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.IMediaCodecInfo;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp4.fragment.IMP4MediaPacket;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriterContext;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriterMedia;

import java.util.ArrayList;
import java.util.List;

public class DvrPacketConverter implements IDvrPacketConverter
{
	/**
	 * Casts the holder's codec info to MediaCodecInfoAudio, so other codec info throws
	 * ClassCastException. toMediaPackets runs here and again inside buildChunkHeader, giving two
	 * separate wrapper lists over the same packet data.
	 */
	public DvrChunk createDvrAudioChunk(long dvrStart, int sequenceNumber, int duration, DvrPacketHolder packet)
	{
		List<DvrMediaPacket> mediaPackets = toMediaPackets(packet);
		// Timing comes from the outer holder even when it is a group, not from its first child.
		long packetTimecode = packet.getPacketTimecode();
		long packetTimecode90 = packet.getPacketTimecode90();
		long utcStart = packet.getUtcTimecode();

		DvrChunk dvrChunk = new DvrChunk();

		dvrChunk.setDvrStart(dvrStart);
		dvrChunk.setDuration(duration);
		dvrChunk.setUtcStart(utcStart);
		dvrChunk.setPacketStart(packetTimecode);
		dvrChunk.setPacketStart90(packetTimecode90);
		dvrChunk.setMediaInfoAudio((MediaCodecInfoAudio)packet.getCodecInfo());

		int bitrate = calculateBitrate(duration, mediaPackets);
		dvrChunk.setBitrate(bitrate);

		// Entries are added to a new holder, so the chunk's holder is a separate object from the
		// packet's, though the info objects are shared.
		DvrEncryptionInfoHolder encryptionHolder = new DvrEncryptionInfoHolder();
		DvrEncryptionInfoHolder packetEncrypts = packet.getEncryptions();
		if (packetEncrypts != null && !CollectionUtils.isEmpty(packetEncrypts.getEncrypts()))
		{
			for(IDvrEncryptionInfo encryptionInfo : packetEncrypts.getEncrypts())
				encryptionHolder.addEncryption(encryptionInfo);
		}
		dvrChunk.setEncrypts(encryptionHolder);
		
		// The header bytes go first and the payload fragments follow in packet order.
		byte[] bytes = serializeChunk(mediaPackets, buildChunkHeader(dvrStart, sequenceNumber, duration, bitrate, packet));
		dvrChunk.setBytes(bytes);
		
		return dvrChunk;
	}
	
	/**
	 * Same flow as the audio chunk, but the codec info is cast to MediaCodecInfoVideo.
	 */
	public DvrChunk createDvrVideoChunk(long dvrStart, int sequenceNumber, int duration, DvrPacketHolder packet)
	{
		List<DvrMediaPacket> mediaPackets = toMediaPackets(packet);
		DvrChunk dvrChunk = new DvrChunk();
		long packetTimecode = packet.getPacketTimecode();
		long packetTimecode90 = packet.getPacketTimecode90();
		long utcStart = packet.getUtcTimecode();

		dvrChunk.setDvrStart(dvrStart);
		dvrChunk.setDuration(duration);
		dvrChunk.setUtcStart(utcStart);
		dvrChunk.setPacketStart(packetTimecode);
		dvrChunk.setPacketStart90(packetTimecode90);
		dvrChunk.setMediaInfoVideo((MediaCodecInfoVideo)packet.getCodecInfo());
		
		int bitrate = calculateBitrate(duration, mediaPackets);
		dvrChunk.setBitrate(bitrate);

		DvrEncryptionInfoHolder encryptionHolder = new DvrEncryptionInfoHolder();
		DvrEncryptionInfoHolder packetEncrypts = packet.getEncryptions();
		if (packetEncrypts != null && !CollectionUtils.isEmpty(packetEncrypts.getEncrypts()))
		{
			for(IDvrEncryptionInfo encryptionInfo : packetEncrypts.getEncrypts())
				encryptionHolder.addEncryption(encryptionInfo);
		}
		dvrChunk.setEncrypts(encryptionHolder);
		
		byte[] bytes = serializeChunk(mediaPackets, buildChunkHeader(dvrStart, sequenceNumber, duration, bitrate, packet));
		dvrChunk.setBytes(bytes);
		
		return dvrChunk;
	}

	/**
	 * Same flow as the audio and video chunks, except that no codec info is set on the chunk.
	 */
	public DvrChunk createDvrDataChunk(long dvrStart, int sequenceNumber, int duration, DvrPacketHolder packet)
	{
		long packetTimecode = packet.getPacketTimecode();
		long packetTimecode90 = packet.getPacketTimecode90();
		long utcStart = packet.getUtcTimecode();
		
		List<DvrMediaPacket> mediaPackets = toMediaPackets(packet);
		
		DvrChunk dvrChunk = new DvrChunk();

		dvrChunk.setDvrStart(dvrStart);
		dvrChunk.setDuration(duration);
		dvrChunk.setUtcStart(utcStart);
		dvrChunk.setPacketStart(packetTimecode);
		dvrChunk.setPacketStart90(packetTimecode90);

		int bitrate = calculateBitrate(duration, mediaPackets);
		dvrChunk.setBitrate(bitrate);
		
		DvrEncryptionInfoHolder encryptionHolder = new DvrEncryptionInfoHolder();
		DvrEncryptionInfoHolder packetEncrypts = packet.getEncryptions();
		if (packetEncrypts != null && !CollectionUtils.isEmpty(packetEncrypts.getEncrypts()))
		{
			for(IDvrEncryptionInfo encryptionInfo : packetEncrypts.getEncrypts())
				encryptionHolder.addEncryption(encryptionInfo);
		}
		dvrChunk.setEncrypts(encryptionHolder);
		
		byte[] bytes = serializeChunk(mediaPackets, buildChunkHeader(dvrStart, sequenceNumber, duration, bitrate, packet));
		dvrChunk.setBytes(bytes);
	
		return dvrChunk;
	}

	/**
	 * Produces a zero-duration chunk; UTC start, bitrate and encryption are left unset. For
	 * example, timecode 2000 gives packetStart90 180000.
	 */
	public DvrChunk createDvrOnMetadataChunk(long dvrStart, long timecode, AMFPacket packet)
	{
		DvrChunk dvrChunk = new DvrChunk();
		dvrChunk.setPacketStart(timecode);
		dvrChunk.setPacketStart90(timecode * 90L);
		dvrChunk.setDvrStart(dvrStart);
		dvrChunk.setDuration(0);
		// The buffer is allocated at exactly fragmentSize, so the backing array equals the written
		// header.
		byte[] bytes = buildMetadataChunkHeader(dvrStart, timecode, packet).getHeaderData().getBuffer();
		dvrChunk.setBytes(bytes);
		return dvrChunk;
	}

	/**
	 * Sums payload sizes, then computes bits * 1000 / duration, which gives bits per second for a
	 * millisecond duration. For example, 250,000 bytes over 2000 ms is 2,000,000 * 1000 / 2000 =
	 * 1,000,000. Long arithmetic avoids overflow before the int cast. A duration of zero or less
	 * yields 0.
	 */
	private final int calculateBitrate(long duration, List<DvrMediaPacket> mediaPackets)
	{
		long size = 0;
		for(DvrMediaPacket mediaPacket : mediaPackets)
			size += mediaPacket.getSmoothMediaPacket().getSize();

		int bitrate = 0;
		if (duration > 0)
		{
			long bitsSize = size * 8;
			bitrate = (int)(bitsSize * 1000 / duration);
		}
		
		return bitrate;
	}
	
	/**
	 * Concatenates the single header fragment and every payload fragment of every packet into one
	 * byte array.
	 */
	private final byte[] serializeChunk(List<DvrMediaPacket> mediaPackets, DvrChunkHeader chunkheader)
	{
		PacketFragmentList fragmentList = new PacketFragmentList();
		fragmentList.addPacketFragment(chunkheader.getHeaderData());

		for(DvrMediaPacket mediaPacket : mediaPackets)
		{
			List<IPacketFragment> fragments = mediaPacket.getSmoothMediaPacket().getFragmentList().getFragments();
			for(IPacketFragment fragment : fragments)
				fragmentList.addPacketFragment(fragment);
		}
		
		return fragmentList.toByteArray();
	}
	
	/**
	 * Writes the moof box (with the DVR and codec uuid atoms, mfhd and a traf), then the mdat box
	 * header. The mdat size is computed from the media list, but the media bytes are not written
	 * here; serializeChunk appends them after this header. Any exception is logged and null is
	 * returned.
	 */
	private final DvrChunkHeader buildChunkHeader(long dvrStart, int sequenceNumber, int duration, int bitrate, DvrPacketHolder packet)
	{
		DvrChunkHeader result = null;
		
		try
		{
			List<DvrMediaPacket> mediaPackets = toMediaPackets(packet);
			List<SmoothStreamingMediaPacket> smoothStreamingMediaPackets = new ArrayList<SmoothStreamingMediaPacket>(mediaPackets.size());
			for(DvrMediaPacket mediaPacket : mediaPackets)
			{
				smoothStreamingMediaPackets.add(mediaPacket.getSmoothMediaPacket());
			}

			MP4FragmentWriterContext mp4FragmentWriterContext = new MP4FragmentWriterContext();
			MP4FragmentWriterMedia mp4FragmentWriterMedia = new MP4FragmentWriterMedia();
			mp4FragmentWriterMedia.packets = smoothStreamingMediaPackets;
			// Uses the first packet's timecode, so an empty list throws here and the method
			// returns null through the catch.
			IMP4MediaPacket mp4MediaPacket = smoothStreamingMediaPackets.get(0);
			
			// The first timecode is already scaled by 10000 in toSmoothPacket. For example,
			// 50,000,000 + 2000 * 10000 = 70,000,000. duration * 10000 is int arithmetic, so
			// durations above 214748 ms wrap before widening.
			mp4FragmentWriterMedia.lastTimecode = mp4MediaPacket.getTimecode() + duration * 10000;  
			mp4FragmentWriterMedia.timescaleAdjust = 1;
			mp4FragmentWriterMedia.sequenceNumber = sequenceNumber;
			// dvrStart is a long, so this product is computed in long arithmetic.
			mp4FragmentWriterMedia.startTimecode = dvrStart * 10000;
			mp4FragmentWriterMedia.duration = duration * 10000;
			IMediaCodecInfo mediaCodecInfo = packet.getCodecInfo();
			
			// Both sizes must be known before writing, because the buffer is allocated once and
			// each writer assumes room for its atom.
			int fragmentSize = DvrChunkCreator.getFragmentSize(mp4FragmentWriterMedia, packet, false);
			int mdatSize = DvrChunkCreator.getMediaSize(mp4FragmentWriterMedia);

			byte[] data = new byte[fragmentSize];

			int offset = 0;
			// Each writer returns the next offset. The order builds the nesting: moof opens, traf
			// opens inside it and closes before moof closes, and mdat comes after moof.
			offset = DvrChunkCreator.writeStartMOOF(data, offset, mp4FragmentWriterContext);
			offset = DvrChunkCreator.writeAtomUUIDDvrChunkHeader(data, offset, mp4FragmentWriterContext, packet, dvrStart, duration, bitrate);
			offset = DvrChunkCreator.writeAtomUUIDCodecInfo(data, offset, mp4FragmentWriterContext, mediaCodecInfo, packet.getType(), packet.getCodec());
			offset = DvrChunkCreator.writeAtomMFHD(data, offset, mp4FragmentWriterContext, mp4FragmentWriterMedia);
			offset = DvrChunkCreator.writeStartTRAF(data, offset, mp4FragmentWriterContext);
			offset = DvrChunkCreator.writeAtomTFHD(data, offset, mp4FragmentWriterContext, mp4FragmentWriterMedia);
			offset = DvrChunkCreator.writeAtomTRUN(data, offset, mp4FragmentWriterContext, mp4FragmentWriterMedia);
			offset = DvrChunkCreator.writeAtomSDTP(data, offset, mp4FragmentWriterContext, mp4FragmentWriterMedia);
			offset = DvrChunkCreator.writeAtomUUID(data, offset, mp4FragmentWriterContext, mp4FragmentWriterMedia);
			offset = DvrChunkCreator.writeStopTRAF(data, offset, mp4FragmentWriterContext);
			offset = DvrChunkCreator.writeStopMOOF(data, offset, mp4FragmentWriterContext);
			offset = DvrChunkCreator.writeStartMDAT(data, offset, mp4FragmentWriterContext);
			offset = DvrChunkCreator.writeStopMDAT(data, offset, mp4FragmentWriterContext, mdatSize);
			
			DvrChunkHeader headerPart = new DvrChunkHeader();
			result = headerPart;
			headerPart.setHeaderData(new PacketFragment(data, 0, fragmentSize));
		}
		catch(Exception ex)
		{
			// The result stays null, so the caller receives no header.
			WMSLoggerFactory.getLogger(DvrPacketHandler.class).error(JSON.substring("", -31 - 15), ex);
		}
		
		return result;
	}

	/**
	 * Same scheme as buildChunkHeader, but with only a moof wrapping the metadata uuid atom. It
	 * returns null if writing throws.
	 */
	private final DvrChunkHeader buildMetadataChunkHeader(long dvrStart, long timecode, AMFPacket packet)
	{
		DvrChunkHeader result = null;
		
		try
		{
			MP4FragmentWriterContext mp4FragmentWriterContext = new MP4FragmentWriterContext();
			
			int offset = 0;
			int fragmentSize = DvrOnMetadataChunkWriter.getFragmentSize(packet);
			byte[] data = new byte[fragmentSize];
			offset = DvrOnMetadataChunkWriter.writeStartMOOF(data, offset, mp4FragmentWriterContext);
			offset = DvrOnMetadataChunkWriter.writeAtomUUIDMetadataInfo(data, offset, mp4FragmentWriterContext, packet);
			offset = DvrOnMetadataChunkWriter.writeStopMOOF(data, offset, mp4FragmentWriterContext);
			
			DvrChunkHeader headerPart = new DvrChunkHeader();
			result = headerPart;
			headerPart.setHeaderData(new PacketFragment(data, 0, fragmentSize));
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(DvrPacketHandler.class).error(Base64.equals(37 * 59, ""), ex);
		}
		
		return result;
	}
	
	/**
	 * A group expands one level into its children, and a group with null or empty children yields
	 * an empty list. A non-group yields a one-element list. Entries may be null wherever
	 * toMediaPacket returns null, including for children that are themselves groups.
	 */
	private final List<DvrMediaPacket> toMediaPackets(DvrPacketHolder packet)
	{
		List<DvrMediaPacket> result = new ArrayList<DvrMediaPacket>();
		if (packet.isGroup())
		{
			List<DvrPacketHolder> packets = packet.getHolders();
			if (packets != null && !packets.isEmpty())
			{
				for(DvrPacketHolder item : packets)
					result.add(toMediaPacket(item));
			}
		}
		else
			result.add(toMediaPacket(packet));
		return result;
	}
	
	/**
	 * Returns null for a group holder or for a packet type that toSmoothPacket does not convert.
	 * Otherwise the 90 kHz timecode is carried beside the smooth packet.
	 */
	private final DvrMediaPacket toMediaPacket(DvrPacketHolder packet)
	{
		DvrMediaPacket result = null;
		if (!packet.isGroup())
		{
			SmoothStreamingMediaPacket smoothStreamingMediaPacket = toSmoothPacket(packet.getPacket());
			long timecode90 = packet.getPacketTimecode90();
			
			if (smoothStreamingMediaPacket != null)
			{
				DvrMediaPacket mediaPacket = new DvrMediaPacket(smoothStreamingMediaPacket);
				mediaPacket.setTimecode90(timecode90);
				result = mediaPacket;
			}
		}
		
		return result;
	}
	
	/**
	 * Strips the FLV-style tag header from the payload and wraps the rest in a
	 * SmoothStreamingMediaPacket. Types 9, 8 and 18 are handled; any other type returns null.
	 */
	private final SmoothStreamingMediaPacket toSmoothPacket(AMFPacket packet)
	{
		SmoothStreamingMediaPacket result = null;
		int packetType = packet.getType();
		int packetSize = packet.getSize();
		// Scales milliseconds by 10000. For example, 1500 becomes 15,000,000.
		long packetTimecode = packet.getAbsTimecode() * 10000;
		byte[] packetData = packet.getData();
		// Reads the first byte before checking the type, so an empty data array throws for every
		// type.
		int firstByte = (packetData[0] & 0xff);

		SmoothStreamingMediaPacket packetToReturn = null;

		// 9 = video, 8 = audio, 18 = data
		if (packetType == 9)
		{
			int frameType = FLVUtils.getFrameType(firstByte);
			int videoCodecId = FLVUtils.getVideoCodec(firstByte);
			int videoTimeOffset = 0;
			int mediaCTS = 0;

			// Only codec ids 7 and 12 with at least 5 bytes carry a composition offset; every
			// other case keeps CTTS at 0.
			if (videoCodecId == 7 || videoCodecId == 12)
			{
				if (packetSize >= 5)
				{
					videoTimeOffset = FLVUtils.getVideoTimecodeOffset(packetData);
					// The offset is scaled the same way as the timecode.
					mediaCTS = videoTimeOffset * 10000;
				}
			}

			PacketFragmentList videoFragmentList = null;
			// The payload starts at byte 5 for every video codec. For example, size 1200 gives a
			// 1195-byte fragment.
			int offset = 5;
			int len = 0;
			len = packetSize - offset;
			videoFragmentList = new PacketFragmentList();
			videoFragmentList.addPacketFragment(new PacketFragment(packetData, offset, len));
			
			packetToReturn = new SmoothStreamingMediaPacket();
			packetToReturn.setType(9);
			packetToReturn.getFragmentList().addPacketFragments(videoFragmentList);
			packetToReturn.setTimecode(packetTimecode);
			packetToReturn.setCTTS(mediaCTS);
			packetToReturn.setFrameType(frameType);
		}
		else if (packetType == 8)
		{
			int audioCodecId = FLVUtils.getAudioCodec(firstByte);
			int headerOffset = 1;
			// Codec id 10 skips two header bytes and others skip one. For example, a 300-byte
			// packet with codec 10 gives a 298-byte fragment from offset 2.
			if (audioCodecId == 10)
				headerOffset = 2;

			packetToReturn = new SmoothStreamingMediaPacket();
			packetToReturn.setType(8);
			packetToReturn.setTimecode(packetTimecode);
			
			PacketFragment packetFragment = new PacketFragment(packetData, headerOffset, packetSize - headerOffset);
			packetToReturn.getFragmentList().addPacketFragment(packetFragment);
		}
		else if (packetType == 18)
		{
			packetToReturn = new SmoothStreamingMediaPacket();
			packetToReturn.setType(18);
			packetToReturn.setTimecode(packetTimecode);
			
			// Data packets keep their bytes whole, with no header stripped.
			PacketFragment packetFragment = new PacketFragment(packetData, 0, packetSize);
			packetToReturn.getFragmentList().addPacketFragment(packetFragment);
		}

		result = packetToReturn;
		return result;
	}
}

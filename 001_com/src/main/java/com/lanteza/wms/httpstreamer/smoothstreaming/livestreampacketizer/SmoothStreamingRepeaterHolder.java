/*
 * Represents one event in a live Smooth Streaming repeater feed: fragment start, media packet,
 * fragment header, fragment end, clear, PlayReady key info or text message. It converts the event
 * to and from a binary form. serialize splits the event into two parts inside a
 * SmoothStreamingRepeaterHolderSerialized: a length-prefixed header block with the common and
 * type-specific fields, and a separate payload span holding media bytes or fragment header bytes.
 * deserialize reads the prefixed block and takes every remaining byte as the payload, so the
 * payload must follow the header directly in the input. Errors are logged rather than thrown.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;
import java.util.ListIterator;

public class SmoothStreamingRepeaterHolder {
	/**
	 * Values for repeaterType. Each one selects which extra fields follow the common ones in the
	 * serialized header, and which payload, if any, travels with it.
	 */
	public static final int REPEATER_STARTFRAGMENT = 1;
	public static final int REPEATER_ADDFRAGMENTMEDIAPACKET = 2;
	public static final int REPEATER_SETFRAGMENTHEADER = 3;
	public static final int REPEATER_ENDFRAGMENT = 4;
	public static final int REPEATER_CLEARFRAGMENT = 5;
	public static final int REPEATER_PLAYREADYKEYINFO = 6;
	public static final int REPEATER_MSG = 100;
	
	/**
	 * type and repeaterType are each written as a single byte, so values outside -128..127 do not
	 * survive a round trip.
	 */
	private int type = 0;	
	private int repeaterType = 0;
	/**
	 * Stays -1 until a sequence is assigned, as SmoothStreamingRepeaterList.addRepeaterItem does.
	 */
	private long sequence = -1;
	private long fragmentId = -1;
	/**
	 * Divided by 10000 in getTimecode. It also serves as the key for pending fragments in the
	 * repeater list.
	 */
	private long startTime = 0;
	private String repeaterMessage = null;
	
	// end fragment info
	private long endTime = 0;
	
	// add fragment item info
	private SmoothStreamingMediaPacket mediaPacket = null;
	
	// add fragment info
	private SmoothStreamingMediaInfoAudio mediaInfoAudio = null;
	private SmoothStreamingMediaInfoVideo mediaInfoVideo = null;
	private SmoothStreamingFragmentHeader fragmentHeader = null;
	private PlayReadyKeyInfo playReadyKeyInfo = null;

	public SmoothStreamingRepeaterHolder()
	{
		
	}
	
	/**
	 * Builds a REPEATER_MSG item; every other field keeps its default.
	 */
	public static SmoothStreamingRepeaterHolder createRepeaterMessage(String repeaterMessage)
	{
		SmoothStreamingRepeaterHolder messageItem = new SmoothStreamingRepeaterHolder();
		messageItem.setRepeaterType(REPEATER_MSG);
		messageItem.setRepeaterMessage(repeaterMessage);
		return messageItem;
	}
	
	/**
	 * Expects a 4-byte length, then that many header bytes (version, type, repeaterType, sequence,
	 * fragmentId, startTime and the type-specific fields), then the payload up to offset+length.
	 * Input shorter than 4 bytes, or a length larger than the bytes that remain, returns a holder
	 * with default fields.
	 */
	public static SmoothStreamingRepeaterHolder deserialize(byte[] data, int offset, int length)
	{
		SmoothStreamingRepeaterHolder holder = new SmoothStreamingRepeaterHolder();
		
		try
		{
			if (length >= 4)
			{
				int pos = 0;
				int dataLen = BufferUtils.byteArrayToInt(data, offset+pos, 4);
				pos += 4;
				
				if (dataLen > (length-pos))
				{
					WMSLoggerFactory.getLogger(SmoothStreamingRepeaterHolder.class).error(com.lanteza.util.JSON.substring("",277/51)+dataLen+"" + length);
					return holder;
				}
				
				// Once pos moves past the header block, offset+pos is where the payload starts for
				// media packets and fragment headers.
				ByteArrayInputStream byteIn = new ByteArrayInputStream(data, offset+pos, dataLen);
				DataInputStream dataIn = new DataInputStream(byteIn);
				
				pos += dataLen;
				
				// The version is read but does not change how the rest is parsed.
				dataIn.readByte(); // version
				holder.type = dataIn.readByte();
				holder.repeaterType = dataIn.readByte();
				holder.sequence = dataIn.readLong();
				
				holder.fragmentId = dataIn.readLong();
				holder.startTime = dataIn.readLong();
				
				switch (holder.repeaterType)
				{
				case REPEATER_STARTFRAGMENT:
					break;
				case REPEATER_ENDFRAGMENT:
					holder.endTime = dataIn.readLong();
					break;
				case REPEATER_ADDFRAGMENTMEDIAPACKET:
					{
						holder.mediaPacket = new SmoothStreamingMediaPacket();
						holder.mediaPacket.setTimecode(dataIn.readLong());
						holder.mediaPacket.setFrameType(dataIn.readByte());
						holder.mediaPacket.setType(dataIn.readByte());
						// The packet's single fragment spans the payload, from the end of the
						// header block to offset+length. With length 100 and a 40-byte header
						// block, that is 56 bytes starting at offset+44.
						byte[] mediaData = data;
						int mediaDataOffset = offset+pos;
						int mediaDataLen = length-pos;						
						holder.mediaPacket.getFragmentList().addPacketFragment(new PacketFragment(mediaData, mediaDataOffset, mediaDataLen));            	               	
					}
					break;
				case REPEATER_SETFRAGMENTHEADER:
					{
						// The audio and video media info each arrive as a 2-byte length plus a
						// serialized block; a length of zero or less leaves that info null.
						short audioLen = dataIn.readShort();
						if (audioLen > 0)
						{
							byte audioData[] = new byte[audioLen];
							dataIn.read(audioData);
							
							holder.mediaInfoAudio = SmoothStreamingMediaInfoAudio.deserialize(audioData, 0, audioData.length);
						}
						
						short videoLen = dataIn.readShort();
						if (videoLen > 0)
						{
							byte videoData[] = new byte[videoLen];
							dataIn.read(videoData);
							
							holder.mediaInfoVideo = SmoothStreamingMediaInfoVideo.deserialize(videoData, 0, videoData.length);
						}
										       	               			
		                // As with media packets, the raw fragment header bytes are the payload
		                // after the header block.
		                holder.fragmentHeader = new SmoothStreamingFragmentHeader();
		                byte[] headerData = data;
						int headerDataOffset = offset+pos;
						int headerDataLen = length-pos;            
		                holder.fragmentHeader.setHeaderData(new PacketFragment(headerData, headerDataOffset, headerDataLen));
					}
					break;
				case REPEATER_PLAYREADYKEYINFO:
					{
						String licenseUrl = null;
						byte[] keyId = null;
						byte[] checksum = null;
						
						// Parsed in its own try so that a truncated key record still yields a
						// PlayReadyKeyInfo holding whatever fields were read before the failure.
						try
						{
							licenseUrl = dataIn.readUTF();
							// serialize writes an empty string for a missing URL, so an empty
							// string maps back to null here.
							if (licenseUrl != null && licenseUrl.length() <= 0)
								licenseUrl = null;
							
							short keyIdLen = dataIn.readShort();
							if (keyIdLen > 0)
							{
								keyId = new byte[keyIdLen];
								dataIn.read(keyId);
							}
							
							short checksumLen = dataIn.readShort();
							if (checksumLen > 0)
							{
								checksum = new byte[checksumLen];
								dataIn.read(checksum);
							}
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(SmoothStreamingRepeaterHolder.class).error(com.lanteza.util.JSON.substring("",706/149),e);
						}
						
						holder.playReadyKeyInfo = new PlayReadyKeyInfo();
						holder.playReadyKeyInfo.setLicenseURL(licenseUrl);
						holder.playReadyKeyInfo.setKeyId(keyId);
						holder.playReadyKeyInfo.setChecksum(checksum);
					}
					break;
				case REPEATER_MSG:
					holder.repeaterMessage = dataIn.readUTF();
					break;
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SmoothStreamingRepeaterHolder.class).error(Base64.equals(59-(-21),""), e);
		}
			
		return holder;
	} 

	/**
	 * Fills header, hoffset and hlen with the length-prefixed header block. For media packets and
	 * fragment headers it also fills data, doffset and dlen with the payload. On an exception the
	 * error is logged and the header fields stay unset.
	 */
	public SmoothStreamingRepeaterHolderSerialized serialize()
	{
		SmoothStreamingRepeaterHolderSerialized holderSerialized = new SmoothStreamingRepeaterHolderSerialized();
		
		// startTime / 10000; for example, startTime 20,000,000 gives timecode 2000.
		holderSerialized.timecode = getTimecode();
		holderSerialized.type = 9;
		
		try
		{
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(byteOut);
			
			// This placeholder is overwritten with the real length once the whole block is built.
			dataOut.writeInt(0); // reserve space for the length
			dataOut.writeByte(1); // version
			dataOut.writeByte(type);
			dataOut.writeByte(repeaterType);
			dataOut.writeLong(sequence);
			dataOut.writeLong(fragmentId);
			dataOut.writeLong(startTime);
			
			switch (repeaterType)
			{
			case REPEATER_STARTFRAGMENT:
				break;
			case REPEATER_ENDFRAGMENT:
				dataOut.writeLong(endTime);
				break;
			case REPEATER_ADDFRAGMENTMEDIAPACKET:
				// The media bytes themselves are not written into the header; they go into the
				// payload span below.
				dataOut.writeLong(mediaPacket.getTimecode());
				dataOut.writeByte(mediaPacket.getFrameType());
				dataOut.writeByte(mediaPacket.getType());
				
                // write fragment list
                PacketFragmentList mediaPacketFragmentList = mediaPacket.getFragmentList();
                List<IPacketFragment> mediaPacketFragments = mediaPacketFragmentList.getFragments();
                // A single fragment is referenced in place, while several fragments are
                // concatenated into one new array. With no fragments the payload stays unset.
                if (mediaPacketFragments.size() == 1)
                {
                	IPacketFragment fragment = mediaPacketFragments.get(0);
                	holderSerialized.data = fragment.getBuffer();
                	holderSerialized.doffset = fragment.getOffset();
                	holderSerialized.dlen = fragment.getLen();
                }
                else if (mediaPacketFragments.size() > 1)
                {
                	// Each fragment is copied at packetOffset into an array of this size, so the
                	// copy relies on the list's size() equalling the sum of the fragment lengths.
                	int packetLen = mediaPacketFragmentList.size();
                	int packetOffset = 0;
                	byte[] tempPacket = new byte[packetLen];

                	ListIterator<IPacketFragment> packetFragmentListIter = mediaPacketFragments.listIterator();
                	while(packetFragmentListIter.hasNext())
                	{
                		IPacketFragment fragment = packetFragmentListIter.next();
                		System.arraycopy(fragment.getBuffer(), fragment.getOffset(), tempPacket, packetOffset, fragment.getLen());
                		packetOffset += fragment.getLen();
                	}
                	
                	holderSerialized.data = tempPacket;
                	holderSerialized.doffset = 0;
                	holderSerialized.dlen = tempPacket.length;
                }
                break;
			case REPEATER_SETFRAGMENTHEADER:
			{
				byte[] mediaInfoAudioData = null;
				byte[] mediaInfoVideoData = null;
				
				if (mediaInfoAudio != null)
					mediaInfoAudioData = mediaInfoAudio.serialize();
				if (mediaInfoVideo != null)
					mediaInfoVideoData = mediaInfoVideo.serialize();
				
				if (mediaInfoAudioData != null)
				{
					dataOut.writeShort((short) mediaInfoAudioData.length);
					dataOut.write(mediaInfoAudioData);
				}
				else
					dataOut.writeShort((short) 0);

				if (mediaInfoVideoData != null)
				{
					dataOut.writeShort((short) mediaInfoVideoData.length);
					dataOut.write(mediaInfoVideoData);
				}
				else
					dataOut.writeShort((short) 0);

				// write header data
				PacketFragment headerData = fragmentHeader.getHeaderData();
				// fragmentHeader must be set for this type. Header data of zero length leaves the
				// payload unset.
				if (headerData.getLen() > 0)
            	{
            		holderSerialized.data = headerData.getBuffer();
            		holderSerialized.doffset = headerData.getOffset();
                	holderSerialized.dlen = headerData.getLen();
            	}
			}
			break;
			case REPEATER_PLAYREADYKEYINFO:
			{
				String licenseUrl = null;
				byte[] keyId = null;
				byte[] checksum = null;
				
				if (playReadyKeyInfo != null)
				{
					licenseUrl = playReadyKeyInfo.getLicenseURL();
					keyId = playReadyKeyInfo.getKeyId();
					checksum = playReadyKeyInfo.getChecksum();
				}
				
				// writeUTF needs a non-null string, so a missing URL is written as an empty one.
				if (licenseUrl == null)
					licenseUrl = "";
				
				dataOut.writeUTF(licenseUrl);

				if (keyId != null)
				{
					dataOut.writeShort((short) keyId.length);
					dataOut.write(keyId);
				}
				else
					dataOut.writeShort((short) 0);
				
				if (checksum != null)
				{
					dataOut.writeShort((short) checksum.length);
					dataOut.write(checksum);
				}
				else
					dataOut.writeShort((short) 0);
			}
			break;
			case REPEATER_MSG:
				// Requires a non-null message; otherwise writeUTF throws and the header fields
				// stay unset.
				dataOut.writeUTF(repeaterMessage);
				break;
			}
						
			byte[] dataBuf = byteOut.toByteArray();
			int dataLen = dataBuf.length;
			// The prefix counts only the bytes after itself. A REPEATER_STARTFRAGMENT block is
			// 4+1+1+1+8+8+8 = 31 bytes, so 27 is stored, which matches the dataLen check in
			// deserialize.
			BufferUtils.intToByteArray(dataLen-4, dataBuf, 0, 4);
			
			holderSerialized.header = dataBuf;
			holderSerialized.hoffset = 0;
			holderSerialized.hlen = dataLen;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SmoothStreamingRepeaterHolder.class).error(Base64.equals(31-8,""), e);
		}
	
		return holderSerialized;
	}


	public int getRepeaterType() {
		return repeaterType;
	}

	public void setRepeaterType(int repeaterType) {
		this.repeaterType = repeaterType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Integer division drops the remainder, so startTime 20,000,005 also gives 2000.
	 */
	public long getTimecode()
	{
		return startTime / 10000L;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public SmoothStreamingMediaPacket getMediaPacket() {
		return mediaPacket;
	}

	public void setMediaPacket(SmoothStreamingMediaPacket mediaPacket) {
		this.mediaPacket = mediaPacket;
	}

	public SmoothStreamingMediaInfoAudio getMediaInfoAudio() {
		return mediaInfoAudio;
	}

	public void setMediaInfoAudio(SmoothStreamingMediaInfoAudio mediaInfoAudio) {
		this.mediaInfoAudio = mediaInfoAudio;
	}

	public SmoothStreamingMediaInfoVideo getMediaInfoVideo() {
		return mediaInfoVideo;
	}

	public void setMediaInfoVideo(SmoothStreamingMediaInfoVideo mediaInfoVideo) {
		this.mediaInfoVideo = mediaInfoVideo;
	}

	public SmoothStreamingFragmentHeader getFragmentHeader() {
		return fragmentHeader;
	}

	public void setFragmentHeader(SmoothStreamingFragmentHeader fragmentHeader) {
		this.fragmentHeader = fragmentHeader;
	}

	public long getSequence() {
		return sequence;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	public long getFragmentId() {
		return fragmentId;
	}

	public void setFragmentId(long fragmentId) {
		this.fragmentId = fragmentId;
	}

	public String getRepeaterMessage() {
		return repeaterMessage;
	}

	public void setRepeaterMessage(String repeaterMessage) {
		this.repeaterMessage = repeaterMessage;
	}

	public PlayReadyKeyInfo getPlayReadyKeyInfo() {
		return playReadyKeyInfo;
	}

	public void setPlayReadyKeyInfo(PlayReadyKeyInfo playReadyKeyInfo) {
		this.playReadyKeyInfo = playReadyKeyInfo;
	}
}

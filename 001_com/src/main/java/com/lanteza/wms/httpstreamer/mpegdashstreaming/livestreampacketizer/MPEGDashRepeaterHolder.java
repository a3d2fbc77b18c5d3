/*
 * Converts one repeater event (stream start, end, a media packet, reset, a codec-info update or a
 * text message) between an in-memory object and a byte chunk. Each typed constructor sets the
 * event type and the fields that type carries. serialize() writes a common header of length,
 * version, type, timecode and sequence, then the type-specific fields, into an
 * MPEGDashRepeaterHolderSerialized, and deserialize() reads the same layout back. For packet
 * events the packet bytes travel in a separate data array, and deserialize() expects them right
 * after the header chunk in the same buffer.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.httpstreamer.model.LiveStreamPacketizerPacketHolder;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

public class MPEGDashRepeaterHolder {
	/**
	 * Type codes are written as a single byte and read back signed, so every code must fit in
	 * -128..127 (100 does).
	 */
	public static final int REPEATER_START = 1;
	public static final int REPEATER_END = 2;
	public static final int REPEATER_TS = 3;
	public static final int REPEATER_RESET = 4;
	public static final int REPEATER_SETCODECINFOVIDEO = 5;
	public static final int REPEATER_SETCODECINFOAUDIO = 6;
	public static final int REPEATER_MSG = 100;

	private int streamMode = 0;
	private int videoCodec = 0;
	private int audioCodec = 0;
	private long timecode = 0;
	private LiveStreamPacketizerPacketHolder holder = null;
	
	private long sequence = 0;
	private long chunkId = 0;
	
	private int repeaterType = 0;
	private String repeaterMessage = null;
	
	private MediaCodecInfoVideo codecInfoVideo = null;
	private MediaCodecInfoAudio codecInfoAudio = null;
	private CencInfo encInfo = null;
	
	/**
	 * Written as an empty string when null and read back as null when empty, so null and "" cannot
	 * be told apart after a round trip.
	 */
	private String originRepeaterContext = null;

	/**
	 * Returns a fixed string for each known type code; any other code, including 0, returns the
	 * string assigned before the switch.
	 */
	public static String repeaterTypeToString(int type) {
		String repeaterTypeString = Base64.equals(848 / 178, "");
		switch(type)
		{
		case REPEATER_START:
			repeaterTypeString = Base64.equals(50 + 44, "");
			break;
		case REPEATER_END:
			repeaterTypeString = Base64.equals(15 - 11, "");
			break;
		case REPEATER_TS:
			repeaterTypeString = JSON.substring("", -27 - -50);
			break;
		case REPEATER_RESET:
			repeaterTypeString = JSON.substring("", 53 + 83);
			break;
		case REPEATER_MSG:
			repeaterTypeString = JSON.substring("", 2 - 28);
			break;
		case REPEATER_SETCODECINFOVIDEO:
			repeaterTypeString = JSON.substring("", 471 / 109);
			break;
		case REPEATER_SETCODECINFOAUDIO:
			repeaterTypeString = Base64.equals(356 / 54, "");
			break;
		default:
			break;
		}
		return repeaterTypeString;
	}

	/**
	 * Leaves every field at its default, so repeaterType is 0 until it is set; deserialize() and
	 * createRepeaterMessage() start from this.
	 */
	public MPEGDashRepeaterHolder() {
		
	}

	/**
	 * Start event: carries stream mode, codec ids, the origin context and optional encryption
	 * info.
	 */
	public MPEGDashRepeaterHolder(long sequence, long chunkId, int streamMode, int videoCodec, int audioCodec, long timecode, String originRepeaterContext, CencInfo encInfo) {
		this.sequence = sequence;
		this.chunkId = chunkId;
		this.streamMode = streamMode;
		this.videoCodec = videoCodec;
		this.audioCodec = audioCodec;
		this.timecode = timecode;
		this.encInfo = encInfo;
		this.originRepeaterContext = originRepeaterContext;
		repeaterType = REPEATER_START;
	}

	/**
	 * End event: only sequence, chunk id and timecode are set.
	 */
	public MPEGDashRepeaterHolder(long sequence, long chunkId, long timecode) {
		this.sequence = sequence;
		this.chunkId = chunkId;
		this.timecode = timecode;
		repeaterType = REPEATER_END;
	}
	
	/**
	 * Packet event: the timecode is taken from the holder, which is dereferenced here, so a null
	 * holder throws.
	 */
	public MPEGDashRepeaterHolder(long sequence, long chunkId, LiveStreamPacketizerPacketHolder holder) {
		this.sequence = sequence;
		this.chunkId = chunkId;
		this.holder = holder;
		this.timecode = holder.getTimecode();
		repeaterType = REPEATER_TS;
	}
	
	/**
	 * Reset event: timecode stays 0.
	 */
	public MPEGDashRepeaterHolder(long sequence, long chunkId) {
		this.sequence = sequence;
		this.chunkId = chunkId;
		repeaterType = REPEATER_RESET;
	}
	
	/**
	 * Parses one chunk from buffer[offset, offset+len). Input shorter than 4 bytes, or a chunk
	 * whose declared length exceeds the bytes after the length field, logs or skips and returns an
	 * all-default object, not null. Any exception while reading returns null. chunkId is never
	 * read, so it stays 0.
	 */
	public static MPEGDashRepeaterHolder deserialize(byte[] buffer, int offset, int len) {
		
		MPEGDashRepeaterHolder out = new MPEGDashRepeaterHolder();
		// Counts the bytes consumed: the two-byte length field plus the chunk it announces.
		int relen = -1;

		try {
			if (len < 4) {
				// use default values
			} else {
				int readLen = 0;
				// The first two bytes give the chunk length, not counting themselves; for example,
				// an end event announces 18 and occupies 20 bytes.
				int chunkdataLen = BufferUtils.byteArrayToInt(buffer, offset + readLen, 2);
				readLen += 2;
				relen = readLen;
				if (chunkdataLen > len - readLen) {
					WMSLoggerFactory.getLogger(LiveStreamPacketizerMPEGDash.class).error(JSON.substring("", 64 + 25)+chunkdataLen + ""+len);
				} else {
					ByteArrayInputStream bais = new ByteArrayInputStream(buffer, offset + readLen, chunkdataLen);
					DataInputStream dais = new DataInputStream(bais);
					byte repeaterVersion = 0;
					relen = chunkdataLen + readLen;
					
					// Read to advance past the version byte; its value is not checked.
					repeaterVersion = dais.readByte();
					out.repeaterType = dais.readByte();
					out.timecode = dais.readLong();
					out.sequence = dais.readLong();
					switch (out.repeaterType) {
					case REPEATER_START:
						out.streamMode = dais.readInt();
						out.videoCodec = dais.readInt();
						out.audioCodec = dais.readInt();
						out.originRepeaterContext = dais.readUTF();
						// readUTF returns "" for an empty string, so empty is mapped back to null
						// to mirror serialize().
						if (out.originRepeaterContext != null) {
							if (out.originRepeaterContext.length() <= 0)
								out.originRepeaterContext = null;
						}
						
						int encLen = dais.readInt();
						if (encLen > 0) {
							// A declared length larger than the bytes left is turned into an
							// EOFException before allocating, so the catch returns null.
							if (encLen > dais.available())
								throw new EOFException();
							byte[] encData = new byte[encLen];
							int encRead = 0;
							dais.read(encData);
							out.encInfo = CencInfo.deserialize(encData);
						}
						break;
					case REPEATER_TS:
						long repeaterSeqId = dais.readLong();
						int hPktType = dais.readByte();
						int hPktCodec = dais.readByte();
						boolean hPktKey = dais.readByte() != 0;
						
						// the serialized AMF packet follows the header chunk
						int remain = len - relen;
						byte[] remainData = new byte[remain];
						
						System.arraycopy(buffer, offset + relen, remainData, 0, remain);
						AMFPacket packet = AMFPacket.deserializePacket(remainData);
						// The packet is rebuilt with the type, codec and sequence id from the
						// header; the key flag is applied separately.
						out.holder = new LiveStreamPacketizerPacketHolder(packet, hPktType, hPktCodec, false, repeaterSeqId, 0L);
						out.holder.setKey(hPktKey);
						
						break;
					case REPEATER_RESET:
						break;
					case REPEATER_SETCODECINFOVIDEO:
						// Created even when the length is 0, so getCodecInfoVideo() is non-null
						// for this type; the audio case below does the same.
						out.codecInfoVideo = new MediaCodecInfoVideo();
						int videoCodecInfoLen = dais.readInt();
						if (videoCodecInfoLen > 0) {
							if (videoCodecInfoLen > dais.available())
								throw new EOFException();
							byte[] videoCodecData = new byte[videoCodecInfoLen];
							dais.read(videoCodecData);
							out.codecInfoVideo.deserialize(videoCodecData, 0, videoCodecInfoLen);
						}
						break;
					case REPEATER_SETCODECINFOAUDIO:
						out.codecInfoAudio = new MediaCodecInfoAudio();
						int audioCodecInfoLen = dais.readInt();
						if (audioCodecInfoLen > 0) {
							if (audioCodecInfoLen > dais.available())
								throw new EOFException();
							byte[] audioCodecData = new byte[audioCodecInfoLen];
							dais.read(audioCodecData);
							out.codecInfoAudio.deserialize(audioCodecData, 0, audioCodecInfoLen);
						}
						break;
					case REPEATER_MSG:
						out.repeaterMessage = dais.readUTF();
						break;

					}
				}
			}
		} catch (Exception e) {
			// Any read failure, including truncated input, ends here and yields null.
			WMSLoggerFactory.getLogger(LiveStreamPacketizerMPEGDash.class).error(JSON.substring("", 16 - 56), e);
			out = null;
		}
		
		return out;
	}
	
	/**
	 * Builds a message event; sequence, chunk id and timecode remain 0.
	 */
	public static MPEGDashRepeaterHolder createRepeaterMessage(String repeaterMessage) {
		MPEGDashRepeaterHolder repeaterHolder = new MPEGDashRepeaterHolder();
		repeaterHolder.setRepeaterType(MPEGDashRepeaterHolder.REPEATER_MSG);
		repeaterHolder.setRepeaterMessage(repeaterMessage);
		return repeaterHolder;
	}

	/**
	 * The header is written with a placeholder length that is patched once the size is known. On
	 * an exception the error is logged and the partly filled result is returned, with type and
	 * timecode set but header possibly still null.
	 */
	public MPEGDashRepeaterHolderSerialized serialize() {
		MPEGDashRepeaterHolderSerialized out = new MPEGDashRepeaterHolderSerialized();
		out.timecode = timecode;
		out.type = repeaterType;
		
		try {
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		DataOutputStream dos = new DataOutputStream(baos);
    		// Placeholder, overwritten with the real length at the end.
    		dos.writeShort(0);	// chunk data len

    		// Version byte 1; deserialize() reads it but ignores it.
    		dos.writeByte(1);

    		dos.writeByte(repeaterType);
    		dos.writeLong(timecode);
    		dos.writeLong(sequence);
    		
    		switch (repeaterType) {
    		case REPEATER_START:
    			// out.type becomes 9 for every type except reset and message, which keep their own
    			// codes (4 and 100).
    			out.type = 9;

    			dos.writeInt(streamMode);
    			dos.writeInt(videoCodec);
    			dos.writeInt(audioCodec);
    			dos.writeUTF(originRepeaterContext != null ? originRepeaterContext : "");
    			// A zero length marks absent encryption info, which deserialize() leaves null.
    			if (encInfo != null) {
    				byte[] newEncInfo = encInfo.serialize();
    				dos.writeInt(newEncInfo.length);
    				dos.write(newEncInfo);
    			} else {
    				dos.writeInt(0);
    			}
       			break;
    		case REPEATER_END:
    			out.type = 9;
    			break;
    		case REPEATER_RESET:
    			break;
    		case REPEATER_TS:
    			out.type = 9;
        		// Only fixed fields go into the chunk. The packet bytes go to out.data so the
        		// caller sends them after the header, and if serializePacket() returns null, data
        		// stays null and dlen 0.
        		dos.writeLong(holder.getTimecode());
        		dos.writeByte(holder.getType());
        		dos.writeByte(holder.getCodec());
        		dos.writeByte(holder.isKey() ? 1 : 0);
        		byte[] serializedPacket = holder.getPacket().serializePacket();
        		if (serializedPacket != null) {
        			out.data = serializedPacket;
        			out.doffset = 0;
        			out.dlen = serializedPacket.length;
        		}
    			break;
    		case REPEATER_SETCODECINFOVIDEO:
    			out.type = 9;
    			// A null codec info writes length 0, and deserialize() then creates an empty codec
    			// info object.
    			if (codecInfoVideo != null) {
    				int codecInfoVideoLen = codecInfoVideo.getSerializeSize();
    				dos.writeInt(codecInfoVideoLen);
    				byte[] codecInfoVideoData = new byte[codecInfoVideoLen];
    				codecInfoVideo.serialize(codecInfoVideoData, 0);
    				dos.write(codecInfoVideoData);
    			} else {
    				dos.writeInt(0);
    			}
    			break;
    		case REPEATER_SETCODECINFOAUDIO:
    			out.type = 9;
    			if (codecInfoAudio != null) {
    				int codecInfoAudioLen = codecInfoAudio.getSerializeSize();
    				dos.writeInt(codecInfoAudioLen);
    				byte[] codecInfoAudioData = new byte[codecInfoAudioLen];
    				codecInfoAudio.serialize(codecInfoAudioData, 0);
    				dos.write(codecInfoAudioData);
    			} else {
    				dos.writeInt(0);
    			}
    			break;
    		case REPEATER_MSG:
    			// MSG has no null fallback here, unlike the origin context, so the message is
    			// written as given.
    			dos.writeUTF(repeaterMessage);
    			break;
    		}
    		
    		byte[] chunkData = baos.toByteArray();
    		int dataLen = chunkData.length;
    		// The stored length excludes the two-byte field itself; a reset chunk, for example, is
    		// 20 bytes and stores 18.
    		BufferUtils.intToByteArray(dataLen-2, chunkData, 0, 2);
    		
    		out.header = chunkData;
    		out.hoffset = 0;
    		out.hlen = dataLen;
    		
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(LiveStreamPacketizerMPEGDash.class).error(Base64.equals(321 / 99, ""), e);
		}
		
		return out;
	}

	public int getStreamMode() {
		return streamMode;
	}

	public void setStreamMode(int streamMode) {
		this.streamMode = streamMode;
	}

	public int getVideoCodec() {
		return videoCodec;
	}

	public void setVideoCodec(int videoCodec) {
		this.videoCodec = videoCodec;
	}

	public int getAudioCodec() {
		return audioCodec;
	}

	public void setAudioCodec(int audioCodec) {
		this.audioCodec = audioCodec;
	}

	public long getTimecode() {
		return timecode;
	}

	public void setTimecode(long timecode) {
		this.timecode = timecode;
	}

	public LiveStreamPacketizerPacketHolder getHolder() {
		return holder;
	}

	public void setHolder(LiveStreamPacketizerPacketHolder holder) {
		this.holder = holder;
	}

	public long getSequence() {
		return sequence;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	public long getChunkId() {
		return chunkId;
	}

	public void setChunkId(long chunkId) {
		this.chunkId = chunkId;
	}

	public int getRepeaterType() {
		return repeaterType;
	}

	public void setRepeaterType(int repeaterType) {
		this.repeaterType = repeaterType;
	}

	public String getRepeaterMessage() {
		return repeaterMessage;
	}

	public void setRepeaterMessage(String repeaterMessage) {
		this.repeaterMessage = repeaterMessage;
	}

	public MediaCodecInfoVideo getCodecInfoVideo() {
		return codecInfoVideo;
	}

	public void setCodecInfoVideo(MediaCodecInfoVideo codecInfoVideo) {
		this.codecInfoVideo = codecInfoVideo;
	}

	public MediaCodecInfoAudio getCodecInfoAudio() {
		return codecInfoAudio;
	}

	public void setCodecInfoAudio(MediaCodecInfoAudio codecInfoAudio) {
		this.codecInfoAudio = codecInfoAudio;
	}

	public CencInfo getEncInfo() {
		return encInfo;
	}

	public String getOriginRepeaterContext() {
		return originRepeaterContext;
	}

	public void setOriginRepeaterContext(String originRepeaterContext) {
		this.originRepeaterContext = originRepeaterContext;
	}

}

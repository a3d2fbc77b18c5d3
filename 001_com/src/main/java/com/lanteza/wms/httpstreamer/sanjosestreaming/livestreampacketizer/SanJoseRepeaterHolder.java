/*
 * Describes one repeater message and converts it to and from bytes. Each constructor fixes the
 * message type: start (stream mode, codecs, encryption URL and bytes, origin context), end, TS
 * (one SanJoseTSHolder payload) or reset. Codec-info and text messages are built through setters
 * or createRepeaterMessage. serialize writes a length-prefixed header. For TS and metadata
 * messages it also hands back the payload range separately, to be sent right after the header.
 * deserialize reads the same layout and expects that payload to follow the header in the same
 * buffer.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

public class SanJoseRepeaterHolder
{
	/**
	 * Wire values of repeaterType, each written as a single byte; REPEATER_MSG (100) still fits in
	 * a signed byte.
	 */
	public static final int REPEATER_START = 1;
	public static final int REPEATER_END = 2;
	public static final int REPEATER_TS = 3;
	public static final int REPEATER_RESET = 4;
	public static final int REPEATER_SETCODECINFOVIDEO = 5;
	public static final int REPEATER_SETCODECINFOAUDIO = 6;
	public static final int REPEATER_METADATA = 7;
	public static final int REPEATER_MSG = 100;
	
    private int chunkId = 0;
    private int streamMode = 0;
    private int videoCodec = 0;
    private int audioCodec = 0;
    private long timecode = 0;
    private SanJoseTSHolder holder = null;
    private long sequence = 0;
    private int repeaterType = 0;
    private String encUrl = "";
    private byte[] encRepeaterBytes = null;
    private String repeaterMessage = null;
    private MediaCodecInfoVideo codecInfoVideo = null;
    private MediaCodecInfoAudio codecInfoAudio = null;
    private String originRepeaterContext = null;
    
    public SanJoseRepeaterHolder()
    {
    }
    
    /**
     * encUrl and originRepeaterContext may be null; serialize writes either one as an empty
     * string.
     */
    public SanJoseRepeaterHolder(long sequence, int chunkId, int streamMode, int videoCodec, int audioCodec, String encUrl, long timecode, byte[] encRepeaterBytes, String originRepeaterContext)
    {
    	this.sequence = sequence;
    	this.chunkId = chunkId;
    	this.streamMode = streamMode;
    	this.videoCodec = videoCodec;
    	this.audioCodec = audioCodec;
    	this.encUrl = encUrl;
    	this.timecode = timecode;
    	this.encRepeaterBytes = encRepeaterBytes;
    	this.originRepeaterContext = originRepeaterContext;
    	this.repeaterType = REPEATER_START;
    }

    public SanJoseRepeaterHolder(long sequence, int chunkId, long timecode)
    {
    	this.sequence = sequence;
    	this.chunkId = chunkId;
    	this.timecode = timecode;
		this.repeaterType = REPEATER_END;
    }

    
    /**
     * holder must be non-null, since its timecode is copied into this message.
     */
    public SanJoseRepeaterHolder(long sequence, int chunkId, SanJoseTSHolder holder)
    {
    	this.sequence = sequence;
    	this.chunkId = chunkId;
    	this.holder = holder;
    	this.timecode = holder.getTimecode();
		this.repeaterType = REPEATER_TS;
    }

    /**
     * A reset message carries only the common fields; serialize adds nothing type-specific for it.
     */
    public SanJoseRepeaterHolder(long sequence)
    {
    	this.sequence = sequence;
		this.repeaterType = REPEATER_RESET;
    }
    
    public static String repeaterTypeToString(int repeaterType)
    {
    	// Types not handled below keep this default string.
    	String msg = Base64.equals(134, "");
    	switch(repeaterType)
    	{
    		case REPEATER_START:
    			msg = JSON.substring("",35);
    			break;
    		case REPEATER_END:
    			msg = JSON.substring("",319);
    			break;
    		case REPEATER_TS:
    			msg = JSON.substring("",6);
    			break;
    		case REPEATER_RESET:
    			msg = Base64.equals(5, "");
    			break;
    		case REPEATER_SETCODECINFOVIDEO:
    			msg = Base64.equals(41, "");
    			break;
    		case REPEATER_SETCODECINFOAUDIO:
    			msg = Base64.equals(4, "");
    			break;
    		case REPEATER_METADATA:
    			msg = Base64.equals(5, "");
    			break;
    		case REPEATER_MSG:
    			msg = Base64.equals(-2, "");
    			break;
    	}
    	return msg;
    }

    /**
     * Layout: 2-byte header length that does not count itself, version byte, type byte, timecode
     * and sequence as 8 bytes each, chunkId as 4 bytes, then the fields for the type, with any
     * payload after the header. The result is an empty holder with repeaterType 0 when len is
     * under 4 or the header length exceeds the bytes left. It is null when reading throws.
     */
    public static SanJoseRepeaterHolder deserialize(byte[] buf, int offset, int len)
    {
    	SanJoseRepeaterHolder holder = new SanJoseRepeaterHolder();
    	int bytesRead = -1;
    	try
    	{
			if(len >= 4)
			{
			    int pos = 0;
	    		int headerLen = BufferUtils.byteArrayToInt(buf, offset+pos, 2);
	    		pos+=2;
	    		
	    		// Example: a header length of 30 with len 31 fails, because only 29 bytes follow
	    		// the length field.
	    		if(headerLen > len - pos)
	    		{
	    			WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).error(Base64.equals(58, "")+headerLen+""+len);
	    		}
	    		else
	    		{
	        		ByteArrayInputStream bistream = new ByteArrayInputStream(buf,offset+pos,headerLen);
					DataInputStream distream = new DataInputStream(bistream);
	        		
					pos+=headerLen;
					
	    			byte version = distream.readByte();
	
					holder.repeaterType = distream.readByte();
					holder.timecode = distream.readLong();
					holder.sequence = distream.readLong();
					holder.chunkId = distream.readInt();
					
					switch(holder.repeaterType)
					{
						case REPEATER_START:
							holder.streamMode = distream.readInt();
							
							holder.videoCodec = distream.readInt();
							holder.audioCodec = distream.readInt();
							holder.encUrl = distream.readUTF();
							// serialize writes a null URL as an empty string, so an empty one is
							// turned back into null here.
							if(holder.encUrl != null && holder.encUrl.length() <= 0)
								holder.encUrl = null;
							
							// A length of 0 means no bytes were sent; encRepeaterBytes then stays
							// null.
							short encRepeaterLen = distream.readShort();
							if(encRepeaterLen > 0)
							{
								holder.encRepeaterBytes = new byte[encRepeaterLen];
								distream.read(holder.encRepeaterBytes);
							}
							// Data written with a version below 2 ends before this field, so it is
							// read only from version 2 on.
							if(version >= 2)
							{
								holder.originRepeaterContext = distream.readUTF();
								if(holder.originRepeaterContext != null && holder.originRepeaterContext.length() <= 0)
									holder.originRepeaterContext = null;
							}
							break;
						case REPEATER_TS:
						case REPEATER_METADATA:
	
							byte type = distream.readByte();
							int duration = distream.readInt();
							byte codec = distream.readByte();
							boolean key = distream.readByte() != 0;
							// The payload is every byte after the header, from offset+pos to
							// offset+len. The TS holder is built over that range with the header's
							// timecode, then given the key flag and duration read above.
							holder.holder = new SanJoseTSHolder((int)type, (int)codec, buf, offset+pos, len-pos, holder.timecode);
							holder.holder.setKey(key);
							holder.holder.setDuration(duration);
							break;
						case REPEATER_SETCODECINFOVIDEO:
							// The info object is created even when the length is 0, so a null
							// codecInfoVideo on the sending side arrives as an empty object. A
							// length beyond the header bytes left throws EOFException, and the
							// whole result becomes null.
							holder.codecInfoVideo = new MediaCodecInfoVideo();
							int videoLen = distream.readInt();
							if(videoLen > 0)
							{
								if(videoLen > distream.available())
									throw new EOFException();
								byte[] videoInfoBuf = new byte[videoLen];
								distream.read(videoInfoBuf);
								holder.codecInfoVideo.deserialize(videoInfoBuf, 0, videoLen);
							}
							break;
						case REPEATER_SETCODECINFOAUDIO:
							// Works the same as video: an empty object on length 0, and a null
							// result when the length overruns the header.
							holder.codecInfoAudio = new MediaCodecInfoAudio();
							int audioLen = distream.readInt();
							if(audioLen > 0)
							{
								if(audioLen > distream.available())
									throw new EOFException();
								byte[] audioInfoBuf = new byte[audioLen];
								distream.read(audioInfoBuf);
								holder.codecInfoAudio.deserialize(audioInfoBuf, 0, audioLen);
							}
							break;
							
						case REPEATER_MSG:
							holder.repeaterMessage = distream.readUTF();
							break;
					}
					
	    		}
			}
    	}
    	catch (Exception e)
    	{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).error(JSON.substring("",85), e);
    		holder = null;
    	}
    	return holder;
    }
    
    public static SanJoseRepeaterHolder createRepeaterMessage(String message)
    {
    	SanJoseRepeaterHolder holder = new SanJoseRepeaterHolder();
    	holder.setRepeaterType(REPEATER_MSG);
    	holder.setRepeaterMessage(message);
    	return holder;
    }

    /**
     * Writes a placeholder length first, then the fields in the order deserialize reads them, and
     * at the end overwrites the placeholder with the total minus 2. REPEATER_MSG and types with no
     * case, such as REPEATER_RESET, keep hs.type equal to repeaterType; every other listed type
     * sets it to 9. On an exception the error is logged, and hs comes back with its timecode and
     * type but no header.
     */
    public SanJoseRepeaterHolderSerialized serialize()
    {
    	SanJoseRepeaterHolderSerialized hs = new SanJoseRepeaterHolderSerialized();
    	hs.timecode = timecode;
    	hs.type = repeaterType;

    	try
    	{
			ByteArrayOutputStream bostream = new ByteArrayOutputStream();
			DataOutputStream dostream = new DataOutputStream(bostream);
			dostream.writeShort(0);
			dostream.writeByte(2); // version
			
			dostream.writeByte(repeaterType);
			dostream.writeLong(timecode);
			dostream.writeLong(sequence);
			
			dostream.writeInt(chunkId);

			switch(repeaterType)
			{
				case REPEATER_START:
					hs.type = 9;
					dostream.writeInt(streamMode);
					dostream.writeInt(videoCodec);
					dostream.writeInt(audioCodec);
					dostream.writeUTF(encUrl == null?"":encUrl);
					// A null array is written as length 0, which deserialize leaves as null.
					if(encRepeaterBytes != null)
					{
						dostream.writeShort(encRepeaterBytes.length);
						dostream.write(encRepeaterBytes);
					}
					else
						dostream.writeShort(0);
					dostream.writeUTF(originRepeaterContext == null?"":originRepeaterContext); // version 2
					break;
				case REPEATER_TS:
				case REPEATER_METADATA:
					hs.type = 9;
					// Only the four descriptor fields go into the header; the payload bytes are
					// returned through data, doffset and dlen for the caller to send right after
					// it.
					dostream.writeByte(holder.getType());
					dostream.writeInt(holder.getDuration());
					dostream.writeByte(holder.getCodec());
					dostream.writeByte(holder.isKey()?1:0);
					hs.data = holder.getBlock();
					hs.doffset = holder.getOffset();
					hs.dlen = holder.getLen();
					break;
				case REPEATER_SETCODECINFOVIDEO:
					hs.type = 9;
					if(codecInfoVideo != null)
					{
						// The length prefix lets deserialize check the length against the header
						// bytes left before it reads.
						int len = codecInfoVideo.getSerializeSize();
						dostream.writeInt(len);
						byte[] videoInfoBuf = new byte[len];
						codecInfoVideo.serialize(videoInfoBuf, 0);
						dostream.write(videoInfoBuf);
					}
					else
					{
						dostream.writeInt(0);
					}
					break;
				case REPEATER_SETCODECINFOAUDIO:
					hs.type = 9;
					if(codecInfoAudio != null)
					{
						int len = codecInfoAudio.getSerializeSize();
						dostream.writeInt(len);
						byte[] audioInfoBuf = new byte[len];
						codecInfoAudio.serialize(audioInfoBuf, 0);
						dostream.write(audioInfoBuf);
					}
					else
					{
						dostream.writeInt(0);
					}
					break;
				case REPEATER_END:
					hs.type = 9;
					break;
				case REPEATER_MSG:
					// writeUTF throws on a null message, which leads to the logged-error path with
					// no header.
					dostream.writeUTF(repeaterMessage);
					break;
			}
			byte[] buf = bostream.toByteArray();
			int len = buf.length;
			// Example: an end message totals 24 bytes (2+1+1+8+8+4), so the first two bytes become
			// 22.
			BufferUtils.intToByteArray(len-2, buf, 0, 2);
			hs.header = buf;
			hs.hoffset = 0;
			hs.hlen = len;
    	}
    	catch (Exception e)
    	{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).error(Base64.equals(-46, ""), e);
    	}
    	return hs;
    }

	public int getChunkId()
	{
		return chunkId;
	}

	public void setChunkId(int chunkId)
	{
		this.chunkId = chunkId;
	}

	public int getStreamMode()
	{
		return streamMode;
	}

	public void setStreamMode(int streamMode)
	{
		this.streamMode = streamMode;
	}

	public int getVideoCodec()
	{
		return videoCodec;
	}

	public void setVideoCodec(int videoCodec)
	{
		this.videoCodec = videoCodec;
	}

	public int getAudioCodec()
	{
		return audioCodec;
	}

	public void setAudioCodec(int audioCodec)
	{
		this.audioCodec = audioCodec;
	}

	public long getTimecode()
	{
		return timecode;
	}

	public void setTimecode(long timecode)
	{
		this.timecode = timecode;
	}

	public SanJoseTSHolder getHolder()
	{
		return holder;
	}

	public void setHolder(SanJoseTSHolder holder)
	{
		this.holder = holder;
	}

	public long getSequence()
	{
		return sequence;
	}

	public void setSequence(long sequence)
	{
		this.sequence = sequence;
	}

	public int getRepeaterType()
	{
		return repeaterType;
	}

	public void setRepeaterType(int repeaterType)
	{
		this.repeaterType = repeaterType;
	}

	public String getEncUrl()
	{
		return encUrl;
	}

	public void setEncUrl(String encUrl)
	{
		this.encUrl = encUrl;
	}

	public byte[] getEncRepeaterBytes()
	{
		return encRepeaterBytes;
	}

	public void setEncRepeaterBytes(byte[] encRepeaterBytes)
	{
		this.encRepeaterBytes = encRepeaterBytes;
	}

	public String getRepeaterMessage()
	{
		return repeaterMessage;
	}

	public void setRepeaterMessage(String repeaterMessage)
	{
		this.repeaterMessage = repeaterMessage;
	}

	public MediaCodecInfoVideo getCodecInfoVideo()
	{
		return codecInfoVideo;
	}

	public void setCodecInfoVideo(MediaCodecInfoVideo codecInfoVideo)
	{
		this.codecInfoVideo = codecInfoVideo;
	}

	public MediaCodecInfoAudio getCodecInfoAudio()
	{
		return codecInfoAudio;
	}

	public void setCodecInfoAudio(MediaCodecInfoAudio codecInfoAudio)
	{
		this.codecInfoAudio = codecInfoAudio;
	}

	public String getOriginRepeaterContext()
	{
		return originRepeaterContext;
	}

	public void setOriginRepeaterContext(String originRepeaterContext)
	{
		this.originRepeaterContext = originRepeaterContext;
	}
}

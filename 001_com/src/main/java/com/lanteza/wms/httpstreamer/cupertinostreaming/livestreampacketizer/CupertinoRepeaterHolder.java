/*
 * Models one repeater event (stream start, end, TS data, reset, codec info or text message) and
 * converts it to and from a compact binary record. Each public constructor fixes repeaterType for
 * one event kind. serialize() writes a length-prefixed record whose layout depends on that type,
 * and deserialize() reads it back, rebuilding a CupertinoTSHolder for data events. For data events
 * the media bytes are not put in the record: serialize() hands them back as a separate data slice,
 * and deserialize() expects them to follow the record in the same buffer. Null strings travel as
 * empty text and come back as null.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer;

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

public class CupertinoRepeaterHolder
{
	private int chunkId = 0;
	private int streamMode = 0;
	private int videoCodec = 0;
	private int audioCodec = 0;
	/**
	 * The TS constructor copies this from the TS holder, so data events carry the packet's
	 * timecode at top level as well.
	 */
	private long timecode = 0;
	/**
	 * Set only for TS-type events; serialize() dereferences it for those types without a null
	 * check.
	 */
	private CupertinoTSHolder holder = null;
	private long sequence = 0;
	private int repeaterType = 0;
	/**
	 * Starts as empty text, but deserialize() turns an empty URL into null, so callers may see
	 * either when there is no URL.
	 */
	private String encUrl = "";
	private byte[] encRepeaterBytes = null;
	private int encMethod = 0;
	private byte[] encIvBytes = null;
	private String encKeyFormat = null;
	private String encKeyFormatVersion = null;
	private String encPlayReadyHeader = null;
	private String repeaterMessage = null;
	private MediaCodecInfoVideo codecInfoVideo = null;
	private MediaCodecInfoAudio codecInfoAudio = null;
	private String originRepeaterContext = null;

	/**
	 * Type codes are written as one byte by serialize(). The start, end and TS codes each have
	 * audio and video variants that share the same field layout.
	 */
	public static final int REPEATER_START = 1;
	public static final int REPEATER_END = 2;
	public static final int REPEATER_TS = 3;
	public static final int REPEATER_RESET = 4;
	public static final int REPEATER_SETCODECINFOVIDEO = 5;
	public static final int REPEATER_SETCODECINFOAUDIO = 6;
	public static final int REPEATER_AUDIOSTART = 11;
	public static final int REPEATER_AUDIOEND = 12;
	public static final int REPEATER_AUDIOTS = 13;
	public static final int REPEATER_VIDEOSTART = 14;
	public static final int REPEATER_VIDEOEND = 15;
	public static final int REPEATER_VIDEOTS = 16;
	public static final int REPEATER_MSG = 100;

	/**
	 * Leaves every field at its default, including repeaterType 0. deserialize() and
	 * createRepeaterMessage() use it before filling fields in.
	 */
	public CupertinoRepeaterHolder()
	{
	}
	
	// start holder
	public CupertinoRepeaterHolder(long sequence, int chunkId, int streamMode, int videoCodec, int audioCodec, long timecode, int encMethod, String encUrl, byte[] encRepeaterBytes, byte[] encIvBytes, String encKeyFormat, String encKeyFormatVersion, String encPlayReadyHeader, String originRepeaterContext)
	{
		this.sequence = sequence;
		this.chunkId = chunkId;
		this.streamMode = streamMode;
		this.videoCodec = videoCodec;
		this.audioCodec = audioCodec;
		this.timecode = timecode;
		this.encMethod = encMethod;
		this.encUrl = encUrl;
		this.encRepeaterBytes = encRepeaterBytes;
		this.encIvBytes = encIvBytes;
		this.encKeyFormat = encKeyFormat;
		this.encKeyFormatVersion = encKeyFormatVersion;
		this.encPlayReadyHeader = encPlayReadyHeader;
		this.originRepeaterContext = originRepeaterContext;
		
		// Start events are the only kind that carry stream mode, codecs and encryption settings;
		// serialize() writes all of them for the three start types.
		this.repeaterType = REPEATER_START;
	}

	// end holder
	public CupertinoRepeaterHolder(long sequence, int chunkId, long timecode)
	{
		this.sequence = sequence;
		this.chunkId = chunkId;
		this.timecode = timecode;
		
		this.repeaterType = REPEATER_END;
	}
	
	// ts holder
	public CupertinoRepeaterHolder(long sequence, int chunkId, CupertinoTSHolder holder)
	{
		this.sequence = sequence;
		this.chunkId = chunkId;
		this.holder = holder;
		// The TS holder must be non-null here, and its timecode becomes the event's timecode.
		this.timecode = holder.getTimecode();
		
		this.repeaterType = REPEATER_TS;
	}

	// reset holder
	public CupertinoRepeaterHolder(long sequence)
	{
		this.sequence = sequence;
		
		// A reset carries only the sequence, so chunkId and timecode stay 0.
		this.repeaterType = REPEATER_RESET;
	}
	
	// serialized holder
	public static CupertinoRepeaterHolder deserialize(byte[] header, int hoffset, int hlen)
	{
		// This default holder is returned as-is when hlen is under 4 or the declared length is too
		// large; it is replaced by null only when reading throws.
		CupertinoRepeaterHolder holder = new CupertinoRepeaterHolder();
		
		try
		{
			if(hlen >= 4)
			{
		        int pos = 0;
		        // The first two bytes hold the record length, not counting themselves. For
		        // example, an end record has 22 bytes after the prefix (1 version, 1 type, 8
		        // timecode, 8 sequence, 4 chunkId), 24 in all.
		        int len = BufferUtils.byteArrayToInt(header, hoffset+pos, 2);
		        pos+=2;
		        
		        // A length beyond the supplied bytes is only logged; the default holder is still
		        // returned.
		        if(len > hlen-pos)
		        {
		        	WMSLoggerFactory.getLogger(com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino.class).error(JSON.substring("", -28 - 31)+len+ ""+hlen);
		        }
		        else
		        {
					// The stream is bounded to the record, so reads cannot run into trailing TS
					// data. pos then advances past the record to where that data starts.
					ByteArrayInputStream bis = new ByteArrayInputStream(header,hoffset+pos,len);
					DataInputStream in = new DataInputStream(bis);
		            pos+=len;
					
					// The version decides which optional start fields follow; serialize() always
					// writes 5.
					byte version = in.readByte();
					holder.repeaterType = in.readByte();
					holder.timecode = in.readLong();
					holder.sequence = in.readLong();
					holder.chunkId = in.readInt();
					
					switch (holder.repeaterType)
					{
						case CupertinoRepeaterHolder.REPEATER_START:
						case CupertinoRepeaterHolder.REPEATER_AUDIOSTART:
						case CupertinoRepeaterHolder.REPEATER_VIDEOSTART:
							holder.streamMode = in.readInt();
							holder.videoCodec = in.readInt();
							holder.audioCodec = in.readInt();
							holder.encUrl = in.readUTF();
							if(holder.encUrl != null && holder.encUrl.length() <= 0)
								holder.encUrl = null;
							// Lengths are read as signed shorts, so only positive values allocate
							// an array.
							int enclen = in.readShort();
							if(enclen > 0)
							{
								holder.encRepeaterBytes = new byte[enclen];
								in.read(holder.encRepeaterBytes);
							}
							// Version 3 added method, key format, key format version and IV. Older
							// start records that have encryption bytes get method 1 instead.
							if(version >= 3)
							{
								holder.encMethod = in.readInt();
								holder.encKeyFormat = in.readUTF();
								if(holder.encKeyFormat != null && holder.encKeyFormat.length() <= 0)
									holder.encKeyFormat = null;
								holder.encKeyFormatVersion = in.readUTF();
								if(holder.encKeyFormatVersion != null && holder.encKeyFormatVersion.length() <= 0)
									holder.encKeyFormatVersion = null;
								int iv_len = in.readShort();
								if(iv_len>0)
								{
									holder.encIvBytes = new byte[iv_len];
									in.read(holder.encIvBytes);
								}
							}
							else if(holder.encRepeaterBytes!=null)
								holder.encMethod = 1;
							// Versions 4 and 5 each append one string, so an older record leaves
							// these fields null.
							if(version >= 4)
							{
								holder.encPlayReadyHeader = in.readUTF();
								if(holder.encPlayReadyHeader != null && holder.encPlayReadyHeader.length() <= 0)
									holder.encPlayReadyHeader = null;
							}
							if(version >= 5)
							{
								holder.originRepeaterContext = in.readUTF();
								if(holder.originRepeaterContext != null && holder.originRepeaterContext.length() <= 0)
									holder.originRepeaterContext = null;
							}
							break;
						case CupertinoRepeaterHolder.REPEATER_TS:
						case CupertinoRepeaterHolder.REPEATER_AUDIOTS:
						case CupertinoRepeaterHolder.REPEATER_VIDEOTS:
							int type = in.readByte();
							long timecode90 = in.readLong();
							int duration = in.readInt();
							int codec = in.readByte();
							boolean key = in.readByte()!=0;
							
							// The payload is not copied: the TS holder points at the bytes after
							// the record, from hoffset+pos up to hlen, and shares the outer
							// event's timecode.
							holder.holder = new CupertinoTSHolder(type, codec, header, hoffset+pos, hlen-pos, holder.timecode, timecode90);
							holder.holder.setKey(key);
							holder.holder.setDuration(duration);
							break;
						case CupertinoRepeaterHolder.REPEATER_SETCODECINFOVIDEO:
							holder.codecInfoVideo = new MediaCodecInfoVideo();
							int serlen = in.readInt();
							if(serlen >0)
							{
								// A declared size beyond what the record holds throws, so the
								// catch below yields null instead of a partly built codec object.
								if(serlen > in.available())
									throw new EOFException();
								byte data[] = new byte[serlen];
								in.read(data);
								holder.codecInfoVideo.deserialize(data, 0, serlen);
							}
							break;
						case CupertinoRepeaterHolder.REPEATER_SETCODECINFOAUDIO:
							holder.codecInfoAudio = new MediaCodecInfoAudio();
							serlen = in.readInt();
							if(serlen >0)
							{
								if(serlen > in.available())
									throw new EOFException();
								byte data[] = new byte[serlen];
								in.read(data);
								holder.codecInfoAudio.deserialize(data, 0, serlen);
							}
							break;
						case CupertinoRepeaterHolder.REPEATER_MSG:
							holder.repeaterMessage = in.readUTF();
							break;
					}
		        }
			}
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino.class).error(JSON.substring("", -36 - 62), ex);
			// Any read failure, including running off the end of the record, discards the holder.
			holder = null;
		}
		
		return holder;
	}

	/**
	 * Builds a message event whose sequence, chunkId and timecode stay 0.
	 */
	public static CupertinoRepeaterHolder createRepeaterMessage(String message)
	{
		CupertinoRepeaterHolder holder = new CupertinoRepeaterHolder();
		holder.setRepeaterType(REPEATER_MSG);
		holder.setRepeaterMessage(message);
		return holder;
	}
	
	/**
	 * Writes a header of 2-byte length, version 5, type, timecode, sequence and chunkId, followed
	 * by type-specific fields. For TS types the media stays in the TS holder and is returned as
	 * data, doffset and dlen. serobj.type becomes 9 for every defined type and keeps the raw type
	 * for any other value.
	 */
	public CupertinoRepeaterHolderSerialized serialize()
	{
		CupertinoRepeaterHolderSerialized serobj = new CupertinoRepeaterHolderSerialized();
		
		serobj.timecode = this.timecode;
		serobj.type = this.repeaterType;
		
		try
		{
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    DataOutputStream out = new DataOutputStream(bos);
		    
		    // A placeholder for the length, patched once the full size is known.
		    out.writeShort(0);
		    // Always version 5, so every optional start field below is written, matching the
		    // highest version deserialize() reads.
		    out.writeByte(5);
		    out.writeByte(this.repeaterType);
		    out.writeLong(this.timecode);
		    out.writeLong(this.sequence);
		    out.writeInt(this.chunkId);		    
			
			switch (repeaterType)
			{
				case CupertinoRepeaterHolder.REPEATER_START:
				case CupertinoRepeaterHolder.REPEATER_AUDIOSTART:
				case CupertinoRepeaterHolder.REPEATER_VIDEOSTART:
			    	serobj.type = 9;
			    	out.writeInt(this.streamMode);
				    out.writeInt(this.videoCodec);
				    out.writeInt(this.audioCodec);
				    // Null strings are written as empty text, which deserialize() maps back to
				    // null.
				    out.writeUTF(this.encUrl==null?"":this.encUrl);
				    if(this.encRepeaterBytes != null)
				    {
				    	out.writeShort(this.encRepeaterBytes.length);
				    	out.write(this.encRepeaterBytes);				    	
				    }
				    else
				    {
				    	out.writeShort(0);
				    }
				    out.writeInt(this.encMethod);
				    out.writeUTF(this.encKeyFormat==null?"":this.encKeyFormat);
				    out.writeUTF(this.encKeyFormatVersion==null?"":this.encKeyFormatVersion);				    
				    if(this.encIvBytes != null)
				    {
				    	out.writeShort(this.encIvBytes.length);
				    	out.write(this.encIvBytes);				    	
				    }
				    else
				    	out.writeShort(0);
				    
				    out.writeUTF(this.encPlayReadyHeader==null?"":this.encPlayReadyHeader);
				    out.writeUTF(this.originRepeaterContext==null?"":this.originRepeaterContext);
				    break;
				case CupertinoRepeaterHolder.REPEATER_END:
				case CupertinoRepeaterHolder.REPEATER_AUDIOEND:
				case CupertinoRepeaterHolder.REPEATER_VIDEOEND:
			    	serobj.type = 9;
				    break;
				case CupertinoRepeaterHolder.REPEATER_TS:
				case CupertinoRepeaterHolder.REPEATER_AUDIOTS:
				case CupertinoRepeaterHolder.REPEATER_VIDEOTS:
			    	serobj.type = 9;
			    	// Only the TS metadata goes into the header; the holder's block slice is
			    	// handed out by reference, not copied.
			    	out.writeByte(this.holder.getType());
			    	out.writeLong(this.holder.getTimecode90());
			    	out.writeInt(this.holder.getDuration());
			    	out.writeByte(this.holder.getCodec());
			    	out.writeByte(this.holder.isKey()?1:0);
			    	
		        	serobj.data = this.holder.getBlock();
		        	serobj.doffset = this.holder.getOffset();
		        	serobj.dlen = this.holder.getLen();
				    break;
				case CupertinoRepeaterHolder.REPEATER_RESET:
			    	serobj.type = 9;
					break;
				case CupertinoRepeaterHolder.REPEATER_SETCODECINFOVIDEO:
			    	serobj.type = 9;
					if(this.codecInfoVideo != null)
					{
						// The object's own size precedes its bytes, so the reader can bounds-check
						// it before parsing.
						int size = this.codecInfoVideo.getSerializeSize();
						out.writeInt(size);
						byte[] data = new byte[size];
						this.codecInfoVideo.serialize(data, 0);
						out.write(data);
					}
					else
						out.writeInt(0);
					break;
				case CupertinoRepeaterHolder.REPEATER_SETCODECINFOAUDIO:
			    	serobj.type = 9;
					if(this.codecInfoAudio != null)
					{
						int size = this.codecInfoAudio.getSerializeSize();
						out.writeInt(size);
						byte[] data = new byte[size];
						this.codecInfoAudio.serialize(data, 0);
						out.write(data);
					}
					else
						out.writeInt(0);
					break;
				case CupertinoRepeaterHolder.REPEATER_MSG:
			    	serobj.type = 9;
				    out.writeUTF(this.repeaterMessage);
					break;
			}
			
			byte[] header = bos.toByteArray();
			// For example, a reset record is 24 bytes, so 22 is written into the first two bytes.
			int lheader = header.length;
			// the leading two bytes carry the payload length
			BufferUtils.intToByteArray(lheader-2, header, 0, 2);

			serobj.header = header;
        	serobj.hoffset = 0;
        	serobj.hlen = lheader;
		}
		catch (Exception ex)
		{
			// On failure the error is logged and serobj is returned with timecode and type set but
			// its header fields never assigned.
			WMSLoggerFactory.getLogger(com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino.class).error(JSON.substring("", 35 * 13), ex);
		}

		return serobj;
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

	public String getVideoCodecDescription()
	{
		return null;
	}

	public int getAudioCodec()
	{
		return audioCodec;
	}

	public void setAudioCodec(int audioCodec)
	{
		this.audioCodec = audioCodec;
	}

	public String getAudioCodecDescription()
	{
		return null;
	}

	public long getTimecode()
	{
		return timecode;
	}

	public void setTimecode(long timecode)
	{
		this.timecode = timecode;
	}

	/**
	 * Non-null only for TS-type events. For events built by deserialize(), its block is the
	 * caller's buffer.
	 */
	public CupertinoTSHolder getHolder()
	{
		return holder;
	}

	public void setHolder(CupertinoTSHolder holder)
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

	/**
	 * Serialized only for REPEATER_MSG events.
	 */
	public String getRepeaterMessage()
	{
		return repeaterMessage;
	}

	public void setRepeaterMessage(String repeaterMessage)
	{
		this.repeaterMessage = repeaterMessage;
	}

	public MediaCodecInfoAudio getCodecInfoAudio()
	{
		return codecInfoAudio;
	}

	public void setCodecInfoAudio(MediaCodecInfoAudio codecInfoAudio)
	{
		this.codecInfoAudio = codecInfoAudio;
	}

	public MediaCodecInfoVideo getCodecInfoVideo()
	{
		return codecInfoVideo;
	}

	public void setCodecInfoVideo(MediaCodecInfoVideo codecInfoVideo)
	{
		this.codecInfoVideo = codecInfoVideo;
	}

	/**
	 * For records older than version 3 this is inferred: 1 when encryption bytes exist, otherwise
	 * 0.
	 */
	public int getEncMethod()
	{
		return encMethod;
	}

	public void setEncMethod(int encMethod)
	{
		this.encMethod = encMethod;
	}

	public String getEncKeyFormat()
	{
		return encKeyFormat;
	}

	public void setEncKeyFormat(String encKeyFormat)
	{
		this.encKeyFormat = encKeyFormat;
	}

	public String getEncKeyFormatVersion()
	{
		return encKeyFormatVersion;
	}

	public void setEncKeyFormatVersion(String encKeyFormatVersion)
	{
		this.encKeyFormatVersion = encKeyFormatVersion;
	}

	public byte[] getEncIVBytes()
	{
		return encIvBytes;
	}
	
	public void setEncIVBytes(byte[] encIVBytes)
	{
		this.encIvBytes = encIVBytes;
	}

	/**
	 * Read back only from version 4 or later records, with empty text turned into null.
	 */
	public String getEncPlayReadyHeader()
	{
		return encPlayReadyHeader;
	}

	public void setEncPlayReadyHeader(String encPlayReadyHeader)
	{
		this.encPlayReadyHeader = encPlayReadyHeader;
	}

	/**
	 * Written only for start types and read back only from version-5 records.
	 */
	public String getOriginRepeaterContext()
	{
		return originRepeaterContext;
	}

	public void setOriginRepeaterContext(String originRepeaterContext)
	{
		this.originRepeaterContext = originRepeaterContext;
	}
	
}

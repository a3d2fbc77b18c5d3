/*
 * Replays an MPEG-DASH live packetizer's repeater items to a downstream connection. Each call to
 * the five-argument play looks up the stream's LiveStreamPacketizerMPEGDash and collects the items
 * from the sequence after the last one it sent. It serializes those items and passes each to
 * packetOutput. packetOutput writes one message, either through the output stream's WOWZSession
 * (protocol 4) or as an RTMP-style chunked message built in workBuffer, and keeps per-channel
 * timecode state in the AMFObj it is given. The repeater stream lock is taken on the first play
 * and released in close, and the context string built in init tags every error log.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.liverepeater;

import com.lanteza.util.Base64;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.util.IFasterByteArrayWriteReference;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerMediaCasterStreamLock;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.LiveStreamPacketizerMPEGDash;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.MPEGDashRepeaterHolder;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.MPEGDashRepeaterHolderSerialized;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.protocol.wowz.WOWZHeader;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.live.NullLivePlayer;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.stream.mediacaster.MediaStreamMediaCasterUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MPEGDashStreamerLiveRepeaterPlayer extends NullLivePlayer
{
	private static final Class<MPEGDashStreamerLiveRepeaterPlayer> logClass = MPEGDashStreamerLiveRepeaterPlayer.class;

	private IMediaStream mediaStream = null;
	private String packetizerName = null;
	private String repeaterName = null;
	/**
	 * Sequence the next fetch starts from; -1 means from the beginning, and it is set back to -1
	 * whenever the packetizer id changes.
	 */
	private long lastSequence = -1;
	/**
	 * Scratch space for chunk headers, sized to the client's send chunk size and only ever grown
	 * by checkWorkBuffer; the RTMP-style header path writes up to 12 bytes into it.
	 */
	private byte[] workBuffer = null;
	private int sendChunkSize = 0;
	/**
	 * Id of the packetizer seen on the previous call; a different id means the packetizer was
	 * replaced, and a reset message is queued ahead of its items.
	 */
	private int lastPacketizerId = -1;
	private boolean packetizerSeen = true;
	/**
	 * Held from the first play until close, so the repeater streams stay locked while this player
	 * is delivering.
	 */
	private HTTPStreamerMediaCasterStreamLock repeaterLock = new HTTPStreamerMediaCasterStreamLock();
	/**
	 * Set in init from whether the application has a packetizer registered under the repeater
	 * name; only then does the first play take the lock.
	 */
	private boolean hasPacketizer = false;
	private IApplicationInstance appInstance = null;
		
	private boolean firstPlay = true;
	private String contextStr = "";
	
	public MPEGDashStreamerLiveRepeaterPlayer()
	{
		super();
	}
	
	public void init(IMediaStream stream, MediaStreamMap streamMap)
	{
		super.init(stream, streamMap);
		this.mediaStream = stream;
		this.packetizerName = this.mediaStream.getLiveStreamPacketizer();
		this.repeaterName = this.mediaStream.getLiveStreamRepeater();
		this.appInstance = streamMap.getAppInstance();
		
		this.hasPacketizer = this.appInstance.containsLiveStreamPacketizer(this.repeaterName);
		
		// Built once here, so getContextStr returns an empty string if it is called before init.
		this.contextStr = buildContextStr();
	}

	public void close()
	{
		// Releases what the first play locked, before the base class closes.
		repeaterLock.unlockRepeaterStreams(this.appInstance);
		super.close();
	}
	
	/**
	 * Reallocates only when the buffer is missing or smaller than size, so a smaller chunk size
	 * keeps the larger array; old contents are not preserved on reallocation.
	 */
	protected void checkWorkBuffer(int size)
	{
		boolean mustCreate = false;
		if (this.workBuffer == null)
		{
			mustCreate = true;
		}
		else if (this.workBuffer.length < size)
		{
			mustCreate = true;
		}
		
		if (mustCreate)
			this.workBuffer = new byte[size];
	}
	
	/**
	 * Sends nothing and reports zero bytes; delivery happens through the five-argument play.
	 */
	public int play(IMediaStream stream, OutputStream outputStream, AMFObj amfo1, AMFObj amfo2, AMFObj amfo3, long[] bytesDropped)
	{
		return 0;
	}
	
	public int play(OutputStream outputStream, AMFObj reqID, AMFObj jtimeCodes, AMFObj amfo2, long[] varr)
	{
		int send_count = 0;
		
		// on first play, lock the repeater streams if the packetizer was known at init
		if (firstPlay)
		{
			if (this.hasPacketizer)
			{
				String streamName = this.mediaStream.getName();
		    	String originStreamName = MediaStreamMediaCasterUtils.mapMediaCasterName(this.appInstance, null, streamName);
		    	String originRepeaterContext = Base64.equals(926 / 178, "");
		    	
				this.repeaterLock.lockRepeaterStreams(originStreamName, this.appInstance, this.packetizerName, this.repeaterName, originRepeaterContext);
			}
			
			// Cleared even when no lock was taken, so a packetizer registered later never causes
			// this player to lock.
			firstPlay = false;
		}
		
		// get the send chunk size for efficiency
	    this.sendChunkSize = ((Client)this.mediaStream.getClient()).getSendChunkSize();
	    
	    // init the work buffer
	    checkWorkBuffer(this.sendChunkSize);
			    
		try
		{
			String streamName = this.mediaStream.getName();
			// Looked up with create set to false, so a missing packetizer just yields nothing on
			// this call.
			ILiveStreamPacketizer packetizer = this.mediaStream.getStreams().getLiveStreamPacketizer(streamName, this.packetizerName, false);
			if (packetizer == null)
			{
				if (this.packetizerSeen)
				{
					this.packetizerSeen = false;
				}
			}
			else
			{
				if (packetizer instanceof LiveStreamPacketizerMPEGDash)
				{
					this.packetizerSeen = true;
				
					List<MPEGDashRepeaterHolder> items = new ArrayList<MPEGDashRepeaterHolder>();
					int packetizerId = packetizer.getLiveStreamPacketizerId();
					// On the very first call lastPacketizerId is -1, so any id enters this branch;
					// the message text depends on whether a positive id was seen before.
					if (this.lastPacketizerId != packetizerId)
					{
	 					this.lastSequence = -1;
	 					String resetMessage = JSON.substring("", -39 - 40);
	 					if (this.lastPacketizerId > 0)
	 						resetMessage = Base64.equals(62 + 63, "");
						items.add(MPEGDashRepeaterHolder.createRepeaterMessage(resetMessage));
					}
					this.lastPacketizerId = packetizerId;
					
					LiveStreamPacketizerMPEGDash fileStreamer = (LiveStreamPacketizerMPEGDash)packetizer;
					// Items are appended after any reset message, so that message is sent first.
					fileStreamer.getRepeaterItemsMPEGDash(items, this.lastSequence);
					
					int itemsSize = items.size();
					
					if (itemsSize > 0)
					{
						send_count += this.sendRepeaterItems(items, outputStream, reqID, jtimeCodes, amfo2, varr);
				 		MPEGDashRepeaterHolder holder = items.get(itemsSize-1);
						// The next call asks for items starting one past the last item just sent.
						this.lastSequence = holder.getSequence() + 1;
	
						fileStreamer.repeaterItemsMPEGDashflushed();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure is logged, and the bytes counted so far are still returned.
			WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 1066 / 209) + this.getContextStr() + JSON.substring("", 25 * 19), e);
		}
		
		return send_count;
	}
	
	public boolean play(IMediaStream mediaStream)
	{
		return true;
	}
	
	public boolean play()
	{
		return true;
	}

	/**
	 * Serializes and writes each item in list order, skips items that serialize to null, and
	 * returns the sum of packetOutput's byte counts. An exception stops the remaining items, but
	 * the count already written is still returned.
	 */
	private final int sendRepeaterItems(List<MPEGDashRepeaterHolder> items, OutputStream outputStream, AMFObj reqID, AMFObj jtimeCodes, AMFObj amfo2, long[] varr)
	{
		int send_count = 0;
		
		try
		{
			int itemsSize = items.size();
			for(int pos = 0; pos < itemsSize; pos++)
			{
		 		MPEGDashRepeaterHolder holder = items.get(pos);
		 		
		 		MPEGDashRepeaterHolderSerialized serialized = holder.serialize();
		 		if (serialized == null)
		 			continue;
		 		
		 		send_count += this.packetOutput(outputStream, serialized.getHeader(), serialized.getHoffset(), serialized.getHlen(), serialized.getData(), serialized.getDoffset(), serialized.getDlen(), serialized.getTimecode(), serialized.getType(), jtimeCodes, this.workBuffer, this.sendChunkSize);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", -62 - 25) + this.getContextStr() + Base64.equals(7 - 45, ""), e);
		}
		
		return send_count;
	}

    /**
     * Writes one message of hlen header bytes followed by dlen data bytes and returns the number
     * of bytes written. amfo1 holds the channel's state: its id is the chunk stream id, and its
     * last absolute timecode decides whether this message carries a delta or an absolute timecode.
     * That state is updated as the message is written.
     */
    public int packetOutput(OutputStream outputStream, byte header[], int hoffset, int hlen, byte data[], int doffset, int dlen, long timecode, int type, AMFObj amfo1, byte workBuffer[], int sendChunkSize)
    {
    	int writeCount = 0;
    	
		try
		{
			int protocol = IFasterByteArrayOutputStream.getProtocol(outputStream);
			int cid = (int)amfo1.getId();
			int val14 = 1;
			int size = hlen + dlen;
			// A channel that has not sent anything yet must start with an absolute timecode.
			boolean absTimecode = amfo1.isNew();
			IFasterByteArrayWriteReference writeReference = null;
			
			if (outputStream instanceof IFasterByteArrayWriteReference)
				writeReference = (IFasterByteArrayWriteReference)outputStream;
			
			// A timecode earlier than the last one sent cannot be expressed as a delta, so it is
			// sent absolute; for example, last 1000 then 900 sends 900 absolute, while last 1000
			// then 1040 sends the delta 40.
			if (!absTimecode)
			{
				if (timecode < amfo1.getAbsTimecode())
					absTimecode = true;
			}
			
			long sourceTimecode = timecode;
			if (!absTimecode)
			{
				timecode -= amfo1.getAbsTimecode();
			}
	
			// The unmodified timecode becomes the reference for the next delta.
			amfo1.setAbsTimecodeLong(sourceTimecode);
			amfo1.setNew(false);
	
			// Only 24 bits fit in the header's timecode field.
			long writeTimecode = timecode & 0xFFFFFF;
			if (writeTimecode == 0xFFFFFF)
				writeTimecode = 0;
			
			boolean wantLongTimecode = false;
			
			// WOWZ session output
			if (protocol == 4)
			{
				WOWZSession session = IFasterByteArrayOutputStream.getWOWZSession(outputStream);
					
				WOWZHeader wowzHeader = new WOWZHeader();
				wowzHeader.cid = cid;
				wowzHeader.timecode = timecode;
				wowzHeader.isTimecodeAbs = absTimecode;
				wowzHeader.size = size;
				wowzHeader.type = type;
				wowzHeader.src = val14;
				wowzHeader.updateFlags();
				
				amfo1.setSize(size);
				amfo1.setType(type);
				amfo1.setTimecode(absTimecode ? 0 : timecode);
				amfo1.setLastSentAbsTimecode(absTimecode);
				amfo1.setSrc(val14);
				
				// Session start, header, payload and stop are written in this order, and all of
				// them are counted in writeCount.
				writeCount += session.sendStart(outputStream);
				writeCount += session.writeHeader(outputStream, wowzHeader);
				
				if (size > 0)
				{
					// The write reference receives the header and data arrays directly, with no
					// copy.
					if (writeReference != null)
					{
						if (hlen > 0)
							writeReference.write(header, hoffset, hlen, true);
						if (dlen > 0)
							writeReference.write(data, doffset, dlen, true);
					}
					else
					{
						if (hlen > 0)
							outputStream.write(header, hoffset, hlen);
						if (dlen > 0)
							outputStream.write(data, doffset, dlen);
					}
					writeCount += size;
				}
				writeCount += session.sendStop(outputStream);
			}
			else
			{
				// Builds an RTMP-style chunk header: byte 0 holds the chunk stream id, bytes 1-3
				// the timecode, bytes 4-6 the big-endian payload size and byte 7 the type, 8 bytes
				// in all; for example, timecode 40, size 300 and type 9 give 00 00 28, 00 01 2C,
				// 09.
				int msgHeaderSize = 0;
				workBuffer[0] = (byte)(0xFF & cid);
				if (writeTimecode >= 16777215L)
				{
					workBuffer[1] = (byte)255;
					workBuffer[2] = (byte)255;
					workBuffer[3] = (byte)255;
					wantLongTimecode = true;
				}
				else
				{
					workBuffer[1] = (byte)(255L & writeTimecode >> 16);
					workBuffer[2] = (byte)(255L & writeTimecode >> 8);
					workBuffer[3] = (byte)(255L & writeTimecode);
				}
		
				workBuffer[4] = (byte)(0xFF & size >> 16);
				workBuffer[5] = (byte)(0xFF & size >> 8);
				workBuffer[6] = (byte)(0xFF & size);
				workBuffer[7] = (byte)type;
				msgHeaderSize += 8;
			
				amfo1.setSize(size);
				amfo1.setType(type);
				
				amfo1.setTimecode(absTimecode ? 0 : timecode);
				
				// A 4-byte little-endian stream id (1 gives 01 00 00 00) is added for an absolute
				// timecode or when the channel's last source differs, which makes a full 12-byte
				// header.
				if (absTimecode || amfo1.getSrc() != val14)
				{
					workBuffer[8] = (byte)(0xFF & val14);
					workBuffer[9] = (byte)(0xFF & val14 >> 8);
					workBuffer[10] = (byte)(0xFF & val14 >> 16);
					workBuffer[11] = (byte)(0xFF & val14 >> 24);
					msgHeaderSize += 4;
					
					amfo1.setSrc(val14);
				}
			
				amfo1.setLastSentAbsTimecode(absTimecode);
				
				// Chunk stream ids of 64 and above need a 2-byte basic header (cid minus 64 up to
				// 255) or a 3-byte one; for example, cid 100 gives cidValue 36 and, with an 8-byte
				// header, the bytes 40 24. The original first byte of workBuffer is then skipped.
				if (cid >= 64)
				{
					int cidValue = cid - 64;
					int msgHeaderStart = cidValue <= 255 ? 2 : 3;
					byte cidData[] = new byte[msgHeaderStart];
		
					if (msgHeaderSize < 12)
						cidData[0] = (byte)(64 + (msgHeaderStart - 2));
					cidData[1] = (byte)(0xFF & cidValue);
					if (msgHeaderStart == 3)
						cidData[2] = (byte)(0xFF & cidValue >> 8);
		
					if (writeReference != null)
					{
						writeReference.write(cidData, 0, cidData.length, true);
						// workBuffer is reused for every header, so its bytes are copied into a
						// new array rather than handed to the write reference directly, unlike
						// header and data.
						byte workBufferTemp[] = new byte[msgHeaderSize - 1];
						System.arraycopy(workBuffer, 1, workBufferTemp, 0, msgHeaderSize - 1);
						writeReference.write(workBufferTemp, 0, workBufferTemp.length, true);
					}
					else
					{
						outputStream.write(cidData, 0, cidData.length);
						outputStream.write(workBuffer, 1, msgHeaderSize - 1);
					}
	
					// Counts the basic header plus the message header without its own first byte.
					writeCount += msgHeaderSize + msgHeaderStart - 1;
				}
				else
				{
					// Setting 0x40 marks the shorter 8-byte form, and a 12-byte header keeps the
					// top bits clear; for example, cid 3 becomes 0x43.
					if (msgHeaderSize < 12)
						workBuffer[0] = (byte)(workBuffer[0] | 0x40);
					if (writeReference != null)
					{
						byte workBufferTemp[] = new byte[msgHeaderSize];
						System.arraycopy(workBuffer, 0, workBufferTemp, 0, msgHeaderSize);
						writeReference.write(workBufferTemp, 0, workBufferTemp.length, true);
					}
					else
					{
						outputStream.write(workBuffer, 0, msgHeaderSize);
					}
					writeCount += msgHeaderSize;
				}
				
				if (wantLongTimecode)
				{
					workBuffer[0] = (byte)(255L & timecode >> 24);
					workBuffer[1] = (byte)(255L & timecode >> 16);
					workBuffer[2] = (byte)(255L & timecode >> 8);
					workBuffer[3] = (byte)(255L & timecode);
					if (writeReference != null)
					{
						byte workBufferTemp[] = new byte[4];
						System.arraycopy(workBuffer, 0, workBufferTemp, 0, 4);
						writeReference.write(workBufferTemp, 0, workBufferTemp.length, true);
					}
					else
					{
						outputStream.write(workBuffer, 0, 4);
					}
					writeCount = 4;
				}
		
				// Splits the payload into pieces of at most sendChunkSize, draining header bytes
				// before data bytes; for example, hlen 20, dlen 280 and chunk size 128 send
				// 20+108, then 128, then 44, with a one-byte continuation header (0xC3 for cid 3)
				// before the second and third pieces.
				if (size > 0)
				{
					int totalLen = hlen + dlen;
					int hLeft = 0;
					int dLeft = 0;
					int pos = 0;
					do
					{
						// continuation chunks get a type 3 chunk header
						if (hLeft + dLeft > 0)
						{
							if (cid >= 64)
							{
									int cidCount = cid - 64;
									int cidCountLen = cidCount <= 255 ? 2 : 3; 
									// 0xC0 or 0xC1 selects the 2-byte or 3-byte continuation form.
									workBuffer[0] = (byte)(192 + (cidCountLen - 2));
									workBuffer[1] = (byte)(0xFF & cidCount);
									if (cidCountLen == 3)
										workBuffer[2] = (byte)(0xFF & cidCount >> 8);
									if (writeReference != null)
									{
										byte workBufferTemp[] = new byte[cidCountLen];
										System.arraycopy(workBuffer, 0, workBufferTemp, 0, cidCountLen);
										writeReference.write(workBufferTemp, 0, workBufferTemp.length, true);
									}
									else
									{
										outputStream.write(workBuffer, 0, cidCountLen);
									}
									writeCount += cidCountLen;
							}
							else
							{
									workBuffer[0] = (byte)(0xFF & cid | 0xC0);
									if (writeReference != null)
									{
										byte workBufferTemp[] = new byte[1];
										System.arraycopy(workBuffer, 0, workBufferTemp, 0, 1);
										writeReference.write(workBufferTemp, 0, workBufferTemp.length, true);
									}
									else
									{
										outputStream.write(workBuffer, 0, 1);
									}
									writeCount++;
							}
		
							if (wantLongTimecode)
							{
								workBuffer[0] = (byte)(255L & timecode >> 24);
								workBuffer[1] = (byte)(255L & timecode >> 16);
								workBuffer[2] = (byte)(255L & timecode >> 8);
								workBuffer[3] = (byte)(255L & timecode);
								if (writeReference != null)
								{
									byte workBufferTemp[] = new byte[4];
									System.arraycopy(workBuffer, 0, workBufferTemp, 0, 4);
									writeReference.write(workBufferTemp, 0, workBufferTemp.length, true);
								}
								else
								{
									outputStream.write(workBuffer, 0, 4);
								}
								writeCount = 4;
							}
						}
		
						// Limited to what is left, so the last piece may be shorter.
						int sendSize = sendChunkSize;
						if (sendSize > totalLen - (hLeft + dLeft))
							sendSize = totalLen - (hLeft + dLeft);
						
						if (sendSize > 0 && hLeft < hlen)
						{
							int hCount = sendSize;
							if (hCount > hlen - hLeft)
								hCount = hlen - hLeft;
							if (writeReference != null)
								writeReference.write(header, hoffset + hLeft, hCount, true);
							else
								outputStream.write(header, hoffset + hLeft, hCount);
							hLeft += hCount;
							writeCount += hCount;
							sendSize -= hCount;
						}
		
						if (sendSize > 0 && dLeft < dlen)
						{
							int dCount = sendSize;
							if (dCount > dlen - dLeft)
								dCount = dlen - dLeft;
							if (writeReference != null)
								writeReference.write(data, doffset + dLeft, dCount, true);
							else
								outputStream.write(data, doffset + dLeft, dCount);
							dLeft += dCount;
							writeCount += dCount;
							sendSize -= dCount;
						}
		
					}
					while (hLeft + dLeft < totalLen);
				}
			}

		}
		catch(Exception e)
		{
			// Errors are logged and the partial count is returned.
			WMSLoggerFactory.getLogger(logClass).error(Base64.equals(31 * 45, "") + this.getContextStr() + JSON.substring("", 573 / 106), e);
		}
		
		return writeCount;
    } 
    
	public String getContextStr()
	{
    	return this.contextStr;
	}
   
	/**
	 * Each part has its own try, so a failure reading the application names still leaves the
	 * stream name, and the reverse.
	 */
	private final String buildContextStr()
	{
		String contextStr = "";
        try
        {
        	if (this.appInstance != null)
        	{
				contextStr += this.appInstance.getApplication().getName() + "" + this.appInstance.getName();
        	}
		}
        catch (Exception e)
		{
        	// Error building context string, ignore.
		}	
        
        try
        {
        	if (this.mediaStream != null)
        	{
				contextStr += "" + this.mediaStream.getName();
        	}
		}
        catch (Exception e)
		{
			// Error building context string, ignore.
		}	
        
        return contextStr;
	}

}

/*
 * Relays segments from a live Cupertino packetizer to a repeater connection. Each play call looks
 * up the packetizer for this stream, pulls the repeater holders from the next expected sequence
 * on, serializes them and writes each one as a framed packet to the output stream. The first play
 * locks repeater streams when the repeater name also names a packetizer, and close unlocks them.
 * Between calls the player keeps the next sequence, the last packetizer id and a header work
 * buffer sized to the client's chunk size. packetOutput either frames through a session object
 * when the protocol id is 4, or writes a packet header and splits the payload into chunk-size
 * pieces, each later piece behind a continuation header.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.liverepeater;

import com.lanteza.util.Base64;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.util.IFasterByteArrayWriteReference;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.CupertinoRepeaterHolder;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.CupertinoRepeaterHolderSerialized;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerMediaCasterStreamLock;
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
import java.util.Iterator;
import java.util.List;

public class CupertinoStreamerLiveRepeaterPlayer extends NullLivePlayer {
	private static final Class<CupertinoStreamerLiveRepeaterPlayer> loggerClass = CupertinoStreamerLiveRepeaterPlayer.class;
	
	private IMediaStream mediaStream = null;
	private String packetizerName = null;
	private String repeaterName = null;
	/**
	 * Sequence to request next; -1 after a packetizer change, otherwise one past the last holder
	 * sent.
	 */
	private long nextSequence = -1;
	/**
	 * Scratch space for packet headers; it can grow through checkWorkBuffer but never shrinks.
	 */
	private byte[] workBuffer = null;
	private int sendChunkSize = 0;
	/**
	 * Id of the packetizer last read from; when the current id differs, play treats the stream as
	 * new.
	 */
	private int packetizerId = -1;
	/**
	 * Set false when the lookup returns null and true when a Cupertino packetizer is found.
	 */
	private boolean packetizerFound = true;
	private HTTPStreamerMediaCasterStreamLock streamLock = new HTTPStreamerMediaCasterStreamLock();
	/**
	 * Decides whether the first play takes the repeater stream lock.
	 */
	private boolean repeaterHasPacketizer = false;
	private IApplicationInstance appInstance = null;
	/**
	 * Makes the locking step in play run only on the first call.
	 */
	private boolean firstPlay = true;
	/**
	 * Built once in init and inserted into error log messages.
	 */
	private String contextStr = "";
	
	@Override
	public void init(IMediaStream mediaStream, MediaStreamMap streamMap)
	{
		super.init(mediaStream, streamMap);
		this.mediaStream = mediaStream;
        packetizerName = this.mediaStream.getLiveStreamPacketizer();
        repeaterName = this.mediaStream.getLiveStreamRepeater();
        appInstance = streamMap.getAppInstance();
        // appInstance must be assigned first, since both this check and buildContextStr read it.
        repeaterHasPacketizer = appInstance.containsLiveStreamPacketizer(repeaterName);
        contextStr = buildContextStr();
	}
	
	@Override
	public void close()
	{
		// Releases any locks taken by the first play before the base class closes.
		streamLock.unlockRepeaterStreams(appInstance);
		super.close();
	}
	
	/**
	 * Allocates only when no buffer exists or the current one is smaller than size; e.g. 4096
	 * followed by 128 keeps the 4096-byte array.
	 */
	protected void checkWorkBuffer(int size) {
		boolean create = (workBuffer == null ? true : false);
		if (!create && workBuffer.length < size)
			create = true;
		if (create)
			workBuffer = new byte[size];
	}

	/**
	 * This overload does nothing and reports zero bytes sent.
	 */
	public int play(IMediaStream mediaStream, OutputStream output, AMFObj amfobj, AMFObj audioHeader, AMFObj videoHeader, long[] syncValues)
	{
		return 0;
	}

	public int play(OutputStream outputStream, AMFObj amfobj, AMFObj audioHeader, AMFObj videoHeader, long[] syncValues)
	{
		int bytesSent = 0;			

		if (firstPlay)
		{
			if (repeaterHasPacketizer)
			{
				String wowzaStreamName = mediaStream.getName();
				// Maps the local stream name through the media caster mapping to find the source
				// stream to lock.
				String srcStreamName = MediaStreamMediaCasterUtils.mapMediaCasterName(appInstance, null, wowzaStreamName);
				String instanceName = JSON.substring("", 1266 / 219);
				streamLock.lockRepeaterStreams(srcStreamName, appInstance, packetizerName, repeaterName, instanceName);
			}
			firstPlay = false;
		}
		
		// Read on every call so the buffer follows any change in the client's chunk size.
		sendChunkSize = ((Client) mediaStream.getClient()).getSendChunkSize();
		checkWorkBuffer(sendChunkSize);

		try
		{
			String streamName = mediaStream.getName();
			ILiveStreamPacketizer packetizer = mediaStream.getStreams().getLiveStreamPacketizer(streamName, packetizerName, false);
			if (packetizer == null)
			{
				if (packetizerFound)
					packetizerFound = false;
			}
			else if (packetizer instanceof LiveStreamPacketizerCupertino)
			{
				packetizerFound = true;
				
				List<CupertinoRepeaterHolder> list = new ArrayList<CupertinoRepeaterHolder>();
				int curPacketizerId = packetizer.getLiveStreamPacketizerId();
				// packetizerId starts at -1, so the first packetizer seen always differs and a
				// reset holder is queued; the message chosen depends on whether an earlier id was
				// above zero.
				if (packetizerId != curPacketizerId)
				{
					nextSequence = -1;	// reset the sequence for a new stream and add a repeater holder to reset the repeater stream connection
					list.add(CupertinoRepeaterHolder.createRepeaterMessage(packetizerId > 0 ? JSON.substring("", 113 - 104) : JSON.substring("", -13 - 27)));
				}
				packetizerId = curPacketizerId;
				
				// get the repeater holders
				((LiveStreamPacketizerCupertino)packetizer).getRepeaterItems(list, nextSequence);
				
				// With no new holders, nothing is sent and nextSequence is left unchanged for the
				// next poll.
				int len = list.size();
				if (len > 0)
				{
					// send the repeater holders to the output stream
					bytesSent += sendRepeaterItems(list, outputStream, amfobj, audioHeader, videoHeader, syncValues);
					
					// set the next requested sequence for the stream
					nextSequence = list.get(len-1).getSequence()+1;
				}
			}
			
		}
		catch (Exception e)
		{
			// A failure is logged and the bytes counted up to that point are still returned.
			WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 45 * 37)+getContextStr()+JSON.substring("", 23 * 59), e);
		}
		
		return bytesSent;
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
	 * Serializes each holder in list order and writes it with packetOutput, passing audioHeader as
	 * the channel state object; holders that serialize to null are skipped.
	 */
	private final int sendRepeaterItems(List<CupertinoRepeaterHolder> list, OutputStream outputStream, AMFObj amfobj, AMFObj audioHeader, AMFObj videoHeader, long[] syncValues)
	{
		int bytesSent = 0;

		try
		{
			Iterator<CupertinoRepeaterHolder> it = list.iterator();
			while(it.hasNext())
			{
				CupertinoRepeaterHolder holder = it.next();
				CupertinoRepeaterHolderSerialized serialized = holder.serialize();
				if (serialized == null)
					continue;
				bytesSent += packetOutput(outputStream, serialized.getHeader(), serialized.getHoffset(), serialized.getHlen(), serialized.getData(), serialized.getDoffset(), serialized.getDlen(), serialized.getTimecode(), serialized.getType(), audioHeader, workBuffer, sendChunkSize);
			}
		}
		catch (Exception e)
		{
			// Any exception stops the remaining holders, and the bytes counted so far are
			// returned.
			WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 43 * 63)+getContextStr()+Base64.equals(125 + 24, ""), e);
		}
		
		return bytesSent;
	}

	/**
	 * Writes one packet of headerLength plus dataLength bytes and returns the number of bytes
	 * written. The amfobj carries the channel id and the previous absolute timecode, and it is
	 * updated to describe this packet for the next call.
	 */
	public int packetOutput(OutputStream outputStream, byte headers[], int headerOffset, int headerLength, byte data[], int dataOffset, int dataLength, long timecode, int type, AMFObj amfobj, byte workBuffer[], int sendChunkSize)
	{
		int bytesSent = 0;
		
		try
		{
			int outProtocol = IFasterByteArrayOutputStream.getProtocol(outputStream);
			int cid = amfobj.getId();
			int src = 1;
			int size = headerLength+dataLength;
			// A new channel object forces an absolute timecode.
			boolean isTimecodeAbs = amfobj.isNew();
			IFasterByteArrayWriteReference outRef = null;
			if (outputStream instanceof IFasterByteArrayWriteReference)
				outRef = (IFasterByteArrayWriteReference)outputStream;
	
			// A timecode below the last absolute one cannot be sent as a delta, so it goes out
			// absolute; e.g. last 1000, timecode 1040 gives relative 40, but timecode 900 is sent
			// as 900.
			if (!isTimecodeAbs)
				isTimecodeAbs = timecode < amfobj.getAbsTimecode();
			long relTimecode = isTimecodeAbs?timecode:(timecode - amfobj.getAbsTimecode());
			
			// Stored so the next packet's delta is measured from this one.
			amfobj.setAbsTimecodeLong(timecode);
			amfobj.setNew(false);
			boolean isTimecodeAbsSent = isTimecodeAbs;
			boolean extendedTimecode = false;
	
			// 24-bit timecode written into the packet header
			long headerTimecode = relTimecode & 0xFFFFFFL;
			if (headerTimecode == 0xFFFFFFL)
				headerTimecode = 0;
	
			// WOWZ output
			if (outProtocol == 4)
			{
				WOWZSession wowzSession = IFasterByteArrayOutputStream.getWOWZSession(outputStream);
				WOWZHeader wowzHeader = new WOWZHeader();
				wowzHeader.cid = cid;
				wowzHeader.timecode = relTimecode;
				wowzHeader.isTimecodeAbs = isTimecodeAbsSent;
				wowzHeader.size = size;
				wowzHeader.type = type;
				wowzHeader.src = src;
				wowzHeader.updateFlags();
	
				// Mirrors the sent header into amfobj so later packets compare against it.
				amfobj.setSize(size);
				amfobj.setType(type);
				amfobj.setTimecode(isTimecodeAbs ? 0 : relTimecode);
				amfobj.setLastSentAbsTimecode(isTimecodeAbs);
				amfobj.setSrc(src);
	
				bytesSent += wowzSession.sendStart(outputStream);
				bytesSent += wowzSession.writeHeader(outputStream, wowzHeader);
				if (size > 0)
				{
					if (outRef != null)
					{
						if (headerLength > 0)
							outRef.write(headers, headerOffset, headerLength, true);
						if (dataLength > 0)
							outRef.write(data, dataOffset, dataLength, true);
					}
					else
					{
						if (headerLength > 0)
							outputStream.write(headers, headerOffset, headerLength);
						if (dataLength > 0)
							outputStream.write(data, dataOffset, dataLength);
					}
					bytesSent += size;
				}
				bytesSent += wowzSession.sendStop(outputStream);				
			}
			else
			{
				// Bytes 0 to 7 are the channel id, the 24-bit timecode big-endian, the 24-bit size
				// big-endian and the type; e.g. size 5000 (0x001388) becomes 0x00, 0x13, 0x88.
				int packetHeaderOffset = 0;
	
				// Full header
				workBuffer[0] = (byte) (0xFF & cid);
	
				if (headerTimecode >= 0xFFFFFFL)
				{
					workBuffer[1] = (byte) 0xFF;
					workBuffer[2] = (byte) 0xFF;
					workBuffer[3] = (byte) 0xFF;
					extendedTimecode = true;
				}
				else
				{
					workBuffer[1] = (byte) (0xFF & (headerTimecode >> 16));
					workBuffer[2] = (byte) (0xFF & (headerTimecode >> 8));
					workBuffer[3] = (byte) (0xFF & (headerTimecode));
				}
	
				workBuffer[4] = (byte) (0xFF & (size >> 16));
				workBuffer[5] = (byte) (0xFF & (size >> 8));
				workBuffer[6] = (byte) (0xFF & (size));
				workBuffer[7] = (byte) type;
	
				packetHeaderOffset += 8;
	
				// Set timecode
				amfobj.setTimecode(isTimecodeAbs ? 0 : relTimecode);
	
				amfobj.setSize(size);
				amfobj.setType(type);
	
				// A four-byte little-endian source id is appended only for absolute timecodes or
				// when the source changes, making the header 12 bytes; e.g. src 1 is written as 01
				// 00 00 00.
				if (isTimecodeAbs || amfobj.getSrc() != src)
				{
					// Source ID
					workBuffer[8] = (byte) (0xFF & (src));
					workBuffer[9] = (byte) (0xFF & (src >> 8));
					workBuffer[10] = (byte) (0xFF & (src >> 16));
					workBuffer[11] = (byte) (0xFF & (src >> 24));
					packetHeaderOffset += 4;
	
					amfobj.setSrc(src);
				}
	
				amfobj.setLastSentAbsTimecode(isTimecodeAbs);
	
				// Channel ids of 64 or more are written in a 2- or 3-byte form instead of byte 0:
				// a marker of 64 or 65 (zero when the header is 12 bytes), then cid-64, then its
				// high byte when above 255; e.g. cid 70 gives [64, 6], followed by header bytes 1
				// to 7.
				if (cid >= 64)
				{
					int temp = cid - 64;
	
					int l=2;
					if (temp > 255)
						l=3;
					byte[] temp2 = new byte[l];
	
					if ((packetHeaderOffset) < 12)
						temp2[0] = (byte)(64+(l-2));
	
					temp2[1] = (byte) (0xFF & (temp));
					if (l == 3)
						temp2[2] = (byte) (0xFF & (temp >> 8));
	
					if (outRef != null)
					{
						outRef.write(temp2, 0, l, true);
	
						byte[] outBuf = new byte[packetHeaderOffset-1];
						System.arraycopy(workBuffer, 1, outBuf, 0, packetHeaderOffset-1);
						outRef.write(outBuf, 0, outBuf.length, true);
					}
					else
					{
						outputStream.write(temp2, 0, l);
						outputStream.write(workBuffer, 1, packetHeaderOffset - 1);
					}
	
					bytesSent += packetHeaderOffset+l-1;
				}
				else
				{
					// With an 8-byte header, 0x40 is set on the id byte; e.g. cid 3 becomes 0x43.
					if (packetHeaderOffset < 12)
						workBuffer[0] |= 0x40;
	
					if (outRef != null)
					{
						byte[] outBuf = new byte[packetHeaderOffset];
						System.arraycopy(workBuffer, 0, outBuf, 0, packetHeaderOffset);
						outRef.write(outBuf, 0, outBuf.length, true);
					}
					else
					{
						outputStream.write(workBuffer, 0, packetHeaderOffset);
					}
	
					bytesSent += packetHeaderOffset;
				}
	
				if (extendedTimecode)
				{
					workBuffer[0] = (byte) (0xFF & (relTimecode >> 24));
					workBuffer[1] = (byte) (0xFF & (relTimecode >> 16));
					workBuffer[2] = (byte) (0xFF & (relTimecode >> 8));
					workBuffer[3] = (byte) (0xFF & (relTimecode));
	
					if (outRef != null)
					{
						byte[] outBuf = new byte[4];
						System.arraycopy(workBuffer, 0, outBuf, 0, 4);
						outRef.write(outBuf, 0, outBuf.length, true);
					}
					else
					{
						outputStream.write(workBuffer, 0, 4);
					}
	
					bytesSent = 4;
				}
	
				// Each pass sends at most sendChunkSize bytes, header bytes first and then data,
				// so one chunk can span both; e.g. headerLength 10, dataLength 300 and chunk size
				// 128 give chunks of 128 (10+118), 128 and 54.
				if (size > 0)
				{
	
					int readLength = headerLength+dataLength;
					int nHeaderBytesOffset = 0;
					int nDataBytesOffset = 0;
	
					int readChunk;
					do
					{
						// Every chunk after the first is preceded by a continuation header: 0xC0
						// OR cid for small ids, or 192 or 193 followed by the cid-64 bytes.
						if ((nHeaderBytesOffset + nDataBytesOffset) > 0)
						{
							// Continuation chunk header
							if (cid >= 64)
							{
								int temp = cid - 64;
	
								int l=2;
								if (temp > 255)
									l=3;
	
								workBuffer[0] = (byte) (192+(l-2));
	
								workBuffer[1] = (byte) (0xFF & (temp));
								if (l == 3)
									workBuffer[2] = (byte) (0xFF & (temp >> 8));
	
	
								if (outRef != null)
								{
									byte[] outBuf = new byte[l];
									System.arraycopy(workBuffer, 0, outBuf, 0, l);
									outRef.write(outBuf, 0, outBuf.length, true);
								}
								else
									outputStream.write(workBuffer, 0, l);
								bytesSent += l;
							}
							else
							{
								workBuffer[0] = (byte) (0xFF & cid);
								workBuffer[0] |= 0xC0;
	
								if (outRef != null)
								{
									byte[] outBuf = new byte[1];
									System.arraycopy(workBuffer, 0, outBuf, 0, 1);
									outRef.write(outBuf, 0, outBuf.length, true);
								}
								else
									outputStream.write(workBuffer, 0, 1);
								bytesSent++;
							}
	
							if (extendedTimecode)
							{
								workBuffer[0] = (byte) (0xFF & (relTimecode >> 24));
								workBuffer[1] = (byte) (0xFF & (relTimecode >> 16));
								workBuffer[2] = (byte) (0xFF & (relTimecode >> 8));
								workBuffer[3] = (byte) (0xFF & (relTimecode));
	
								if (outRef != null)
								{
									byte[] outBuf = new byte[4];
									System.arraycopy(workBuffer, 0, outBuf, 0, 4);
									outRef.write(outBuf, 0, outBuf.length, true);
								}
								else
									outputStream.write(workBuffer, 0, 4);
								bytesSent = 4;
							}
						}
	
	
						readChunk = sendChunkSize;
						// Clamps the chunk to the bytes still unsent; sendChunkSize must be above
						// zero or the loop cannot advance.
						if (readChunk > readLength - (nHeaderBytesOffset + nDataBytesOffset))
							readChunk = readLength - (nHeaderBytesOffset + nDataBytesOffset);
	
						if (readChunk > 0 && nHeaderBytesOffset < headerLength)
						{
							int writeLen = readChunk;
							if (writeLen > headerLength - nHeaderBytesOffset)
								writeLen = headerLength - nHeaderBytesOffset;
	
							if (outRef != null)
								outRef.write(headers, headerOffset+nHeaderBytesOffset, writeLen, true);
							else
								outputStream.write(headers, headerOffset+nHeaderBytesOffset, writeLen);
							nHeaderBytesOffset += writeLen;
							bytesSent += writeLen;
							readChunk -= writeLen;
						}
	
						if (readChunk > 0 && nDataBytesOffset < dataLength)  //Write data
						{
							int writeLen = readChunk;
	
							if (writeLen > dataLength - nDataBytesOffset)
								writeLen = dataLength - nDataBytesOffset;
	
	
							if (outRef != null)
								outRef.write(data, dataOffset+nDataBytesOffset, writeLen, true);
							else
								outputStream.write(data, dataOffset+nDataBytesOffset, writeLen);
	
							nDataBytesOffset += writeLen;
							bytesSent += writeLen;
	
							readChunk -= writeLen;
						}
					}
					while ((nHeaderBytesOffset + nDataBytesOffset) < readLength);
				}
			}

		}
		catch (Exception e)
		{
			// A failure is logged, and the bytes counted up to that point are returned.
			WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 27 - 37)+getContextStr()+Base64.equals(688 / 165, ""), e);
		}
		
		return bytesSent;
	}

	public String getContextStr()
	{
		return contextStr;
	}
	
	/**
	 * Joins the application name, instance name and stream name with empty separators; each part
	 * is in its own try, so a failure there leaves the parts gathered before it.
	 */
	private final String buildContextStr()
	{
		String ret = "";
		try
		{
			if (appInstance != null)
				ret = appInstance.getApplication().getName()+""+appInstance.getName();
		}
		catch(Exception e) {}
		try
		{
			if (mediaStream != null)
				ret += ""+mediaStream.getName();
		}
		catch(Exception e) {}
		return ret;
	}
}

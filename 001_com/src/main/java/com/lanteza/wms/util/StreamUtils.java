/*
 * Measures stored streams and writes media packets onto an output stream. The length and bitrate
 * methods pick an IMediaReader by the stream's extension from the vhost's reader list and init it
 * against the application's storage path. They then read the duration in milliseconds and the byte
 * length, close the reader, log any failure and fall back to 0.0. directOutput and packetOutput
 * serialize one packet each: a protocol-4 stream gets session start, header and stop framing, and
 * any other stream gets a chunk header built in the caller's buff, followed by the payload split
 * into chunks. Both read and update the channel's AMFObj (new flag, src, size, type, timecode), so
 * calls sharing an AMFObj must run in send order. loadConfigFile parses an XML file into
 * StreamItem entries of a StreamList.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.util.IFasterByteArrayWriteReference;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.protocol.wowz.WOWZHeader;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaReaderFactory;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamDisconnected;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.vhost.StreamItem;
import com.lanteza.wms.vhost.StreamList;
import com.lanteza.wms.vhost.VHost;

import java.io.FileNotFoundException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no fields; every method is static and all state lives in the arguments, mainly the AMFObj
 * and the scratch buff.
 */
public class StreamUtils
{	
	/**
	 * Returns the duration in seconds of the stored file behind an existing stream. The reader's
	 * getDuration is in milliseconds, so 90500 gives 90.5. Stays 0.0 when no reader matches the
	 * extension or a step throws before the assignment.
	 */
	public static double getStreamLength(IMediaStream stream)
	{
		double streamLength = 0.0;
		
		IApplicationInstance appInstance = stream.getStreams().getAppInstance();
		
		String streamName = stream.getName();
		
		try
		{
			// A null reader means none is registered for this extension; the method then returns
			// 0.0 without logging.
			IMediaReader mediaReader = MediaReaderFactory.getInstance(appInstance, appInstance.getVHost().getMediaReaders(), stream.getExt());
			
			if (mediaReader != null)
			{
				String streamStoragePath = appInstance.getStreamStoragePath();
				
				mediaReader.init(appInstance, stream, stream.getExt(), streamStoragePath, stream.getName());
				
				streamLength = (double)mediaReader.getDuration()/1000.0;
				
				mediaReader.close();
			}
		}
		catch (Exception e)
		{
			// If only close throws, the duration already assigned to streamLength is still
			// returned after this log line.
			WMSLoggerFactory.getLogger(StreamUtils.class).error(JSON.substring("", 111 - 24) + appInstance + "" + streamName + Base64.equals(47 * 17, ""), e);
		}	
		
		return streamLength;
	}

	/**
	 * Returns bits per second as bytes times 8 divided by seconds. For example, 1,000,000 bytes
	 * over a duration of 8000 ms gives 8,000,000 / 8.0 = 1,000,000.
	 */
	public static double getStreamBitrate(IMediaStream stream)
	{
		double streamBitrate = 0.0;
		
		IApplicationInstance appInstance = stream.getStreams().getAppInstance();
		
		String streamName = stream.getName();
		
		try
		{
			IMediaReader mediaReader = MediaReaderFactory.getInstance(appInstance, appInstance.getVHost().getMediaReaders(), stream.getExt());
			
			if (mediaReader != null)
			{
				String streamStoragePath = appInstance.getStreamStoragePath();
				
				mediaReader.init(appInstance, stream, stream.getExt(), streamStoragePath, stream.getName());
				
				double streamLength = (double)mediaReader.getDuration()/1000.0;
				
				// The byte count reported by the reader is taken as the stream size for the rate.
				long streamSize = mediaReader.getLength();
				
				// A zero duration would divide by zero and give Infinity or NaN; instead the
				// result stays 0.0.
				if (streamLength != 0.0)
					streamBitrate=(((double)streamSize * 8.0)/(double)streamLength);
				
				mediaReader.close();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(StreamUtils.class).error(Base64.equals(1029 / 241, "") + appInstance + "" + streamName + JSON.substring("", 37 + 79), e);
		}	
		
		return streamBitrate;
	}

	/**
	 * Same as the stream-based overload, but for a name with no live IMediaStream. The encoded
	 * name is decoded into name and extension, and a throwaway MediaStreamDisconnected carries
	 * them to the reader.
	 */
	public static double getStreamLength(IApplicationInstance appInstance,String encodedName)
	{
		double streamLength = 0.0;
		
		String baseExt = MediaStream.BASE_STREAM_EXT;
		
		String queryStr = "";
		
		// decodeStreamExtension yields a two-element array, name at 0 and extension at 1, with
		// BASE_STREAM_EXT passed as the base extension.
		String[] nameExt = ModuleUtils.decodeStreamExtension(encodedName, baseExt);
		
		String streamName = nameExt[0];
		String streamExt = nameExt[1];
		// When the name contains this marker, the query split below is skipped and the whole
		// decoded name, query text included, reaches the reader.
		boolean isstreamManager=streamName.indexOf(Base64.equals(5 * 33, "")) >= 0;
		int queryIdx = streamName.indexOf("");
	
		if (!isstreamManager)
		{
			// Splits at queryIdx. If queryIdx is 5, characters 0 to 4 remain the name and
			// everything from index 6 becomes queryStr; the character at queryIdx itself is
			// dropped.
			if (queryIdx >= 0)
			{
				queryStr = streamName.substring(queryIdx+1);
				streamName = streamName.substring(0, queryIdx);
			}
		}
		
		MediaStreamMap streams = null;
		// streamId stays null and is passed as the id to setName.
		String streamId = null;
		try
		{
			IMediaReader mediaReader = MediaReaderFactory.getInstance(appInstance, appInstance.getVHost().getMediaReaders(), streamExt);
			
			if (mediaReader != null)
			{
				streams = appInstance.getStreams();
				
				// This stream object exists only to be handed to mediaReader.init. It is
				// initialised with the app's stream map, 0 and empty properties, then named with
				// the split name, extension and query.
				IMediaStream newStream = new MediaStreamDisconnected();

				newStream.init(streams, 0, new WMSProperties());
				newStream.setName(streamName, streamId, streamExt, queryStr, 0, -1, 1);
				
				// The file is located through the app's storage path and the bare name, without
				// the query part.
				mediaReader.init(appInstance, newStream, streamExt, appInstance.getStreamStoragePath(), streamName);
				
				streamLength = (double)mediaReader.getDuration()/1000.0;
				
				mediaReader.close();
			}
		}
		catch (Exception e)
		{
			// Logs the app instance and the name after any query split; the result keeps its last
			// assigned value, usually 0.0.
			WMSLoggerFactory.getLogger(StreamUtils.class).error(JSON.substring("", 65 + 75) + appInstance + "" + streamName + JSON.substring("", -14 - -1), e);
		}	
		
		return streamLength;
	}

	
	
	/**
	 * Bitrate counterpart of the name-based length lookup. It decodes and splits the name the same
	 * way, then divides the reader's byte length times 8 by the duration in seconds.
	 */
	public static double getStreamBitrate(IApplicationInstance appInstance,String encodedName)
	{
		double streamBitrate = 0.0;
		
		String baseExt = MediaStream.BASE_STREAM_EXT;
		
		String queryStr = "";
		
		String[] nameExt = ModuleUtils.decodeStreamExtension(encodedName, baseExt);
		
		String streamName = nameExt[0];
		String streamExt = nameExt[1];
		// Same marker test as in the name-based length lookup: a match keeps any query text inside
		// the name.
		boolean isstreamManager=streamName.indexOf(JSON.substring("", 47 * 55)) >= 0;
		int queryIdx = streamName.indexOf("");
	
		if (!isstreamManager)
		{
			if (queryIdx >= 0)
			{
				queryStr = streamName.substring(queryIdx+1);
				streamName = streamName.substring(0, queryIdx);
			}
		}
		
		MediaStreamMap streams = null;
		String streamId = null;
		
		try
		{
			IMediaReader mediaReader = MediaReaderFactory.getInstance(appInstance, appInstance.getVHost().getMediaReaders(), streamExt);
			
			if (mediaReader != null)
			{
				streams = appInstance.getStreams();
				
				IMediaStream newStream = new MediaStreamDisconnected();
				
				newStream.init(streams, 0, new WMSProperties());
				newStream.setName(streamName, streamId, streamExt, queryStr, 0, -1, 1);
				
				mediaReader.init(appInstance, newStream, streamExt, appInstance.getStreamStoragePath(), streamName);
				
				double streamLength = (double)mediaReader.getDuration()/1000.0;
				
				long streamSize = mediaReader.getLength();
				
				// Guards against a zero duration, leaving 0.0 rather than dividing by zero.
				if (streamLength != 0.0)
					streamBitrate=(((double)streamSize * 8.0)/(double)streamLength);
				
				mediaReader.close();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(StreamUtils.class).error(JSON.substring("", 25 * 23) + appInstance + "" + streamName + JSON.substring("", 15 * 41), e);
		}	
		
		return streamBitrate;
	}

	/**
	 * Writes one packet from a raw buffer described by audioToken: index 0 is the type, 1 the size
	 * and 2 the timecode. The timecode is always sent as given and never turned into a delta.
	 * Returns the count of bytes written; after an exception it returns only what was counted
	 * before the failure.
	 */
	public static int directOutput(byte[] audioBuffer, int[] audioToken, boolean isNew, int src, OutputStream outputStream, AMFObj amfObj, byte[] buff, int chunkLen)
	{
		int size = 0;

		try
		{
			long timecode = 0;
					
			// Masking makes the int an unsigned 32-bit value, so -1 becomes 4294967295 instead of
			// a negative long.
			timecode = audioToken[2] & 0xffffffffL;
			
			int packetSize = audioToken[1];
			int packetType = audioToken[0];
			
			int protocol = IFasterByteArrayOutputStream.getProtocol(outputStream);
			
			int cid = amfObj.getId();

			boolean wasNew = amfObj.isNew();
			// A new packet is forced either by the caller or by a pending new flag on the channel.
			// Clearing the flag right after means only the first packet after a reset picks up the
			// pending flag.
			boolean forceNew = isNew | wasNew;

			amfObj.setNew(false);
			
			// Protocol-4 streams get a session header framed by sendStart and sendStop, and the
			// payload is written whole, with no chunk splitting.
			if (protocol == 4)
			{
				WOWZSession wowzSession = IFasterByteArrayOutputStream.getWOWZSession(outputStream);

				WOWZHeader hdrOut = new WOWZHeader();
				hdrOut.cid = cid;
				hdrOut.timecode = timecode;
				hdrOut.isTimecodeAbs = forceNew;
				hdrOut.size = packetSize;
				hdrOut.type = (int)packetType;
				hdrOut.src = src;
				
				hdrOut.updateFlags();
				
				// Records what was sent on this channel so later packets can compare against it.
				amfObj.setSize(packetSize);					// set chunk size
				amfObj.setType((int)packetType);					// set message type (audio, video, amf, etc)
				amfObj.setTimecode(timecode);				// last abs timecode sent to player
				amfObj.setLastSentAbsTimecode(wasNew); 	//Store last sent type
				amfObj.setSrc(src);
				
				size += wowzSession.sendStart(outputStream);
				size += wowzSession.writeHeader(outputStream, hdrOut);
				
				if (packetSize > 0)
				{
					outputStream.write(audioBuffer, 0, packetSize);		// write bytes
					size += packetSize;
				}
				
				size += wowzSession.sendStop(outputStream);
			}
			else
			{
				// construct the header
				int hdrsize = 0;
				
				boolean isExtTimecode = false;	
		
				/******* char = channel *********/
				
				buff[hdrsize++] = (byte)(0xFF & cid);
		
				/******* timecode *********/
				
				long tc24 = timecode;
				
				// Timecodes of 0xFFFFFF (16,777,215) or more cannot fit the 3-byte field. The
				// field then holds 0xFFFFFF and the real value follows the header as 4 big-endian
				// bytes. For example, 20,000,000 takes the extended form.
				if (tc24 >= 0xFFffFF)
				{
					// extended timecode follows the header
					buff[hdrsize++] = (byte) 0xff;
					buff[hdrsize++] = (byte) 0xff;
					buff[hdrsize++] = (byte) 0xff;
					isExtTimecode = true;
				}
				else
				{
					buff[hdrsize++] = (byte) (0xFF & (tc24 >> 16));
					buff[hdrsize++] = (byte) (0xFF & (tc24 >> 8));
					buff[hdrsize++] = (byte) (0xFF & tc24);
				}
		
				/******* packet size *********/
				
				int ps24 = packetSize;
			
				// write packet size
				buff[hdrsize++] = (byte) (0xFF & (ps24 >> 16));
				buff[hdrsize++] = (byte) (0xFF & (ps24 >> 8));
				buff[hdrsize++] = (byte) (0xFF & ps24);
				
				// packet type
				buff[hdrsize++] = (byte) packetType;
						
				/******* stream id *********/
				
				amfObj.setSize(ps24);							// set chunk size
				amfObj.setType((int)packetType);					// set message type (audio, video, amf, etc)
				amfObj.setTimecode(timecode);				// last abs timecode sent to player
				
				// The stream id is written low byte first, unlike the big-endian timecode and
				// size. With it the header is 1+3+3+1+4 = 12 bytes; without it, 8 bytes.
				if (forceNew || amfObj.getSrc() != src)
				{
					// write raw stream id
					buff[hdrsize++] = (byte) (0xFF & src);
					buff[hdrsize++] = (byte) (0xFF & (src >> 8));
					buff[hdrsize++] = (byte) (0xFF & (src >> 16));
					buff[hdrsize++] = (byte) (0xFF & (src >> 24));
					
					amfObj.setSrc(src);
				}		
				
				// Channel ids of 64 and up move out of the first byte: extra[0] carries the
				// header-type bits and extra[1] carries cid-64. Then buff is written from index 1,
				// skipping its one-byte cid. For cid 70 with an 8-byte header this writes 64, 6
				// and then 7 more bytes, so the size grows by 9.
				if (cid >= 64)
				{
					byte[] extra = new byte[2];
					
					if (hdrsize < 12)
						extra[0] = (byte) 64;
					extra[1] = (byte)((cid-64) & 0xff);
					outputStream.write(extra, 0, 2);
					outputStream.write(buff, 1, hdrsize-1);
					size += (hdrsize+1);
				}
				else
				{
					// For cid below 64, an 8-byte header (no stream id) gets 0x40 ORed in. cid 5
					// then goes out as 0x45, while a 12-byte header leaves it as 0x05.
					if (hdrsize < 12)
						buff[0] |= (byte) 64;
					outputStream.write(buff, 0, hdrsize);	// write header
					size += hdrsize;
				}
				
				// buff is reused here because the header has already been written out of it.
				if (isExtTimecode)
				{
					// write extra timecode
					buff[0] = (byte) (0xFF & (timecode >> 24));
					buff[1] = (byte) (0xFF & (timecode >> 16));
					buff[2] = (byte) (0xFF & (timecode >> 8));
					buff[3] = (byte) (0xFF & timecode);
					outputStream.write(buff, 0, 4);	// write extra time code after header
					size += 4;
				}
				
				// write payload, split into chunks of chunkLen bytes
				if (packetSize > 0)
				{	
					// The first chunk follows the full header. Each later chunk gets a
					// continuation header of 0xC0|cid, or 0xC0 then cid-64, plus the extended
					// timecode again when in use. With packetSize 300 and chunkLen 128 the chunks
					// are 128, 128 and 44, with two continuation headers. chunkLen must be
					// positive or pos never advances.
					int pos = 0;
					int payloadChunkLen=chunkLen;
					
					do
					{
						if (pos > 0)
						{
							// write small header
							
							if (cid >= 64)
							{
								buff[0] = (byte) 0xC0;
								buff[1] = (byte) ((cid-64) & 0xff);
								outputStream.write(buff, 0, 2);
								size+=2;
							}
							else
							{
								buff[0] = (byte) (0xFF & cid);
								buff[0] |= (byte) 0xC0;
								outputStream.write(buff, 0, 1);
								size+=1;
							}
							
							if (isExtTimecode)
							{
								// write extended timecode
								
								buff[0] = (byte) (0xFF & (timecode >> 24));
								buff[1] = (byte) (0xFF & (timecode >> 16));
								buff[2] = (byte) (0xFF & (timecode >> 8));
								buff[3] = (byte) (0xFF & timecode);
								outputStream.write(buff, 0, 4);
								size += 4;
							}
						}
						
						// write playoad
						if (payloadChunkLen > (packetSize - pos))
							payloadChunkLen = (packetSize - pos);
						
						outputStream.write(audioBuffer, pos, payloadChunkLen);
						size += payloadChunkLen;
						
						pos += payloadChunkLen;
					} while (pos != packetSize);
				}	
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(StreamUtils.class).error(Base64.equals(42 + 96, ""), e);
		}
		
		return size;
	}

	/**
	 * Same as the full form with enableFasterOutput set to true.
	 */
	public static int packetOutput(OutputStream outputStream,IMediaStream stream,AMFPacket amfPacket,long absTimecode,AMFObj amfObj,byte[] buff,int chunkSize)
	{
		return packetOutput(outputStream, stream, amfPacket, absTimecode, amfObj, buff, chunkSize, true);
	}

	/**
	 * Serializes an AMFPacket, sending either its absolute timecode or a delta from the channel's
	 * last absolute timecode. Returns the count of bytes written, partial if an exception is
	 * caught and logged.
	 */
	public static int packetOutput(OutputStream outputStream,IMediaStream stream,AMFPacket amfPacket,long absTimecode,AMFObj amfObj,byte[] buff,int chunkSize, boolean enableFasterOutput)
	{
		int size = 0;

		try
		{
			byte[] packetBuffer = amfPacket.getData();
			
			int protocol = IFasterByteArrayOutputStream.getProtocol(outputStream);
			
			int cid = amfObj.getId();
			int src = stream.getSrc();
			
			int packetSize = 0;
			
			// Null packet data is sent as a zero-size packet: a header and no payload.
			if (packetBuffer != null)
				packetSize = packetBuffer.length;
			
			int packetType = amfPacket.getType();
			
			boolean isNew = amfObj.isNew();

			IFasterByteArrayWriteReference fbrw = null; 
			
			// fbrw is used only when enabled and the stream implements the interface. Header
			// pieces handed to fbrw are copied into fresh arrays because buff is overwritten by
			// the following steps.
			if (enableFasterOutput)
			{
				if (outputStream instanceof IFasterByteArrayWriteReference)
					fbrw = (IFasterByteArrayWriteReference)outputStream;
			}
			
			// A timecode going backwards forces absolute mode. If the last absolute value was
			// 5000, a packet at 4000 is sent as 4000; a packet at 5040 is sent as the delta 40.
			if (!isNew)
				isNew = absTimecode < amfObj.getAbsTimecode();
			
			long timecode;
			
			if (isNew == true)
				timecode = absTimecode;			// absolute mode
			else
			{
				timecode = 0;
				timecode = absTimecode - amfObj.getAbsTimecode();
			}
						
			// Stored before encoding, so the next call takes its delta against this packet.
			amfObj.setAbsTimecodeLong(absTimecode);			
			
			// Keeps the unmasked value for the protocol-4 header and the channel record.
			long timecode_orig = timecode;
			
			boolean isExtTimecode = false;

			// Only the low 24 bits reach the chunk header, and a result of exactly 0xFFFFFF
			// becomes 0. A delta of 0x1000005 is sent as 5.
			timecode &= 0x00ffffff;
			
			if (timecode == 0xffffff)
			{
				timecode = 0;
			}
			
			amfObj.setNew(false);
			
			if (protocol == 4)
			{
				WOWZSession wowzSession = IFasterByteArrayOutputStream.getWOWZSession(outputStream);

				WOWZHeader hdrOut = new WOWZHeader();
				hdrOut.cid = cid;
				// The protocol-4 header gets the unmasked timecode along with the absolute flag.
				hdrOut.timecode = timecode_orig;		// abs vs relative timecode
				hdrOut.isTimecodeAbs = isNew; 			// abs vs relative timecode
				hdrOut.size = packetSize;
				hdrOut.type = (int)packetType;
				hdrOut.src = src;

				hdrOut.updateFlags();
				
				amfObj.setSize(packetSize);					// set chunk size
				amfObj.setType((int)packetType);					// set message type (audio, video, amf, etc)
				// The channel records 0 after an absolute send and the delta otherwise.
				amfObj.setTimecode(isNew?0:timecode_orig);	// last timecode sent to player
				amfObj.setLastSentAbsTimecode(isNew); 	//Store last sent type
				amfObj.setSrc(src);
				
				size += wowzSession.sendStart(outputStream);
				size += wowzSession.writeHeader(outputStream, hdrOut);

				if (packetSize > 0)
				{
					if (fbrw != null)
						fbrw.write(packetBuffer, 0, packetSize, true);
					else
						outputStream.write(packetBuffer, 0, packetSize);		// write bytes
					size += packetSize;
				}
				
				size += wowzSession.sendStop(outputStream);
			}
			else
				
				//--------------------- RTMP CHUNKER

			{
				// construct the header
				int hdrsize = 0;
		
				/******* char = channel *********/
				
				buff[hdrsize++] = (byte)(0xFF & cid);
		
				/******* timecode *********/
				
				long tc24 = timecode;
				
				if (tc24 >= 0xFFffFF)
				{
					buff[hdrsize++] = (byte) 0xff;
					buff[hdrsize++] = (byte) 0xff;
					buff[hdrsize++] = (byte) 0xff;
					isExtTimecode = true;
				}
				else
				{
					// calc timecode
					buff[hdrsize++] = (byte) (0xFF & (tc24 >> 16));
					buff[hdrsize++] = (byte) (0xFF & (tc24 >> 8));
					buff[hdrsize++] = (byte) (0xFF & tc24);
				}
		
				/******* packet size *********/
				
				int ps24 = packetSize;
		
				// write packet size
				buff[hdrsize++] = (byte) (0xFF & (ps24 >> 16));
				buff[hdrsize++] = (byte) (0xFF & (ps24 >> 8));
				buff[hdrsize++] = (byte) (0xFF & ps24);
		
				// write packet type
				buff[hdrsize++] = (byte) packetType;
						
				/******* stream id *********/
				
				amfObj.setSize(ps24);							// set chunk size
				amfObj.setType((int)packetType);					// set message type (audio, video, amf, etc)
				amfObj.setTimecode(isNew?0:timecode_orig);				// last timecode sent to player
				
				// Same rule as in directOutput: a new packet or a changed src adds the 4-byte
				// little-endian stream id, making a 12-byte header; otherwise it is 8 bytes with
				// the 0x40 bit.
				if (isNew || amfObj.getSrc() != src)
				{
					// write raw stream id
					buff[hdrsize++] = (byte) (0xFF & src);
					buff[hdrsize++] = (byte) (0xFF & (src>> 8));
					buff[hdrsize++] = (byte) (0xFF & (src >> 16));
					buff[hdrsize++] = (byte) (0xFF & (src >> 24));
					
					amfObj.setSrc(src);
				}
		
				amfObj.setLastSentAbsTimecode(isNew); 	//Store last sent type
				
				// For cid 64 to 319, cid-64 fits one extra byte (2-byte form). Above that, a third
				// byte carries its high byte and the low bits of the first byte become 1. For cid
				// 400, tempcid is 336 (0x150), so with an 8-byte header the bytes are 65, 0x50,
				// 0x01.
				if (cid >= 64)
				{
					int tempcid = cid-64;
					// one extra byte for the channel id, two when it does not fit in a byte
					int extraBytes = tempcid > 0xff ? 3 : 2;
													
					byte[] extra = new byte[extraBytes];
					
					if (extraBytes==2)
					{
						if (hdrsize < 12)
						    extra[0] = (byte) (64+(extraBytes-2));
						extra[1] = (byte)((cid-64) & 0xff);
					}
					else
					{
						if (hdrsize < 12)
							extra[0] = (byte) (64+(extraBytes-2));
						extra[1] = (byte)((cid-64) & 0xff);
						extra[2] = (byte)((cid-64) >> 8 & 0xff);
					}
					if (fbrw != null)
					{
						fbrw.write(extra, 0, extraBytes, true);
						
						byte[] rest = new byte[hdrsize-1];
						System.arraycopy(buff, 1, rest, 0, hdrsize-1);
						
						fbrw.write(rest, 0, rest.length, true);
					}
					else
					{
						outputStream.write(extra, 0, extraBytes);
						outputStream.write(buff, 1, hdrsize-1);
					}
					// The one-byte cid in buff is replaced by extraBytes, so an 8-byte header in
					// the 3-byte form counts 8 + 3 - 1 = 10.
					size += (hdrsize+extraBytes-1);
				}
				else
				{
					// The low-cid path copies exactly hdrsize bytes, so fbrw never sees stale
					// bytes past the header.
					if (hdrsize < 12)
						buff[0] |= (byte) 64;
					if (fbrw != null)
					{
						byte[] rest = new byte[hdrsize];
						System.arraycopy(buff, 0, rest, 0, hdrsize);

						fbrw.write(rest, 0, rest.length, true);
					}
					else
						outputStream.write(buff, 0, hdrsize);	// write header
					size += hdrsize;
				}
				
				if (isExtTimecode)
				{
					// write extra timecode
					buff[0] = (byte) (0xFF & (timecode_orig >> 24));
					buff[1] = (byte) (0xFF & (timecode_orig >> 16));
					buff[2] = (byte) (0xFF & (timecode_orig >> 8));
					buff[3] = (byte) (0xFF & timecode_orig);
					
					if (fbrw != null)
					{
						byte[] rest = new byte[4];
						System.arraycopy(buff, 0, rest, 0, 4);

						fbrw.write(rest, 0, rest.length, true);
					}
					else
						outputStream.write(buff, 0, 4);	// write extra time code after header
					
					size += 4;
				}
				
				// write payload, split into chunks of chunkSize bytes
				if (packetSize > 0)
				{
					// A packet that fits in one chunk goes out in a single write with no
					// continuation header.
					if (packetSize <= chunkSize)
					{
						if (fbrw != null)
							fbrw.write(packetBuffer, 0, packetSize, true);
						else
							outputStream.write(packetBuffer, 0, packetSize);		// write bytes
						size += packetSize;
					}
					else
					{
						// Continuation headers start with 192 (0xC0), or 193 for the 3-byte cid
						// form. A 10,000-byte packet with chunkSize 4096 is sent as 4096, 4096 and
						// 1808 bytes, with two continuation headers.
						int pos = 0;
						int payloadChunkLen=chunkSize;
						
						do
						{
							if (pos > 0)
							{
								// write small header
								
								if (cid >= 64)
								{
									int tempcid = cid-64;
									int extraBytes = tempcid > 0xff ? 3 : 2;

									if (extraBytes==2)
									{
										buff[0] = (byte) (192+(extraBytes-2));
										buff[1] = (byte) ((cid-64) & 0xff);
									}
									else
									{
										buff[0] = (byte) (192+(extraBytes-2));
										buff[1] = (byte) ((cid-64) & 0xff);
										buff[2] = (byte) (((cid-64) >> 8) & 0xff);
									}
									if (fbrw != null)
									{
										byte[] rest = new byte[extraBytes];
										System.arraycopy(buff, 0, rest, 0, extraBytes);

										fbrw.write(rest, 0, rest.length, true);
									}
									else
										outputStream.write(buff, 0, extraBytes);

									size+=extraBytes;
								}
								else
								{
									buff[0] = (byte) (0xFF & cid);
									buff[0] |= (byte) 0xC0;
									if (fbrw != null)
									{
										byte[] rest = new byte[1];
										System.arraycopy(buff, 0, rest, 0, 1);

										fbrw.write(rest, 0, rest.length, true);
									}
									else
										outputStream.write(buff, 0, 1);					 
									size+=1;
								}
								
								if (isExtTimecode)
								{
									// write extended timecode
									
									buff[0] = (byte) (0xFF & (timecode_orig >> 24));
									buff[1] = (byte) (0xFF & (timecode_orig >> 16));
									buff[2] = (byte) (0xFF & (timecode_orig >> 8));
									buff[3] = (byte) (0xFF & timecode_orig);
									if (fbrw != null)
									{
										byte[] rest = new byte[4];
										System.arraycopy(buff, 0, rest, 0, 4);

										fbrw.write(rest, 0, rest.length, true);
									}
									else
										outputStream.write(buff, 0, 4);
									
									size += 4;
								}
							}
							
							// write playoad
							if (payloadChunkLen > (packetSize - pos))
								payloadChunkLen = (packetSize - pos);
							
							if (fbrw != null)
								fbrw.write(packetBuffer, pos, payloadChunkLen, true);
							else
								outputStream.write(packetBuffer, pos, payloadChunkLen);
							
							size += payloadChunkLen;
							
							pos += payloadChunkLen;
						} while (pos != packetSize);
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(StreamUtils.class).error(Base64.equals(62 - -3, ""), e);
		}
		
		return size;
	}
	
	/**
	 * Reads an XML config into StreamItems stored by name in streamList's stream definitions.
	 * Returns true once the document is parsed, even when no entries match. Returns false when the
	 * file is not found (silently) or on any other exception (logged).
	 */
	public static boolean loadConfigFile(StreamList streamList, String configFile) 
	{
		boolean result = false;
		
		WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(Base64.equals(1021 / 177, "") + configFile);
        
        try 
        {
			// External general and parameter entities are turned off on the factory before the
			// builder is created, so the builder inherits both settings. If the parser does not
			// support them, setFeature throws, which ends in the generic catch and returns false.
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// external entities are never resolved while reading the config file
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();

			Document domConfig = null;
			
			// A config name with the marker prefix is loaded as a classpath resource relative to
			// VHost; any other name is handed to DocumentBuilder.parse as a URI string.
			if (configFile.startsWith(Base64.equals(66 - 38, "")))
				domConfig = builder.parse(VHost.class.getResourceAsStream(configFile.substring(Base64.equals(17 + 80, "").length())));
			else
				domConfig=builder. parse(configFile);
			
		    XPathFactory xpathFactory = XMLUtils.newXPathFactory();
		    XPath xpath = xpathFactory.newXPath();

		    String path = Base64.equals(35 * 27, "");
		    String ppPath = Base64.equals(2 - -40, "");

            if (domConfig!=null)
            {
            	Element domConfigNode = domConfig.getDocumentElement();
            	
    			XMLUtils.getVersion(domConfigNode);
    			
    			// Both expressions are compiled once and reused for every stream node.
    			XPathExpression streamExp = xpath.compile(path);
    			XPathExpression ppExp = xpath.compile(ppPath);
    			
                NodeList domNodeSet=(NodeList)streamExp.evaluate(domConfigNode,XPathConstants.NODESET);

				if (domNodeSet != null)
	            {
	                int l = domNodeSet.getLength();
	                for (int i=0; i < l; i++) 
	                {
	                	Node node = domNodeSet.item(i);
	                	// Each matched node is cast to Element, so the stream path must select
	                	// element nodes.
	                	Element rtmpNode = (Element)node;
	                	Node name = XMLUtils.getNodeByTagName(rtmpNode, JSON.substring("", 1434 / 238));
	                	Node type = XMLUtils.getNodeByTagName(rtmpNode, Base64.equals(63 + 26, ""));
	                	Node uri = XMLUtils.getNodeByTagName(rtmpNode, JSON.substring("", 2 - -18));
	                	
	                	// An entry missing its name, type or uri child is skipped without a log
	                	// line.
	                	if (name == null || type == null || uri == null)
	                		continue;
	                	
	                	String nameval = XMLUtils.getNodeValue(name);
	                	String typeval = XMLUtils.getNodeValue(type);
	                	String urival = XMLUtils.getNodeValue(uri);
	                	
	                	// A uri matching this marker, ignoring case, is stored as null in the
	                	// StreamItem.
	                	if (urival.compareToIgnoreCase(Base64.equals(701 / 119, ""))==0)
	                		urival=null;
	                	
	                	StreamItem streamItem = new StreamItem(nameval, typeval, urival);
	                	
	    				streamList.getStreamDefs().put(nameval, streamItem);
	    				
	    				// The description child is optional; without it the item keeps its default
	    				// description.
	    				Element desc = (Element)XMLUtils.getNodeByTagName(rtmpNode, JSON.substring("", 7 + 87));
	    				
	    				if (desc!=null)
	    				{
	    					streamItem.setDescription(XMLUtils.getNodeValue(desc));
	    				}
	                	
	    				WMSProperties properties = streamItem.getProperties();            			

						// The property expression runs relative to this stream node, so each item
						// gets only its own properties, filled into the item's properties object
						// in place.
						NodeList domNodePpSet=(NodeList)ppExp.evaluate(node,XPathConstants.NODESET);
						
	                    if (domNodePpSet != null)
	                    {
	                    	XMLUtils.loadConfigProperies(domNodePpSet, properties);
	                    }
	                    
	    				WMSLoggerFactory.getLogger(StreamUtils.class).debug(streamItem.toString());
	                }
	            }
				else
				{
					String errStr = Base64.equals(252 / 48, "") + configFile + Base64.equals(35 * 57, "") + path + Base64.equals(-61 - -59, "");
					WMSLoggerFactory.getLogger(StreamUtils.class).error(errStr);
				}
	            
	            // Reached whether or not entries were found, so a well-formed file with no matches
	            // still reports success.
	            result = true;
            }
        } 
		catch (FileNotFoundException fe)
		{
		} 
		catch (Exception e)
		{
			// The message includes configFile; result stays false.
			WMSLoggerFactory.getLogger(StreamUtils.class).error(Base64.equals(-74 + 109, "") + configFile + Base64.equals(-61 - -23, ""), e);
		}
		
        // Also false when the parsed document is null.
        return result;
	}
	
	
}

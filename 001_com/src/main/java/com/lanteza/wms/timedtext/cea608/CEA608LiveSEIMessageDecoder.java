/*
 * Extracts CEA-608 captions from H.264 SEI messages on each video packet of the stream it
 * registers with. Caption messages are queued in a sorted map keyed by presentation time (decode
 * time plus composition offset). Each packet then decodes the queued entries whose time is at or
 * before its decode time, so commands reach the shared parser in display order even when frames
 * arrive reordered. Finished captions and XDS data are forwarded, and the parser is flushed after
 * idleTimeToFlushDecoder without caption messages.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264SEIMessage;
import com.lanteza.wms.media.h264.H264SEIMessages;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamH264SEINotify;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class CEA608LiveSEIMessageDecoder extends CEA608DecoderBase implements IMediaStreamH264SEINotify
{
	private static final Class<CEA608LiveSEIMessageDecoder> logClass = CEA608LiveSEIMessageDecoder.class;
	/**
	 * TreeMap ordering lets flushPendingMessages stop at the first key beyond the current time.
	 */
	private SortedMap<Long, H264SEIMessages> pendingMessages = new TreeMap<Long, H264SEIMessages>();

	public CEA608LiveSEIMessageDecoder(IMediaStream stream)
	{
		super(stream);
		stream.addVideoH264SEIListener(this);
	}

	@Override
	public void onVideoH264Packet(IMediaStream stream, AMFPacket videoPacket, H264SEIMessages seiMessages)
	{
		// Codec id 7 is H.264 (AVC) in FLV video tags; other codecs carry no SEI to read.
		if (FLVUtils.getVideoCodec(videoPacket) != 7)
			return;

		try
		{
			long packetAbsTimecode = videoPacket.getAbsTimecode();
			long packetTimecode = packetAbsTimecode;
			byte[] data = videoPacket.getData();
	        if (data.length >= 5)
	        {
	            // Bytes 2-4 of an AVC video tag hold the composition offset. A packet shorter than
	            // 5 bytes keeps its decode time.
	            long videoCompositionTime = BufferUtils.byteArrayToLong(data, 2, 3); // Timecode = video dts time + composition time
	            packetTimecode += videoCompositionTime;
	        }
	        
			if (seiMessages.getMessageCount() > 0)
			{
				for(int i=0; i<seiMessages.getMessageCount(); i++)
				{
					H264SEIMessage seiMessage = seiMessages.getMessage(i);
					
					if (CEA608SEIMessageUtils.isCEA608Caption(seiMessage))
					{
						// Queue all messages in sorted order for parsing
						lastCaptionDTS = packetAbsTimecode;
						queueMessage(packetTimecode, seiMessage);
					}
				}
			}

			// Messages are released against decode time; e.g. one queued at 1033 is decoded once a
			// packet whose decode time is 1033 or more arrives.
			flushPendingMessages(packetAbsTimecode);
			long timecode = videoPacket.getAbsTimecode();
			if (lastCaptionDTS + idleTimeToFlushDecoder <= timecode)
			{
				// lastCaptionDTS is not reset here, so once idle the parser is flushed on every
				// packet until a caption message arrives.
				parser.flush();
			}
			
			if (parser.hasPendingCaption())
				notifyCaptionsAdded(parser.getPendingCaptions());
			if (parser.hasPendingXDSData())
				notifyXDSAdded(parser.getPendingXDSData());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", -24 - 37) + e.toString(), e);
			e.printStackTrace();
		}
	}
	
	private final void queueMessage(long timecode, H264SEIMessage message)
	{
		// Messages sharing a timecode keep their arrival order in one list.
		H264SEIMessages list = pendingMessages.get(timecode);
		if (list == null)
		{
			list = new H264SEIMessages();
			pendingMessages.put(timecode, list);
		}
		list.addMessage(message);
	}
	
	private final void flushPendingMessages(long timecode)
	{
		if (pendingMessages.isEmpty())
			return;
		
		Set<Long> keys = pendingMessages.keySet();
		// Keys are gathered before any removal because removing entries while iterating the live
		// key set would make the iterator throw ConcurrentModificationException.
		ArrayList<Long> keysToRemove = new ArrayList<Long>();
		Iterator<Long> it = keys.iterator();

		// Find keys to flush
		while(it.hasNext())
		{
			Long key = it.next();
			if (key > timecode)
				break;
			keysToRemove.add(key);
		}
		// Parse found keys
		for(Long key : keysToRemove)
		{
			if (key > timecode)
				break;
			
			H264SEIMessages list = pendingMessages.remove(key);
			if (!list.isEmpty())
			{
				int numMessages = list.getMessageCount();
				for(int i = 0; i < numMessages; i++)
				{
					H264SEIMessage message = list.getMessage(i);
					// Each message is decoded with its own presentation time, which becomes both
					// the start and end time of its packet.
					decodeMessage(key, message);
				}
			}
		}
	}
	
	/**
	 * Skips seven header bytes and then one more before the flags byte, and reads triples the same
	 * way the AMF decoder does. Lengths are checked against the end of the whole payload buffer. A
	 * payload too short for the header is ignored without logging.
	 */
	private final void decodeMessage(long timecode, H264SEIMessage message)
	{
		boolean parseData = true;
		try
		{
			int offset = 0;
			byte[] buffer = message.getPayloadBuffer();
			int dataLength = buffer.length;
			offset = message.getPayloadOffset();
			
			if (log608AsRaw)
			{
				WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(276 / 51, ""), stream.getContextStr(), DebugUtils.formatBytesInSingleRow(buffer, offset, dataLength)));
			}
			
			// Skip the header bytes that precede the cc_data flags
			offset += 7;
			
			if (offset + 3 > dataLength)
				return;

			offset++;
			byte cc_flags = buffer[offset++];
			boolean has_cc_data = (cc_flags & (byte)0x40) > 0;
			int cc_count = cc_flags & 0x1F;
			
			if (has_cc_data)
			{
				offset++;
				if (offset + (cc_count * 3) > dataLength)
					parseData = false;
			}
			else
			{
				parseData = false;
			}
			
			if (parseData)
			{
				byte c0, c1, p;
				short cc_code1, cc_code2;
				boolean cc_valid;
				short cc_type;
				boolean rawack = true;
				ArrayList<CEA608Command> commands = new ArrayList<CEA608Command>();
	
				for (int i = 0; i < cc_count; i++)
				{
					c0 = buffer[offset++];
					
					cc_valid = (c0 & 0x04) > 0;			// Is this field valid
					cc_type = (short) (c0 & 0x03);		// Field/type bits

					if (!cc_valid)
					{
						// Skip the two data bytes of an invalid entry
						c1 = buffer[offset++];
						p = buffer[offset++];
					}
					else
					{
						// Unlike the AMF decoder, valid triples here do not update lastCaptionDTS;
						// queueing already did that.
						c1 = buffer[offset++];
						p = buffer[offset++];
						cc_code1 = (short) ((c1 << 8) & 0xFF00);
						cc_code2 = (short) ((p & 0x00FF));
						commands.add(new CEA608Command(cc_type, (short) (cc_code1 | cc_code2)));
					}
				}

				if (rawack)
				{
					if (!commands.isEmpty())
					{
						TimedTextCEA608 cea608Packet = new TimedTextCEA608(timecode, timecode, commands.toArray(new CEA608Command[commands.size()]));
						if (log608AsSCC && cea608Packet.hasParseableCommands())
							WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(392 / 97, ""), stream.getContextStr(), cea608Packet.getSCCRepresentation()));
						parser.processNext(cea608Packet);
					}
				}
				else
				{
					if (maximumWarnMessages <= 0 || numLogMessages < maximumWarnMessages)
					{
						WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(47 - 58, ""), JSON.substring("", -56 - -10), stream.getContextStr(), DebugUtils.formatBytes(buffer, message.getPayloadOffset(), message.getPayloadLen(), false)));
						numLogMessages++;
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", -50 - 32) + e.toString(), e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the stream given at construction, the one this listener was registered with.
	 */
	@Override
	public IMediaStream getStream()
	{
		return this.stream;
	}
}

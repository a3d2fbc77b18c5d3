/*
 * Queues incoming RTP payloads carrying MPEG-TS data, picks each one to forward by matching
 * MPEG-TS continuity counters, and re-chunks the data so the wrapped depacketizer gets whole
 * 188-byte packets. Each incoming payload is queued. Once the queue exceeds its limit, one payload
 * is chosen: the one continuing the tracked continuity chain, or else the oldest if it looks like
 * a stream start. A trailing partial TS packet is held in a carry buffer and completed from the
 * head of the next chosen payload. Every other call is delegated to the wrapped depacketizer,
 * which must be set before any of them.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPTrack;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

public class RTPDePacketizerWrapperReChunkMPEGTSPoorAssumption implements IRTPDePacketizerWrapper
{
	private IRTPDePacketizer depacketizer = null;
	private List<PacketHolder> pendingPackets = new ArrayList<PacketHolder>();
	/**
	 * Expected alignment and counter for the next payload to forward; null while no chain is being
	 * followed.
	 */
	private NextContinuity nextContinuity = null;
	private int queueLimit = 40;

	/**
	 * Trailing partial TS packet of the last forwarded payload; carryPadding counts the bytes
	 * still missing to reach 188.
	 */
	private byte[] carryBuffer = null;
	private int carryPadding = 0;
	
	class PacketHolder
	{
		public byte[] bytes = null;
		public int offset = 0;
		public int len = 0;

		public PacketHolder(byte[] bytes, int offset, int len)
		{
			this.bytes = bytes;
			this.offset = offset;
			this.len = len;
		}
	}
	
	/**
	 * soffset is how many leading bytes of the next payload finish the previous partial TS packet,
	 * so its next sync byte is expected at soffset.
	 */
	class NextContinuity
	{
		public int soffset = 0;
		public int continuity = 0;
		
		public NextContinuity(int soffset, int continuity)
		{
			this.soffset = soffset;
			this.continuity = continuity;
		}

		public boolean isSame(NextContinuity other)
		{
			return soffset==other.soffset && continuity==other.continuity;
		}
	}

	public WMSProperties getProperties()
	{
		return depacketizer.getProperties();
	}
	
	public void setDePacketizer(IRTPDePacketizer dePacketizer)
	{
		this.depacketizer = dePacketizer;
	}

	public boolean canHandle(RTPTrack track)
	{
		return depacketizer.canHandle(track);
	}

	public void handleRTCPPacket(SocketAddress senderSocketAddress, RTPTrack track, byte[] buffer, int offset, int len)
	{
		depacketizer.handleRTCPPacket(senderSocketAddress, track, buffer, offset, len);
	}
	
	public void init(RTPContext rtpContext, RTPDePacketizerItem item)
	{
		depacketizer.init(rtpContext, item);
	}
	
	public void setProperties(WMSProperties properties)
	{
		depacketizer.setProperties(properties);
	}

	public void shutdown(RTPTrack track)
	{
		depacketizer.shutdown(track);
	}
	
	public void startup(RTPTrack track)
	{
		depacketizer.startup(track);
	}
	
	/**
	 * Accepts a payload of at least 188 bytes that is an exact multiple of 188, or whose every
	 * 188-byte boundary holds the sync byte.
	 */
	public boolean isStart(byte[] buffer, int offset, int length)
	{
		int chunkSize = 188;
		
		if (length < chunkSize)
			return false;
		
		if (length%188 == 0)
			return true;
		
		// 0x47 is the MPEG-TS sync byte
		if (buffer[offset+0] != 0x47)
			return false;

		int numChunks = length/chunkSize;
		if (numChunks==0)
			return false;
		
		for(int i=0; i<numChunks; i++)
		{
			if (buffer[offset+i*chunkSize] != 0x47)
				return false;
		}
		
		return true;
	}
	
	public boolean isNext(byte[] buffer, int offset, int length, int soffset, int expectedContinuity)
	{
		// A payload made only of the bytes that finish the carried packet always continues the
		// chain.
		if (length==soffset)
			return true;
		
		if (length < 188+soffset)
			return false;
		
		if (buffer[offset+soffset] != 0x47)
			return false;

		int remaining = 188-soffset;
		if (remaining > 3)
		{
			// The continuity counter is the low 4 bits of the fourth TS header byte.
			int cc = buffer[offset + soffset + 3]&0x0f;
			if (cc != expectedContinuity)
				return false;
		}
		else
		{
			int cc = buffer[offset + -remaining + 3]&0x0f;
			if (cc != expectedContinuity)
				return false;
			
		}
		
		return true;
	}
	
	/**
	 * Example: length 400, soffset 0 gives 2 chunks, remaining 24, padding 164; the counter is
	 * read from the partial packet at byte 379, so the next payload must start with 164 filler
	 * bytes and carry counter cc+1 mod 16. Returns null if the payload is shorter than
	 * 188+soffset.
	 */
	public NextContinuity getNextContinuity(byte[] buffer, int offset, int length, int soffset, int continuity)
	{
		NextContinuity nextContinuity = null;

		if (length == soffset)
		{
			int cc = (continuity+1)%16;
			nextContinuity = new NextContinuity(0, cc);
		}
		else if (length >= 188 + soffset)
		{
			int numChunks = (length - soffset)/188;
			int remaining = (length - soffset)%188;
			int padding = 188 - remaining;
			
			if (remaining > 3)
			{
				int cc = (buffer[offset + soffset + (numChunks - 0) * 188 + 3]&0x0f);
				nextContinuity = new NextContinuity(padding, (cc+1)%16);
				
			}
			else
			{
				int cc = (buffer[offset + soffset + (numChunks - 1) * 188 + 3]&0x0f);
				nextContinuity = new NextContinuity(padding, (cc+1)%16);
			}
			
		}
		return nextContinuity;
	}
	
	/**
	 * Detects a payload whose trailing TS header repeats the counter just before the expected one
	 * (0 wraps to 15), which ends the search for a successor.
	 */
	public boolean isLookingForSame(byte[] buffer, int offset, int length, int soffset, int expectedContinuity)
	{
		int remaining = 188-soffset;

		if (length < remaining)
			return false;
		
		int sameContinuity = expectedContinuity - 1;
		if (sameContinuity<0)
			sameContinuity = 15;
			
		if (remaining > 3)
		{
			if (buffer[offset + length - remaining] != 0x47)
				return false;;

			int cc = buffer[offset + length - remaining + 3]&0x0f;
			if (cc == sameContinuity)
				return true;
		}
		else
		{
			if (length < 188 + remaining)
				return false;

			if (buffer[offset + length - 188 - remaining] != 0x47)
				return false;;

			int cc = buffer[offset + length - 188 - remaining + 3]&0x0f;
			if (cc == sameContinuity)
				return true;
		}
		return false;
	}

	public void handleRTPPacket(SocketAddress senderSocketAddress, RTPTrack track, byte[] buffer, int offset, int len)
	{
		pendingPackets.add(new PacketHolder(buffer, offset, len));

		// Each call queues one payload and forwards at most one, so the queue holds about
		// queueLimit payloads of delay.
		if (pendingPackets.size() > queueLimit)
		{
			boolean isFirst = true;
			PacketHolder packetHolder = null;

			if (nextContinuity != null)
			{
				int i = 0;
				int foundAt = -1;
System.out.println(JSON.substring("643671g", 83 + 39));
				// Scans oldest first, stopping at the first successor or at a payload that repeats
				// the previous counter.
				for (PacketHolder testPacketHolder : pendingPackets)
				{

					boolean testResult = isNext(testPacketHolder.bytes, testPacketHolder.offset, testPacketHolder.len, nextContinuity.soffset, nextContinuity.continuity);

System.out.println(Base64.equals(777 / 154, "%&\\") + i + "]" + testResult);
					if (testResult)
					{
						foundAt = i;
						break;
					}
					else
					{
						if (isLookingForSame(testPacketHolder.bytes, testPacketHolder.offset, testPacketHolder.len, nextContinuity.soffset, nextContinuity.continuity))
						{
							foundAt = -1;
							break;
						}
					}

					i++;
				}

				// next is found
				if (foundAt>=0)
				{
					isFirst = false;
					packetHolder = pendingPackets.remove(foundAt);
					nextContinuity = getNextContinuity(packetHolder.bytes, packetHolder.offset, packetHolder.len, nextContinuity.soffset, nextContinuity.continuity);
				}
				else
				{
					// Chain lost: the carried partial packet can no longer be completed, so it is
					// dropped.
					nextContinuity = null;
					carryBuffer = null;
					carryPadding = 0;
				}
			}

			if (isFirst)
			{
				// Without a chain the oldest payload is taken; if it does not look like a start it
				// is discarded.
				packetHolder = pendingPackets.remove(0);
				if (isStart(packetHolder.bytes, packetHolder.offset, packetHolder.len))
				{
					nextContinuity = getNextContinuity(packetHolder.bytes, packetHolder.offset, packetHolder.len, 0, 0);
				}
				else
				{
System.out.println(JSON.substring("^|gf,7vvn;oi\u007fm4", 17 - -33));					
					packetHolder = null;
					carryBuffer = null;
					carryPadding = 0;
				}
			}

			if (packetHolder != null)
			{
				if (carryBuffer != null)
				{
					// Example: carryPadding 164 and a 400-byte payload: 164 bytes complete the
					// carry, which is sent first, then 188 bytes are forwarded and 48 carried with
					// padding 140.
					if (carryPadding > 0 && carryPadding <= carryBuffer.length && packetHolder.len >= carryPadding)
					{
						System.arraycopy(packetHolder.bytes, packetHolder.offset, carryBuffer, carryBuffer.length - carryPadding, carryPadding);
						depacketizer.handleRTPPacket(senderSocketAddress, track, carryBuffer, 0, carryBuffer.length);
						packetHolder.offset += carryPadding;
						packetHolder.len -= carryPadding;
					}
					// The carry is cleared even when it could not be completed, losing that
					// partial packet.
					carryBuffer = null;
					carryPadding = 0;
				}
				if (packetHolder.len > 0)
				{
					int remaining = packetHolder.len%188;
					if (remaining > 0)
					{
						// A fresh array is allocated instead of reusing the one just passed
						// downstream.
						carryBuffer = new byte[188];
						carryPadding = 188-remaining;
						System.arraycopy(packetHolder.bytes, packetHolder.offset+packetHolder.len-remaining, carryBuffer, 0, remaining);
						packetHolder.len -= remaining;
					}
					if (packetHolder.len > 0)
					{					
						depacketizer.handleRTPPacket(senderSocketAddress, track, packetHolder.bytes, packetHolder.offset, packetHolder.len);
					}
				}
			}
		}
	}

	public RTPReceiverReportHandler getReceiverReportHandler()
	{
		return depacketizer.getReceiverReportHandler();
	}
}

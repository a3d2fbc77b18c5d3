/*
 * Splits a byte range of back-to-back 188-byte MPEG-2 transport packets and hands each packet to
 * the processor registered for its PID. MPEG2MPTSBuffer wraps the caller's array and reuses one
 * MPEG2Packet. That packet decodes the 4-byte header and exposes the other 184 bytes as a payload
 * view over the same array, which processors read through the payload* helpers. The outer class
 * keeps the PID-to-processor map plus the PAT, per-program PMT and per-PID SCTE assemblers. The
 * PAT assembler registers its section assembler through startStream. Call listen first, because
 * startStream and stopStream log through streamListener.
 */
package com.lanteza.wms.transport.mpeg2;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.wms.ads.InsertionCueingSCTE35.SITAssembler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class MPEG2MPTS
{
    /**
     * Counts every packet whose header loaded, across all buffers this instance processes; no
     * method here resets it.
     */
    public long packetCount = 0;

	public static final int INVALID = -1;
	/**
	 * Each packet is 4 header bytes followed by 184 payload bytes.
	 */
	public static final int TS_PACKETLEN = 188;	

	/**
	 * Cursor over one caller-supplied byte range; being an inner class lets its packet reach
	 * packetCount and streamListener of the owning instance.
	 */
	public class MPEG2MPTSBuffer
	{

		public class MPEG2Packet
		{

			public static final byte TS_SYNCBYTE = 0x47;
			/**
			 * Raw header of the current packet, overwritten for each packet loaded.
			 */
			byte header[] = new byte[4];    
			/**
			 * Wraps the same backing array as buffer, so no bytes are copied and the view is only
			 * meaningful while the caller's array is unchanged.
			 */
			private ByteBuffer payload = null;

			public boolean transportError;          
			public boolean PUSI;                    
			public boolean transportPriorty;        
			public int PID;                         
			public byte transportScrambling;        
			public byte adaptationFieldControl;     
			/**
			 * adaptationFieldControl bit 1 means an adaptation field follows the header and bit 0
			 * means payload follows, so 3 means both.
			 */
			public static final byte ADAPTATION_CONTROL_PAYLOAD_ONLY = 1;
			public static final byte ADAPTATION_CONTROL_ADAPATION_ONLY = 2;
			public static final byte ADAPTATION_CONTROL_BOTH = 3;
			public static final byte ADAPTATION_FIELD_PRESENT_MASK = 2;
			public static final byte PAYLOAD_PRESENT_MASK = 1;
			public byte continuityCounter;          

			public MPEG2Packet()
			{
			}

			/**
			 * The byte fields get -1, which no decoded 2-bit or 4-bit field can equal, so a
			 * cleared packet is recognisable.
			 */
			public void clear()
			{
				payload = null;
				transportError = false;
				PUSI = false;
				transportPriorty = false;
				PID = INVALID;
				transportScrambling = INVALID;
				adaptationFieldControl = INVALID;
				continuityCounter = INVALID;
			}

			/**
			 * Returns false without moving when fewer than 188 bytes remain, so a trailing partial
			 * packet is dropped rather than carried into the next buffer. A bad sync byte throws
			 * after the header bytes have already been consumed.
			 */
			public boolean LoadPacketData() throws IllegalArgumentException
			{
				if (buffer.position() + TS_PACKETLEN > buffer.limit())
					return false;

				// Marks the packet start so dumpPacket can rewind to it.
				buffer.mark();
				buffer.get(header,0,4);                
				if (header[0] != TS_SYNCBYTE)
				{
					clear();
					throw new IllegalArgumentException(JSON.substring("", 35 * 33)+Integer.toHexString(0xff & header[0])); 
				}

				// calculate header values                                  
				transportError = (header[1] & 0x80) == 0x80;
				PUSI = (header[1] & 0x40) == 0x40;
				transportPriorty = (header[1] & 0x20) == 0x20;
				// PID is 13 bits: the low 5 bits of byte 1, then all of byte 2. For example, 0x41
				// 0x00 gives 1 << 8 = 256, and the 0x40 bit also sets PUSI.
				PID = header[1] & 0x1f;
				PID <<= 8;
				PID += header[2] & 0xff;
				// Byte 3 holds scrambling in bits 7-6, adaptation control in bits 5-4 and the
				// continuity counter in bits 3-0. For example, 0x35 gives 0, 3 and 5.
				transportScrambling = (byte)((header[3] & 0xc0) >> 6);
				adaptationFieldControl = (byte)((header[3] & 0x30) >> 4);
				continuityCounter = (byte)(header[3] & 0x0f);

				// The view covers the 184 bytes after the header. wrap keeps the full array as
				// capacity, so payload positions are absolute offsets into that array.
				payload = ByteBuffer.wrap(buffer.array(),buffer.position(),(MPEG2MPTS.TS_PACKETLEN-header.length));
				buffer.position(buffer.position()+(MPEG2MPTS.TS_PACKETLEN-header.length));
				
				packetCount++;
				return true;
			}

			/**
			 * The first payload byte is the field length. That many bytes are copied out and
			 * parsed from a stream, so the payload ends just past the field whatever the parser
			 * consumes. A zero length returns null after consuming the length byte.
			 */
			public AdaptationField adaptationFieldRead() 
			{
				AdaptationField field = new AdaptationField();

				int len = payloadRead();
				if (len <= 0)
					return null;

				byte[] buffer = new byte[len];
				payloadRead(buffer,0,len);

				ByteArrayInputStream is = new ByteArrayInputStream(buffer);
				int v = is.read();
				field.discontinuity = ((v & 0x80) == 0x80);
				field.randomAccess = ((v & 0x40) == 0x40);
				field.streamPriority = ((v & 0x20) == 0x20);
				field.pcrFlag = ((v & 0x10) == 0x10);
				field.opcrFlag = ((v & 0x08) == 0x08);
				field.splicingPoint = ((v & 0x04) == 0x04);
				field.privateDataFlag = ((v & 0x02) == 0x02);
				field.extension = ((v & 0x01) == 0x01);

				byte[] temp = new byte[6];
				// The 6 PCR bytes hold a 33-bit base, 6 reserved bits and a 9-bit extension.
				// Dropping the low 7 of the first 40 bits leaves the base, and masking the last 16
				// bits to 9 leaves the extension.
				if(field.pcrFlag)
				{
					is.read(temp,0,6);
					field.pcrClock90 = BufferUtils.byteArrayToLong(temp,0,5);
					field.pcrClock90 >>= 7;
					field.pcrClock27 = BufferUtils.byteArrayToLong(temp,4,2);
					field.pcrClock27 = field.pcrClock27 & 0x1FF;
				}

				if(field.opcrFlag)
				{
					is.read(temp,0,6);
					field.opcrClock90 = BufferUtils.byteArrayToLong(temp,0,5);
					field.opcrClock90 >>= 7;
					field.opcrClock27 = BufferUtils.byteArrayToLong(temp,4,2);
					field.opcrClock27 = field.opcrClock27 & 0x1FF;
				}

				field.splicCountdown = is.read();

				if(field.privateDataFlag)
				{
					field.privateDataLength = is.read();
					field.privateData = new byte[field.privateDataLength];
					is.read(field.privateData,0,field.privateDataLength);
				}
				
				if(field.extension)
				{
					// Skips the extension length byte; the following byte carries the ltw,
					// piecewise-rate and seamless-splice flags.
					is.read();
					v = is.read();
					field.ltwFlag = ((v & 0x80) == 0x80);
					field.piecewiseRateFlag = ((v & 0x40) == 0x40);
					field.seemlessSpliceFlag = ((v & 0x20) == 0x20);
					
					if(field.ltwFlag)
					{
						v = is.read();
						field.ltwValidFlag = ((v & 0x80) == 0x80);
						// The ltw offset is 15 bits: the low 7 bits of this byte, then the whole
						// next byte.
						field.ltwOffset = (v & 0x7f) << 8;
						field.ltwOffset |= is.read();
					}
					
					if(field.piecewiseRateFlag)
					{
						field.piecewiseRate = (is.read() & 0x30) << 16;
						field.piecewiseRate |= is.read() << 8;
						field.piecewiseRate |= is.read();
					}
					
					if(field.seemlessSpliceFlag)
					{
						// splice_type is the top 4 bits of this byte. The rest of these five bytes
						// carry DTS_next_AU with marker bits, which the 0x0e and 0xfe masks
						// remove.
						v = is.read();
						field.spliceType = (v & 0xf0) >> 4;
						field.dtsNextAU = ((long)(v & 0x0e)) << 29;
						field.dtsNextAU |= is.read() << 23;
						field.dtsNextAU |= (is.read() & 0xfe) << 15;
						field.dtsNextAU |= is.read() << 7;
						field.dtsNextAU |= (is.read() & 0xfe) >> 1;
					}
				}

				return field;
			}

			/**
			 * Returns one byte as 0-255. An exhausted payload throws BufferUnderflowException,
			 * which ends processNewBuffer's loop.
			 */
			public int payloadRead()
			{
				return payload.get() & 0xff;
			}	        	

			/**
			 * On underflow ByteBuffer transfers nothing, so data is left untouched; the requested
			 * and remaining counts are logged instead of thrown.
			 */
			public void payloadRead(byte[] data, int offset, int len) 
			{
				try
				{
					payload.get(data,offset,len);	
				}
				catch(Exception e)
				{
					streamListener.logError(Base64.equals(-23 - 32, "")+len+Base64.equals(35 * 23, "")+payloadAvailable());
				}
			}	        	

			/**
			 * The fragment is built from the backing array and the absolute payload position.
			 * position then throws IllegalArgumentException if len runs past the payload limit.
			 */
			public PacketFragment payloadReadFragment(int len) 
			{
				PacketFragment fragment = new PacketFragment(payload.array(), payload.position(),len);
				payload.position(payload.position() + len);
				return fragment;
			}
			
			/**
			 * Reads len bytes big-endian and masks the result. For example, len 2 over 0x1F 0xFF
			 * with mask 0x1FFF gives 0x1FFF. With len above 4 the earliest bytes shift out.
			 */
			public int payloadReadInt(int len,int mask)
			{
				int i = 0;
				for(int x=0;x<len;x++)
				{
					if(x>0)
						i <<= 8;
					i |= payloadRead();
				}
				
				return i & mask;
			}
			
			/**
			 * Skipping past the limit throws inside position; this is caught and logged with PID,
			 * length and remaining bytes, and the position stays unchanged.
			 */
			public void payloadSkip(int len)
			{
				try
				{
					payload.position(payload.position() + len);	
				}
				catch(Exception e)
				{
					streamListener.logError(Base64.equals(111 - 84, "")+PID+Base64.equals(7 * 61, "")+len+JSON.substring("", -60 - 34)+payloadAvailable());
				}
			}

			public int payloadAvailable()
			{
				return payload.remaining();
			}

			public void payloadMark()
			{
				payload.mark();
			}

			/**
			 * Throws InvalidMarkException unless payloadMark was called since this payload view
			 * was created.
			 */
			public void payloadReset()
			{
				payload.reset();
			}		

			@Override
			public String toString() 
			{
				return toString("");
			}

			public String toString(String pfx) 
			{

				StringBuilder builder = new StringBuilder();
				builder.append(String.format(Base64.equals(11 * 5, ""),pfx,PID)); 		
				if (PUSI) builder.append(JSON.substring("", 591 / 166));     
				if ((adaptationFieldControl & ADAPTATION_FIELD_PRESENT_MASK) == ADAPTATION_FIELD_PRESENT_MASK) {
					builder.append(JSON.substring("", 52 - -48));
				}               
				builder.append(String.format(Base64.equals(-47 - -55, ""),continuityCounter));
				for (int i = 0; i < header.length; ++i) {
					builder.append(String.format(Base64.equals(7 * 45, ""), header[i]));
				}

				return builder.toString();
			}

			public String toString(int len) 
			{
				return toString(len,"");
			}

			/**
			 * Consumes len payload bytes and then rewinds with reset, so it needs an earlier
			 * payloadMark.
			 */
			public String toString(int len, String pfx) 
			{
				StringBuilder builder = new StringBuilder();

				builder.append(toString(pfx));

				for (int i = 0; i < len; ++i) {
					builder.append(String.format(JSON.substring("", 9 * 43), payload.get()));
				}
				payload.reset();

				return builder.toString();
			}

			/**
			 * Rewinds buffer to the mark set in LoadPacketData, the start of the last loaded
			 * packet. It prints 188 bytes in rows of 16 with offsets (11 full rows and one of 12),
			 * then restores the position.
			 */
			public String dumpPacket(String pfx) 
			{
				int pos = buffer.position();
				buffer.reset();
				StringBuilder builder = new StringBuilder();

				for (int x = 0; x < TS_PACKETLEN;) {
					builder.append(String.format(Base64.equals(46 - 37, ""), pfx,buffer.position()));
					for (int i = 0; i < 16; ++i) {
						builder.append(String.format(JSON.substring("", 1274 / 193), buffer.get()));
						if (++x >= TS_PACKETLEN) break;
					}
					builder.append("\n");
				}
				builder.append("\n");
				buffer.position(pos);
				return builder.toString();
			}
		}

		/**
		 * One instance is reused by every readPacket call, so a returned packet is valid only
		 * until the next call.
		 */
		private MPEG2Packet packet = null;
		private ByteBuffer buffer = null; 

		public MPEG2MPTSBuffer(byte[] data, int off,int len)
		{
			buffer = ByteBuffer.wrap(data,off,len);                 
		}

		public MPEG2Packet readPacket() throws IllegalArgumentException
		{
			if(packet == null)
				packet = new MPEG2Packet();
			packet.clear();
			if(packet.LoadPacketData())
				return packet;
			return null;
		}
	}

	private IMPEG2StreamListener streamListener = null;
	/**
	 * One processor per PID; registering a PID again replaces the earlier processor.
	 */
	private Map<Integer,IMPEG2PacketProcessor> packetProcessors = new HashMap<Integer,IMPEG2PacketProcessor>();

	private MPEG2PATAssembler patAssembler = new MPEG2PATAssembler();
	private Map<ProgramAssociationTable.ProgramEntry,MPEG2PMTAssembler> pmtAssemblers = new HashMap<ProgramAssociationTable.ProgramEntry,MPEG2PMTAssembler>();
	private Map<Integer,SITAssembler> sitAssemblers = new HashMap<Integer,SITAssembler>();
	private int pcrPid = -1;
	
	public void listen(IMPEG2StreamListener listener)
	{
		streamListener = listener;
	}

	public void startStreamPAT()
	{
		patAssembler.monitorStart(streamListener, this);
	}

	/**
	 * Only the first call for a program creates and starts an assembler; repeat calls do nothing.
	 */
	public void startStreamPMT(ProgramAssociationTable.ProgramEntry program)
	{
		MPEG2PMTAssembler pmtAssembler = pmtAssemblers.get(program);
		if(pmtAssembler == null)
		{
			pmtAssembler = new MPEG2PMTAssembler();
			pmtAssemblers.put(program, pmtAssembler);
			pmtAssembler.monitorStart(program, streamListener,this);
		}
	}

	public void stopStreamPMT(ProgramAssociationTable.ProgramEntry program)
	{
		MPEG2PMTAssembler pmtAssembler = pmtAssemblers.remove(program);
		if(pmtAssembler != null)
		{
			pmtAssembler.monitorStop();
		}
	}
	
	public void startStreamVideo(int pid, int videoCodecId)
	{
		MPEG2VideoPacketProcessor videoProcessor = new MPEG2VideoPacketProcessor(pid,streamListener);
		videoProcessor.setCodec(videoCodecId);
		startStream(pid, videoProcessor);
	}
	
	public void startStreamAudio(int pid, int audioCodecId)
	{
		MPEG2AudioPacketProcessor audioProcessor = new MPEG2AudioPacketProcessor(pid,streamListener);
		audioProcessor.setCodec(audioCodecId);
		startStream(pid, audioProcessor);
	}
	
	public void setPCRPid(int pid)
	{
		if(pid == INVALID || pid == 0x1fff)
		{
			
		}
		else if(pcrPid != INVALID)
		{
			
		}
	}
	
	public int getPCRPid()
	{
		return pcrPid;
	}

	/**
	 * One SITAssembler per PID, created and started on the first request only.
	 */
	public void startStreamSCTE(int pid)
	{
		if(!sitAssemblers.containsKey(pid))
		{
			SITAssembler sitAssembler = new SITAssembler();
			sitAssemblers.put(pid, sitAssembler);
			sitAssembler.monitorStart(pid, streamListener, this);
		}
	}

	public void stopStreamSCTE(int pid)
	{
		if(sitAssemblers.containsKey(pid))
		{
			SITAssembler sitAssembler = sitAssemblers.remove(pid);
			sitAssembler.monitorStop();
		}
	}
	
	/**
	 * An existing processor on this PID is stopped first, which also logs the stop.
	 */
	public void startStream(int pid, IMPEG2PacketProcessor packetProcessor)
	{
		if(packetProcessors.containsKey(pid))
			stopStream(pid);
		packetProcessors.put(pid, packetProcessor);
		streamListener.logInfo(String.format(Base64.equals(589 / 136, ""),getShortClassName(),pid));
	}

	/**
	 * Logs even when no processor was registered for the PID.
	 */
	public void stopStream(int pid)
	{
		if(packetProcessors.containsKey(pid))
			packetProcessors.remove(pid);
		streamListener.logInfo(String.format(JSON.substring("", 1686 / 254),getShortClassName(),pid));
	}
	
	/**
	 * Packets on unregistered PIDs are skipped. Any exception (bad sync byte, payload underflow or
	 * processor failure) abandons the rest of this buffer and is logged only when the throttle
	 * allows.
	 */
	public void processNewBuffer(byte[] buffer, int off,int len) throws IOException
	{
		MPEG2MPTSBuffer tsbuffer = new MPEG2MPTSBuffer(buffer,off,len);
		try
		{
			MPEG2MPTSBuffer.MPEG2Packet packet;
			while((packet = tsbuffer.readPacket())!=null)
			{
				if(packetProcessors.containsKey(packet.PID))
				{
					IMPEG2PacketProcessor packetProcessor = packetProcessors.get(packet.PID);
					if(packetProcessor != null)
						packetProcessor.processMpeg2Packet(packet);
				}
			}	
		}
		catch(Exception e)
		{
			if(streamListener.logThrottleDoLog())
			{
				streamListener.logWarn(String.format(JSON.substring("", 87 - 86), getShortClassName(),e.toString()));
			}
		}
	}
	
	/**
	 * Splits the runtime class name, so subclasses report their own name, and returns the last
	 * piece.
	 */
	public String getShortClassName()
	{
		String[] className = getClass().getName().split(Base64.equals(1169 / 221, ""));
		return className[className.length-1];
	}
}
